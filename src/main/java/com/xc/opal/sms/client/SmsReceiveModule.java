/*
 * Holds one received SMS as four plain strings, set once in the constructor, with no parsing or
 * checks, so null stays null and prints as "null".
 */
package com.xc.opal.sms.client;

/**
 * 接受到的一条短信
 * */
public class SmsReceiveModule {

	//发送人手机号
	private String mobile;

	//短信内容
	private String content;

	//接收时间
	private String receiveTime;

	//扩展号
	private String extNo;

	public SmsReceiveModule(String mobile, String content, String receiveTime, String extNo)
	{
		this.mobile = mobile;
		this.content = content;
		this.receiveTime = receiveTime;
		this.extNo = extNo;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getContent()
	{
		return content;
	}

	public String getReceiveTime()
	{
		return receiveTime;
	}

	public String getExtNo()
	{
		return extNo;
	}

	@Override
	public String toString()
	{
		// SmsReceiveControllerTest matches this exact text, so changing the format breaks that
		// test.
		return "SmsReceiveModule[mobile=" + mobile + ", content=" + content + ", receiveTime="
				+ receiveTime + ", extNo=" + extNo + "]";
	}
}

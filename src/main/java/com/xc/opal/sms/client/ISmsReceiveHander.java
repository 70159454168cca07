package com.xc.opal.sms.client;

/**
 * 短信接受业务主体
 * 实现对短信接受后的业务处理
 * */
public interface ISmsReceiveHander {

	/**
	 * 处理接受短信主体
	 * */
	public void handerSms(SmsReceiveModule smsReceiveModule);

}

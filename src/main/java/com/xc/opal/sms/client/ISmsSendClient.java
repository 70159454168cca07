package com.xc.opal.sms.client;

/**
 * 短信发送接口
 * */
public interface ISmsSendClient {

	/**
	 * 短信发送接口方法

	 * @param recipient 接收人手机号（多个接收人使用","隔开）
	 * @param smsText 短信内容
	 * @return 发送结果，0为发送成功
	 */
	public int sentSms(String recipient, String smsText);

	/**
	 * 短信发送接口方法（可指定发送时间的重载方法）

	 * @param recipient 接收人手机号（多个接收人使用","隔开）
	 * @param smsText 短信内容
	 * @param planTime 短信发送时间（毫秒），如果为-1，则是立即发送短信
	 * @return 发送结果，0为发送成功
	 */
	public int sentSms(String recipient, String smsText,long planTime);

}

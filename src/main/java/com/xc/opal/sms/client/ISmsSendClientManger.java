package com.xc.opal.sms.client;

/**
 * 短信发送客户端管理接口
 * */
public interface ISmsSendClientManger {

	/**
	 * 刷新短信发送的基础信息（这是通过AES算法进行密文存储的客户端通道信息）
	 * */
	public void refreshSmsClientInitInfo(String smsClientInitInfo);
	
	/**
	 * 设置是否为测试模式，测试模式下不实际发送短信而直接返回成功
	 * */
	public void setSmsClientTest(boolean isTest);
}

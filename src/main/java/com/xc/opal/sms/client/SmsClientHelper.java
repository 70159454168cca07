/*
 * Resolves the SMS sender lazily from application properties: the Spring bean named by
 * SMS_SERVICE_PROVIDER, looked up only when SMS_SERVICE_KEY is also non-blank, then cached in a
 * static field. Management calls are forwarded only when that bean also implements the manager
 * interface.
 */
package com.xc.opal.sms.client;

import com.xc.opal.base.common.ApplicationHelper;
import com.xc.opal.base.utils.ApplicationPropertyUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 短信发送客户端便利调用类
 * */
public class SmsClientHelper {

	private static final Log logger = LogFactory.getLog(SmsClientHelper.class);
	/***
	 * SMS_SERVICE_KEY = aes(base64(name+","+pwd+","+url+","+sign+","+charset),keySeed)
	 * */
	public static final String SMS_SERVICE_KEY = "SMS_SERVICE_KEY";
	/***
	 * 短信服务提供者的Bean名称
	 * */
	public static final String SMS_SERVICE_PROVIDER = "SMS_SERVICE_PROVIDER";
	/***
	 * 是否不走短信通道直接模拟短信发成功
	 * */
	public static final String SMS_SERVICE_ISTEST = "SMS_SERVICE_ISTEST";
	/*************************** 单例 *************************/
	private static SmsClientHelper _instance = new SmsClientHelper();

	public static SmsClientHelper instance() {
		return _instance;
	}

	private SmsClientHelper(){
	};
	
	private static ISmsSendClient iSmsSendClient = null;
	private static ISmsSendClientManger clientManger = null;

	/**
	 * Once a provider is cached, later calls skip the lookup. While it stays null, for example
	 * because the provider property is blank, each call reads the properties and tries again.
	 */
	public ISmsSendClient getSmsClientProvider() {
		if (iSmsSendClient != null) {
			return iSmsSendClient;
		}

		String smsServiceProvider = ApplicationPropertyUtils.getContextProperty(SMS_SERVICE_PROVIDER);
		String smsServiceKey = ApplicationPropertyUtils.getContextProperty(SMS_SERVICE_KEY);
		String smsServiceIsTest = ApplicationPropertyUtils.getContextProperty(SMS_SERVICE_ISTEST);
	
		if(StringUtils.isNotBlank(smsServiceProvider) 
				&& StringUtils.isNotBlank(smsServiceKey))
		{
			try {
				Object obj = ApplicationHelper.getApplicationContext().getBean(smsServiceProvider);
				// A bean of another type leaves the result null and clientManger unchanged.
				if(obj!=null && obj instanceof ISmsSendClient)
				{
					iSmsSendClient = (ISmsSendClient) obj;
					// clientManger is set whenever the provider can be managed; only the
					// case-insensitive value "true" enables test mode.
					if(obj instanceof ISmsSendClientManger)
					{
						clientManger = (ISmsSendClientManger)obj;
						if(StringUtils.isNotBlank(smsServiceIsTest)
								&& smsServiceIsTest.equalsIgnoreCase("true"))
						{
							clientManger.setSmsClientTest(true);
						}
					}
				}
			} catch (Exception e) {
				logger.error("获取SMS短信服务提供者失败！", e);
				// Clears any partly set provider so the next call retries.
				iSmsSendClient = null;
			}
		}
		return iSmsSendClient;
	}
	
	public void refreshSmsClientInitInfo(String smsClientInitInfo)
	{
		// Does nothing until a manageable provider has been resolved.
		if(clientManger != null)
		{
			clientManger.refreshSmsClientInitInfo(smsClientInitInfo);
		}
	}
	
	public void setSmsClientTest(boolean isTest)
	{
		// Does nothing until a manageable provider has been resolved.
		if(clientManger != null)
		{
			clientManger.setSmsClientTest(isTest);
		}
	}
	
}

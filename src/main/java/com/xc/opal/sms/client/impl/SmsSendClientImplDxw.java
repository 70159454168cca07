/*
 * Adapts the abstract send client to one provider by supplying the request parameter names for
 * account, password, signature, recipient and text. It also adds a fixed type and an optional
 * scheduled time to the outgoing parameters. The provider's comma-separated reply is turned into
 * an integer code, where 0 means success. The base class drives these hooks; this class only fills
 * them in.
 */
package com.xc.opal.sms.client.impl;

import com.xc.opal.base.utils.DateUtils;
import com.xc.opal.sms.client.AbstractSmsSendClient;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 短信王客户端实现类</p>
 */
public class SmsSendClientImplDxw extends AbstractSmsSendClient
{
	private static final Log logger = LogFactory.getLog(SmsSendClientImplDxw.class);

	private static final String SMS_NAME_DXW = "name";

	private static final String SMS_PWD_DXW = "pwd";

	private static final String SMS_SIGN_DXW = "sign";

	//短信王接收手机号的参数名
	private static final String SMS_MOBILE_DXW = "mobile";

	//短信王发送内容的参数名
	private static final String SMS_COMTENT_DXW = "content";

	/**
	 * 短信发送类构造器[赋值ClientInfo参数]
	 * @param smsClientInfo
	 */
	public SmsSendClientImplDxw(String smsClientInfo)
	{
		super(smsClientInfo);
	}

	/**
	 * 检查子类的初始化参数
	 */
	protected void checkInitParamInternal()
	{
		//此实现无需校验额外参数
	}

	/**
	 * 处理返回结果
	 * @param result
	 * @return 处理后需要返回的码（0：发送成功 其他：发送失败）
	 */
	protected int dealResponseResult(String result)
	{
		if (StringUtils.isBlank(result))
		{
			// A null or blank reply yields -1 and is not logged.
			return -1;
		}

		String[] resultArray = result.split(",");
		// Success needs at least two comma-separated parts with the first exactly "0"; for example
		// "0,123" returns 0.
		if (resultArray.length >= 2 && resultArray[0].equals("0"))
		{
			return 0;
		}

		logger.error("****发送短息异常，返回信息为【" + result + "】！");
		//返回码取第一段，无法解析时返回-1
		int reInt = -1;
		try
		{
			// The first part becomes the code: "-2,bad" returns -2, and "abc" fails to parse and
			// returns -1. A lone "0" is logged as an error but still returns 0.
			reInt = Integer.parseInt(resultArray[0]);
		}
		catch (Exception ex)
		{
			reInt = -1;
		}
		return reInt;
	}

	/**
	 * 组装发送的参数
	 * @param paramMap
	 * @param recipient
	 * @param smsText
	 * @param planTime
	 * @return
	 */
	protected Map<String, String> getSendParams(Map<String, String> paramMap,
			String recipient, String smsText, long planTime)
	{
		//加入附加的参数
		paramMap.put("type", "pt");
		//增加时间
		if (planTime > System.currentTimeMillis())
		{
			// Only a plan time later than now is sent as stime, formatted by
			// DateUtils.dateTimeToStr; a past or zero plan time adds no stime.
			paramMap.put("stime", DateUtils.dateTimeToStr(new Date(planTime)));
		}
		// The same map that was passed in is modified and returned.
		return paramMap;
	}

	/**
	 * 返回发送短信name参数的别名
	 * @return
	 */
	protected String getSmsNameAlias()
	{
		return SMS_NAME_DXW;
	}

	/**
	 * 返回发送短信pwd参数的别名
	 * @return
	 */
	protected String getSmsPwdAlias()
	{
		return SMS_PWD_DXW;
	}

	/**
	 * 返回发送短信sign参数的别名
	 * @return
	 */
	protected String getSmsSignAlias()
	{
		return SMS_SIGN_DXW;
	}

	/**
	 * 返回接收短信参数的别名
	 * @return
	 */
	protected String getSmsRecipientAlias()
	{
		return SMS_MOBILE_DXW;
	}

	/**
	 * 返回发送短信内容参数的别名
	 * @return
	 */
	protected String getSmsTextAlias()
	{
		return SMS_COMTENT_DXW;
	}

	/**
	 * Returns the recipient string unchanged, so multiple numbers are passed on in whatever form
	 * the caller gave them.
	 */
	protected String getMulRecipient(String recipient)
	{
		//多号码
		return recipient;
	}

}

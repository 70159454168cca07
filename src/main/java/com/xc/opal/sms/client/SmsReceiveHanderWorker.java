/*
 * Runs one received-SMS handler call on whichever thread executes it, logging and swallowing any
 * exception, so handler errors never escape run into the executing thread or pool.
 */
package com.xc.opal.sms.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信回复处理Worker
 * */
public class SmsReceiveHanderWorker implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(SmsReceiveHanderWorker.class);
	private ISmsReceiveHander iSmsReceiveHander = null;
	private SmsReceiveModule smsReceiveModule = null;
	
	public SmsReceiveHanderWorker(ISmsReceiveHander iSmsReceiveHander
			,SmsReceiveModule smsReceiveModule)
	{
		this.iSmsReceiveHander = iSmsReceiveHander;
		this.smsReceiveModule = smsReceiveModule;
	}
	
	@Override
	public void run() {
		try
		{
			//1、直接处理短信回执模块信息
			iSmsReceiveHander.handerSms(smsReceiveModule);
		}
		catch(Exception e)
		{
			logger.error("处理接受短信业务Hander异常！",e);
		}
	}

}

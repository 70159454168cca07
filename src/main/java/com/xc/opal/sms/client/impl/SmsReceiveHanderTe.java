/*
 * Implements the receive handler by printing a fixed marker followed by the incoming SMS module to
 * standard output, and does nothing else with it.
 */
package com.xc.opal.sms.client.impl;

import com.xc.opal.sms.client.ISmsReceiveHander;
import com.xc.opal.sms.client.SmsReceiveModule;

public class SmsReceiveHanderTe implements ISmsReceiveHander
{

	/* (non-Javadoc)
	 * @see com.xc.opal.sms.client.ISmsReceiveHander#handerSms(com.xc.opal.sms.client.SmsReceiveModule)
	 */
	public void handerSms(SmsReceiveModule receiveSmsModule)
	{
		System.out.println("处理！！！！！！！！！！！！"+receiveSmsModule);
	}

}

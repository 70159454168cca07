/*
 * Starts the Spring context from applicationContext.xml, sends once through SmsClientHelper's
 * provider and closes the context when done.
 */
package com.xc.opal.sms.client;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Example, not a test: sends one SMS through the configured provider and prints the return code.
 * Arguments: recipients (comma-separated), text, and optionally the plan time in milliseconds.
 * */
public class SmsSendExample {

	public static void main(String[] args)
	{
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml"))
		{
			// -1 means no plan time. Going by SmsSendClientTest, any time not in the future is
			// sent at once; at least two arguments are needed.
			long planTime = args.length > 2 ? Long.parseLong(args[2]) : -1L;
			int result = SmsClientHelper.instance().getSmsClientProvider().sentSms(args[0], args[1], planTime);
			System.out.println("sentSms returned " + result);
		}
	}
}

/*
 * Checks that the receive endpoint rejects a wrong password with 403 and, with the right one,
 * hands each well-formed record to the handler and drops the malformed one. The records are
 * handled after the response has been sent. The test therefore captures System.out and polls it
 * before asserting on what was printed.
 */
package com.xc.opal.sms.client.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Posts pushed SMS to the controller as web.xml joins it: the root context and the dispatcher's.
 * */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("file:src/main/webapp/WEB-INF/dispatcher-servlet.xml") })
public class SmsReceiveControllerTest {

	// The dispatcher's child context, which also sees the root context's beans.
	@Autowired
	private WebApplicationContext context;

	@Test
	public void goodRecordsReachTheHandlerAndMalformedOrForgedAreNot() throws Exception
	{
		// Records are split by #@@# and fields by #@#: mobile, content, receive time, extension
		// number. The third record has only two fields and must not reach the handler.
		String args = "13800000000#@#你好#@#2026-12-16 10:00:00#@#01#@@#13900000000#@#ok#@#2026-12-16 10:01:00#@#02"
				+ "#@@#13700000000#@#broken";
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The handler reports by printing, so System.out is swapped for a UTF-8 buffer and
		// restored in finally even if a request fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
			// Wrong pwd for account demo gives 403, and its record must never be printed.
			mvc.perform(post("/base/smsclient/receiveSms").param("name", "demo").param("pwd", "guess").param("args", "13600000000#@#forged#@#t#@#03"))
					.andExpect(status().isForbidden());
			// forwardedUrl(null) checks that the controller answers without forwarding to a view.
			mvc.perform(post("/base/smsclient/receiveSms").param("name", "demo").param("pwd", "demo123").param("args", args))
					.andExpect(status().isOk()).andExpect(forwardedUrl(null));
			// Waits at most 100 × 50 ms = 5 s until 处理 appears twice, once per good record; split
			// then yields three pieces.
			for (int i = 0; i < 100 && printed.toString("UTF-8").split("处理").length < 3; i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(stdout);
		}
		String output = printed.toString("UTF-8");
		assertEquals(3, output.split("处理").length);
		assertTrue(output.contains("mobile=13800000000, content=你好, receiveTime=2026-12-16 10:00:00, extNo=01"));
		assertTrue(output.contains("mobile=13900000000, content=ok, receiveTime=2026-12-16 10:01:00, extNo=02"));
		assertFalse(output.contains("13700000000"));
		assertFalse(output.contains("forged"));
	}
}

/*
 * Checks SmsSendClientImplDxw end to end against a local HTTP server on a free port. The server
 * counts requests, records the last posted form and answers with a status and body the test can
 * set. Each test encrypts a client-info string holding name, password, gateway URL, sign and
 * charset, so the client posts to that server. The assertions then read the recorded form, the
 * return code and the request count.
 */
package com.xc.opal.sms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.xc.opal.sms.client.impl.SmsSendClientImplDxw;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Sends through the real client to a local HTTP endpoint that records the posted form.
 * */
public class SmsSendClientTest {

	private HttpServer gateway;
	private String url;
	/**
	 * Cleared on each request, so it only ever holds the last posted form.
	 */
	private Map<String, String> form = new HashMap<String, String>();
	private int requests = 0;
	/**
	 * Tests change these between sends to make the server fail or answer differently; the default
	 * body makes sentSms return 0.
	 */
	private int status = 200;
	private String reply = "0,1,1";

	@Before
	public void startGateway() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back into url after the start.
		gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gateway.createContext("/", exchange -> {
			requests++;
			form.clear();
			// Keys are stored as sent and only values are URL-decoded as UTF-8, so assertions
			// compare decoded text such as 你好.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		url = "http://localhost:" + gateway.getAddress().getPort() + "/sms/send";
	}

	@After
	public void stopGateway()
	{
		gateway.stop(0);
	}

	/** SMS_SERVICE_KEY for the given client info, made as README's openssl command makes it. */
	private static String key(String clientInfo) throws Exception
	{
		// Mirrors AESUtils.decryptToString: the AES key is the SHA-256 of the seed, the cipher is
		// ECB with PKCS5 padding, and the output is hex. The plaintext is the Base64 of the client
		// info, not the info itself.
		byte[] key = MessageDigest.getInstance("SHA-256").digest("<AES_KEY_SEED>".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] base64 = Base64.getEncoder().encode(clientInfo.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(cipher.doFinal(base64));
	}

	private SmsSendClientImplDxw client(String name) throws Exception
	{
		// Five comma-separated fields; the first, second and fourth come back in the form as name,
		// pwd and sign.
		return new SmsSendClientImplDxw(key(name + ",secret," + url + ",opal,UTF-8"));
	}

	@Test
	public void sendNowPostsTheFormToSeveralRecipients() throws Exception
	{
		// Several recipients travel as one comma-joined mobile field, and with no plan time no
		// stime is posted.
		assertEquals(0, client("demo").sentSms("13800000000,13900000000", "你好"));
		assertEquals("demo", form.get("name"));
		assertEquals("secret", form.get("pwd"));
		assertEquals("opal", form.get("sign"));
		assertEquals("13800000000,13900000000", form.get("mobile"));
		assertEquals("你好", form.get("content"));
		assertEquals("pt", form.get("type"));
		assertFalse(form.containsKey("stime"));
	}

	@Test
	public void planTimeAddsStimeOnlyWhenInTheFuture() throws Exception
	{
		SmsSendClientImplDxw client = client("demo");
		// One hour ahead. The expected stime is formatted in the default time zone, so the client
		// and the test must use the same zone.
		long future = System.currentTimeMillis() + 3600000L;
		assertEquals(0, client.sentSms("13800000000", "later", future));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(future)), form.get("stime"));
		// A plan time already past is sent at once, without stime.
		assertEquals(0, client.sentSms("13800000000", "now", System.currentTimeMillis() - 1000L));
		assertFalse(form.containsKey("stime"));
	}

	@Test
	public void gatewayErrorsAndBadClientInfoGiveTheirCodes() throws Exception
	{
		SmsSendClientImplDxw client = client("demo");
		// The return code is the gateway's leading number, here 2.
		reply = "2,no mobile";
		assertEquals(2, client.sentSms("13800000000", "hi"));
		// Any non-200 status gives -1.
		status = 500;
		// more failures than the pool holds connections: each must give its connection back
		for (int i = 0; i < 21; i++) {
			assertEquals(-1, client.sentSms("13800000000", "hi"));
		}
		status = 200;
		// Back at status 200, the reply still set to 2 comes through, so the client is still
		// usable after the failures.
		assertEquals(2, client.sentSms("13800000000", "hi"));
		// 1 + 21 + 1 = 23 requests reached the server.
		assertEquals(23, requests);
		// A key that does not decrypt, a client info with four fields, or one with an empty sign
		// each give -1 before any request, as the unchanged count of 23 shows.
		assertEquals(-1, new SmsSendClientImplDxw("not-a-key").sentSms("13800000000", "hi"));
		assertEquals(-1, new SmsSendClientImplDxw(key("demo,secret," + url + ",opal")).sentSms("13800000000", "hi"));
		assertEquals(-1, new SmsSendClientImplDxw(key("demo,secret," + url + ",,UTF-8")).sentSms("13800000000", "hi"));
		assertEquals(23, requests);
	}

	@Test
	public void helperRefreshAndTestModeReachTheConfiguredClient() throws Exception
	{
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml"))
		{
			// The provider is fetched before the refresh, yet the send after it posts acct2, so a
			// refresh changes the client already handed out.
			ISmsSendClient client = SmsClientHelper.instance().getSmsClientProvider();
			SmsClientHelper.instance().refreshSmsClientInitInfo(key("acct2,secret," + url + ",opal,UTF-8"));
			assertEquals(0, client.sentSms("13800000000", "hi"));
			assertEquals("acct2", form.get("name"));
			// In test mode sentSms still returns 0 but posts nothing, so the count stays at 1.
			SmsClientHelper.instance().setSmsClientTest(true);
			assertEquals(0, client.sentSms("13800000000", "hi"));
			assertEquals(1, requests);
		}
	}
}

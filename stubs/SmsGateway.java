/*
 * Stand-in for the outside SMS gateway that SmsSendClientImplDxw posts to; it sends no SMS.
 * It takes the form POST, checks the account, prints the message and answers "0,<recipients>,<message id>",
 * or "N,reason" with its own non-zero code. Start: java stubs/SmsGateway.java [port] [name] [pwd]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SmsGateway {

	private static final AtomicLong messageId = new AtomicLong();

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String name = args.length > 1 ? args[1] : "demo";
		String pwd = args.length > 2 ? args[2] : "demo123";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange, send(read(exchange), name, pwd)));
		server.start();
		System.out.println("SMS gateway stand-in on http://localhost:" + port + "/sms/send, account " + name);
	}

	private static Map<String, String> read(HttpExchange exchange) throws java.io.IOException
	{
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase().indexOf("charset=");
		String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				form.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
			}
		}
		return form;
	}

	private static String send(Map<String, String> form, String name, String pwd)
	{
		if (!name.equals(form.get("name")) || !pwd.equals(form.get("pwd"))) {
			return "1,wrong name or pwd";
		}
		String mobile = form.getOrDefault("mobile", "").trim();
		if (mobile.isEmpty()) {
			return "2,no mobile";
		}
		if (form.getOrDefault("content", "").isEmpty()) {
			return "3,no content";
		}
		long id = messageId.incrementAndGet();
		String[] mobiles = mobile.split(",");
		System.out.println("message " + id + " sign=" + form.get("sign") + " type=" + form.get("type")
				+ (form.containsKey("stime") ? " stime=" + form.get("stime") : ""));
		for (String to : mobiles) {
			System.out.println("  to " + to.trim() + ": " + form.get("content"));
		}
		return "0," + mobiles.length + "," + id;
	}

	private static void answer(HttpExchange exchange, String reply) throws java.io.IOException
	{
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

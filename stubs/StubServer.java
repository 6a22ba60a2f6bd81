// Stands in for the app's content and sign-in server, which can't be had: serves the feeds under stubs/data for any host and keeps users in memory (a sign-in stand-in, not a rebuilt service).
package com.garvavia.any.fangshan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	static final File DATA = new File("stubs/data");
	static final Pattern ITEM = Pattern.compile("(?s)<item>.*?</item>");

	private final Map<String, String[]> users = new HashMap<>();// name -> {password, email}
	private final List<String> tips = new ArrayList<>();// kept tip-offs as <item> elements, newest first

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with no users. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StubServer()::handle);
		server.start();
		return server;
	}

	// Requests come as proxy requests (absolute URL, any host): only the path and query count.
	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			String answer = answer(path, form);
			reply(ex, answer == null ? 404 : 200, "text/plain; charset=UTF-8", answer == null ? new byte[0] : answer.getBytes(UTF_8));
		} else if ("/search".equals(path)) {
			reply(ex, 200, "text/xml; charset=UTF-8", search(decode(ex.getRequestURI().getRawQuery()).get("keyword")).getBytes(UTF_8));
		} else {
			File file = new File(DATA, path);
			if (path.contains("..") || !file.isFile()) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else if (path.endsWith(".png")) {
				reply(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				String xml = Files.readString(file.toPath());
				if ("/xml/broke_1.xml".equals(path)) {
					xml = xml.replaceFirst("<items>", Matcher.quoteReplacement("<items>" + String.join("", tips)));
				}
				reply(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(UTF_8));
			}
		}
	}

	private String answer(String path, Map<String, String> form) {
		String name = form.get("username");
		String[] user = users.get(name);
		switch (path) {
			case "/login":
				return user != null && user[0].equals(form.get("password")) ? "1" : "0";
			case "/register":
				if (user != null) {
					return "10";
				}
				for (String[] other : users.values()) {
					if (other[1].equals(form.get("email"))) {
						return "11";
					}
				}
				users.put(name, new String[] { form.get("password"), form.get("email") });
				return "1";
			case "/broke":
				if (user == null) {
					return "0";
				}
				tips.add(0, "\n\t<item>\n\t\t<name>" + escape(form.get("title")) + "</name>\n\t\t<pretitle>" + escape(name)
						+ "</pretitle>\n\t\t<time>" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())
						+ "</time>\n\t\t<text>" + escape(form.get("text")) + "</text>\n\t</item>");
				return "1";
			default:
				return null;
		}
	}

	// Every <item> of stubs/data/xml/*.xml whose name, pretitle or text holds the keyword; "" when none.
	private String search(String keyword) throws IOException {
		if (keyword == null || keyword.isEmpty()) {
			return "";
		}
		StringBuilder found = new StringBuilder();
		File[] files = new File(DATA, "xml").listFiles((dir, n) -> n.endsWith(".xml"));
		Arrays.sort(files);
		for (File file : files) {
			Matcher item = ITEM.matcher(Files.readString(file.toPath()));
			while (item.find()) {
				String block = item.group();
				for (String tag : new String[] { "name", "pretitle", "text" }) {
					Matcher field = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(block);
					if (field.find() && field.group(1).contains(escape(keyword))) {
						found.append("\n\t").append(block);
						break;
					}
				}
			}
		}
		return found.length() == 0 ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>" + found + "\n</items>\n";
	}

	private static Map<String, String> decode(String form) {
		Map<String, String> map = new HashMap<>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

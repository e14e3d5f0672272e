/*
 * Stand-in for the online OUI lookup service that HostFragment asks for a MAC address's vendor
 * (http://oui.example/service/OuiLookupJSON?mac=<MAC>). It answers from a table file of lines
 * "<6 hex digits><TAB><company>": {"results":{"company":"..."}} for a known OUI, 404 with {} for an
 * unknown one. Runs reach it through the JVM's proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>).
 *
 * Start: java stubs/oui/OuiServer.java <port> [stubs/oui/oui.txt]
 */
package oui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class OuiServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/oui/oui.txt"));
		System.out.println("OUI server listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Serves the table on 127.0.0.1:port (0: a free port) until the server is stopped. */
	public static HttpServer start(int port, Path table) throws IOException {
		Map<String, String> companies = new HashMap<>();
		for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", 2);
			if (fields.length == 2)
				companies.put(oui(fields[0]), fields[1].trim());
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/service/OuiLookupJSON", exchange -> {
			String company = companies.get(oui(parameter(exchange, "mac")));
			if (company != null)
				reply(exchange, 200, "{\"results\":{\"company\":\"" + company.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}");
			else
				reply(exchange, 404, "{}");
		});
		server.start();
		return server;
	}

	/** The first 3 bytes of a MAC address as 6 upper-case hex digits, whatever its separators. */
	static String oui(String mac) {
		String digits = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
		return digits.length() >= 6 ? digits.substring(0, 6) : digits;
	}

	static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(name))
					return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

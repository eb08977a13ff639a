package com.drarilio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the maker's server (sdk.vendor.example in AdasConstants), which can't be had. It
 * listens on 127.0.0.1 at the port of the JVM's http.proxyPort, so that the fixed URLs reach it
 * through the http.proxyHost/http.proxyPort setting, and answers RequestManager's form POSTs:
 * get_uuid gives a uuid made from the device code (IMEIS), imei_test says the device holds no key,
 * and the licence paths create_key and imie_requst always refuse: no key is made or accepted.
 */
public class VendorServer {

	private final HttpServer server;

	private VendorServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the port of the http.proxyPort property. */
	public static VendorServer start() throws IOException {
		return new VendorServer(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestBody());
		String body;
		int status = 200;
		if (path.endsWith("/get_uuid")) {
			String code = form.get("IMEIS");
			body = code == null || code.isEmpty() ? "{\"ret\":-1,\"msg\":\"no device code\"}"
					: "{\"ret\":0,\"uuid\":\"" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)) + "\"}";
		} else if (path.endsWith("/imei_test")) {
			body = "{\"data\":-1}";
		} else if (path.endsWith("/create_key")) {
			body = "{\"resultCode\":-1}";
		} else if (path.endsWith("/imie_requst")) {
			body = "{\"ret\":-1,\"msg\":\"licence refused\"}";
		} else {
			status = 404;
			body = "{\"msg\":\"not found\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}

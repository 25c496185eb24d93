/*
 * Stand-in for the device's CATS gateway (on the device at gw.machine.address:18305): a plain
 * JDK com.sun.net.httpserver program, not the gateway itself. It answers only what this app
 * asks of it (shared/DESIGN.md): GET notification, and PUT system/set_langcode, which keeps
 * a GW code 1..50 as the device's language; anything else is 404. One line per request.
 * Alone: java stubs/jp/co/velralio/advop/gateway/CatsGateway.java [port]
 */
package jp.co.velralio.advop.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatsGateway {
	static final String PATH = "/service/systeminfo/";
	/** GW codes of LangConvertTable */
	static final int LANGCODE_MIN = 1;
	static final int LANGCODE_MAX = 50;

	private final HttpServer mServer;
	private volatile int mLangCode = 0;

	private CatsGateway(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
	}

	public static CatsGateway start(int port) throws IOException {
		CatsGateway gateway = new CatsGateway(port);
		gateway.mServer.start();
		return gateway;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The device's language as the last accepted set_langcode left it (0: none yet). */
	public int getLangCode() {
		return mLangCode;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String uri = exchange.getRequestURI().toString();
		Map<String, String> pairs = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		if ("GET".equals(method) && (PATH + "notification").equals(path)) {
			answer = "{\"notification\":{}}";
		} else if ("PUT".equals(method) && (PATH + "system/set_langcode").equals(path)) {
			int result = 0;
			try {
				int code = Integer.parseInt(pairs.get("langcode"));
				if (code >= LANGCODE_MIN && code <= LANGCODE_MAX) {
					mLangCode = code;
					result = 1;
				}
			} catch (NumberFormatException e) {
				// result 0
			}
			answer = "{\"set_langcode\":{\"result\":" + result + "}}";
		} else {
			status = 404;
			answer = "";
		}
		System.out.println("CatsGateway: " + method + " " + uri + " " + pairs + " -> " + status + " " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				pairs.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return pairs;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18305;
		start(port);
		System.out.println("CatsGateway: listening on 127.0.0.1:" + port);
	}
}

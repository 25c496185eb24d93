/*
 * Stand-in for the maker's FlairClient HTTP library, which no registry serves: a small working
 * client over java.net.HttpURLConnection with only the members that CatsClient calls.
 * Wire format: shared/DESIGN.md ("FlairClient <-> gateway").
 */
package jp.co.velralio.advop.flairclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import jp.co.velralio.advop.flairclient.event.Response;

public class FlairClient {
	private final String mBaseUrl;
	private final int mConnectTimeout;
	private final int mReadTimeout;

	public FlairClient(String host, int port, int connectTimeoutMsec, int readTimeoutMsec) {
		mBaseUrl = "http://" + host + ":" + port;
		mConnectTimeout = connectTimeoutMsec;
		mReadTimeout = readTimeoutMsec;
	}

	/** GET: the body as UTF-8 text. */
	public String getResource(String uri) throws IOException {
		return new String(request(uri, "GET", null, null), StandardCharsets.UTF_8);
	}

	/** GET: the body written to file; the response holds no file when the body was empty. */
	public Response getResourceInFile(String uri, File file) throws IOException {
		byte[] body = request(uri, "GET", null, null);
		if (body.length == 0) {
			return new Response(null);
		}
		Files.write(file.toPath(), body);
		return new Response(file);
	}

	/** The text as the request body. */
	public String sendData(String uri, String method, String data) throws IOException {
		return new String(request(uri, method, "text/plain; charset=UTF-8", data), StandardCharsets.UTF_8);
	}

	public String sendParam(String uri, String method, String key, String value) throws IOException {
		return sendParams(uri, method, Collections.singletonMap(key, value));
	}

	/** The pairs as an application/x-www-form-urlencoded body. */
	public String sendParams(String uri, String method, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return new String(request(uri, method, "application/x-www-form-urlencoded", form.toString()),
				StandardCharsets.UTF_8);
	}

	private byte[] request(String uri, String method, String contentType, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + uri).openConnection();
		try {
			conn.setConnectTimeout(mConnectTimeout);
			conn.setReadTimeout(mReadTimeout);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException(method + " " + uri + ": HTTP " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int size;
				while ((size = in.read(buffer)) != -1) {
					out.write(buffer, 0, size);
				}
				return out.toByteArray();
			}
		} finally {
			conn.disconnect();
		}
	}
}

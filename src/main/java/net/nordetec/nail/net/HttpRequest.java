package net.nordetec.nail.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * 服务器请求. The URLs name the server's fixed address; the setting nail.server (a JVM system
 * property such as http://127.0.0.1:8080) replaces their scheme, host and port when it is set.
 * Each call returns the reply's text, or null when the server cannot be reached or fails.
 */
public class HttpRequest {

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		String server = System.getProperty("nail.server");
		if (server != null) {
			// Only the scheme, host and port are replaced; the path stays, so
			// /mjApp/dispatch.action goes to the new server.
			url = url.replaceFirst("^https?://[^/]+", server);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect, 30 s to read; a timeout throws, and the public calls then return null.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String reply(HttpURLConnection conn) throws Exception {
		// Any status but 200 gives null, the same as a network failure, so callers cannot tell
		// them apart.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the reply declares.
		return out.toString("UTF-8");
	}

	/** POST的JSON请求 */
	public static String request(String url, String json) {
		try {
			HttpURLConnection conn = open(url, "application/json; charset=UTF-8");
			conn.getOutputStream().write(json.getBytes("UTF-8"));
			return reply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 上传文件: params as text parts, each file under its map key */
	public static String uploadFile(String url, Map<String, String> params, Map<String, File> files) {
		// The boundary changes with the clock so that it is unlikely to appear inside a file's
		// bytes.
		String boundary = "----nail" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> p : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
						+ p.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> f : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
						+ f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(f.getValue().toPath()));
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary carries two trailing dashes to end the form.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return reply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

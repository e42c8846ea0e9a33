/*
 * Stand-in for loopj android-async-http (whose SimpleMultipartEntity is package-private in every
 * served release): a multipart/form-data body of text and file parts.
 */
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SimpleMultipartEntity {
	private final String boundary = "----nail" + System.nanoTime();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	/**
	 * The progressHandler is ignored here, whereas loopj's entity reports upload progress to it.
	 */
	public SimpleMultipartEntity(ResponseHandlerInterface progressHandler) {
	}

	public void addPart(String key, String value) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n", null);
	}

	public void addPart(String key, File file, String type) {
		try {
			write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + type + "\r\n\r\n", Files.readAllBytes(file.toPath()));
			write("\r\n", null);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void write(String text, byte[] data) {
		try {
			body.write(text.getBytes("UTF-8"));
			if (data != null) {
				body.write(data);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	void writeTo(OutputStream out) throws IOException {
		body.writeTo(out);
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}

/*
 * Stand-in for loopj android-async-http: posts a multipart body on a worker thread and reports to
 * the handler on the main thread. The URL's scheme, host and port are replaced by the nail.server
 * setting when it is set.
 */
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike loopj, which sends the contentType argument as the request's Content-Type header,
	 * this stub ignores contentType and context and sends the entity's own multipart type.
	 */
	public RequestHandle post(Context context, final String url, final SimpleMultipartEntity entity, String contentType,
			final ResponseHandlerInterface responseHandler) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				byte[] reply = null;
				Throwable error = null;
				try {
					String server = System.getProperty("nail.server");
					String target = server == null ? url : url.replaceFirst("^https?://[^/]+", server);
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", entity.getContentType());
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						in.transferTo(buf);
					}
					reply = buf.toByteArray();
				} catch (Exception e) {
					error = e;
				}
				final int code = status;
				final byte[] body = reply;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null && code < 300) {
							responseHandler.sendSuccessMessage(code, body);
						} else {
							responseHandler.sendFailureMessage(code, body, failure);
						}
					}
				});
			}
		});
		// The handle is empty here and cannot cancel the request, unlike loopj's.
		return new RequestHandle();
	}
}

package net.nordetec.nail.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.net.HttpRequest;

/**
 * 异步请求: sends the shared request entity (or an upload) on a worker thread and hands the
 * reply, or null, to the handler as msg.obj with the given what.
 */
public class MyPostApi {
	private String requestKey;
	private Map<String, String> params;
	private Map<String, File> files;
	private final Handler handler;
	private final int what;

	public MyPostApi(String requestKey, Handler handler, int what) {
		this.requestKey = requestKey;
		this.handler = handler;
		this.what = what;
	}

	public MyPostApi(Map<String, String> params, Map<String, File> files, Handler handler, int what) {
		this.params = params;
		this.files = files;
		this.handler = handler;
		this.what = what;
	}

	/** 发送请求 */
	public void post() {
		// The entity is shared: the key is set and the JSON built here, on the caller's thread,
		// before another post can change it.
		MyApplication.entity.setRequestKey(requestKey);
		final String json = MyApplication.gson.toJson(MyApplication.entity);
		start(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the reply, or null, reaches the handler's thread.
				send(HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", json));
			}
		});
	}

	/** 上传文件 */
	public void upload() {
		start(new Runnable() {
			@Override
			public void run() {
				send(HttpRequest.uploadFile("http://203.0.113.10:8080/mjApp/uploadFile.action", params, files));
			}
		});
	}

	private void start(Runnable r) {
		// One new thread per request, with no pool.
		new Thread(r).start();
	}

	private void send(String response) {
		Message msg = handler.obtainMessage(what, response);
		handler.sendMessage(msg);
	}
}

/* Stand-in for loopj android-async-http: a request under way. */
package com.loopj.android.http;

import java.util.concurrent.Future;

public class RequestHandle {
	private final Future<?> future;

	RequestHandle(Future<?> future) {
		this.future = future;
	}

	public boolean isFinished() {
		return future.isDone();
	}
}

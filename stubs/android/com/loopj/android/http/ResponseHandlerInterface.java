/* Stand-in for loopj android-async-http: receives the outcome of a request on the main thread. */
package com.loopj.android.http;

public interface ResponseHandlerInterface {
	void sendSuccessMessage(int statusCode, byte[] responseBody);

	void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error);
}

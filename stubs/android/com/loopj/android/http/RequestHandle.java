/* Stand-in for loopj android-async-http: a request under way. */
package com.loopj.android.http;

public class RequestHandle {
}

/*
 * Builds a multipart POST with four text fields and three files of random bytes, then sends it
 * through AsyncHttpClient. createTempFile writes each file into the app cache directory and
 * returns null if that fails.
 */
package com.albenia.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SimpleMultipartEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class TestSimpleMultipartEntity
{
	public static final String	TAG	=	TestSimpleMultipartEntity.class.getSimpleName();

	public RequestHandle testMutilpart(Context context, AsyncHttpClient client, ResponseHandlerInterface responseHandler)
	{
		String URL = "http://203.0.113.10:8080/travel/action/save";
		SimpleMultipartEntity mutil = new SimpleMultipartEntity(responseHandler);
		mutil.addPart("title", "title2");
		mutil.addPart("content", "content2");
		mutil.addPart("type", "1");
		mutil.addPart("cityId", "1");
		// All three file parts reuse the field name userImage, with sizes of 1030, 1040 and 1050
		// bytes.
		mutil.addPart("userImage", createTempFile(context, "fileTwo", 1030), "application/octet-stream");
		mutil.addPart("userImage", createTempFile(context, "fileThree", 1040), "application/octet-stream");
		mutil.addPart("userImage", createTempFile(context, "fileFour", 1050), "application/octet-stream");
		// The returned RequestHandle lets the caller cancel or check the pending request.
		return client.post(context, URL, mutil, null, responseHandler);
	}

	public File createTempFile(Context ctx, String prefix, int size)
	{
		File res = null;
		try
		{
			// The file name is the prefix, then a generated part, then the _handled suffix.
			res = File.createTempFile(prefix, "_handled", ctx.getCacheDir());
			FileOutputStream fos = new FileOutputStream(res);
			final Random r = new Random();
			byte[] bytes = new byte[size];
			r.nextBytes(bytes);
			fos.write(bytes);
			fos.flush();
			fos.close();

		}
		catch (Throwable e)
		{
			// Any failure is logged and turned into a null result, so callers must handle null.
			Log.e(TAG, "createTempFile failed", e);
			res = null;
		}
		return res;
	}

}

/*
 * Thin wrappers over android.util.Log that drop every message when isDebug is false. They also
 * skip any call whose message is null, even when a throwable is passed. The two error overloads
 * that take a throwable also print the stack trace to standard error.
 */
package com.albenia.tools;

import android.util.Log;

public class LogUtil
{
	/**
	 * Global, mutable switch: setting it to false silences all logging here, errors included.
	 */
	public static boolean	isDebug	=	true;

	public static void v(String tag, String msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.d(tag, msg);
		}
	}

	/**
	 * Accepts any object and logs its toString().
	 */
	public static void d(String tag, Object msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.d(tag, msg.toString());
		}
	}

	public static void d(String tag, String msg, Throwable tr)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			Log.e(tag, msg, tr);
			if (null != tr)
			{
				// Besides attaching tr to the log entry, this also prints it to standard error.
				tr.printStackTrace();
			}
		}
	}
	/**
	 * A call whose third argument is statically typed as Exception picks this overload. It logs
	 * only msg and prints the stack trace instead of attaching it to the log entry.
	 */
	public static void e(String tag, String msg, Exception e)
	{
		if (null == msg)
		{
			return;
		}
		if (isDebug)
		{
			e(tag, msg);
			if (null != e)
			{
				e.printStackTrace();
			}
		}
	}

}

/*
 * Checked exception for the app; only the message-plus-cause constructor also logs, through
 * LogUtil's Throwable overload.
 */
package com.albenia.android.Exception;

import com.albenia.tools.LogUtil;

public class CommonException extends Exception
{
	private static final String TAG = CommonException.class.getSimpleName();

	private static final long serialVersionUID = -6882730788130956899L;

	public CommonException()
	{
		super();
	}

	public CommonException(String detailMessage)
	{
		// No separator is inserted, so a message of "x" becomes "CommonExceptionx".
		super(TAG + detailMessage);
	}

	public CommonException(Throwable throwable)
	{
		super(throwable);
	}

	public CommonException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		LogUtil.e(TAG, detailMessage, throwable);
	}

}

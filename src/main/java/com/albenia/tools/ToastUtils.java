/*
 * Shows a message as a short toast in the given context.
 */
package com.albenia.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils
{

	public static void show(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

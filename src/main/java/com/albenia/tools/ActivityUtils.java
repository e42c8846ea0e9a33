/*
 * Small Android UI helpers that read the screen width in pixels and show or hide the soft keyboard
 * for a text view.
 */
package com.albenia.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ActivityUtils
{
	public static int getPhoneWidth(Activity ctx)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// The width comes from the default display's metrics, in pixels.
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static void hideSoft(TextView et, Context context)
	{
		try
		{
			// Any exception here is logged and swallowed; showSoft has no such guard.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0); //强制隐藏键盘
		}
		catch (Exception e)
		{
			Log.e("", "" + e.getMessage());
		}

	}

	public static void showSoft(TextView et, Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
}

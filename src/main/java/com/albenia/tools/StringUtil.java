/*
 * Null-tolerant string checks. isEmpty treats whitespace-only strings as empty, and isValidURL and
 * isSdcardFile reject anything it calls empty.
 */
package com.albenia.tools;

import android.webkit.URLUtil;

public class StringUtil
{
	/**
	 * 判断字符串str中是否包含ch
	 */
	public static final boolean contains(String str, CharSequence ch)
	{
		return str == null ? false : str.contains(ch);
	}

	public static final boolean equals(String str, String dest)
	{
		// Returns false when either side is null, including when both are null.
		return str != null && dest != null ? str.equals(dest) : false;
	}

	public static boolean isEmpty(String str)
	{
		if (str == null || str.trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isValidURL(String url)
	{
		return isEmpty(url) ? false : URLUtil.isHttpUrl(url);
	}

	public static boolean isSdcardFile(String path)
	{
		boolean res = false;
		if (false == isEmpty(path))
		{
			int sdIndex = path.indexOf("sdcard");
			// Any absolute path that contains sdcard matches: /sdcard/a.jpg and /data/sdcard2/x
			// both pass, but sdcard/a does not.
			if (path.startsWith("/") && sdIndex >= 0)
			{
				res = true;
			}
		}
		return res;
	}
}

/*
 * Writes a bitmap to a path as JPEG at the given quality. An IOException is logged, not thrown, so
 * the caller gets no sign of failure.
 */
package com.albenia.tools;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtil
{

	/** 保存为JPEG */
	public static void saveBitmap(String path, Bitmap bitmap, int quality)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		}
		catch (IOException e)
		{
			LogUtil.e("FileUtil", "saveBitmap", e);
		}
	}
}

/*
 * Decodes an image from a file path or a content Uri in two passes. The first pass reads only the
 * bounds into outWidth. sampleSize then picks a power-of-two shrink factor from that width, and
 * the second pass decodes the pixels at that factor.
 */
package com.albenia.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码: decodes a picture scaled down by a power of two to at most the given width.
 */
public class BitmapUtils
{

	/**
	 * Keeps doubling while halving the width once more would still leave at least maxWidth. For
	 * example, outWidth 3000 and maxWidth 720 give 1500 then 750, both at least 720, and then 375,
	 * so the result is 4 and the picture decodes about 750 wide.
	 */
	private static int sampleSize(BitmapFactory.Options bounds, int maxWidth)
	{
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= maxWidth)
		{
			sample *= 2;
		}
		return sample;
	}

	/** 从文件解码 */
	public static Bitmap getBitmapFromMobileWithMaxWidth(String path, int maxWidth)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, maxWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 从Uri解码 */
	public static Bitmap getBitmapFromMobile(Context context, Uri uri, int maxWidth) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options, maxWidth);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}

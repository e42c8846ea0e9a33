package com.albenia.tools.image.load;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * 缓存文件名: the MD5 of a url, as the image loader names its cache files.
 */
public class MD5FileNameGenerator {
	/**
	 * A single shared generator gives the same name for the same url as the loader's disc cache.
	 */
	private static final Md5FileNameGenerator generator = new Md5FileNameGenerator();

	public static String generate(String url) {
		return generator.generate(url);
	}
}

/*
 * Handles the cache folder: creates it, deletes a tree recursively, sums its bytes, and formats
 * that sum for display.
 */
package net.nordetec.nail.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件: the image cache's folder, its size and its deletion.
 */
public class FileUtils {

	/** 创建目录 */
	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	/** 删除目录下的所有文件 */
	public static void deleteCacheFile(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteCacheFile(child);
			}
		}
		file.delete();
	}

	/** 目录大小(字节) */
	public static long getFolderSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			// A plain file contributes its own length; a missing file contributes 0.
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** 格式化大小, 0字节为"0K" */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Sizes below 1 KB are shown in bytes: 0 gives "0K" and 500 gives "500B".
			return size == 0 ? "0K" : (long) size + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = kiloByte;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
		// 1,572,864 bytes is 1536 KB, which becomes 1.5 and is shown as "1.50MB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}

/*
 * Supports self-update. getVerCode reads the installed version code. getFileFromServer streams an
 * APK to external storage while moving a progress dialog. installApk hands the downloaded file to
 * the system installer. The download reads the network synchronously, so it must run off the main
 * thread.
 */
package net.nordetec.nail.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: this app's version, the download of a newer APK and its hand-over to the installer.
 */
public class CheckAppVerionUtil {

	/** 本应用的版本号 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 can never be a real version code, so it marks a package the manager could not
			// find.
			return -1;
		}
	}

	/** 下载APK, 显示进度 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// getContentLength returns -1 when the server sends no length, and then the bar has no
		// usable maximum.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// Every download writes to this same fixed name at the storage root, overwriting the
		// previous APK.
		File file = new File(Environment.getExternalStorageDirectory(), "net.nordetec.nail.apk");
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int total = 0;
		for (int len; (len = is.read(buffer)) != -1;) {
			fos.write(buffer, 0, len);
			total += len;
			// Progress counts bytes, the same unit as the maximum. For example, after three full
			// 1024-byte reads it stands at 3072.
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}

	/** 安装APK */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required because the context may not be an Activity, and starting an
		// activity from a non-Activity context needs it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

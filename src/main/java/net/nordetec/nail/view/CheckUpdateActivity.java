/*
 * Checks at launch whether the server offers a newer app version, offers to download and install
 * it, and otherwise sends the user on to the guide or main screen. onCreate starts MyTask only
 * when a network is available. MyTask's onPostExecute compares the server's appCode with the
 * installed version code and either shows the update dialog or calls toMain. Choosing to update
 * runs a background thread that fetches the APK into a file and starts the installer. A failure
 * there is posted to the handler, which shows a toast and falls back to toMain, as do the offline,
 * empty-response, non-success and up-to-date paths.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import java.io.File;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckAppVerionUtil;
import net.nordetec.nail.utils.CheckNetUtil;

import org.json.JSONObject;

public class CheckUpdateActivity extends BaseActivity {
	/**
	 * 下载apk
	 */
	public static final int DOWNLOADAPK = 0;
	/**
	 * Filled from the server's item object just before showUpdataDialog, so the dialog text and
	 * downLoadApk read them only after a newer version was found.
	 */
	String downloadUrl;
	String appDesc;
	ProgressDialog clearCachePd;
	/**
	 * Created during construction on the main thread, so handleMessage runs there; the download
	 * thread posts here because Toast and starting activities belong on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOADAPK:
				Toast.makeText(CheckUpdateActivity.this, "下载新版本失败", 1000).show();
				toMain();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
		View imageView = findViewById(R.id.img);
		// Offline, the version check is skipped entirely and the user goes straight on.
		if (CheckNetUtil.isNetworkAvailable(this)) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage("检测新版本...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Fades the image from 30% to full opacity over 2000 ms while the check runs.
			AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
			anima.setDuration(2000);
			imageView.startAnimation(anima);
			new MyTask().execute();
		} else {
			toMain();
		}

	}

	/**
	 * 弹出对话框通知用户更新程序
	 * 
	 * 弹出对话框的步骤： 1.创建alertDialog的builder. 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框 4.对话框show()出来
	 */
	protected void showUpdataDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this);

		// The positive button starts the download; the negative one skips the update and continues
		// to the next screen.
		builer.setTitle("版本升级").setMessage("描述:" + appDesc).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {// 相当于button的setOnClickListener

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downLoadApk();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toMain();
					}
				});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 从服务器中下载APK
	 */

	protected void downLoadApk() {
		// Declared final so the anonymous thread can use it; it is handed to getFileFromServer
		// along with the URL.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// Download and install run off the UI thread so the network transfer does not block the
		// screen.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = CheckAppVerionUtil.getFileFromServer(downloadUrl, pd);
					// Waits three seconds after the file arrives before the installer is launched.
					sleep(3000);
					CheckAppVerionUtil.installApk(CheckUpdateActivity.this, file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWNLOADAPK;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads firstUse from the "loginInfo" preferences, defaulting to true, so the very first
	 * launch opens GuideActivity and flips the flag to false, while later launches open
	 * MainActivity; finish then removes this screen from the back stack.
	 */
	public void toMain() {
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		boolean firstUse = sp.getBoolean("firstUse", true);
		if (!firstUse) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, GuideActivity.class));
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("firstUse", false);
			editor.commit();
		}
		finish();
	}

	/**
	 * Back always abandons the check and continues to the next screen, closing the progress dialog
	 * first if it is still up.
	 */
	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		toMain();
	}

	private class MyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The request key is set on the shared request entity before it is serialized with
			// Gson and posted.
			requestEntity.setRequestKey("GetVersionByAndroid");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					MyApplication.gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// Gson yields null for a null or empty body, which takes the server-error branch.
				responseEntity = MyApplication.gson.fromJson(result, BaseResponseEntity.class);
				if (responseEntity == null) {
					Toast.makeText(CheckUpdateActivity.this, getResources().getString(R.string.serverError), 1000)
							.show();
					toMain();
				} else {
					// The body is parsed a second time as raw JSON because the version fields are
					// read straight from its "item" object; stat "1" marks success.
					JSONObject jsonObject = new JSONObject(result);
					if ("1".equals(responseEntity.getStat())) {
						// Example: server appCode 5 against installed code 4 shows the dialog; 4
						// against 4 goes to toMain.
						if (jsonObject.getJSONObject("item").getInt("appCode") > CheckAppVerionUtil
								.getVerCode(CheckUpdateActivity.this)) {
							appDesc = jsonObject.getJSONObject("item").getString("appDesc");
							downloadUrl = jsonObject.getJSONObject("item").getString("downloadUrl");
							showUpdataDialog();
						} else if (jsonObject.getJSONObject("item").getInt("appCode") <= CheckAppVerionUtil
								.getVerCode(CheckUpdateActivity.this)) {
							toMain();
						}
					} else {
						toMain();
					}
				}
			} catch (Exception e) {
				// A parse error, such as a missing item or appCode, is only printed here and no
				// route is taken.
				e.printStackTrace();
			}
		}
	}

}

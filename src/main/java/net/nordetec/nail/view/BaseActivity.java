/*
 * Common parent for the app's screens. It registers each activity with MyApplication while the
 * activity is alive, hands activity results to the Umeng SSO handler, and offers helpers for
 * toasts, keyboard-hiding back, camera capture, crop launch and saving to the gallery. Subclasses
 * reach the shared request entity, its field map, Gson and a progress dialog through protected
 * fields; they fill fields, set a request key and send requestEntity as JSON.
 */
package net.nordetec.nail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.albenia.tools.image.ImageObserver;
import com.albenia.tools.image.pick.PickImageManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.PhotoUtils;

/**
 * 基类
 */
public class BaseActivity extends Activity {
	
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/** 自己的请求实体*/
	protected BaseRequestEntity requestEntity = MyApplication.entity;
	/** 请求的字段*/
	protected Map<String, Object> fields = MyApplication.entity.getFields();
	/** 一般用于传递几个参数**/
	protected Map<String,Object> temFields = MyApplication.getInstance().getTemField();
	/** 响应实体*/
	protected BaseResponseEntity responseEntity;
	/** Json转换*/
	protected Gson gson = MyApplication.gson;
	/** Intent*/
	protected Intent intent = new Intent();
	/** 进度条*/
	protected ProgressDialog progressDialog;
	/** 随便个图片ImageView*/
	protected ImageView photo;
	/**图片选取管理*/
	public PickImageManager imageManager;
	/** 分享Controller*/
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * The protected fields are set when the object is constructed, before this runs, from what
	 * MyApplication holds at that moment, so screens share one request entity. Here the screen
	 * joins MyApplication's activity list, and onDestroy removes it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加到堆栈
		MyApplication.getInstance().addActivity(this);
		imageManager = new PickImageManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	
	/** 进入裁剪页面*/
	public void cropImageView(ImageObserver imageobserve){
		// The crop screen gets the image URL under 'path' and request code 100; its result returns
		// to this activity's onActivityResult.
		Intent intent = new Intent(this, CropImageViewActivity.class);
		intent.putExtra("path", imageobserve.getUrl());
		startActivityForResult(intent, 100);
	}
	
	// 显示短时间的Toast信息
	public void showMsg(Context context, int resid) {
		Toast.makeText(context, getResources().getString(resid), Toast.LENGTH_SHORT).show();
	}
	
	/** 显示一条短信*/
	public void showMsg(int resid) {
		Toast.makeText(this, getResources().getString(resid), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * File the camera was told to write into by the last takePicture call; it is null when
	 * ClippingPicture gives no path.
	 */
	protected File mTakePicFile = null;
	public void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When no file is available, the intent is sent without EXTRA_OUTPUT, still under request
		// code 1.
		mTakePicFile = ClippingPicture.TackPicFilePath();
		if (mTakePicFile != null) {
			Uri uri = Uri.fromFile(mTakePicFile); // 由文件得到uri
			if (uri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
		}
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Subclasses that override this must call super, as AddClerkActivity does, or SSO results
		// never reach the Umeng handler registered for that request code.
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/** 返回按钮,可以隐藏SoftInput*/
	public void goback(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The clicked view's window token lets the keyboard close before the activity finishes.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		finish();
	}
	
	/**分享*/
	public void publish(View view){
		
	}
	
	/**保存图片到系统相册*/
	public void saveCdImg(final View view) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示").setMessage("保存图片到系统相册")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Because of this cast, saveCdImg must be given an ImageView.
						PhotoUtils.saveImageToGallery(BaseActivity.this, (ImageView) view);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	/**返回时关闭进度条*/
	@Override
	public void onBackPressed() {
		// A dialog that is still showing is closed before the default Back handling runs.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}
	
}

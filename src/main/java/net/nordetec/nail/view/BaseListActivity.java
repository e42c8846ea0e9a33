/*
 * Base for list screens. It registers each instance with MyApplication's activity list on create
 * and removes it on destroy. It also gives layouts a goback click handler that hides the keyboard
 * before finishing.
 */
package net.nordetec.nail.view;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.nordetec.nail.MyApplication;

/**
 * 列表基类: a ListActivity (its list is the PullToRefreshListView's) with BaseActivity's progress
 * dialog and back button.
 */
public class BaseListActivity extends ListActivity {
	/** 进度条*/
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration follows super.onCreate and removal follows super.onDestroy, so the list
		// only ever holds activities that were created.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	/** 返回按钮,可以隐藏SoftInput*/
	public void goback(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The clicked view's window token identifies which window's keyboard to hide.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		finish();
	}
}

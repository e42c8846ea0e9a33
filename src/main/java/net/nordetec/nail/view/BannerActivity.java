/*
 * Shows the HTML passed in the 'atExplain' intent extra in a WebView with JavaScript on, zoom off
 * and the page fitted to the screen width. Links open inside the same WebView, and Back steps
 * through its history before closing the screen.
 */
package net.nordetec.nail.view;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.nordetec.nail.R;

public class BannerActivity extends BaseActivity {
	private WebView banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		banner = (WebView) findViewById(R.id.banner);
		String bannerHtml = getIntent().getStringExtra("atExplain");
		// Without the extra, only a toast appears and the WebView stays empty.
		if(bannerHtml == null){
			showMsg("页面加载失败");
		}else{
			WebSettings settings = banner.getSettings();
			settings.setJavaScriptEnabled(true);
			// 隐藏右边和底部滚动栏
			banner.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			banner.setHorizontalScrollBarEnabled(false);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			banner.setInitialScale(100);
			// 覆盖程序员预留的宽度，不会超出预留宽度加滚动
			banner.setHorizontalScrollbarOverlay(true);
			banner.loadDataWithBaseURL(null, bannerHtml, "text/html", "utf-8", null);
			banner.setWebViewClient(new MyWebViewClient());
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// This replaces the base version, so no progress-dialog check happens on Back here.
		if (banner.canGoBack()) {
			banner.goBack();
		} else {
			finish();
		}
	}

	/**
	 *  Web视图
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView, which
			// gives onBackPressed a history to go back through.
			view.loadUrl(url);
			return true;
		}
	}
	
}

/*
 * Shows the bid-submitted layout; its one handler opens LoverDetailActivity without passing any
 * buyer data.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.nordetec.nail.R;

/**
 * 商家竞价提交成功
 *
 */
public class MerchantOrderDetailBidCompleteActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_myorder_bid_detail_complete);
	}

	public void toLoverDetail(View v) {
		// 跳转到买家详情
		Intent intent = new Intent(this, LoverDetailActivity.class);
		startActivity(intent);
	}
}

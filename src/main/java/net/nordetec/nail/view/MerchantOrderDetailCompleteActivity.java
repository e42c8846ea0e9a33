/*
 * Shows the completed fixed-price order layout; its one handler opens LoverDetailActivity with no
 * extras, so no buyer data is passed on.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.nordetec.nail.R;

/**
 * 商家，定价商品交易完成后的订单详情
 *
 */
public class MerchantOrderDetailCompleteActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_myorder_detail_complete);
	}
	public void toLoverDetail(View v){
		//跳转到买家详情
		Intent intent=new Intent(this,LoverDetailActivity.class);
		startActivity(intent);
	}
}

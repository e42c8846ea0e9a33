/*
 * Shows the bid order detail layout without binding any order data. toLoverDetail opens
 * LoverDetailActivity and confirm opens MerchantOrderDetailBidCompleteActivity; neither passes
 * extras.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.nordetec.nail.R;

/**
 * 商家订单详情 竞价信息可输入 消费码可输入
 *
 */
public class MerchantOrderDetailBidActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_myorder_bid_detail);
    }

    public void toLoverDetail(View v) {
        // 跳转到买家详情
        Intent intent = new Intent(this, LoverDetailActivity.class);
        startActivity(intent);
    }

    /**
     * No input is read or sent here; the handler only navigates.
     */
    public void confirm(View v) {
        // 跳转到完成竞价页面
        Intent intent = new Intent(this, MerchantOrderDetailBidCompleteActivity.class);
        startActivity(intent);
    }
}

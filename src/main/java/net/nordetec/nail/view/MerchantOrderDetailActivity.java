/*
 * Shows one order to the merchant and lets them submit the customer's consumption code for
 * checking. onCreate reads the serialized Order and an onlyOne flag from the launching intent,
 * binds the views in initView, then fills the product area from either the order's bid task or its
 * commodity, and finally the buyer's avatar, nickname and address. confirm sends the entered code
 * through ConfirmCnsumerTask; on success the screen restarts itself with the order the server
 * returned and finishes. initView must run after order is set, because it reads the order's use
 * state.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class MerchantOrderDetailActivity extends BaseActivity {
	private ImageView cdImg, headImg;
	private TextView cdName, price, bidTip, wait, nickName, complete, address;
	private EditText consumerCode;
	private View inputBidPriceLl;
	private Order order;
	private Task task;
	private Commodity commodity;
	private Client client;
	/**
	 * When set, onCreate pre-fills the code input with the order's consumer code.
	 */
	private boolean onlyOne;// true code匹配到了结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_myorder_bid_detail);

		// The launching intent must carry an "order" extra, because the next line dereferences it
		// at once.
		order = (Order) getIntent().getSerializableExtra("order");
		client = order.getClient();
		// A relaunch from ConfirmCnsumerTask puts no such key, so Bundle.getBoolean yields false
		// there.
		onlyOne = getIntent().getExtras().getBoolean("onlyOne");

		initView();
		if (onlyOne) {
			consumerCode.setText(order.getCnsumerCode());
		}
		// An order with a created task is a bid order: the task's explanation, price and photo
		// fill the product area and the bid tip is shown. Otherwise the commodity supplies them.
		if (order.getCreateTask() != null) {
			task = order.getCreateTask();
			bidTip.setVisibility(View.VISIBLE);
			fitBidData();
		} else {
			commodity = order.getCommodity();
			fitCommidityData();
		}
		fitCommonData();
	}

	private void initView() {
		cdImg = (ImageView) findViewById(R.id.cdImg);
		headImg = (ImageView) findViewById(R.id.headImg);

		cdName = (TextView) findViewById(R.id.cdName);
		price = (TextView) findViewById(R.id.price);
		bidTip = (TextView) findViewById(R.id.bidTip);
		wait = (TextView) findViewById(R.id.wait);
		nickName = (TextView) findViewById(R.id.nickName);
		complete = (TextView) findViewById(R.id.complete);
		address = (TextView) findViewById(R.id.address);

		inputBidPriceLl = (View) findViewById(R.id.inputBidPriceLl);
		consumerCode = (EditText) findViewById(R.id.consumerCode);

		// isUse 1 shows the completed label; 0 shows the waiting label and the code input row; any
		// other value touches neither.
		if (order.getIsUse() == 1) {
			// 完成
			complete.setVisibility(View.VISIBLE);
		} else if (order.getIsUse() == 0) {
			// 未完成
			wait.setVisibility(View.VISIBLE);
			inputBidPriceLl.setVisibility(View.VISIBLE);
		}
	}

	private void fitCommidityData() {
		cdName.setText(commodity.getCdName());
		// The price is shown behind a yuan sign, e.g. "￥" followed by the commodity's price.
		price.setText("￥" + commodity.getPrice());
		MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);
	}

	private void fitBidData() {
		cdName.setText(task.getTaskExplain());
		price.setText("￥" + task.getPrice());
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), cdImg);
	}

	private void fitCommonData() {

		MyImageLoaderUtils.loadImg(order.getClient().getHeadUrl(), headImg);
		nickName.setText(client.getNickName());
		// City, location and street address are joined with no separator between them.
		address.setText(client.getCity() + client.getLocation()
				+ client.getAddress());
	}

	/**
	 * Role code 3 opens LoverDetailActivity and any other code opens StoreDetailActivity; both
	 * receive the client as the "client" extra through the inherited intent field.
	 */
	public void toBuyerDetail(View v) {
		// 跳转到买家详情
		String name = client.getClientRole().getRoleName();
		System.out.println("身份：" + name);
		if (client.getClientRole().getRoleCode() == 3) {
			intent = new Intent(this, LoverDetailActivity.class);
		} else {
			intent = new Intent(this, StoreDetailActivity.class);
		}
		intent.putExtra("client", client);
		startActivity(intent);
	}

	/**
	 * A blank or whitespace-only code only shows a prompt. Otherwise, with a network, the shared
	 * fields map is cleared so it holds just "cnsumerCode" before the task starts.
	 */
	public void confirm(View v) {
		String consumerCodeStr = consumerCode.getText().toString().trim();
		if (consumerCodeStr.length() == 0) {
			showMsg("请输入消费码");
		} else {
			// 校验消费码
			if (CheckNetUtil.isNetworkAvailable(this)) {
				fields.clear();
				fields.put("cnsumerCode", consumerCodeStr);
				new ConfirmCnsumerTask().execute();
			} else {
				showMsg(R.string.netError);
			}
		}
	}

	/**
	 * 校验消费码
	 */
	private class ConfirmCnsumerTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The request key is set on the shared request entity, which is then serialized with
			// gson and posted; the raw response string goes to onPostExecute.
			requestEntity.setRequestKey("DetermineCnsumer");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			// Gson returns null for a null or empty body, which shows the server error toast. A
			// stat of "0" shows the server's message; any other stat counts as success.
			responseEntity = gson.fromJson(result,
					BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MerchantOrderDetailActivity.this,
						getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg(responseEntity.getMsg());
				} else {

					// A fresh copy of this screen is started with the order from the response, and
					// this one is finished, so the whole view is rebuilt from the updated order.
					intent = new Intent(MerchantOrderDetailActivity.this, MerchantOrderDetailActivity.class);
					intent.putExtra("order", responseEntity.getItem()
							.getOrders());
					startActivity(intent);
					finish();
				}
			}
		}
	}
}

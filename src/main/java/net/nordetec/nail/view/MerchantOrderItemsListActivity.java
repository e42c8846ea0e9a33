/*
 * Lists the merchant's orders in a pull-up paging list with two tabs and a consumption code
 * search. The radio group switches between the "GetClientOrders" key, which also sends clientId
 * and marks rows as bought, and "GetMyOrders". onResume reloads page one through getAllOrders,
 * pulling up requests nextPageId, and search replaces the list with the single order found by
 * code. Every request reuses one shared request entity and its fields map, so each path clears
 * fields and sets the request key before sending. Item clicks open the detail, payment complete or
 * waiting screens, depending on the tab and the order state.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.LoverOrderItemListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 商家我卖出的， 我买的
 */
public class MerchantOrderItemsListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private RadioGroup fromWhere;
	private RadioButton fromOther;
	private List<Order> data = new ArrayList<Order>();
	private LoverOrderItemListAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	private Gson gson;
	private Integer nextPageId;
	/**
	 * Request key for list loads; getAllOrders also checks it to decide whether to send clientId
	 * and how to set isBuyMine.
	 */
	private String requestUrl = "GetClientOrders";
	/**
	 * Swallows the first checked-change event, which comes from fromOther.setChecked(true) in
	 * initView, so the first load is left to onResume.
	 */
	private boolean firstTime = true;
	private EditText inputCode;
	private String code = "";
	/**
	 * Passed to the detail screen on click; every list request resets it to false, and only a code
	 * search can set it to true.
	 */
	private boolean onlyOne = false;
	/**
	 * Given to the adapter on each refresh to pick how rows are shown.
	 */
	private boolean isBuyMine = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.merchant_order_items_list);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAllOrders();
	}

	private void initView() {
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		inputCode = (EditText) findViewById(R.id.inputCode);

		fromWhere = (RadioGroup) findViewById(R.id.fromWhere);
		fromOther = (RadioButton) findViewById(R.id.fromOther);
		fromWhere
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (firstTime) {
							firstTime = false;
						} else {
							// A tab switch restarts from page one with size 10 and an empty list.
							// nextPageId 0 blocks pull paging until the response sets a real next
							// page.
							fields.clear();
							data.clear();
							if (adapter != null) adapter.notifyDataSetChanged();
							nextPageId = 0;
							fields.put("pageId", 1);
							fields.put("pageSize", 10);
							if (checkedId == R.id.fromOther) {
								requestUrl = "GetClientOrders";
								fields.put("clientId", MyApplication
										.getInstance().getClient().getId());
								isBuyMine = true;
							} else {
								requestUrl = "GetMyOrders";
								isBuyMine = false;
							}
							if (CheckNetUtil
									.isNetworkAvailable(MerchantOrderItemsListActivity.this)) {
								new GetMyOrderListTask().execute();
							} else {
								Toast.makeText(
										MerchantOrderItemsListActivity.this,
										R.string.netError, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
		fromOther.setChecked(true);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);

		// 设置可以上拉
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");
		// 监听上拉加载
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// Null or 0 means there is no further page, so no request is made and the
						// pull indicator is closed after 1000 ms.
						if (nextPageId == null || nextPageId == 0) {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Call onRefreshComplete when the list has
									// been
									// refreshed.
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 1000);
						} else {
							if (CheckNetUtil
									.isNetworkAvailable(MerchantOrderItemsListActivity.this)) {
								// Only pageId is replaced; pageSize and any clientId left from the
								// last reset stay in fields, so the next page keeps the same
								// query.
								fields.put("pageId", nextPageId);
								new GetMyOrderListTask().execute();
							} else {
								Toast.makeText(
										MerchantOrderItemsListActivity.this,
										R.string.netError, Toast.LENGTH_SHORT)
										.show();
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// 监听点击事件
		mPullToRefreshListView.setOnItemClickListener(this);
	}

	/**
	 * Clears fields and data, requests page 1 of 10 and adds clientId only for "GetClientOrders".
	 * The progress dialog can be cancelled; onPostExecute dismisses it.
	 */
	private void getAllOrders() {
		if (CheckNetUtil.isNetworkAvailable(this)) {
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			data.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			isBuyMine = false;
			if (requestUrl.equals("GetClientOrders")) {
				fields.put("clientId", MyApplication.getInstance().getClient()
						.getId());
				isBuyMine = true;
			}
			progressDialog = ProgressDialog.show(this, "请稍等", "正在加载...");
			progressDialog.setCancelable(true);
			new GetMyOrderListTask().execute();
		} else {
			Toast.makeText(MerchantOrderItemsListActivity.this,
					R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The keyboard is hidden first. An empty code falls back to a full reload of the current tab.
	 */
	public void search(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

		String inputCodeStr = inputCode.getText().toString().trim();
		if (inputCodeStr.length() == 0) {
			getAllOrders();
		} else {
			// 搜索消费码
			if (CheckNetUtil.isNetworkAvailable(this)) {
				fields.clear();
				fields.put("cnsumerCode", inputCodeStr);
				// nextPageId 0 keeps a pull-up from appending list pages under the search result.
				// The request key is set here because GetMyOrderByCodeTask does not set it itself.
				nextPageId = 0;
				requestEntity.setRequestKey("SearchOrderByCode");
				progressDialog = ProgressDialog.show(this, "请稍等",
						"正在加载...");
				new GetMyOrderByCodeTask().execute();
			} else {
				Toast.makeText(MerchantOrderItemsListActivity.this,
						R.string.netError, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 数据列表
		// 根据订单中，竞价，是否使用判别 跳转到二维码界面或者详情界面

		Intent intent = new Intent();
		// List positions are one ahead of data, so position 1 maps to data.get(0).
		Order order = data.get(position - 1);
		// On the fromOther tab every order opens the detail screen. On the other tab state 1 with
		// isUse 1 opens PayCompleteActivity, state 1 with isUse 0 opens WaitPayActivity, and any
		// other order is ignored.
		if (fromOther.isChecked()) {
			// 商家点击跳转到竞价输入界面
			intent.setClass(MerchantOrderItemsListActivity.this,
					MerchantOrderDetailActivity.class);
			intent.putExtra("onlyOne", onlyOne);
		} else {
			if (order.getState() == 1 && order.getIsUse() == 1) {
				// 竞价支付完成
				intent.setClass(this, PayCompleteActivity.class);
			} else if (order.getState() == 1 && order.getIsUse() == 0) {
				// 竞价支付已支付未使用，展示二维码界面
				// 显示二维码界面
				intent.setClass(MerchantOrderItemsListActivity.this,
						WaitPayActivity.class);
			} else {
				return;
			}
		}
		intent.putExtra("order", order);
		startActivity(intent);
	}

	@Override
	public void goback(View v) {
		finish();
	}

	private class GetMyOrderByCodeTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			System.out.println("商家我的订单列表请求参数："
					+ gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null body shows the server error toast and a stat of "0" shows the server's
			// message; otherwise the one order in the response replaces the list.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MerchantOrderItemsListActivity.this,
						getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(MerchantOrderItemsListActivity.this,
							responseEntity.getMsg(), Toast.LENGTH_SHORT)
							.show();
				} else {
					// 显示
					Order order = responseEntity.getItem().getOrders();
					data.clear();
					data.add(order);
					// The first adapter is built with the buy flag true. On later searches data
					// was just cleared and given one order, so its size is 1 and onlyOne becomes
					// true.
					if (adapter == null) {
						adapter = new LoverOrderItemListAdapter(
								MerchantOrderItemsListActivity.this, data, true);
						mPullToRefreshListView.setAdapter(adapter);
					} else {

						adapter.setBuyMine(isBuyMine);
						adapter.notifyDataSetChanged();
						if (data.size() == 1) {
							onlyOne = true;
						} else {
							onlyOne = false;
						}
					}
				}
			}
		}
	}

	/**
	 *
	 * 获取商家订单数据 需要根据请求体的requestUrl判断是我买的还是我卖的
	 */
	private class GetMyOrderListTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on the worker thread before the request. Setting the key from requestUrl here
			// overrides a "SearchOrderByCode" key left by a search.
			onlyOne = false;
			requestEntity.setRequestKey(requestUrl);
			System.out.println("获取订单列表请求参数：" + gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The pull indicator is stopped on every outcome, including errors.
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MerchantOrderItemsListActivity.this,
						getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(MerchantOrderItemsListActivity.this,
							R.string.serverError, Toast.LENGTH_SHORT).show();
				} else {
					// The next page id arrives as a string, e.g. "3" makes the next pull request
					// pageId 3. Null or empty gives 0, which ends paging; a non-numeric value
					// makes Integer.valueOf throw.
					if (responseEntity.getNextPageId() != null
							&& responseEntity.getNextPageId().length() > 0) {
						nextPageId = Integer.valueOf(responseEntity
								.getNextPageId());
					} else {
						nextPageId = 0;
					}
					List<Order> orders = responseEntity.getItem()
							.getOrderList();
					// Pages are appended; the reset paths clear data first, so page one starts a
					// new list.
					data.addAll(orders);

					if (adapter == null) {
						adapter = new LoverOrderItemListAdapter(
								MerchantOrderItemsListActivity.this, data,
								isBuyMine);
						mPullToRefreshListView.setAdapter(adapter);
					} else {
						adapter.setBuyMine(isBuyMine);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The dialog is dismissed first so it is not left showing over the closing activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}
}

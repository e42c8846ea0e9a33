/*
 * Lists the user's orders page by page. onResume resets the request fields to page 1 with a page
 * size of 10, clears the list and starts GetMyOrderListTask. Pulling up from the end requests
 * nextPageId while it is set and non-zero. Each response appends its orders to data, records the
 * next page and builds the adapter once, after that only notifying it. Tapping an order opens a
 * payment screen chosen from the order's state and use flags.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class LoverOrderItemsListActivity extends BaseListActivity {

	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	private Gson gson;
	private PullToRefreshListView mPullToRefreshListView;
	private LoverOrderItemListAdapter adapter;
	private List<Order> data = new ArrayList<>();// 数据
	/**
	 * The next page to request. It is null before the first response and 0 once the server reports
	 * no further page.
	 */
	private Integer nextPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_order_items_list);

		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.order_list);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When there are no more pages, no request is sent and the refresh
						// indicator is closed after one second.
						if (nextPageId == null || nextPageId == 0) {
							mPullToRefreshListView.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}

									}, 1000);
						} else if (CheckNetUtil
								.isNetworkAvailable(LoverOrderItemsListActivity.this)) {
							// The pageSize of 10 set in onResume stays in fields, so only pageId
							// changes here.
							fields.put("pageId", nextPageId);
							new GetMyOrderListTask().execute();
						} else {
							Toast.makeText(LoverOrderItemsListActivity.this,
									R.string.netError, Toast.LENGTH_SHORT)
									.show();
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent();
						// The list position counts one row ahead of the orders, so position 1 maps
						// to data index 0.
						Order order=data.get(position-1);
						// Only state 1 opens a screen: isUse 1 goes to PayCompleteActivity and
						// isUse 0 goes to WaitPayActivity. Any other combination ignores the tap.
						if(order.getState()==1&&order.getIsUse()==1){
							intent.setClass(LoverOrderItemsListActivity.this, PayCompleteActivity.class);
						}else if(order.getState()==1&&order.getIsUse()==0){
							intent.setClass(LoverOrderItemsListActivity.this, WaitPayActivity.class);
						}else{
							return;
						}
						intent.putExtra("order", order);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CheckNetUtil.isNetworkAvailable(this)) {
			// Every resume restarts from page 1, so rows loaded earlier are dropped and the list
			// is redrawn from a fresh first page.
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			data.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			requestEntity.setRequestKey("GetMyOrders");
			progressDialog = ProgressDialog.show(this, "请稍等", "正在加载...");
			progressDialog.setCancelable(true);
			new GetMyOrderListTask().execute();
		} else {
			Toast.makeText(LoverOrderItemsListActivity.this, R.string.netError,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void goback(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}

	private class GetMyOrderListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The request body is the whole request entity, with its request key and fields,
			// turned into JSON.
			System.out.println("用户我的订单列表请求参数:" + gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Ends the pull indicator whether the call came from onResume or from a pull.
			mPullToRefreshListView.onRefreshComplete();
			// Gson returns null for a null or empty result string, and that case is reported as a
			// server error.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						LoverOrderItemsListActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				// Stat "0" is the only failure value checked; any other stat is treated as
				// success.
				if ("0".equals(stat)) {
					Toast.makeText(LoverOrderItemsListActivity.this,
							R.string.serverError, Toast.LENGTH_SHORT).show();
				} else {
					// A missing or empty next page id becomes 0, which the refresh listener treats
					// as the last page.
					if (responseEntity.getNextPageId() == null
							|| responseEntity.getNextPageId().length() <= 0) {
						nextPageId = 0;
					} else {
						nextPageId = Integer.valueOf(responseEntity
								.getNextPageId());
					}
					List<Order> orders = responseEntity.getItem()
							.getOrderList();
					if (orders != null) {
						data.addAll(orders);
					}
					// The adapter is made once with the data list and set on the view. Later pages
					// are added to the same list and announced with notifyDataSetChanged.
					if (adapter == null) {
						adapter = new LoverOrderItemListAdapter(
								LoverOrderItemsListActivity.this, data,false);
						mPullToRefreshListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}
		}
	}
}

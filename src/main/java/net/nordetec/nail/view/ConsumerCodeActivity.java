/*
 * Shows a paged list of the user's orders, fetched with request key GetMyOrdersByIsUse and isUse
 * 0, and loads further pages when the user pulls up at the end of the list. onResume resets the
 * paging fields and the list, then runs GetMyOrderListTask. Each response appends its orders and
 * stores nextPageId, which the pull listener uses to request the next page, with 0 meaning there
 * are no more. Tapping a row opens WaitPayActivity with that order. The request entity and its
 * fields map come from the application object and are changed in place before each request.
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
import net.nordetec.nail.adapter.ConsumerCodeItemListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 消费码
 * 
 */
public class ConsumerCodeActivity extends BaseListActivity {
	private ConsumerCodeItemListAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Gson gson;
	private List<Order> data = new ArrayList<Order>();
	/**
	 * The live map inside requestEntity, so putting pageId here changes what the next serialized
	 * request sends.
	 */
	private Map<String, Object> fields;
	/**
	 * Null before the first response, 0 when the server reports no further page, otherwise the
	 * number of the next page to ask for.
	 */
	private Integer nextPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumercode_items_list);
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.consumercode_list);
		// PULL_FROM_END means only a pull-up at the bottom triggers loading; the (false, true)
		// proxies below relabel just that end-side loading view.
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
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						if (nextPageId != null && nextPageId != 0) {
							if (CheckNetUtil
									.isNetworkAvailable(ConsumerCodeActivity.this)) {
								fields.put("pageId", nextPageId);
								new GetMyOrderListTask().execute();
							} else {
								Toast.makeText(ConsumerCodeActivity.this,
										R.string.netError, Toast.LENGTH_SHORT)
										.show();
								mPullToRefreshListView.onRefreshComplete();
							}
						} else {
							mPullToRefreshListView
									.postDelayed(new Runnable() {
										@Override
										public void run() {
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}, 1000);
						}
					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The pull-to-refresh list reports positions offset by one header row, so
						// position 1 maps to data index 0.
						Order order = data.get(position - 1);
						intent.setClass(ConsumerCodeActivity.this,
								WaitPayActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page 1 with a page size of 10.
		if (CheckNetUtil.isNetworkAvailable(this)) {
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			fields.put("isUse", 0);
			// Old rows are cleared and the adapter notified before the request, so stale orders
			// are not shown while loading.
			data.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			requestEntity.setRequestKey("GetMyOrdersByIsUse");
			progressDialog = ProgressDialog.show(ConsumerCodeActivity.this,
					"请稍等", "正在加载...");
			progressDialog.setCancelable(true);
			new GetMyOrderListTask().execute();
		} else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	private class GetMyOrderListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			// A null or empty body parses to null and produces the server-error toast.
			if (responseEntity == null) {
				Toast.makeText(
						ConsumerCodeActivity.this,
						ConsumerCodeActivity.this.getResources().getString(
								R.string.serverError), 1000).show();
			} else {
				String stat = responseEntity.getStat();
				// Only stat "0" counts as failure; any other value, including null, takes the
				// success path.
				if ("0".equals(stat)) {
					Toast.makeText(ConsumerCodeActivity.this,
							R.string.serverError, Toast.LENGTH_SHORT).show();
				} else {//success
					// Example: a nextPageId of "3" becomes 3; null or empty becomes 0, which stops
					// further loads.
					if(responseEntity.getNextPageId()!=null && responseEntity.getNextPageId().length()>0){
						nextPageId = Integer.valueOf(responseEntity.getNextPageId());
					}else{
						nextPageId = 0;
					}
					List<Order> orders = responseEntity.getItem().getOrderList();
					// Pages accumulate in the same list; the adapter is created once on the first
					// success and only notified after that.
					data.addAll(orders);
					if (adapter == null) {
						adapter = new ConsumerCodeItemListAdapter(
								ConsumerCodeActivity.this, data);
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

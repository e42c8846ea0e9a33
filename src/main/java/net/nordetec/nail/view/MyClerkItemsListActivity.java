/*
 * Shows the current user's employee list, fetched from the server ten at a time. Pulling down
 * reloads from page 1, and pulling up appends the next page. Paging values go into the fields map
 * of the request entity from MyApplication. Each GetMyClerkListTask posts that entity as JSON, and
 * its onPostExecute appends the employees, records the next page id, and creates or refreshes the
 * adapter. onResume resets the list and loads page 1 under a progress dialog, so the list is
 * reloaded whenever the screen comes back into view.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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
import net.nordetec.nail.adapter.MyClerkItemListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Employee;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 
 * @ClassName: MyClerkItemsListActivity
 * @Description: 我的店员列表
 *
 */
public class MyClerkItemsListActivity extends BaseListActivity {
	/**
	 * Backing list passed to the adapter when it is created; pages are appended here and the list
	 * is cleared on every reload.
	 */
	private List<Employee> data = new ArrayList<Employee>();
	private MyClerkItemListAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Request entity obtained from MyApplication; pageId, pageSize and clientId are put into its
	 * fields before each task serializes it.
	 */
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	private Gson gson;
	/**
	 * Screen width in pixels, handed to the adapter when it is built.
	 */
	private int screenWidth;
	/**
	 * Page to request on the next pull-up, taken from the last response; null before any response,
	 * 0 when the server sent no next page id, and either value makes pull-up finish without a
	 * request.
	 */
	private Integer nextPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.myclerk_items_list);

		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.clerkList);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// BOTH enables pulling at the top (reload) and at the bottom (next page); each label proxy
		// call picks the start layout, the end layout or both.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, true)
				.setReleaseLabel("松开加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (CheckNetUtil
								.isNetworkAvailable(MyClerkItemsListActivity.this)) {
							// The visible list is emptied before the request is sent, and
							// nextPageId is reset so a pull-up does nothing until the page-1
							// response sets it again.
							data.clear();
							if (adapter != null) adapter.notifyDataSetChanged();
							fields.put("pageId", 1);
							fields.put("pageSize", 10);
							fields.put("clientId", requestEntity.getUserId());
							nextPageId = 0;
							new GetMyClerkListTask().execute();
						} else {
							Toast.makeText(MyClerkItemsListActivity.this,
									R.string.netError, Toast.LENGTH_SHORT)
									.show();
							mPullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With no next page, completion is posted after 1000 ms rather than called
						// at once, so the indicator closes a second later.
						if (nextPageId == null || nextPageId == 0) {
							// 加载完毕
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 1000);
							return;
						}
						if (CheckNetUtil
								.isNetworkAvailable(MyClerkItemsListActivity.this)) {
							// Only pageId changes; pageSize and clientId keep the values set for
							// page 1, and the new rows are appended in onPostExecute.
							fields.put("pageId", nextPageId);
							new GetMyClerkListTask().execute();
						} else {
							Toast.makeText(MyClerkItemsListActivity.this,
									R.string.netError, Toast.LENGTH_SHORT)
									.show();
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检测网络
		if (CheckNetUtil.isNetworkAvailable(this)) {
			// The whole map is cleared so no keys from earlier requests are sent, then page 1 is
			// set up again.
			fields.clear();
			data.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			fields.put("clientId", requestEntity.getUserId());
			// progressDialog is inherited from BaseListActivity; it is cancelable so the user can
			// dismiss it while the task keeps running.
			progressDialog = ProgressDialog.show(this, "请稍后", "正在加载...");
			progressDialog.setCancelable(true);
			new GetMyClerkListTask().execute();
		} else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	public void addClerk(View view) {
		startActivity(new Intent(this, AddClerkActivity.class));
	}

	private class GetMyClerkListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The request key is set on each execution, just before the entity is serialized.
			requestEntity.setRequestKey("GetEmployeeList");
			// 发送HTTP请求
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			// A null parse result shows the server error toast, stat "0" shows the server's own
			// message, and any other stat is handled as success.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyClerkItemsListActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(MyClerkItemsListActivity.this,
							responseEntity.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					// The next page id arrives as a string; missing or empty maps to 0, while for
					// example "3" becomes 3, so the next pull-up sends pageId 3.
					if (responseEntity.getNextPageId() != null
							&& responseEntity.getNextPageId().length() > 0) {
						nextPageId = Integer.valueOf(responseEntity
								.getNextPageId());
					} else {
						nextPageId = 0;
					}
					List<Employee> employees = responseEntity.getItem()
							.getEmployeeList();
					if (employees != null) {
						data.addAll(employees);
					}
					// The adapter is created on the first successful response with data as its
					// list; later responses only notify it.
					if (adapter == null) {
						adapter = new MyClerkItemListAdapter(
								MyClerkItemsListActivity.this, data,
								screenWidth);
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

/*
 * Shows the user's collection list, loaded ten items per page, with pulling up at the bottom
 * appending the next page. onCreate calls init to fetch the request entity from MyApplication and
 * set up the list, then loads page 1 under a progress dialog. GetMyCollectionTask posts the entity
 * as JSON, and its onPostExecute appends the items, stores the next page id, and creates or
 * refreshes the adapter. data is only appended to for the activity's lifetime.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
import net.nordetec.nail.adapter.MyMarkStoreListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.MyCollection;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 
 * @ClassName: MyCollectActivity
 * @Description: 我的收藏
 *
 */
public class MyCollectActivity extends BaseListActivity {
	/**
	 * Backing list given to the adapter; each loaded page is appended and nothing here clears it.
	 */
	private List<MyCollection> data = new ArrayList<MyCollection>();
	private MyMarkStoreListAdapter adapter;

	private PullToRefreshListView listView;

	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	private Gson gson;
	/**
	 * Null before the first response and 0 when no next page was returned; both make a pull-up
	 * finish without a request.
	 */
	private Integer nextPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycollect_items_list);

		init();
		if (CheckNetUtil.isNetworkAvailable(this)) {
			progressDialog = ProgressDialog.show(this, "请稍等", "正在努力加载...");
			progressDialog.setCancelable(true);
			// Only pageId is set here; pageSize is added in doInBackground.
			fields.put("pageId", 1);
			new GetMyCollectionTask().execute();
		} else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;

		listView = (PullToRefreshListView) this.findViewById(R.id.list);

		// PULL_FROM_END allows pulling only at the bottom, so the labels are set on the end layout
		// alone (proxy arguments false, true).
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no next page, completion is posted after 1000 ms so the indicator closes a
				// second later.
				if (nextPageId == null || nextPageId == 0) {
					// 加载完毕
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					return;
				}
				if (CheckNetUtil.isNetworkAvailable(MyCollectActivity.this)) {
					fields.put("pageId", nextPageId);
					new GetMyCollectionTask().execute();
				} else {
					Toast.makeText(MyCollectActivity.this, R.string.netError,
							Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 加载我的收藏
	 */
	private class GetMyCollectionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// pageSize is put on every run, so each page request asks for 10 items.
			fields.put("pageSize", 10);
			requestEntity.setRequestKey("GetMyCollection");
			// 发送HTTP请求
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			listView.onRefreshComplete();
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyCollectActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				// Stat "0" shows the generic server error string, not the message from the
				// response.
				if ("0".equals(stat)) {
					Toast.makeText(MyCollectActivity.this,
							R.string.serverError, Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("mark-------"
							+ responseEntity.toString());
					// A missing or empty next page id maps to 0; a value such as "2" makes the
					// next pull-up request page 2.
					if (responseEntity.getNextPageId() != null
							&& responseEntity.getNextPageId().length() > 0) {
						nextPageId = Integer.valueOf(responseEntity
								.getNextPageId());
					} else {
						nextPageId = 0;
					}
					List<MyCollection> collections = responseEntity.getItem()
							.getCollectionList();
					if (collections != null) {
						data.addAll(collections);
					}
					// The adapter is created lazily on the first successful response; later pages
					// only notify it of the appended items.
					if (adapter == null) {
						adapter = new MyMarkStoreListAdapter(
								MyCollectActivity.this, data);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				}
			}
		}
	}


}

/*
 * Searches stores or nail artists by name near the user's location and shows the results in a
 * pull-up-to-load-more list. search resets the list and fills the shared request map with the
 * first-page query. getLocationInfo then adds coordinates, from the cached location or from a
 * location callback, snapshots the map into searchFields and posts the request. handler appends
 * each page to data, records nextPageId and refreshes the adapter. A pull-up restores searchFields
 * with the next pageId to load the following page.
 */
package net.nordetec.nail.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.StoreListAdapter;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.LocationUtil;
import net.nordetec.nail.utils.MyPostApi;

public class SearchStoreActivity extends ListActivity {
	/**
	 * The application-wide request field map, filled before each MyPostApi post and cleared by
	 * other screens too.
	 */
	private Map<String, Object> fields;
	private Map<String, Object> searchFields; // 本次搜索第一页的请求字段
	private PullToRefreshListView mPullToRefreshListView;
	private StoreListAdapter adapter;
	private List<Client> clients;
	/**
	 * data accumulates every page of the current search; clients holds only the latest page.
	 */
	private List<Client> data;
	private EditText nameText;
	/**
	 * Null before the first reply, 0 when the server reports no further page, otherwise the page
	 * to request next.
	 */
	private Integer nextPageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.search_store_items_list);
		fields = MyApplication.getInstance().getEntity().getFields();
		data = new ArrayList<Client>();
		nameText = (EditText) findViewById(R.id.name);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the bottom is enabled, so the gesture serves solely to load more.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); 
		
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚上拉时，显示的提示
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");// 拉到一定距离时，显示的提示
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// 首先判断输入的美甲师名或商家名是否为空
							String content = nameText.getText().toString();
							if (content.trim().length() == 0) {
								Toast.makeText(SearchStoreActivity.this,
										"请输入要搜索的商家或美甲师名", Toast.LENGTH_SHORT).show();
								mPullToRefreshListView.onRefreshComplete();
							}else if (nextPageId != null && nextPageId != 0) {
								
								if (CheckNetUtil.isNetworkAvailable(SearchStoreActivity.this)) {
									// 其他页面可能已用过共用的请求, 恢复搜索的请求
									fields.clear();
									fields.putAll(searchFields);
									fields.put("pageId", nextPageId);
									new MyPostApi("SearchClientList", handler, 8).post();
								} else {
									Toast.makeText(SearchStoreActivity.this,
											R.string.netError, Toast.LENGTH_SHORT).show();
								}
							}else {
								// 没有更多数据, 延迟结束刷新
								mPullToRefreshListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										mPullToRefreshListView.onRefreshComplete();
									}
								}, 1000);
							}
						}
					}
				});
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8) {
				Gson gson = new GsonBuilder().serializeNulls().create();
				
				String response = (String) msg.obj;
				BaseResponseEntity responseEntity = gson.fromJson(response, BaseResponseEntity.class);
				if (responseEntity == null) {
					Toast.makeText(SearchStoreActivity.this, getResources().getString(R.string.serverError), 1000).show();
					return;
				}
				// A missing or empty next-page id becomes 0, which stops later pull-ups from
				// requesting.
				if (responseEntity.getNextPageId() != null && responseEntity.getNextPageId().length() > 0) {
					nextPageId = Integer.valueOf(responseEntity.getNextPageId());
				} else {
					nextPageId = 0;
				}
				clients = responseEntity.getItem().getClientList();
				System.out.println("client:" + clients + "  size:" + (clients == null ? 0 : clients.size()));
				System.out.println("data:" + data.size());
				// Pages are appended rather than replacing the list; only search clears data.
				if (clients != null) data.addAll(clients);
				
				initView();
			}
		}
	
		// The first reply creates the adapter over the same data list, so later appends show after
		// notifyDataSetChanged, which also ends the pull-up refresh.
		private void initView() {
			if (adapter == null) {
				adapter = new StoreListAdapter(SearchStoreActivity.this, data);
				mPullToRefreshListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}
		}
		
	};
	
	public void search(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// 首先判断输入的美甲师名或商家名是否为空
		String content = nameText.getText().toString();
		// The list is emptied before the query is checked, so submitting an empty query also
		// clears previous results.
		data.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		if (content.trim().length() == 0) {
			Toast.makeText(this, "请输入要搜索的商家或美甲师名", Toast.LENGTH_SHORT).show();
		} else {
			fields.clear();
			fields.put("searchType", "3");
			fields.put("content", content.trim());
			fields.put("clientRole", "0");
			// A new search always starts at page 1 with 10 results per page.
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			
			getLocationInfo();
		}
	}
	
	/**
	 * 获取用户当前位置信息
	 */
	private void getLocationInfo() {
		
		// A cached location is used at once. Otherwise a callback is registered on
		// MyApplication.handleLocation, and the request is sent when a location arrives, after
		// that location is cached through LocationUtil.
		TempLocationInfo tli = MyApplication.tempLocationInfo;
		if (tli != null) {
			if (CheckNetUtil.isNetworkAvailable(this)) {
				System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqq");
				fields.put("longitude", tli.getLongitude());
				fields.put("latitude", tli.getLatitude());
				// The snapshot is taken after the coordinates are added, so later pages repeat the
				// same query and position.
				searchFields = new HashMap<String, Object>(fields);
				
				new MyPostApi("SearchClientList", handler, 8).post();
			} else {
				Toast.makeText(this, R.string.netError,Toast.LENGTH_SHORT).show();
			}
		} else {
			MyApplication.handleLocation = new MyApplication.HandleLocation() {
				
				@Override
				public void handleLocation(BDLocation bdLocation) {
					System.out.println("ffffffffffffffffffffffffffffffff");
					LocationUtil.putIntoCache(bdLocation);
					if (CheckNetUtil.isNetworkAvailable(SearchStoreActivity.this)) {
						fields.put("longitude", bdLocation.getLongitude());
						fields.put("latitude", bdLocation.getLatitude());
						searchFields = new HashMap<String, Object>(fields);
						new MyPostApi("SearchClientList", handler, 8).post();
					} else {
						Toast.makeText(SearchStoreActivity.this, R.string.netError,Toast.LENGTH_SHORT).show();
					}
				}
			};
		}
		
	}
	
	/**
	 * The soft keyboard is hidden before the screen closes.
	 */
	public void goback(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		finish();
	}
}

/*
 * Lists the user's tasks page by page, ten at a time, with pull-up-to-load-more at the bottom.
 * Each onResume clears the list and reloads from page 1 behind a progress dialog. The pull
 * listener requests the page number remembered from the last response. GetMyBidListTask sends the
 * "GetMyTask" request, stores the next page id, appends the tasks to data, and then either creates
 * or refreshes the adapter.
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
import net.nordetec.nail.adapter.MyBidItemListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

public class MyBidItemsListActivity extends BaseListActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private MyBidItemListAdapter adapter;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	private Gson gson;
	/**
	 * Next page to request, taken from the last response. It is null before the first response and
	 * 0 when the server reports no further page.
	 */
	private Integer nextPageId;
	
	private int screenWidth;

	private List<Task> data = new ArrayList<Task>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.mybid_items_list);
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.bid_list);
		// With PULL_FROM_END, only pulling up at the bottom of the list triggers onRefresh, so the
		// labels are set on the end loading layout.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");//上拉
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");//加载更多提示
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When there is no next page, no request is sent. The refresh indicator is closed
				// after a 1000 ms delay via postDelayed.
				if(nextPageId ==null || nextPageId == 0){
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.onRefreshComplete();
						}
					},1000) ;
				}else{
					if(CheckNetUtil.isNetworkAvailable(MyBidItemsListActivity.this)){
						// Only pageId is replaced here. The pageSize of 10 put in onResume stays
						// in fields because fields is not cleared on this path.
						fields.put("pageId", nextPageId);
						new GetMyBidListTask().execute();
					}else {
						Toast.makeText(MyBidItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
						// Completing the refresh here keeps the indicator from staying active when
						// no request was started.
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(CheckNetUtil.isNetworkAvailable(this)){
			// This runs on every resume, including a return from ReleaseBidActivity. Emptying data
			// and notifying before the reload keeps an existing adapter consistent with its
			// now-cleared list.
			fields.clear();
			data.clear() ;
			if (adapter != null) adapter.notifyDataSetChanged();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			progressDialog = ProgressDialog.show(this, "请稍后", "正在努力加载...");
			progressDialog.setCancelable(true);
			new GetMyBidListTask().execute();
		}else {
			Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void toReleaseBid(View v){
		startActivity(new Intent(this,ReleaseBidActivity.class));
	}
	
	
	private class GetMyBidListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("GetMyTask");
			System.out.println("竞标列表请求参数："
					+ gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			// The guard covers the case where no dialog has been shown yet.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The pull indicator is completed before parsing, so it also stops when the response
			// is an error.
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyBidItemsListActivity.this, getResources().getString(R.string.serverError),1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(MyBidItemsListActivity.this, R.string.serverError,Toast.LENGTH_SHORT).show();
				} else {
					// A nextPageId of "3" becomes 3. A null or empty value becomes 0, which makes
					// the next pull close without sending a request.
					if(responseEntity.getNextPageId() !=null && responseEntity.getNextPageId().length()>0){
						nextPageId = Integer.valueOf(responseEntity.getNextPageId()) ;
					} else {
						nextPageId =0 ;
					}
					
					List<Task> tasks =responseEntity.getItem().getTaskList();
					if(tasks != null){
						data.addAll(tasks);
					}
					
					 // The adapter is built once, with data and the screen width read in onCreate.
					 // Later pages only trigger notifyDataSetChanged on that same list.
					 if (adapter == null) {
						adapter = new MyBidItemListAdapter(MyBidItemsListActivity.this ,data  ,screenWidth);
					     mPullToRefreshListView.setAdapter(adapter);
					 }else{
						 adapter.notifyDataSetChanged();
						 mPullToRefreshListView.onRefreshComplete() ; 
					 }
				}
			}
		}
	}
}

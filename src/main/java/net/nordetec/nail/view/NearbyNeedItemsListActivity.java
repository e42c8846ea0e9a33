/*
 * Lists nearby demand tasks in a pull-to-refresh list that can load further pages. Each onResume
 * shows a progress dialog and hands a new RefreshTask to LocationUtil. RefreshTask asks for page
 * 1, ten items, at the inherited longitude and latitude, and replaces the list contents. Reaching
 * the end of the list runs LoadMoreTask for nextPageId and appends its tasks. Both tasks fill the
 * same data list that the adapter wraps, and the adapter is created on the first non-empty
 * refresh.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import main.java.com.mindpin.android.pinterestlistview.PinterestListView;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.NearbyNeesItemsListAdapter;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.LocationUtil;

/**
 * 附近需求列表
 */
public class NearbyNeedItemsListActivity extends BaseItemListActivity{

	private static final String TAG = "PullToRefreshSampleActivity";
	
	/**
	 * The list given to the adapter; it is changed in place and the adapter is then notified,
	 * rather than being swapped for a new list.
	 */
	private List<Task> data = new ArrayList<Task>();
	private PinterestListView mAdapterView = null;
	private NearbyNeesItemsListAdapter mAdapter = null;
	/**
	 * The page to request next; null or 0 means there is no further page.
	 */
	private Integer nextPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_need_items_list);

		mAdapterView = (PinterestListView) findViewById(R.id.list);
		mAdapterView.set_text_pull_to_refresh("下拉刷新");
		mAdapterView.set_text_refreshing("刷新中");
		mAdapterView.set_text_release_to_refresh("松开刷新");
		
		/**请求参数清空**/
		fields.clear();
		
		// Created once here and reused: onResume shows it and RefreshTask dismisses it.
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT); 
		progressDialog.setTitle("请稍候");
	    progressDialog.setMessage("正在载入...");
	    progressDialog.setCancelable(true);
		
		mAdapterView.set_on_load_more_listener(new PinterestListView.OnLoadMoreListener() {
			@Override
			public void on_load_more() {
				Log.d(TAG, "on_load_more");
				//判断是否有下一页，如果没有就显示加载更多完成
				if(nextPageId == null || nextPageId == 0){
					// With no next page, the load-more state is closed after a one-second delay
					// instead of sending a request.
					mAdapterView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAdapterView.on_load_more_complete();
						}
					}, 1000);
					return ;
				}
				// Adds pageId to the parameters RefreshTask left in fields, so location, page size
				// and filters stay the same.
				fields.put("pageId", nextPageId);
				new LoadMoreTask().execute();
			}
		});
		
		mAdapterView.set_on_refresh_listener(new PinterestListView.OnRefreshListener() {
			@Override
			public void on_refresh() {
				Log.d(TAG, "on_refresh");
				new RefreshTask().execute();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		progressDialog.show();
		// A fresh RefreshTask is needed each time, because an AsyncTask instance can execute only
		// once.
		LocationUtil.getLocationInfo(this, new RefreshTask());
	}
	
	/**
	 * 加载更多任务
	 */
	private class LoadMoreTask extends AsyncTask<Void, Long, String>{

		@Override
		protected String doInBackground(Void... requestParams) {
			// No request key is set here, so requestEntity keeps the key last set on it, which
			// RefreshTask sets to GetNearbyDemand.
			String response = HttpRequest.request(
					"http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			mAdapterView.on_load_more_complete();
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if(responseEntity == null){
				// 提示什么也没有请求到
				Toast.makeText(NearbyNeedItemsListActivity.this, getResources().getString(R.string.serverError),1000).show();
				return;
			}
			String stat=responseEntity.getStat();
			if("0".equals(stat)){
				// 提示什么也没有请求到
				showMsg(R.string.serverError);
				return;
			}else if("1".equals(stat)){
				// nextPageId arrives as a string: "3" becomes 3, while null or empty becomes 0 and
				// stops further loads.
				if(responseEntity.getNextPageId()!=null&&responseEntity.getNextPageId().length()>0){
					nextPageId = Integer.valueOf(responseEntity.getNextPageId());
				}else{
					nextPageId = 0;
				}
			}else{
				// Any stat other than "0" or "1" returns without touching the list.
				return;
			}
			
			List<Task> list = responseEntity.getItem().getTaskList();
			System.out.println("list:"+list);
			// Appended after the current tasks, so earlier pages stay in place.
			data.addAll(list);
			mAdapter.notifyDataSetChanged();
			mAdapterView.on_load_more_complete();
			return;
		}
		
	}

	/**
	 * 刷新任务
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread and resets the shared parameters to page 1, ten per
			// page, orderBy 0 and serviceType 0.
			requestEntity.setRequestKey("GetNearbyDemand");
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			fields.put("longitude", longitude);
			fields.put("latitude", latitude);
			fields.put("orderBy", 0);
			fields.put("serviceType", 0);
			// A client whose role code is not 1 asks with serviceType 1 instead.
			if(MyApplication.getInstance().getClient().getClientRole().getRoleCode()!=1){
				fields.put("serviceType", 1);
			}
			// Because this reset happens before the response arrives, a load-more fired in that
			// time finds no next page.
			nextPageId = 0;
			System.out.println("附近需求请求参数："+gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String response) {
			// 隐藏进度条
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			mAdapterView.on_refresh_complete();
			System.out.println("附近需求返回："+response);
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if(responseEntity == null){
				// 提示什么也没有请求到
				Toast.makeText(NearbyNeedItemsListActivity.this, getResources().getString(R.string.serverError),1000).show();
				return;
			}
			String stat=responseEntity.getStat();
			if("0".equals(stat)){
				// 提示什么也没有请求到
				showMsg(R.string.serverError);
				return;
			}else if("1".equals(stat)){
				List<Task> list = responseEntity.getItem().getTaskList();
				// An empty or missing list shows nofind and keeps the tasks already shown.
				if(list != null && list.size() != 0){
					if(responseEntity.getNextPageId()!=null&&responseEntity.getNextPageId().length()>0){
						nextPageId = Integer.valueOf(responseEntity.getNextPageId());
					}else{
						nextPageId = 0;
					}
					// The first non-empty result creates the adapter over data. Later refreshes
					// clear and refill data, then notify the adapter.
					if(mAdapter == null){
						if(list != null){
							data.addAll(list);
							mAdapter = new NearbyNeesItemsListAdapter(NearbyNeedItemsListActivity.this, data);
							mAdapterView.setAdapter(mAdapter);
						}
					}else{
						data.clear();
						if(list != null){
							data.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
						mAdapterView.on_refresh_complete();
					}
				}else{
					//提示什么也没有请求到
					showMsg(R.string.nofind);
					return;
				}
			}
		}
	}
}

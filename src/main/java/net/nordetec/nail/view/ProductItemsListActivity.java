/*
 * Shows a paged, pull-to-refresh list of commodities of one type, chosen by the view id that
 * opened the screen. onCreate maps that id to a title and cdtype, then loads page 1 through a
 * RefreshTask handed to LocationUtil. After that, a pull-down runs RefreshTask again and scrolling
 * to the end runs LoadMoreTask for nextPageId. Both tasks rebuild the inherited request parameters
 * with putListRequest, post gson.toJson(requestEntity) on a background thread, and parse the reply
 * into BaseResponseEntity on the UI thread. The adapter is built once over the data list, so later
 * pages appear by changing that list and calling notifyDataSetChanged.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import main.java.com.mindpin.android.pinterestlistview.PinterestListView;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.ProductItemsListAdapter;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.LocationUtil;

public class ProductItemsListActivity extends BaseItemListActivity{

	private static final String TAG = "PullToRefreshSampleActivity";

	/** 商品类型id */
	private int cdtype;
	/**下一页的pageid*/
	private Integer nextPageId;
	
	/**要显示的数据*/
	private List<Commodity> data = new ArrayList<Commodity>();
	
	private PinterestListView mAdapterView = null;
	private ProductItemsListAdapter mAdapter = null;
	
	/** 入口的viewId **/
	private int viewId;
	private TextView titleText; 	//标题
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_items_list);
		// Must run before any request, because it sets the cdtype that putListRequest sends.
		setTitle();
		//找到自定义的PinterestListView.
		mAdapterView = (PinterestListView) findViewById(R.id.product_list);
		mAdapterView.set_text_pull_to_refresh("下拉刷新");
		mAdapterView.set_text_refreshing("刷新中");
		mAdapterView.set_text_release_to_refresh("松开刷新");

		//获取网络是否可用
		if (CheckNetUtil.isNetworkAvailable(this)) {
			fields.clear();
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage("正在载入...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// The task is handed to LocationUtil instead of being executed here, so the first page
			// is loaded only if LocationUtil runs it.
			LocationUtil.getLocationInfo(this,new RefreshTask());
		} else {
			showMsg(R.string.netError);
		}

		mAdapterView	.set_on_load_more_listener(new PinterestListView.OnLoadMoreListener() {
			
			@Override
			public void on_load_more() {
				if (CheckNetUtil.isNetworkAvailable(ProductItemsListActivity.this)) {
					//判断是否还有下一页：返回数据中的nextPageid为null或0时没有下一页
					if (nextPageId==null||nextPageId==0) {
						//没有下一页，延时结束加载更多
						System.out.println("没有东西了。。。。");
						// With no further page, completion is posted after 2000 ms, so the
						// load-more footer stays visible for two seconds before closing.
						mAdapterView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAdapterView.on_load_more_complete();
							}
						}, 2000);
					}else{
						//执行加载更多操作
						fields.put("pageId", nextPageId);
						System.out.println("有东西,继续刷新。。。");
						// LoadMoreTask rebuilds every parameter through
						// putListRequest(nextPageId), which clears fields first.
						new LoadMoreTask().execute();
					}
				}else {
					showMsg(R.string.netError);
					// A failed network check still closes the footer; without this it would keep
					// showing as loading.
					mAdapterView.on_load_more_complete();
				}
			}
		});

		mAdapterView.set_on_refresh_listener(new PinterestListView.OnRefreshListener() {
			@Override
			public void on_refresh() {
				if (CheckNetUtil.isNetworkAvailable(ProductItemsListActivity.this)) {
					
					// Without a known city (an inherited field), the location lookup is repeated
					// and the refresh is handed to it; otherwise page 1 is requested at once.
					if (city==null) {
						fields.clear();
						LocationUtil.getLocationInfo(ProductItemsListActivity.this,new RefreshTask());
					}else {
						new RefreshTask().execute();
					}
				}else {
					showMsg(R.string.netError);
				}
			}
		});

		getLocationInfo();
	}

	/**获取用户位置*/
	private void getLocationInfo(){
		
		// Coordinates come from the application-wide cached location when present. Otherwise a
		// callback is registered on MyApplication, and longitude and latitude change only when it
		// fires, so requests sent before then carry whatever values the fields already held.
		TempLocationInfo tli = MyApplication.tempLocationInfo;
		if (tli!=null) {
			longitude = tli.getLongitude();
			latitude =  tli.getLatitude();
		}else{
			MyApplication.handleLocation = new MyApplication.HandleLocation() {
				@Override
				public void handleLocation(BDLocation bdLocation) {
					longitude = bdLocation.getLongitude();
					latitude = bdLocation.getLatitude();
					//缓存用户位置信息
					LocationUtil.putIntoCache(bdLocation);
				}
			};
			LocationClient mLocationClient = MyApplication.mLocationClient;
			// A started client only needs a new request and a stopped one is started; with no
			// client, nothing is asked for.
			if (mLocationClient!=null&&mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			}else if (mLocationClient!=null) {
				mLocationClient.start();
			}
		}
	}

	/**设置title*/
	public void setTitle() {
		titleText = (TextView) findViewById(R.id.items_list_title_text);
		Intent intent = getIntent();
		// viewId must be in the launching Intent's extras as an Integer. Each of the three home
		// entries maps to a title and cdtype 1, 2 or 3; any other id leaves cdtype at its default
		// 0.
		viewId = (Integer) intent.getExtras().get("viewId");
		switch (viewId) {
		case R.id.homepage_nail:
			titleText.setText("美甲");
			cdtype=1;
			break;
		case R.id.homepage_eyelash:
			titleText.setText("美睫");
			cdtype=2;
			break;
		case R.id.homepage_spa:
			titleText.setText("手脚SPA");
			cdtype=3;
			break;
		}
	}
	
	
	/**
	 * 加载更多的时候独立调用线程方法
	 */
	private class LoadMoreTask extends AsyncTask<Void, Long, String> {

		@Override
		protected String doInBackground(Void... requestParams) {
			// 其他页面可能已用过共用的请求, 恢复列表的请求
			putListRequest(nextPageId);
			System.out.println("ttttttttttttttttttttttttt");
			String response = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The footer is closed before parsing, so it stops even on a null or error reply. Stat
			// "0" shows a server error, "1" appends the page, and any other stat changes nothing.
			mAdapterView.on_load_more_complete();
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(ProductItemsListActivity.this, getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg(R.string.serverError);
				} else if ("1".equals(stat)) {
					List<Commodity> list = responseEntity.getItem().getCommodityList();
					// The next page id arrives as a string: "3" becomes 3, while null or ""
					// becomes 0, which the load-more listener treats as the last page.
					if (responseEntity.getNextPageId()!=null&&responseEntity.getNextPageId().length()>0) {
						nextPageId=Integer.valueOf(responseEntity.getNextPageId());
					}else{
						nextPageId=0;
					}
					if (list!=null){
						// A null list in a successful reply keeps the current rows, but nextPageId
						// is still updated.
						data.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
					mAdapterView.on_load_more_complete();
				} 
			}
		}
	};

	/** 商品列表的请求 */
	private void putListRequest(int pageId) {
		// Clears and refills the shared parameter map, so values other screens left in it are
		// dropped. Every request asks for 10 items of the current cdtype at the last known
		// coordinates.
		requestEntity.setRequestKey("GetCommodityListByType");
		fields.clear();
		fields.put("pageId", pageId);
		fields.put("pageSize", 10);
		fields.put("cdtype", cdtype);
		fields.put("longitude", longitude);
		fields.put("latitude",latitude);
		fields.put("location", "");
	}

	public class RefreshTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// A refresh always restarts at page 1.
			putListRequest(1);
			
			System.out.println("获取商品列表请求参数：" + gson.toJson(requestEntity));
			
			String string = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			
			return string;
		}

			@Override
			protected void onPostExecute(String response) {
				System.out.println("获取商品列表的返回数据：" + response);

				// The refresh indicator and the first-load dialog are closed in every outcome,
				// including a null reply.
				mAdapterView.on_refresh_complete();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				responseEntity = gson.fromJson(response, BaseResponseEntity.class);
				if (responseEntity==null) {
					Toast.makeText(ProductItemsListActivity.this, getResources().getString(R.string.serverError), 1000).show();
				}else {
					
					String stat = responseEntity.getStat();
					if ("0".equals(stat)) {
						showMsg(R.string.serverError);
					}else if ("1".equals(stat)) {
						
						List<Commodity> list = responseEntity.getItem().getCommodityList();
						// An empty first page only shows the not-found message; the old rows and
						// nextPageId stay as they were.
						if (list==null||list.size()==0) {
							showMsg(R.string.nofind);
						}else {
							if (responseEntity.getNextPageId()!=null&&responseEntity.getNextPageId().length()>0) {
								nextPageId=Integer.valueOf(responseEntity.getNextPageId());
							}else{
								nextPageId=0;
							}
							// The adapter is created on the first non-empty page and attached to
							// the view; later refreshes replace the contents of data and notify
							// it.
							if (mAdapter == null) {
								data.addAll(list);
								mAdapter = new ProductItemsListAdapter(ProductItemsListActivity.this,data, mAdapterView);
								mAdapterView.setAdapter(mAdapter);
							}else {
								data.clear();
								data.addAll(list);
								mAdapter.notifyDataSetChanged();
								mAdapterView.on_refresh_complete();
							}
						}
					}
				}
			}
		
	}
}

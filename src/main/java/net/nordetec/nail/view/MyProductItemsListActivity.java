/*
 * Shows the client's own commodities in a pull-to-refresh list, split into three categories picked
 * with radio buttons, and loads them page by page from the dispatch endpoint. Every request is
 * built from the fields map of the shared request entity. The radio listener, pull-down refresh,
 * pull-up and onResume each set cdtype, pageId and pageSize in that map before starting
 * GetMyBidListTask, which appends results to data and records nextPageId. GetGetNumByClientTask
 * reuses the same map with only clientId and writes per-category counts into the radio labels. The
 * adapter is created on the first successful page and afterwards only notified.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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
import net.nordetec.nail.adapter.MyProductItemListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Item;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

public class MyProductItemsListActivity extends BaseListActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private Map<String, Object> fields;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Gson gson;
	private MyProductItemListAdapter adapter;
	private int screenWidth;
	private List<Commodity> data = new ArrayList<Commodity>();
	/**
	 * Category code sent as "cdtype": 1 for nailRb, 2 for eyelashRb, 3 for spaRb.
	 */
	private int cdtype;
	/**
	 * Server page id for the next pull-up. It is null before any load and 0 when the server gives
	 * none, and either value makes pull-up close its spinner without a request.
	 */
	private Integer nextPageId;
	/**
	 * True until the first radio check loads data. While true, onResume checks nailRb instead of
	 * requesting directly, and the radio listener also fetches the counts.
	 */
	private boolean firstTime = true;
	private RadioButton nailRb;
	private RadioButton eyelashRb;
	private RadioButton spaRb;
	private RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.myproduct_items_list);
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		// Starts on category 1, the one nailRb selects when onResume checks it on first display.
		cdtype = 1;
		gson = MyApplication.gson;
		initView();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests nextPageId.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, true)
				.setReleaseLabel("松开加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		mPullToRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						reflesh();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// No further page: the spinner is closed after 1000 ms and nothing is
						// requested.
						if (nextPageId == null || nextPageId == 0) {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 1000);
						} else {
							if (CheckNetUtil
									.isNetworkAvailable(MyProductItemsListActivity.this)) {
								// Keeps the current category; for example, if the last response
								// gave nextPageId "2", this sends pageId 2 with pageSize 10, and
								// the results are appended to data.
								fields.put("pageId", nextPageId);
								fields.put("cdtype", cdtype);
								fields.put("pageSize", 10);
								new GetMyBidListTask().execute();
							} else {
								Toast.makeText(
										MyProductItemsListActivity.this,
										R.string.netError, Toast.LENGTH_SHORT)
										.show();
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// Fires on user taps and also when onResume checks nailRb on first display.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				fields.put("pageId", 1);
				fields.put("pageSize", 10);
				// The list is emptied first because GetMyBidListTask only appends, so page 1 of
				// the new category replaces the old rows.
				data.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				// Blocks pull-up until the page 1 response sets the real next page.
				nextPageId = 0;
				switch (checkedID) {
				case R.id.nailRb:
					cdtype = 1;
					break;
				case R.id.eyelashRb:
					cdtype = 2;
					break;
				case R.id.spaRb:
					cdtype = 3;
					break;
				}
				fields.put("cdtype", cdtype);
				if (CheckNetUtil.isNetworkAvailable(MyProductItemsListActivity.this)) {
					progressDialog = ProgressDialog.show(MyProductItemsListActivity.this, "请稍等", "正在加载...");
					progressDialog.setCancelable(true);
					new GetMyBidListTask().execute();
					// Counts are fetched here only once; later category switches leave the labels
					// as they are.
					if (firstTime) {
						new GetGetNumByClientTask().execute();
						firstTime = false;
					}
				} else {
					Toast.makeText(MyProductItemsListActivity.this, R.string.netError, 1000).show();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Same reset as the radio listener, but it keeps the current cdtype and shows no progress
	 * dialog.
	 */
	private void reflesh() {
		if (CheckNetUtil.isNetworkAvailable(MyProductItemsListActivity.this)) {
			data.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			fields.put("cdtype", cdtype);
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			nextPageId = 0;
			new GetMyBidListTask().execute();
		} else {
			Toast.makeText(MyProductItemsListActivity.this, R.string.netError,
					Toast.LENGTH_SHORT).show();
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private void initView() {
		nailRb = (RadioButton) findViewById(R.id.nailRb);
		eyelashRb = (RadioButton) findViewById(R.id.eyelashRb);
		spaRb = (RadioButton) findViewById(R.id.spaRb);
		rg = (RadioGroup) findViewById(R.id.myproduct_rg);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.cdList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fields is cleared entirely so that clientId, left by the count task, and any old pageId
		// are removed before cdtype and pageSize are restored.
		data.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		fields.clear();
		fields.put("cdtype", cdtype);
		fields.put("pageSize", 10);
		// On first display, checking nailRb makes the radio listener do the load. On later resumes
		// the list and counts are reloaded here for the current category.
		if (firstTime) {
			nailRb.setChecked(true);
		} else {
			if (CheckNetUtil.isNetworkAvailable(MyProductItemsListActivity.this)) {
				progressDialog = ProgressDialog.show(MyProductItemsListActivity.this, "请稍等", "正在加载...");
				fields.put("cdtype", cdtype);
				fields.put("pageId", 1);
				new GetMyBidListTask().execute();
				new GetGetNumByClientTask().execute();
			} else {
				Toast.makeText(MyProductItemsListActivity.this, R.string.netError, 1000).show();
			}
		}
	}

	// getClientPhotoNum
	private class GetGetNumByClientTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Replaces the shared map's contents with only clientId. Each caller of
			// GetMyBidListTask in this class puts cdtype, pageId and pageSize back before its
			// request.
			fields.clear();
			fields.put("clientId", MyApplication.getInstance().getClient()
					.getId());
			requestEntity.setRequestKey("GetNumByClient");
			System.out.println("获取款式数量请求参数："+ gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			// Stat "0" counts as failure. Otherwise each label string has every "*" replaced by
			// its count, so a count of "5" puts 5 where the "*" was.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						MyProductItemsListActivity.this,
						MyProductItemsListActivity.this.getResources()
								.getString(R.string.serverError), 1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(MyProductItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
				} else {
					Item item = responseEntity.getItem();
					String nailStr = getResources().getString(R.string.myproduct_nali);
					String eyelashStr = getResources().getString(R.string.myproduct_eyelash);
					String spaStr = getResources().getString(R.string.myproduct_spa);
					nailRb.setText(nailStr.replace("*", item.getMjmzNum()));
					eyelashRb.setText(eyelashStr.replace("*", item.getMjNum()));
					spaRb.setText(spaStr.replace("*", item.getSjNum()));
				}
			}
		}

	}

	// myBidListTask
	private class GetMyBidListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("MyCommodityList");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog and spinner are closed before parsing, so they close on failure as well
			// as success.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						MyProductItemsListActivity.this,
						MyProductItemsListActivity.this.getResources()
								.getString(R.string.serverError), 1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					// On failure, only the label for the current category is set to 0.
					fitCdphotoNum("0");
					Toast.makeText(MyProductItemsListActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				} else {
					// A missing or empty nextPageId becomes 0, which stops pull-up. A non-numeric
					// value makes Integer.valueOf throw NumberFormatException.
					if (responseEntity.getNextPageId() != null && responseEntity.getNextPageId().length() > 0) {
						nextPageId = Integer.valueOf(responseEntity.getNextPageId());
					} else {
						nextPageId = 0;
					}
					List<Commodity> cds = responseEntity.getItem().getCommodityList();
					if (cds != null) {
						data.addAll(cds);
					}
					// The adapter holds the data list itself, so later clear and addAll calls need
					// only a notify. Its changeNum callback re-runs the count task.
					if (adapter == null) {
						adapter = new MyProductItemListAdapter(
								MyProductItemsListActivity.this, data,
								screenWidth, mPullToRefreshListView, new MyProductItemListAdapter.GetNumListener() {
									@Override
									public void changeNum() {
										if (CheckNetUtil.isNetworkAvailable(MyProductItemsListActivity.this)) {
											new GetGetNumByClientTask().execute();
										} else {
											Toast.makeText(MyProductItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
										}
									}
								});
						mPullToRefreshListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}
		}
	}

	/**
	 * Writes photoNum into the label for the current cdtype only; any other cdtype value changes
	 * nothing.
	 */
	private void fitCdphotoNum(String photoNum) {
		switch (cdtype) {
		case 1:
			nailRb.setText(getResources().getString(R.string.myproduct_nali).replace("*", photoNum));
			break;
		case 2:
			eyelashRb.setText(getResources().getString(R.string.myproduct_eyelash) .replace("*", photoNum));
			break;
		case 3:
			spaRb.setText(getResources().getString(R.string.myproduct_spa).replace("*", photoNum));
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler. When this activity resumes, onResume
	 * reloads the list, because firstTime is false by then.
	 */
	public void release(View view) {
		Intent intent = new Intent(this, ReleaseProductActivity.class);
		startActivity(intent);
	}
}

/*
 * Shows a commodity's comments in a pull-to-refresh list that loads further pages when pulled from
 * the end. onCreate reads the Serializable "commodity" extra, takes the request entity and its
 * field map from the application, and requests page 1 with a page size of 10. Each
 * GetCdCommentListTask sends whatever the field map holds at that moment, appends the returned
 * comments to data and stores the server's next page id. The refresh listener then writes that id
 * into pageId for the next pull, and the progress dialog is shown only for the first load.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.CommentItemsListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Comment;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

public class ProductCommentItemsListActivity extends BaseListActivity {
	
	private PullToRefreshListView mPullToRefreshListView;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private CommentItemsListAdapter adapter;
	/**
	 * Field map of the request entity; pageSize and commodityId set on the first load stay in it,
	 * so later pages change only pageId.
	 */
	private Map<String, Object> fields;
	private Gson gson;
	/**
	 * Backing list of the adapter: each page is appended and none replaced, so items keep the
	 * order in which pages arrived.
	 */
	private List<Comment> data = new ArrayList<Comment>();
	/**
	 * Null until the first response, then the server's next page number, or 0 when the server
	 * sends none; both null and 0 stop further loading.
	 */
	private Integer nextPageId;
	private Commodity commodity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.product_comment_items_list);

		gson = new GsonBuilder().serializeNulls().create();
		commodity = (Commodity) getIntent().getSerializableExtra("commodity");
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();

		// This only starts the task; its onPostExecute runs on the main thread after onCreate
		// returns, by which time mPullToRefreshListView is assigned.
		firstGetCommentList();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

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
						// 上拉加载更多
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// With no further page nothing is requested, and the pull indicator is
							// closed after 1000 ms.
							if (nextPageId == null || nextPageId == 0) {
								mPullToRefreshListView.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												mPullToRefreshListView
														.onRefreshComplete();
											}

										}, 1000);
							} else {
								if (CheckNetUtil.isNetworkAvailable(ProductCommentItemsListActivity.this)) {
									// Only pageId is overwritten; pageSize and commodityId from
									// the first load are reused as they stand.
									fields.put("pageId", nextPageId);
									new GetCdCommentListTask().execute();
								} else {
									Toast.makeText(
											ProductCommentItemsListActivity.this,
											R.string.netError,
											Toast.LENGTH_SHORT).show();
									// Without a network the pull indicator is closed at once,
									// since no task will run to close it.
									mPullToRefreshListView.onRefreshComplete();
								}
							}
						}
					}
				});

	}

	private void firstGetCommentList() {
		if (CheckNetUtil.isNetworkAvailable(ProductCommentItemsListActivity.this)) {
			// Clearing first leaves only the three keys below in the request.
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			fields.put("commodityId", commodity.getId());
			progressDialog = ProgressDialog.show(
					ProductCommentItemsListActivity.this, "请稍等", "正在加载....");
			progressDialog.setCancelable(true);
			new GetCdCommentListTask().execute();
		} else {
			Toast.makeText(ProductCommentItemsListActivity.this,
					R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	private class GetCdCommentListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("GetCommentList");
			System.out.println("商品列表请求参数：" + gson.toJson(requestEntity));
			String response = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The pull indicator is closed before parsing, so it ends even when the response is
			// null or reports an error.
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(ProductCommentItemsListActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					Toast.makeText(ProductCommentItemsListActivity.this,
							R.string.serverError, Toast.LENGTH_SHORT).show();
				} else if ("1".equals(stat)) {
					List<Comment> list = responseEntity.getItem()
							.getCommentsList();
					// A missing or empty nextPageId becomes 0; for example, "3" gives 3 and ""
					// gives 0, which the refresh listener treats as the last page.
					if (responseEntity.getNextPageId() != null
							&& responseEntity.getNextPageId().length() > 0) {
						nextPageId = Integer.valueOf(responseEntity
								.getNextPageId());
					} else {
						nextPageId = 0;
					}
					if (list != null && list.size() > 0) {
						data.addAll(list);
					}

					// The adapter is built once over data; later pages only notify it, because
					// they are appended to that same list.
					if (adapter == null) {
						adapter = new CommentItemsListAdapter(ProductCommentItemsListActivity.this, data);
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

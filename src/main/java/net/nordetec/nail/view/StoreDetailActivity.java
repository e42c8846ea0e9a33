package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albenia.tools.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.java.com.mindpin.android.pinterestlistview.PinterestListView;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.StoreClerkListAdapter;
import net.nordetec.nail.adapter.StoreDetailCdItemsListAdapter;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Employee;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.utils.MyPostApi;
import net.nordetec.nail.utils.ShareUtil;

public class StoreDetailActivity extends BaseActivity {

	private static final String TAG = "PullToRefreshSampleActivity";

	/** Store instance variables */
	private Client client;
	/**
	 * A null or 0 value means there is no further page to load.
	 */
	private Integer nextPageId;
	/**
	 * True when appending a next page, false when the list is replaced after a tab switch.
	 */
	private boolean isLoadMore = false;
	private Map<String, Object> listFields; // 当前列表第一页的请求字段
	private List<Commodity> data = new ArrayList<Commodity>();
	private List<Employee> data_Clerk = new ArrayList<Employee>();

	/** UI elements */
	private View headView, bg;
	private TextView name, address, phone, server, notice, opentime;
	private ImageView headImg, vip, merchantTip;
	private RatingBar ratingBar;
	private View location, nail, clerk, heart, noticeLl;
	private StoreDetailCdItemsListAdapter mAdapter;
	private StoreClerkListAdapter clerkAdapter;
	private View lastView;

	/** Return which cdtype list */
	private int cdtype = 1;

	/** The first time entry */
	private boolean firstTime = true;

	private Double latitude, longitude;

	/** PinterestListView */
	private PinterestListView mAdapterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_detail);

		// The "client" extra is required. initWidget and firstGetCdList dereference it without a
		// null check, even though fitWidget tolerates null.
		client = (Client) getIntent().getSerializableExtra("client");

		/** Inflate the list header */
		headView = LayoutInflater.from(this).inflate(R.layout.store_detail_head, null);
		/** Initialize widgets */
		initWidget();
		/** fit widgets if client is not null */
		fitWidget(client);

		mAdapterView = (PinterestListView) findViewById(R.id.list);

		/** When the specified List view up scrolling to the bottom for the load more. */
		mAdapterView.set_on_load_more_listener(new PinterestListView.OnLoadMoreListener() {
			@Override
			public void on_load_more() {
				Log.d(TAG, "on_load_more");
				/** Close the loading animation if the next page ID is empty */
				if (nextPageId == null || nextPageId == 0) {
					mAdapterView.on_load_more_complete();
				} else if (CheckNetUtil.isNetworkAvailable(StoreDetailActivity.this)) {
					// 其他页面可能已用过共用的请求, 恢复列表的请求
					fields.clear();
					fields.putAll(listFields);
					// putAll restores the first-page values, so pageId and cdtype must be put
					// after it, or page 1 would be requested again.
					fields.put("pageId", nextPageId);
					fields.put("cdtype", cdtype);
					isLoadMore = true;
					// The request type follows the selected tab, so load-more on the clerk tab
					// keeps requesting employees.
					new LoadMoreTask(lastView == clerk ? "clerk" : "").execute();
				} else {
					showMsg(R.string.netError);
					mAdapterView.on_load_more_complete();
				}
			}
		});
		mAdapterView.addHeaderView(headView);

		firstGetCdList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.isLogin) {
			// Only role code 3 keeps the heart visible. When nobody is logged in, it keeps its
			// layout visibility.
			if (MyApplication.client.getClientRole().getRoleCode() != 3)
				heart.setVisibility(View.GONE);
		}
	}

	private void initWidget() {
		headImg = (ImageView) headView.findViewById(R.id.head_portrait);
		merchantTip = (ImageView) headView.findViewById(R.id.merchant_tip);
		name = (TextView) headView.findViewById(R.id.store_name);
		vip = (ImageView) headView.findViewById(R.id.vip);
		ratingBar = (RatingBar) headView.findViewById(R.id.ratingBar);
		opentime = (TextView) headView.findViewById(R.id.opentime);
		phone = (TextView) headView.findViewById(R.id.store_phonenum);
		server = (TextView) headView.findViewById(R.id.server_mode);
		address = (TextView) headView.findViewById(R.id.address);
		notice = (TextView) headView.findViewById(R.id.notice);
		noticeLl = headView.findViewById(R.id.noticeLl);
		bg = headView.findViewById(R.id.bg);
		location = headView.findViewById(R.id.location);
		nail = headView.findViewById(R.id.nail);
		clerk = headView.findViewById(R.id.clerk);
		heart = headView.findViewById(R.id.heart);
		// The clerk tab is made visible only for this role name; otherwise it keeps its layout
		// visibility.
		if ("商家".equals(client.getClientRole().getRoleName()))
			clerk.setVisibility(View.VISIBLE);
	}

	/** When the first entry of the page default display nail article. */
	private void firstGetCdList() {
		fields.clear();
		fields.put("pageId", 1);
		fields.put("pageSize", 10);
		fields.put("clientId", client.getId());
		fields.put("cdtype", cdtype);
		// This simulates a tap on the nail tab instead of requesting directly, so the tab is
		// selected the same way a user tap would select it.
		nail.performClick();
		mAdapterView.set_text_refreshing("刷新中");
		mAdapterView.set_text_release_to_refresh("松开刷新");
	}

	/**
	 * Get product by the nail, eyelash, spa, or the clerk list, and highlight the chosen tab.
	 * @param view
	 */
	public void getList(View view) {
		/** Show loading dialog */
		progressDialog = ProgressDialog.show(this, "请稍候", "正在载入...");
		// Cancelable, so the user can dismiss the dialog while a request is slow.
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The first call comes from firstGetCdList, when there is no previous tab to unselect and
		// lastView is still null.
		if (firstTime) {
			firstTime = false;
			view.setSelected(true);
			lastView = view;
		} else {
			/** If the same tab is chosen again, do nothing. */
			if (view == lastView) {
				progressDialog.dismiss();
				return;
			}
			/** Highlight the chosen tab and unselect the previous one */
			view.setSelected(true);
			lastView.setSelected(false);
			lastView = view;
		}
		data.clear();
		data_Clerk.clear();
		fields.put("pageId", 1);
		fields.put("pageSize", 10);
		// Reset to 0 so that a load-more before the first response arrives just closes the
		// animation.
		nextPageId = 0;
		fields.put("clientId", client.getId());
		lastView = view;
		isLoadMore = false;
		// This snapshot is taken before the switch below puts cdtype, so it never holds cdtype;
		// on_load_more puts cdtype back after restoring it.
		listFields = new HashMap<String, Object>(fields);
		/** Load the list for the chosen tab */
		switch (view.getId()) {
		case R.id.nail:
			if (CheckNetUtil.isNetworkAvailable(this)) {
				cdtype = 1;
				fields.put("cdtype", cdtype);
				new LoadMoreTask("").execute();
			} else
				showMsg(R.string.netError);
			break;
		case R.id.eyelash:
			if (CheckNetUtil.isNetworkAvailable(this)) {
				cdtype = 2;
				fields.put("cdtype", cdtype);
				new LoadMoreTask("").execute();
			} else
				showMsg(R.string.netError);
			break;
		case R.id.spa:
			if (CheckNetUtil.isNetworkAvailable(this)) {
				cdtype = 3;
				fields.put("cdtype", cdtype);
				new LoadMoreTask("").execute();
			} else
				showMsg(R.string.netError);
			break;
		case R.id.clerk:
			if (CheckNetUtil.isNetworkAvailable(this)) {
				new LoadMoreTask("clerk").execute();
			} else
				showMsg(R.string.netError);
			break;
		}
	}

	/**
	 * according to client fit widgets
	 * @param client
	 */
	private void fitWidget(Client client) {
		if (client != null) {
			/** VIP stores (state 2 or 4) show the vip badge and their chosen background picture */
			if (client.getState() == 2 || client.getState() == 4) {
				vip.setVisibility(View.VISIBLE);
				// State 2 shows the vip badge and state 4 shows the yearly badge.
				if (client.getState() == 2) {
					vip.setImageResource(R.drawable.vip);
				} else {
					vip.setImageResource(R.drawable.vip_year);
				}
				name.setTextColor(getResources().getColor(R.color.red));
				// Any id outside 1 to 3 falls back to the default background.
				switch (client.getBgImgId()) {
				case 1:
					bg.setBackgroundResource(R.drawable.edit_bg1);
					break;
				case 2:
					bg.setBackgroundResource(R.drawable.edit_bg2);
					break;
				case 3:
					bg.setBackgroundResource(R.drawable.edit_bg3);
					break;
				default:
					bg.setBackgroundResource(R.drawable.bg1);
					break;
				}
			} else {
				vip.setVisibility(View.GONE);
				bg.setBackgroundResource(R.drawable.bg1);
			}
			// Role code 1 shows the merchant tip; every other code shows the nailer tip.
			if (client.getClientRole().getRoleCode() == 1) {
				merchantTip.setBackgroundResource(R.drawable.merchant_tip);
			} else {
				merchantTip.setBackgroundResource(R.drawable.nailer_tip);
			}
			/** Service type: 1 door to door, 2 in store, 3 both */
			switch (client.getServiceType()) {
			case 1:
				/** Details interface text display of service type */
				server.setText("上门");
				break;
			case 2:
				server.setText("到店");
				break;
			case 3:
				server.setText("到店、上门");
				break;
			}
			name.setText(client.getNickName());
			ratingBar.setRating(client.getGrade());
			// If only the end time is empty, the text becomes "start~".
			if (client.getServiceStartTime() == null || null == client.getServiceEndTime() || client.getServiceStartTime().length() == 0)
				opentime.setText("00:00~00:00");
			else
				opentime.setText(client.getServiceStartTime() + "~" + client.getServiceEndTime());
			phone.setText(client.getPhone());
			// The parts are joined with no separator, and a null part appears as the text "null".
			address.setText(client.getCity() + client.getLocation() + client.getAddress());
			if (client.getNotice() == null || client.getNotice().trim().length() == 0) {
				noticeLl.setVisibility(View.GONE);
			} else {
				noticeLl.setVisibility(View.VISIBLE);
				notice.setText(client.getNotice());
			}
			MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
			location = headView.findViewById(R.id.location);
			/** Display shop location information */
			location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(StoreDetailActivity.this, MapActivity.class);
					intent.putExtra("client", client);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Collection Method
	 * @param view
	 */
	public void collect(View view) {
		CollentOrReport("collect");
	}

	/**
	 * Check whether the network is available
	 */
	private void checkNet() {
		if (!CheckNetUtil.isNetworkAvailable(this))
			showMsg(R.string.netError);
	}

	/**
	 * Collect and report method
	 * @param collentOrReport
	 */
	public void CollentOrReport(String collentOrReport) {
		/** Collecting or reporting needs a login; if not logged in, jump to the login interface */
		if (!MyApplication.isLogin) {
			intent = new Intent(this, LoginActivity.class);
			/** This flag used for decision from login page back */
			intent.putExtra("from", "from");
			/** Request code 100 marks the return from the login page */
			startActivityForResult(intent, 100);
		} else {
			/** Warn if the network is unavailable */
			checkNet();
			// Clearing the shared fields discards the list's paging fields. That is why
			// on_load_more rebuilds them from listFields instead of reusing fields.
			fields.clear();
			fields.put("clientId", client.getId());
			if (collentOrReport.equals("collect"))
				new MyPostApi("CollectClient", handler, 11).post();
			else if (collentOrReport.equals("report")) {
				/** Confirm whether to report */
				new AlertDialog.Builder(this).setTitle("请选择").setMessage("确认举报吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						if (!CheckNetUtil.isNetworkAvailable(StoreDetailActivity.this))
							showMsg(R.string.netError);
						else {
							/** Report to the server */
							fields.put("reportReason", "");
							new MyPostApi("ReportClient", handler, 12).post();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	/**
	 * Call the mobile phone nail artist
	 * @param view
	 */
	public void toPhone(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + client.getPhone()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void share(View view) {
		ShareUtil.share2WXAndSinaByUM(this, mController, new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.logo)), this.mSnsPostListener);
	}

	/**
	 * Loads the product or clerk list in the background through <AsyncTask>
	 */
	private class LoadMoreTask extends AsyncTask<Void, Long, String> {
		String type;

		public LoadMoreTask(String type) {
			this.type = type;
		}

		/**
		 * Post asks
		 */
		@Override
		protected String doInBackground(Void... requestParams) {
			/** Choose the request key by list type: clerk or product. */
			if ("clerk".equals(type)) {
				System.out.println("店员的请求参数：" + gson.toJson(requestEntity));
				requestEntity.setRequestKey("GetEmployeeList");
			} else {
				System.out.println("商品的请求参数：" + gson.toJson(requestEntity));
				requestEntity.setRequestKey("GetCommodityByClient");
			}
			String response = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return response;
		}

		/**
		 * Parses the server response on the main thread
		 */
		@Override
		protected void onPostExecute(String response) {
			/** Dismiss the loading dialog, then fill the adapter with the response. */
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// This is called before parsing, so the loading animation stops even when the response
			// is bad.
			mAdapterView.on_load_more_complete();
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			// Gson returns null for a null or empty response, so a failed request ends up here.
			if (responseEntity == null) {
				Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.serverError), 1000).show();
			} else {
				System.out.println("page------------" + nextPageId);
				String stat = responseEntity.getStat();
				System.out.println("返回：" + response);
				// Any stat other than "0" or "1" is ignored without a message.
				if ("0".equals(stat)) {
					showMsg(R.string.serverError);
				} else if ("1".equals(stat)) {
					if ("clerk".equals(type)) {
						List<Employee> list = responseEntity.getItem().getEmployeeList();
						/** Page judgment */
						if (responseEntity.getNextPageId() != null && responseEntity.getNextPageId().length() > 0)
							nextPageId = Integer.valueOf(responseEntity.getNextPageId());
						else
							nextPageId = 0;
						// data_Clerk keeps growing across pages and is emptied only in getList.
						if (list != null)
							data_Clerk.addAll(list);
						if (clerkAdapter == null) {
							clerkAdapter = new StoreClerkListAdapter(StoreDetailActivity.this, data_Clerk, mAdapterView);
							mAdapterView.set_adapter(clerkAdapter);
						} else {
							// It is set again because a product tab may have replaced the clerk
							// adapter.
							mAdapterView.set_adapter(clerkAdapter);
							mAdapterView.on_load_more_complete();
						}
					} else {
						/** Page judgment */
						if (responseEntity.getNextPageId() != null && responseEntity.getNextPageId().length() > 0)
							nextPageId = Integer.valueOf(responseEntity.getNextPageId());
						else
							nextPageId = 0;
						List<Commodity> list = responseEntity.getItem().getCommodityList();
						/** A tab switch without a list shows the tab empty */
						if (list == null && !isLoadMore)
							list = new ArrayList<Commodity>();
						// This can only be reached during load-more.
						if (list == null) {
							ToastUtils.show(StoreDetailActivity.this, "没有更多数据了");
						}else if (mAdapter == null) {
							/** Set up new adapter */
							mAdapter = new StoreDetailCdItemsListAdapter(StoreDetailActivity.this, list, mAdapterView);
							mAdapterView.set_adapter(mAdapter);
						} else {
							if (isLoadMore)
								/** Adapter Add data and refresh */
								mAdapter.AddData(list);
							else {
								/** Adapter settings data and refresh */
								mAdapter.setData(list);
								// The adapter is set again because the clerk tab may have replaced
								// it on the list view.
								mAdapterView.set_adapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
							mAdapterView.on_load_more_complete();
						}
					}
				}
			}
		}
	}

	/** Handles the collect and report responses */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null)
				Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.serverError), 1000).show();
			else {
				String stat = responseEntity.getStat();
				switch (msg.what) {
				// 11 and 12 are the codes passed to MyPostApi for collect and report.
				case 11:
					if ("0".equals(stat))
						showMsg(responseEntity.getMsg());
					else
						showMsg("收藏成功");
					break;
				case 12:
					if ("0".equals(stat))
						showMsg(responseEntity.getMsg());
					else
						showMsg("举报成功");
					break;
				}
			}
		}

	};

	/**
	 * Get the UMSocial share the results of the operation, if necessary
	 */
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// 200 means shared. -101 means no authorization; every other code shows the failure
			// without detail.
			if (eCode == 200) {
				Toast.makeText(StoreDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Toast.makeText(StoreDetailActivity.this, "分享失败 " + eMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
}

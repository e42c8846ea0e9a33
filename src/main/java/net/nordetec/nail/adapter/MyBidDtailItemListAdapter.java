/*
 * Binds a list of BidTask bids into rows that slide sideways to reveal a choice image, and drives
 * the network and payment flow that follows a choice. Tapping the choice image runs PostTask with
 * that bid, which posts a DetermineBidTask request. If the reply's stat is not "0", the returned
 * order is kept in the order field and a dialog offers Alipay, which leads to payToAli. payToAli
 * builds and signs the order string, runs the SDK pay call on a new thread and posts the result to
 * mHandler. mHandler then opens the order list or, on failure, runs PostTask with null to send
 * CancelOrder for the stored order.
 */
package net.nordetec.nail.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.BidTask;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.utils.PayResult;
import net.nordetec.nail.utils.PayUtil;
import net.nordetec.nail.view.LoverOrderItemsListActivity;
import net.nordetec.nail.view.StoreDetailActivity;

public class MyBidDtailItemListAdapter extends BaseAdapter {
	private Context context;
	private List<BidTask> data;
	private int screenWidth;
	/**
	 * True once an ACTION_UP has left some row slid open; the next ACTION_DOWN on any row uses it
	 * to refresh the list and call refreshData.
	 */
	private boolean isShowing = false;
	private RefreshData refreshData;
	private Gson gson;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;
	/**
	 * Overwritten on each getView call with the task id of the row just bound; PostTask reads this
	 * field when it builds a DetermineBidTask request.
	 */
	private Long taskId;
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Order from the last successful DetermineBidTask reply; a PostTask with a null bid reads its
	 * id for CancelOrder, so that path relies on this having been set earlier.
	 */
	private Order order;

	/**
	 * Receives the pay result that payToAli's worker thread posts under SDK_PAY_FLAG, so the
	 * toasts and activity starts below run on the thread that created this Handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoverOrderItemsListActivity.class);
					context.startActivity(intent);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status 8000 is handled like success for navigation: the user is sent to the
					// order list to check the order there.
					Toast.makeText(context, "支付宝系统繁忙，请刷新订单列表查看订单详细", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(context, LoverOrderItemsListActivity.class);
					context.startActivity(intent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					// Any other status cancels the stored order by running PostTask with no bid,
					// which takes the CancelOrder branch.
					if (CheckNetUtil.isNetworkAvailable(context)) {
						new PostTask(null).execute();
					} else {
						Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public MyBidDtailItemListAdapter(Context context, List<BidTask> data,
			int screenWidth, RefreshData refreshData) {
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
		this.refreshData = refreshData;
		// The request entity and its fields map are taken once here and changed by every PostTask,
		// which sets the request key and refills fields before serialising.
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BidTask bidTask = data.get(position);
		taskId = bidTask.getCreateTask().getId();
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mybid_detail_item, parent, false);
			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView
					.findViewById(R.id.mybid_hsv);

			holder.headImg = (ImageView) convertView
					.findViewById(R.id.headImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.choiceImg = (ImageView) convertView
					.findViewById(R.id.choiceImg);
			holder.contentView = convertView.findViewById(R.id.mybid_rl);
			// The content view is given the full screen width, so the choice image sits past the
			// right edge of the HorizontalScrollView and only shows when the row is scrolled.
			holder.contentView.getLayoutParams().width = screenWidth;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags carry the data of the row bound now, so the click listeners read the bid and client
		// from the view that was tapped.
		holder.choiceImg.setTag(bidTask);
		holder.contentView.setTag(bidTask.getClient());
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("client", (Client) v.getTag());
				context.startActivity(intent);
			}
		});
		MyImageLoaderUtils.loadImg(bidTask.getClient().getHeadUrl(),
				holder.headImg);
		holder.name.setText(bidTask.getClient().getNickName());
		holder.price.setText("￥"+bidTask.getPrice());		
		holder.type.setText(bidTask.getClient().getClientRole().getRoleName());
		// DOWN closes this row and, if any row had been left open, refreshes the list; UP snaps
		// the row either shut or fully open.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (view != null) {
						ViewHolder holder = (ViewHolder) view.getTag();
						holder.hSView.smoothScrollTo(0, 0);
					}
					if (isShowing) {
						notifyDataSetChanged();
						notifyDataSetInvalidated();
						// refreshData receives position-1, so touching row 5 reports 4.
						refreshData.refreshData(position-1);
					}
					isShowing = false;
					break;
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) view.getTag();
					int scrollX = holder.hSView.getScrollX();
					int cancelWidth = holder.choiceImg.getWidth();
					// Half the choice image width is the threshold: with a 120px image, a 50px
					// drag snaps back to 0, while a 70px drag opens to 120 and sets isShowing.
					if (scrollX < (cancelWidth / 2)) {
						holder.hSView.smoothScrollTo(0, 0);
					} else {
						holder.hSView.smoothScrollTo(cancelWidth, 0);
						isShowing = true;
					}
					// Only UP is consumed; DOWN and other actions return false, so the view's own
					// touch handling still receives them.
					result = true;
					break;
				}
				return result;
			}
		});

		holder.choiceImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CheckNetUtil.isNetworkAvailable(context)) {
					new PostTask((BidTask) view.getTag()).execute();
				} else {
					Toast.makeText(context, R.string.netError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A recycled view may still be slid open from its previous row, so it is reset to closed
		// before reuse.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}

	private class ViewHolder {
		public HorizontalScrollView hSView;
		public ImageView headImg;
		public TextView name;
		public TextView type;
		public TextView price;
		public View contentView;
		public ImageView choiceImg;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called after a touch closes rows that had been left open, with the touched position minus
	 * one.
	 */
	public interface RefreshData {
		public void refreshData(int position);
	}

	/**
	 * Runs one of two requests: with a bid it confirms that bid (DetermineBidTask), and with null
	 * it cancels the order held in the order field (CancelOrder).
	 */
	private class PostTask extends AsyncTask<Void, Void, String> {
		private BidTask bidTask;

		public PostTask(BidTask bidTask) {
			this.bidTask = bidTask;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The fields map is reused across requests, so it is cleared first to keep keys from
			// the previous request out of this one.
			fields.clear();
			if (bidTask != null) {
				requestEntity.setRequestKey("DetermineBidTask");
				fields.put("taskId", taskId);
				fields.put("clientId", bidTask.getClient().getId());
			} else {
				requestEntity.setRequestKey("CancelOrder");
				fields.put("orderId", order.getId());
			}
			System.out.println("请求：" + gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("返回：" + result);
			// Gson returns null for a null or empty body, and that case is shown as a server
			// error.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(context,
						context.getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String statCode = responseEntity.getStat();
				// Stat "0" shows the server message; any other stat counts as success.
				if ("0".equals(statCode)) {
					Toast.makeText(context, responseEntity.getMsg(),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only a successful DetermineBidTask goes on to payment; a successful
					// CancelOrder shows nothing further.
					if (bidTask != null) {
						order = responseEntity.getItem().getOrders();
						final String[] arrayZF = new String[] { "支付宝支付" };
						new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("请选择支付方式")
								.setItems(arrayZF,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The dialog has one item, so index 0 is the only
												// choice and it leads to Alipay.
												switch (which) {
												case 0:
													payToAli(order.getOrderId(),
														bidTask);
													break;
												}
											}
										}).show();
					}
				}
			}
		}
	}

	public void payToAli(String orderId, BidTask bidTask) {
		// The task explanation is passed for both of the first two arguments, and the bid price is
		// turned into text by string concatenation.
		String orderInfo = PayUtil.getOrderInfo(bidTask.getCreateTask().getTaskExplain(), bidTask.getCreateTask().getTaskExplain(), orderId, bidTask.getPrice()+"", "http://203.0.113.10:8080/mjApp/paymentOrders.action");
		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = PayUtil.sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the stack trace is printed and the unencoded signature goes into
			// payInfo.
			e.printStackTrace();
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ PayUtil.getSignType();

		// PayTask is built from context cast to Activity, so the adapter must be given an
		// Activity; the blocking pay call runs here and its result goes back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}

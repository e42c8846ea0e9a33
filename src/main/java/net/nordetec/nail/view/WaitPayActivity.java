/*
 * Shows the details of an order passed in the launching intent, in one of two modes. If the order
 * has a created task, the task and its bidder are shown directly from the intent data. Otherwise
 * the commodity id is kept, and every onResume fetches the commodity detail from the server.
 * PostTask runs each of the three server calls (detail fetch, like, order cancel) off the main
 * thread. It fills the inherited field map and request entity, then updates the views or closes
 * the screen from the parsed response. The heart checkbox only sends a like request after the
 * detail has loaded and the firstTime flag is cleared.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class WaitPayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox heartCheckBox;
	private ImageView cdImg, headImg;
	private TextView cdName, price, buyNum, bidTip, likeNum, nickName, type;
	
	/**
	 * Filled only by a successful detail fetch and stays null in task mode, which is why the like
	 * handler checks it.
	 */
	private Commodity commodity;
	/**
	 * The client shown in the header and passed to the store screen: the task's bidder in task
	 * mode, or the commodity's owner after a detail fetch.
	 */
	private Client client;
	private Order order;
	private Task task;
	/**
	 * Set only when the order has no task; sent as the id of the detail request.
	 */
	private Long cdId;
	private String isLike;

	/**
	 * Lets onCheckedChanged ignore one callback, so a checked state set by code from a detail
	 * response does not send a like request.
	 */
	private boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_myorder_detail);

		// The order extra is required; without it order is null and the next line throws.
		order = (Order) getIntent().getSerializableExtra("order");
		task=order.getCreateTask();
		if(task==null){
			cdId=order.getCommodity().getId();
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Commodity mode fetches again on every resume, so the counts and like state are
		// refreshed. firstTime is reset first so the setChecked from the response is ignored.
		if(task==null){
			firstTime=true;
			if (CheckNetUtil.isNetworkAvailable(WaitPayActivity.this)) {
				new PostTask("GetCdDetailById").execute();
			} else {
				showMsg(R.string.netError);
			}
		}else{
			fitTaskData();
		}
		
	}

	private void initView() {
		cdImg = (ImageView) findViewById(R.id.cdImg);
		headImg = (ImageView) findViewById(R.id.headImg);
		cdName = (TextView) findViewById(R.id.cdName);
		price = (TextView) findViewById(R.id.price);
		buyNum = (TextView) findViewById(R.id.buyNum);
		bidTip = (TextView) findViewById(R.id.bidTip);
		likeNum = (TextView) findViewById(R.id.likeNum);
		nickName = (TextView) findViewById(R.id.nickName);
		type = (TextView) findViewById(R.id.type);
		heartCheckBox = (CheckBox) findViewById(R.id.heart);
	}

	private void fitCdData() {
		// The listener is attached only here, after onPostExecute has already set the checked
		// state, so on the first load that setChecked raises no callback.
		heartCheckBox.setOnCheckedChangeListener(this);
		buyNum.setVisibility(View.VISIBLE);//预约数
		heartCheckBox.setVisibility(View.VISIBLE);
		likeNum.setVisibility(View.VISIBLE);

		cdName.setText(commodity.getCdName());
		price.setText("￥"+commodity.getPrice());//价格
		// The resource string holds a "*" placeholder that is replaced by the booking count; a
		// count of 5 puts "5" where "*" was.
		String buynum=getResources().getString(R.string.cd_datail_buyNum).replace("*", commodity.getBuyNum()+"");
		buyNum.setText(buynum);
		likeNum.setText(commodity.getLikeNum()+"赞");//点赞数
		nickName.setText(client.getNickName());//昵称
		type.setText(client.getClientRole().getRoleName());//类型
		
		MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);//广告图
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);//头像
	}
	
	private void fitTaskData(){
		// Task mode takes the client from the task's bidder, so the header and toStoreDetail use
		// that bidder.
		client=task.getBidderId();
		bidTip.setVisibility(View.VISIBLE);//投标条
		
		cdName.setText(task.getTaskExplain());//标题
		price.setText("￥"+task.getPrice());
		nickName.setText(client.getNickName());//昵称
		type.setText(client.getClientRole().getRoleName());//类型
		
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), cdImg);//广告图
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		// The first call after a reset only clears the flag. Example: on a second resume the box
		// is unchecked and the server says liked, so setChecked(true) calls here with firstTime
		// true. The flag is cleared and no like is sent; a later tap by the user sends
		// DoLikeToCommodity.
		if (firstTime) {
			firstTime = false;
		} else {
			// Taps before the detail has loaded, or in task mode, only show a try-again message.
			if (commodity == null) {
				showMsg("请稍候再试");
			} else if (CheckNetUtil.isNetworkAvailable(WaitPayActivity.this)) {
				new PostTask("DoLikeToCommodity").execute();
			} else {
				showMsg(R.string.netError);
			}
		}
	}

	/**
	 * Passes the client currently held; in commodity mode that is null until the detail fetch
	 * succeeds.
	 */
	public void toStoreDetail(View view) {
		Intent intent = new Intent(this, StoreDetailActivity.class);
		intent.putExtra("client", client);
		this.startActivity(intent);
	}

	/**
	 * Nothing is sent until the user confirms; only the positive button starts CancelOrder, and a
	 * successful reply closes this screen.
	 */
	public void refund(View view) {

		new AlertDialog.Builder(this).setTitle("请选择").setMessage("确定要申请退款吗?")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CheckNetUtil.isNetworkAvailable(WaitPayActivity.this)) {
							new PostTask("CancelOrder").execute();
						} else {
							showMsg(R.string.netError);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private class PostTask extends AsyncTask<Void, Void, String> {

		/**
		 * Chooses both the request built in doInBackground and the handling in onPostExecute. Any
		 * other value sends an empty field map with whatever key was set last, and its success
		 * reply is ignored.
		 */
		private String whichTask;

		/**
		 * @param whichTask
		 *            GetCdDetailById,DoLikeToCommodity,CancelOrder
		 */
		public PostTask(String whichTask) {
			this.whichTask = whichTask;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The field map is shared, so it is cleared before each request to drop parameters
			// left by an earlier call.
			fields.clear();
			if (whichTask.equals("GetCdDetailById")) {
				fields.put("id", cdId);
				requestEntity.setRequestKey("GetCommodityDetail");
			} else if (whichTask.equals("DoLikeToCommodity")) {
				fields.put("commodityId", commodity.getId());
				requestEntity.setRequestKey("DoLikeToCommodity");
			} else if (whichTask.equals("CancelOrder")) {
				fields.put("orderId", order.getId());
				requestEntity.setRequestKey("CancelOrder");
			}
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String response) {
			// A null entity, such as from a null response string, is reported as a server error.
			responseEntity = (BaseResponseEntity) gson.fromJson(response, BaseResponseEntity.class);

			if (responseEntity == null) {
				Toast.makeText(WaitPayActivity.this, getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String stat = responseEntity.getStat();
				// Stat "0" is a failure and the server's message is shown, "1" is success, and any
				// other value is silently ignored.
				if ("0".equals(stat)) {
					showMsg(responseEntity.getMsg());
				} else if ("1".equals(stat)) {
					if (whichTask.equals("GetCdDetailById")) {
						commodity = responseEntity.getItem().getCommodity();
						client=commodity.getClient();
						
						isLike = commodity.getIsLike();
						if ("true".equals(isLike)) {
							heartCheckBox.setChecked(true);
						} else {
							heartCheckBox.setChecked(false);
						}
						// Cleared after the checked state is set, so the next user tap on the
						// heart sends a like request.
						firstTime = false;
						fitCdData();
					} else if (whichTask.equals("DoLikeToCommodity")) {
						// The reply carries the new total, which replaces the shown count instead
						// of adjusting it locally.
						String likenum = responseEntity.getItem().getLikeNum();
						likeNum.setText(likenum+"赞");
					}else if (whichTask.equals("CancelOrder")) {
						showMsg(responseEntity.getMsg());
						// Closes the screen after a successful cancellation, once the server's
						// message has been shown.
						finish();
					}
				}
			}
		}
	}
}

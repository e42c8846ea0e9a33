/*
 * Shows a completed order. When the order has no created task, it loads the ordered commodity from
 * the server on every resume and lets the user like it through a heart checkbox. When the order
 * has a task, it fills the same views from the task and its bidder. onCreate reads the
 * Serializable "order" extra and keeps the commodity id, initView binds the views and picks the
 * comment or completed panel, and onResume picks the data source. One PostTask class runs both
 * network calls, chosen by a string key, and applies their results on the main thread, while a
 * "Finish" broadcast closes the screen.
 */
package net.nordetec.nail.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class PayCompleteActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private CheckBox heartCheckBox;
	private ImageView cdImg, headImg;
	private String isLike;
	private TextView nickName, type, cdName, bidTip, price, buyNum, likeNum;
	private Client client;
	private Commodity commodity;
	private Task task;
	private View love,toComment;
	private Order order;
	/**
	 * Raised in onResume before each reload and cleared in onPostExecute, so restoring the saved
	 * liked state with setChecked is not taken as a user tap that sends a like request.
	 */
	private boolean firstTime = true;//判断是否是第一次执行改变状态监听（第一次不执行）
	/**
	 * Commodity id sent with GetCommodityDetail; set only when the order has no task, and that
	 * request is only made in that case.
	 */
	private long cdId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_myorder_detail_completed);
		
		IntentFilter intentFilter = new IntentFilter("Finish");
		registerReceiver(finishBroadcastReceiver, intentFilter);
		
		// The "order" extra is required, since the calls that follow read from it at once.
		order = (Order) getIntent().getSerializableExtra("order");
		task = order.getCreateTask();
		if (task == null) {
			cdId = order.getCommodity().getId();
		}
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Commodity orders are fetched again on every resume so the like count and liked state
		// reflect the server; task orders use only the data already carried in the intent.
		if(task == null){
			firstTime = true;
			if(CheckNetUtil.isNetworkAvailable(this)){
				new PostTask("GetCdDetailById").execute();
			}else{
				showMsg(R.string.netError);
			}
			
		}else{
			fitTaskData();
		}
	}

	//应用关闭广播
	private BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishBroadcastReceiver);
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
		love = findViewById(R.id.love);
		toComment = findViewById(R.id.toComment);
		
		View complete = findViewById(R.id.complete);
		// A value of 1 means the order was already commented: the comment entry is hidden and the
		// completed mark shown; any other value reveals the like section instead.
		if(order.getIsComments() == 1){
			//已经评论过该美甲
			toComment.setVisibility(View.GONE);
			complete.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.like).setVisibility(View.VISIBLE);
		}
		
	}

	private void fitCdData() {
		// The listener is attached only here, after a successful detail load, so toggles before
		// any commodity data exists never reach onCheckedChanged.
		heartCheckBox.setOnCheckedChangeListener(this);
		buyNum.setVisibility(View.VISIBLE);
		cdName.setText(commodity.getCdName());
		price.setText("￥" + commodity.getPrice());
		// The resource string holds a * placeholder that is replaced by the buy count; for
		// example, a count of 12 puts 12 where the * was.
		String buynum = getResources().getString(R.string.cd_datail_buyNum).replace("*", commodity.getBuyNum() + "");
		buyNum.setText(buynum);
		likeNum.setText(commodity.getLikeNum() + "赞");
		nickName.setText(client.getNickName());
		type.setText(client.getClientRole().getRoleName());
		MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
	}
		
	private void fitTaskData() {
		toComment.setVisibility(View.GONE);
		love.setVisibility(View.GONE);
		// The task's bidder becomes the client, so toStoreDetail opens the bidder's store for task
		// orders.
		client = task.getBidderId();
		bidTip.setVisibility(View.VISIBLE);
		cdName.setText(task.getTaskExplain());
		price.setText("￥" + task.getPrice());
		nickName.setText(client.getNickName());
		type.setText(client.getClientRole().getRoleName());
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), cdImg);
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		// A toggle in either direction sends the same DoLikeToCommodity request, and the reply
		// carries the like count to show.
		if(firstTime){
			firstTime = false;
		}else{
			if (commodity == null) {
				showMsg("请稍候再试");
			} else if (CheckNetUtil.isNetworkAvailable(this)) {
				new PostTask("DoLikeToCommodity").execute();
			} else {
				showMsg(R.string.netError);
			}
		}
	}

	public void toStoreDetail(View view) {
		Intent intent = new Intent(this, StoreDetailActivity.class);
		intent.putExtra("client", client);
		startActivity(intent);
	}

	public void publishComment(View view) {
		intent = new Intent(this, LoverPublishCdCommentActivity.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}

	private class PostTask extends AsyncTask<Void, Void, String> {
		
		private String whichTask;
		
		public PostTask(String whichTask) {
			this.whichTask = whichTask;
		}

		@Override
		protected String doInBackground(Void... params) {
			// fields and requestEntity are shared members, so they are cleared and refilled for
			// each request; the request key set here decides which server action runs.
			fields.clear();
			if (whichTask.equals("GetCdDetailById")) {
				fields.put("id", cdId);
				requestEntity.setRequestKey("GetCommodityDetail");
			}  else if (whichTask.equals("DoLikeToCommodity")) {
				fields.put("commodityId", commodity.getId());
				requestEntity.setRequestKey("DoLikeToCommodity");
			} 
			String response = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// A null entity, such as from an empty response, shows the server error; stat "0" is a
			// reported failure, "1" is success, and any other stat changes nothing.
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(PayCompleteActivity.this, getResources().getString(R.string.serverError), 1000).show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg(R.string.serverError);
				} else if ("1".equals(stat)) {
					if (whichTask.equals("GetCdDetailById")) {
						commodity = responseEntity.getItem().getCommodity();
						client = commodity.getClient();
						isLike = commodity.getIsLike();
						// Only the literal string "true" checks the heart; no branch here unchecks
						// it.
						if("true".equals(isLike)){
							heartCheckBox.setChecked(true);
						}
						firstTime = false;
						fitCdData();
					}else if(whichTask.equals("DoLikeToCommodity")){
						// The like count arrives as a string and replaces the shown count
						// directly.
						String likenum = responseEntity.getItem().getLikeNum();
						likeNum.setText(likenum + "赞");
					} 
				}
			}
		}
	}
}

/*
 * Shows one nearby task with its client and lets the user bid on it. The task comes from intent
 * extras, as a task or a bidTask. When a taskId extra is present it comes instead from a
 * TaskDetail request, whose result replaces task before fitData renders it. confirm checks the
 * price and sends a BidTask request. On success the activity restarts itself with the returned
 * bidTask, so the screen switches to its already-bid state. Both requests run through PostTask,
 * which reads and writes the inherited requestEntity and responseEntity.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.BidTask;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class NearbyDetailActivity extends BaseActivity {
	private ImageView cdImg;
	private ImageView headImg;
	private TextView cdName;
	private TextView nickName;
	private TextView address;
	private CheckBox serviceType1;
	private CheckBox serviceType2;
	private EditText bidprice;
	private View confirm;
	/**
	 * Set only when the screen is opened after a successful bid, and it takes priority over task
	 * in fitData.
	 */
	private BidTask bidTask;
	private Task task;
	private Client client;
	private String price;
	private Long taskId;
	private TextView bidSuccess;
	private LinearLayout bidNoSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_detail);
		task=(Task) this.getIntent().getExtras().getSerializable("task");
		bidTask=(BidTask) this.getIntent().getExtras().getSerializable("bidTask");
		taskId=(Long) this.getIntent().getExtras().getSerializable("taskId");

		initView();
		// Without a taskId, the task or bidTask extras already hold everything fitData needs; with
		// one, rendering waits for the TaskDetail response.
		if(taskId==null){
			fitData();
		}else{
			if (CheckNetUtil.isNetworkAvailable(this)) {
				// Clearing first keeps parameters left from an earlier request out of this one.
				fields.clear();
				fields.put("taskId", taskId);
				new PostTask("TaskDetail").execute();
			}else{
				showMsg(R.string.netError);
			}
		}


	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		cdImg=(ImageView) findViewById(R.id.cdImg);
		headImg=(ImageView) findViewById(R.id.headImg);
		cdName=(TextView) findViewById(R.id.cdName);
		nickName=(TextView) findViewById(R.id.nickName);
		address=(TextView) findViewById(R.id.address);
		serviceType1=(CheckBox) findViewById(R.id.serviceType1);
		serviceType2=(CheckBox) findViewById(R.id.serviceType2);
		bidprice=(EditText) findViewById(R.id.bidprice);
		confirm=findViewById(R.id.confirm);
		bidSuccess=(TextView) findViewById(R.id.bidSuccess);
		bidNoSuccess=(LinearLayout) findViewById(R.id.bidNoSuccess);
	}
	
	/**
	 * 渲染任务数据
	 */
	private void fitData() {
		// A bidTask wins over task: both client and task are taken from its created task, and the
		// amount shown is the bid price. Otherwise an isBid of 1 shows the task's temPrice as the
		// bid already placed.
		if(bidTask != null){
			bidSuccess.setVisibility(View.VISIBLE);
			bidNoSuccess.setVisibility(View.GONE);
			bidSuccess.setText("已以"+bidTask.getPrice()+"元投标");
			client= bidTask.getCreateTask().getClient();
			task=bidTask.getCreateTask();
		}else if(task.getIsBid()==1){
			bidSuccess.setVisibility(View.VISIBLE);
			bidNoSuccess.setVisibility(View.GONE);
			bidSuccess.setText("已以"+task.getTemPrice()+"元投标");
			client=task.getClient();
		}else{
			client=task.getClient();
		}
		System.out.println("client---->>:"+client);
		cdName.setText(task.getTaskExplain());
		nickName.setText(client.getNickName());
		address.setText(client.getCity()+client.getLocation()+client.getAddress());
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), cdImg);
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
		// Only serverType 1 ticks the first box, and any other value ticks the second. Clicks are
		// then turned off so the boxes only display the type.
		if(task.getServerType()==1){
			serviceType1.setChecked(true);
		}else{
			serviceType2.setChecked(true);
		}
		serviceType1.setClickable(false);
		serviceType2.setClickable(false);
	}
	
	/**
	 * client is set only by fitData, so it is null until the task has been rendered.
	 */
	public void toLoverDetail(View v) {
		intent=new Intent(this,LoverDetailActivity.class);
		intent.putExtra("client", client);
		startActivity(intent);
	}
	
	public void confirm(View v) {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		price=bidprice.getText().toString().trim();

		// Accepts digits with at most one decimal place: "12" and "12.5" pass, while "12.50" and
		// ".5" fail. "0" and "0.0" pass the pattern and are caught by the zero check below.
		if(price.matches("^\\d+(\\.\\d{1})?$")){

			if(Double.parseDouble(price)==0){
				showMsg("投标金额不能为0");
			}else{
				if (CheckNetUtil.isNetworkAvailable(this)) {
					// The button stays unclickable until onPostExecute turns it back on, which
					// blocks repeat bids while one is pending.
					confirm.setClickable(false);
					progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setTitle("请稍候");
					progressDialog.setMessage("正在投标...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					fields.clear();
					fields.put("price", price);
					fields.put("taskId", task.getId());
					new PostTask("BidTask").execute();
				}else{
					showMsg(R.string.netError);
				}
			}
		}else{
			showMsg("投标金额最多精确到小数点后面一位");
		}
	}

	/**
	 * 发出请求
	 */
	private class PostTask extends AsyncTask<Void, Void, String>{
		/**
		 * The request key sent with the JSON body; onPostExecute also uses it to choose between
		 * BidTask and TaskDetail handling.
		 */
		private String requestUrl;
		public PostTask(String requestUrl) {
			this.requestUrl = requestUrl;
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Runs on the background thread; the key is written into the shared requestEntity just
			// before it is serialised and posted.
			requestEntity.setRequestKey(requestUrl);
			System.out.println("requestEntity:"+requestEntity);
			System.out.println("竞标请求参数："+gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String str) {
			// 隐藏进度条
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Turned back on after both request types, failures included, so the user can retry.
			confirm.setClickable(true);
			responseEntity = gson.fromJson(str, BaseResponseEntity.class);
			// If nothing was parsed from the response, a server error is shown. Stat "0" shows the
			// server's own message, and any other stat is handled as success.
			if(responseEntity==null){
				// 提示什么也没有请求到
				Toast.makeText(NearbyDetailActivity.this, getResources().getString(R.string.serverError),1000).show();
			}else{
				String stat=responseEntity.getStat();
				if("0".equals(stat)){
					// 提示什么也没有请求到
					showMsg(responseEntity.getMsg());
				}else{
					if(requestUrl.equals("BidTask")){
						// Restarting with only a bidTask extra leaves taskId null, so the new
						// instance renders the already-bid state through fitData.
						intent=new Intent(NearbyDetailActivity.this,NearbyDetailActivity.class);
						intent.putExtra("bidTask", responseEntity.getItem().getBidTask());
						startActivity(intent);
						finish();
					}else{
						// TaskDetail replaces task, while bidTask stays as it was read from the
						// extras.
						task=responseEntity.getItem().getCreateTask();
						fitData();
					}
					
				}

			}
		}
	}


}

/*
 * Shows the client's withdrawable balance and lets them ask for a withdrawal through an input
 * dialog. The balance is the cached client's money minus tempMoney, formatted to two decimals. On
 * every resume, and after each withdrawal response, GetMyClient fetches the client detail again,
 * stores it in the application and redraws the balance. Both requests use the shared request
 * entity, whose fields and request key are set just before each task runs.
 */
package net.nordetec.nail.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.DialogUtil;

public class MyWalletActivity extends BaseActivity {
	private TextView tv_balance;
	private EditText draw;
	private String drawNum;
	private String balance;
	private DecimalFormat df;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet);
		((TextView) findViewById(R.id.alipay)).setText("支付宝帐号："+MyApplication.client.getAlipay());
		tv_balance = (TextView) findViewById(R.id.balance);
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		// At least one integer digit and exactly two decimals: 12.5 becomes "12.50" and 0.456
		// becomes "0.46".
		df = new DecimalFormat("######0.00");
		initView();
	}
	
	private void initView() {
		// balance keeps this formatted string so drawCash can compare the input against it.
		balance = df.format(MyApplication.client.getMoney()-MyApplication.client.getTempMoney());
		tv_balance.setText(balance);
	}

	//提现
	public void drawCash(View view) {
		final View drawview = LayoutInflater.from(this).inflate(R.layout.drawcash, null);
		final DialogUtil dialogUtil = new DialogUtil(this, drawview,"请输入提现金额", "确定", "取消");
		draw = (EditText) drawview.findViewById(R.id.draw);
		dialogUtil.setClicklistener(new DialogUtil.ClickListenerInterface() {
			
			@Override
			public void doConfirm() {
				drawNum = draw.getText().toString().trim();
				if (drawNum.equals("")) {
					showMsg("请输入提现金额");
				} else if (!drawNum.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
					showMsg("请输入正确的提现金额");
				} else if(Double.parseDouble(drawNum)==0){
					showMsg("提现金额不能为0元");
				}else {
					// The difference is rounded to two decimals before comparing. With balance
					// "10.00", the input "10.004" gives "0.00" and is allowed, while "10.01" gives
					// "0.01" and is rejected.
					String differ = df.format(Double.parseDouble(drawNum)-Double.parseDouble(balance));
					System.out.println(differ);
					if (Double.parseDouble(differ) > 0) {
						showMsg("输入金额大于可提现金额！");
					} else {
						// The dialog closes before the network check; without a network, no
						// request is made and no message is shown.
						dialogUtil.dismiss();
						if (CheckNetUtil.isNetworkAvailable(MyWalletActivity.this)) {
							// Clearing the map means only money is sent with the key Withdrawals.
							fields.clear();
							fields.put("money", drawNum);
							new PostTask("Withdrawals").execute();
						}
					}
				}
			}
			
			@Override
			public void doCancel() {
				dialogUtil.dismiss();
			}
		});
		dialogUtil.show();
	}

	private void postUtil() {
		if (CheckNetUtil.isNetworkAvailable(MyWalletActivity.this)) {
			// fields is not cleared here, so after a withdrawal the money entry is sent alongside
			// id.
			fields.put("id", MyApplication.getInstance().getClient().getId());
			requestEntity.setRequestKey("GetClientDetail");
			new GetMyClient().execute();
		} else {
			Toast.makeText(MyWalletActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		postUtil();
	}

	class GetMyClient extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyWalletActivity.this,
						MyWalletActivity.this.getResources().getString(
								R.string.serverError), 1000).show();
				return;
			}
			Client client = responseEntity.getItem().getClient();
			MyApplication.getInstance().setClient(client);
			initView();
		}
	}

	private class PostTask extends AsyncTask<Void, Void, String> {
		String requestKey;

		public PostTask(String requestKey) {
			this.requestKey = requestKey;
		}

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey(requestKey);
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						MyWalletActivity.this,
						MyWalletActivity.this.getResources().getString(
								R.string.serverError), 1000).show();
			} else {
				// The client is reloaded whatever stat the response carries, then the server's
				// message is shown.
				postUtil();
				showMsg(responseEntity.getMsg());
			}
		}
	}
}

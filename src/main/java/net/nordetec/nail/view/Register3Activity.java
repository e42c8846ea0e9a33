/*
 * Final registration step: requests an SMS code for the phone from step two, runs a 600-second
 * resend countdown on a background thread, and submits the code with everything gathered in
 * temFields. Replies arrive on handler and are told apart by what: 2 for GetSMS and 3 for Registe.
 * The counter i is shared by the countdown thread and the handler, which resets it when sending
 * fails. A successful registration opens the editor for the client's role, then calls
 * MyApplication's finishActivity.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyPostApi;

/**注册第三步   验证码*/
public class Register3Activity extends BaseActivity {

	/**
	 * Seconds left before a resend is allowed. ClassCut counts it down and resets it to 600 when
	 * it ends; the handler also resets it when GetSMS fails.
	 */
	private int i=600;	//验证码重新发送的时间控制变量
	private Thread t ;
	private Handler mHandler = new Handler();
	
	private String phone;
	private TextView resend;
	
	private Client client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		resend = (TextView) findViewById(R.id.resend);
		TextView phoneTextView = (TextView) findViewById(R.id.register_receivePhone);
		//从Register2Activity获取的手机号会发送到Register3Activity此处会获取到
		phone = (String) fields.get("phone");
		
		//获取网络
		if (CheckNetUtil.isNetworkAvailable(this)) {
			//启动重新发送验证码的线程
			t = new Thread(new ClassCut());
			t.start();
			
			resend.setClickable(false);
			
			//请求网络获取验证码
			requestEntity.setUser("");
			requestEntity.setUserId("");
			
			new MyPostApi("GetSMS", handler,2).post();

		} else {
			showMsg(R.string.netError);
		}
		phoneTextView.setText(phone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//结束时中止倒计时线程
		if (t != null) {
			// Interrupting ends the countdown's sleep, which breaks its loop.
			t.interrupt();
		}
	}

	/**重发验证码*/
	public void resendCode(View view){
		//获取网络
		if (CheckNetUtil.isNetworkAvailable(this)) {
			
			//启动重新发送验证码的线程
			t = new Thread(new ClassCut());
			t.start();
			
			resend.setClickable(false);
			
			//请求网络获取验证码
			new MyPostApi("GetSMS", handler,2).post();
			
		}else {
			showMsg(R.string.netError);
		}
	}
		
		/**下一步*/
		public void nextstep(View view){
			EditText code = (EditText) findViewById(R.id.code);
			String codeStr = code.getText().toString().trim();
			// The code must be exactly six digits after trimming.
			if (!codeStr.matches("^\\d{6}$")) {
				showMsg("请输入6位数字的验证码");
			}else if (CheckNetUtil.isNetworkAvailable(this)) {
				progressDialog = ProgressDialog.show(this, "请稍候", "正在注册...");
				progressDialog.setCancelable(true);
				
				// Adds everything gathered in earlier steps (type, name, password, and the picture
				// file and name when chosen) on top of phone, then adds registeCode.
				fields.putAll(temFields);
				System.out.println("temFields:"+temFields.keySet());
				fields.put("registeCode", codeStr);
				new MyPostApi("Registe", handler,3).post();
				
			}else {
				showMsg(R.string.netError);
			}
		}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			String response = (String) msg.obj;
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity==null) {
				Toast.makeText(Register3Activity.this, getResources().getString(R.string.serverError), 1000).show();
			}else {
				String stat = responseEntity.getStat();
				// For what 2, only a failed send matters: the countdown is interrupted and the
				// resend link restored at once. A successful send leaves the countdown running.
				if (msg.what==2) {
					if ("0".equals(stat)) {
						showMsg(responseEntity.getMsg());
						//重新发送验证码失败，中止重发发线程
						t.interrupt();
						i=600;
						resend.setText("重发验证码");
						resend.setClickable(true);
					}
				}else if (msg.what==3) {
					if ("0".equals(stat)) {
						showMsg(responseEntity.getMsg());
					}else if ("1".equals(stat)) {
						client = responseEntity.getItem().getClient();
						//属于注册成功后跳转到编辑页面
						toEditActivity();
					}
				}
			}
		}

		/**属于注册成功后跳转到编辑页面*/
		private void toEditActivity() {
			// Role code 3, the value step one stores for its default button, opens
			// EditLoverActivity; any other role opens EditMerchantActivity. The client is passed
			// as an extra.
			if (client.getClientRole().getRoleCode().intValue()==3) {
				intent = new Intent(Register3Activity.this,EditLoverActivity.class);
			}else {
				intent = new Intent(Register3Activity.this,EditMerchantActivity.class);
			}
			intent.putExtra("client", client);
			startActivity(intent);
			
			MyApplication.getInstance().finishActivity();
		}
	}; 
	 
	
	/**
	 * 重新发送验证码的定时器
	 */
	class ClassCut implements Runnable {
		@Override
		public void run() {
			
			// Each pass lowers i, posts the new label to the UI thread and sleeps one second, so a
			// full run takes about ten minutes. An interrupt breaks out early.
			while (i>0) {
				i--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						resend.setText("重新发送 " + i + "s");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					//被中止时停止倒计时
					break;
				}
			}
			// Whether the count reached zero or was interrupted, the link becomes clickable again
			// and i is reset, so the next run starts from 600.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					resend.setText("重发验证码");
					resend.setClickable(true);
				}
			});
			i=600;
		}
	}
}

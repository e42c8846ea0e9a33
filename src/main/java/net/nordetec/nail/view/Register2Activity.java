/*
 * Second registration step: checks the password and phone number, caches the password, and asks
 * the server through a CheckPhone post about the phone. The reply arrives on handler with what 1.
 * Stat "1" opens Register3Activity, which reads the phone left in fields.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyPostApi;

/**注册第二步  手机  密码*/
public class Register2Activity extends BaseActivity{
	
	private String password;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		
	}

	/**下一步*/
	public void nextstep(View view){
		EditText editText = (EditText) findViewById(R.id.register_inputPwd);
		password = editText.getText().toString();
		if (password.trim().length()==0) {
			showMsg("请输入密码");
		}else {
			editText = (EditText) findViewById(R.id.register_inputPhone);
			phone = editText.getText().toString();
			// Accepts 11 digits starting with 13, 15 (except 154), 17 or 18; anything else asks
			// for a correct number.
			if (phone.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$")) {
				progressDialog = ProgressDialog.show(this, "请稍等", "正在验证手机号");
				progressDialog.setCancelable(true);
				
				// fields is cleared so the check sends only phone; the password goes to temFields
				// for the final Registe request, not this one.
				fields.clear();
				fields.put("phone", phone);
				temFields.put("password", password);
				
				//缓存用户输入的密码
				MyApplication.tempPassword=password;
				
				//获取当前网络
				if (CheckNetUtil.isNetworkAvailable(this)) {
					//查询手机是否被注册
					new MyPostApi("CheckPhone", handler,1).post();
				}else {
					showMsg(R.string.netError);
				}
			}else {
			showMsg("请输入正确的手机号");
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message. Only what 1 is parsed, and a stat other
			// than "0" or "1" leaves the user on this screen.
			progressDialog.dismiss();
			if (msg.what==1) {
				String response = (String) msg.obj;
				responseEntity = gson.fromJson(response, BaseResponseEntity.class);
				if (responseEntity==null) {
					Toast.makeText(Register2Activity.this, getResources().getString(R.string.serverError), 1000).show();
				}else {
					String stat = responseEntity.getStat();
					if ("0".equals(stat)) {
						showMsg(R.string.register_phoneError);
					}else if ("1".equals(stat)) {
						intent = new Intent(Register2Activity.this,Register3Activity.class);
						startActivity(intent);
					}
				}
			}
		}
	};

}

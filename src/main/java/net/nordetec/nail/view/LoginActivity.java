/*
 * Logs a user in with phone and password. After local checks, a background task posts a Login
 * request; on status "1" it stores the password, the client as JSON and its role code in the
 * "loginInfo" preferences, marks the app logged in, tags later requests with the user and returns
 * RESULT_OK. The password goes from login() into the task through its constructor, because
 * onPostExecute needs it again after the request has been sent.
 */
package net.nordetec.nail.view;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 登录: phone and password; the login is kept in SharedPreferences "loginInfo", which
 * MyApplication restores at start and MainActivity.quit removes.
 */
public class LoginActivity extends BaseActivity {

	private EditText phone;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		phone = (EditText) findViewById(R.id.login_phone);
		password = (EditText) findViewById(R.id.login_password);
		phone.setText(MyApplication.tempPhone); // 刚注册的手机号
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String phoneText = phone.getText().toString().trim();
		String passwordText = password.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty and no
		// request is sent.
		if (phoneText.length() == 0 || passwordText.length() == 0) {
			showMsg("请输入手机号和密码");
		} else if (CheckNetUtil.isNetworkAvailable(this)) {
			progressDialog = android.app.ProgressDialog.show(this, "请稍候", "正在登录...");
			progressDialog.setCancelable(true);
			// Clears the shared fields map so keys left over from another request don't go out
			// with this one.
			fields.clear();
			fields.put("phone", phoneText);
			fields.put("password", passwordText);
			new LoginTask(passwordText).execute();
		} else {
			showMsg(R.string.netError);
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {
		private final String passwordText;

		LoginTask(String passwordText) {
			this.passwordText = passwordText;
		}

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("Login");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Gson returns null for a null or empty body, and that case takes the server-error
			// branch.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.serverError), Toast.LENGTH_SHORT).show();
			} else if (!"1".equals(responseEntity.getStat())) {
				showMsg(responseEntity.getMsg());
			} else {
				Client client = responseEntity.getItem().getClient();
				SharedPreferences.Editor editor = getSharedPreferences("loginInfo", 0).edit();
				editor.putString("password", passwordText);
				editor.putString("client", gson.toJson(client));
				editor.putInt("type", client.getClientRole().getRoleCode());
				editor.commit();
				MyApplication.isLogin = true;
				MyApplication.client = client;
				// From here on, requests carry this user's nickname and id.
				requestEntity.setUser(client.getNickName());
				requestEntity.setUserId("" + client.getId());
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}

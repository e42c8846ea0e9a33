package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.nordetec.nail.R;

/**
 * 修改电话: a new 11-digit phone number, returned as "newString" with result code 20 like
 * EditActivity; the profile's save sends it.
 */
public class EditPhoneActivity extends BaseActivity {

	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_phone);
		phone = (EditText) findViewById(R.id.phone);
		// The extra is "originalPhone", not EditActivity's "original".
		phone.setText(getIntent().getStringExtra("originalPhone"));
	}

	/** 保存 */
	public void save(View view) {
		String newPhone = phone.getText().toString().trim();
		// 11 digits with 1 first; spaces at either end were trimmed before the check.
		if (!newPhone.matches("1\\d{10}")) {
			showMsg("请输入正确的手机号");
			return;
		}
		Intent data = new Intent();
		data.putExtra("newString", newPhone);
		setResult(20, data);
		finish();
	}
}

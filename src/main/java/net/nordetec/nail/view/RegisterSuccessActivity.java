package net.nordetec.nail.view;

import android.os.Bundle;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;

/**
 * 注册成功: the customer's page or the merchant's, by the role the new account was given
 * (fields "type"); going back returns to the main screen.
 */
public class RegisterSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object type = MyApplication.entity.getFields().get("type");
		// The equals call keeps a null or non-Integer type from throwing. Any value other than the
		// Integer 3 gets the merchant page.
		if (Integer.valueOf(3).equals(type)) {
			setContentView(R.layout.activity_loverregistersuccess);
		} else {
			setContentView(R.layout.activity_merchantregistersuccess);
		}
	}
}

/*
 * Shows a fixed completed-order layout with no data bound to it; toStoreDetail opens the store
 * screen without passing any store.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.nordetec.nail.R;

public class LoverOrderDetailCompletedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_myorder_detail_completed);
	}

	public void toStoreDetail(View v) {
		Intent intent = new Intent(this, StoreDetailActivity.class);
		startActivity(intent);
	}
}

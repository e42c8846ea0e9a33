/*
 * Shows a finished nearby task from a fixed layout with no data loaded; toLoverDetail opens
 * LoverDetailActivity without passing any client extra.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.nordetec.nail.R;

public class NearbyDetailCompleteActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_detail_complete);
		
	}
	public void toLoverDetail(View v) {
		Intent intent = new Intent(this,LoverDetailActivity.class);
		startActivity(intent);
	}
}

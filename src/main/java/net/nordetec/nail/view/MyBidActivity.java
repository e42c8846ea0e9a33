/*
 * Builds the merchant bid list screen. It inflates a header whose price range text has "*" and "#"
 * replaced by 69.0 and 90.0, and it reads the display metrics. It fills ten rows of sample bids,
 * then adds the header to the list.
 */
package net.nordetec.nail.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.nordetec.nail.R;

public class MyBidActivity extends BaseListActivity {
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybid_items_list);
		View headView = LayoutInflater.from(this).inflate(R.layout.mybid_head,
				null);
		TextView priceRange = (TextView) headView
				.findViewById(R.id.mybid_priceRange);
		// The resource string holds "*" for the low price and "#" for the high price.
		priceRange.setText(getResources().getString(R.string.mybid_priceRange)
				.replace("*", "69.0").replace("#", "90.0"));

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		initView();

		// The header is added after initView has run.
		getListView().addHeaderView(headView);
	}

	private void initView() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Uses the resource ids head1 through head1 + 9, so it relies on ten consecutive
			// drawable ids after head1.
			map.put("headImg", R.drawable.head1 + i);
			map.put("name", "I'm Theprince");
			// Even rows are labelled merchant and odd rows nail artist.
			map.put("identity", i % 2 == 0 ? "商家" : "美甲师");
			float randomPrice = new Random().nextFloat();
			// The pattern ".#" keeps one fractional digit and needs no integer digit. For example,
			// 0.5234 gives 52.34, shown as "52.3", and 0.004 gives 0.4, shown as ".4".
			DecimalFormat df = new DecimalFormat(".#");
			map.put("price", df.format(100 * randomPrice));

			data.add(map);
		}
	}

	@Override
	public void goback(View v) {
		finish();
	}
}

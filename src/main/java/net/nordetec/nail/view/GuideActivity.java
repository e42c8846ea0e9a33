/*
 * Shows three full-screen drawable pages to swipe through in a ViewPager; toMain opens
 * MainActivity and finishes this activity, so pressing back on the main screen does not bring the
 * guide back.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.nordetec.nail.R;

/**
 * 引导页: pages to swipe through on first use; its button opens the main screen.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Page order is swipe order, and getCount follows this array's length, so adding a drawable
	 * here adds a page.
	 */
	private static final int[] PAGES = { R.drawable.ad1, R.drawable.ad2, R.drawable.ad3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				// CENTER_CROP fills the whole page and trims whatever overflows instead of leaving
				// bars.
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 进入主界面 */
	public void toMain(View view) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

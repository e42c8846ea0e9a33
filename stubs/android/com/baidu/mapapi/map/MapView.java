/*
 * Stand-in for the Baidu map renderer: a plain View showing one solid colour, with a dot at each
 * marker. A tap on it is a tap on the map at that point, which the BaiduMap turns into a LatLng
 * around its centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();
	private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(170, 218, 180));
		marker.setColor(Color.rgb(211, 47, 47));
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.drawMarkers(canvas, getWidth() / 2f, getHeight() / 2f, marker);
	}

	/**
	 * Only a finished touch counts as a tap; Baidu's map also pans on drags and zooms on pinches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.click(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
		}
		return true;
	}

	public void onDestroy() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}

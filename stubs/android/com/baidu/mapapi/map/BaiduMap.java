/* Stand-in for the Baidu map: keeps its markers, its centre, its zoom and the user's location, and draws the markers. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng center = new LatLng(39.9087, 116.3975);
	private float zoom = 12;
	private MyLocationData myLocation;
	private OnMapClickListener clickListener;

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Moves at once, with no animation, unlike Baidu's map.
		setMapStatus(update);
	}

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/** 256 * 2^zoom pixels go round the world. */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	/** A tap dx, dy pixels from the centre of the view. */
	void click(float dx, float dy) {
		if (clickListener == null) {
			return;
		}
		clickListener.onMapClick(new LatLng(center.latitude - dy * degreesPerPixel(), center.longitude + dx * degreesPerPixel()));
	}

	/** Draws each marker as a dot at its point, by the projection that taps use, around the centre x, y of the view. */
	void drawMarkers(Canvas canvas, float x, float y, Paint paint) {
		double degreesPerPixel = degreesPerPixel();
		for (OverlayOptions o : overlays) {
			LatLng p = ((MarkerOptions) o).position;
			canvas.drawCircle(x + (float) ((p.longitude - center.longitude) / degreesPerPixel), y + (float) ((center.latitude - p.latitude) / degreesPerPixel), 8, paint);
		}
	}
}

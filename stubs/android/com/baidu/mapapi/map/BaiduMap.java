/* Stand-in for the Baidu map: keeps its markers, its centre, its zoom and the user's location. */
package com.baidu.mapapi.map;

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

	/** A tap dx, dy pixels from the centre of the view: 256 * 2^zoom pixels go round the world. */
	void click(float dx, float dy) {
		if (clickListener == null) {
			return;
		}
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, zoom));
		clickListener.onMapClick(new LatLng(center.latitude - dy * degreesPerPixel, center.longitude + dx * degreesPerPixel));
	}
}

/*
 * Shows a map at zoom 15 with location markers. A Client passed as "client" gets one marker, and
 * the map centres on it. Otherwise, if the app holds a last known location, the map centres there
 * and a background GetClientByDistance request fetches the first 20 stores around it, marking each
 * one that comes back. onResume, onPause and onDestroy forward to the MapView.
 */
package net.nordetec.nail.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.net.HttpRequest;

/**
 * 地图: the store given as extra "client" at its point, or else the stores near the user.
 */
public class MapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised with the application context before setContentView, because
		// inflating the layout creates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		Client client = (Client) getIntent().getSerializableExtra("client");
		if (client != null) {
			mark(client);
		} else if (MyApplication.tempLocationInfo != null) {
			TempLocationInfo tli = MyApplication.tempLocationInfo;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(tli.getLatitude(), tli.getLongitude())));
			fields.clear();
			fields.put("longitude", tli.getLongitude());
			fields.put("latitude", tli.getLatitude());
			fields.put("city", tli.getCity());
			// Asks for page 1 with 20 results near the saved point.
			fields.put("pageId", 1);
			fields.put("pageSize", 20);
			new GetStoresTask().execute();
		}
	}

	private void mark(Client client) {
		// Places one marker and recentres on it. For a list, each call recentres, so the map would
		// end on the last store if onPostExecute did not move it back to the user.
		LatLng point = new LatLng(client.getLatitude(), client.getLongitude());
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	private class GetStoresTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("GetClientByDistance");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			// Only status "0" counts as failure here; any other status goes on to read the client
			// list.
			if (responseEntity == null || "0".equals(responseEntity.getStat())) {
				Toast.makeText(MapActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				return;
			}
			for (Client client : responseEntity.getItem().getClientList()) {
				mark(client);
			}
			TempLocationInfo tli = MyApplication.tempLocationInfo;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(tli.getLatitude(), tli.getLongitude())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before super.onDestroy, the reverse of the order in the other
		// two callbacks.
		mMapView.onDestroy();
		super.onDestroy();
	}
}

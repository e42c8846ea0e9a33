/*
 * Lets the user pick a location on a Baidu map and returns it as JSON to the calling screen. The
 * location client reports the position every second; the first fix centres the map, drops a
 * marker, shows its address and stores the point. A map tap replaces the marker, stores the tapped
 * point and starts a reverse geocode, whose listener re-centres on the result and fills in the
 * address text. save returns the stored point with result code 11, and the lifecycle methods
 * forward to the map view and shut down the location client and geocoder.
 */
package net.nordetec.nail.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.nordetec.nail.R;

public class ChooseAddrActivity extends BaseActivity {
	MapView mMapView = null;
	LocationClient mLocClient;
	BaiduMap mBaiduMap;
	GeoCoder mSearch;
	private TextView conaddress;
	/**
	 * Stays true until the first fix; it keeps the periodic updates after that from re-centring
	 * the map or overwriting a point the user tapped.
	 */
	boolean isFirstLoc = true;
	/**
	 * Gson JSON of the last chosen LatLng, from the first fix or the latest tap; still null if
	 * neither happened before save.
	 */
	private String selectPoint;
	
	/**
	 * Receives the geocoder's results; only the reverse-geocode callback acts, and forward-geocode
	 * results are ignored.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On success the marker is redrawn at the geocoded location and the map centred there;
			// a null result or any error clears the address text instead.
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
						result.getLocation()));
				conaddress.setText(result.getAddress());
			} else {
				Toast.makeText(ChooseAddrActivity.this, "抱歉,未能找到结果,请检查网络", Toast.LENGTH_LONG).show();
				conaddress.setText("");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.choose_addr);
		conaddress = (TextView) findViewById(R.id.conaddress);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 实例化空间,地址解析,反解析
		mSearch = GeoCoder.newInstance();
		// 地图初始化
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		mLocClient = new LocationClient(this);// 实例化定位服务
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		mSearch.setOnGetGeoCodeResultListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll makes the fix coordinates use the same coordinate system as the Baidu map they
		// are drawn on.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		// Requests address details so getAddrStr has text to show on the first fix.
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// This local listener shadows the geocoder listener field of the same name; that field was
		// already registered with mSearch above, so the two do not clash.
		BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
			// 响应地图单击事件
			@SuppressLint("ShowToast")
			@Override
			public void onMapClick(LatLng point) {
				LatLng ptCenter = point;
				// The point is stored at tap time, before the geocode answers, so save returns the
				// tapped coordinates even if the lookup fails.
				selectPoint = gson.toJson(point);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));// 反解析经纬度
				popWin(point);// 添加气泡
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves taps on map POIs unconsumed by this listener.
				return false;
			}
		};
		mBaiduMap.setOnMapClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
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
	
	/**
	 * Clears every overlay before adding the marker, so only one marker is ever shown.
	 */
	public void popWin(LatLng point) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.clear();
		mBaiduMap.addOverlay(option);
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			location.getAddrStr();
			// Only the first fix moves the camera and sets the selection; later fixes just update
			// the my-location data.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				selectPoint = gson.toJson(ll);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				conaddress.setText(location.getAddrStr());
				popWin(ll);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Hands selectPoint back under the "selectPoint" key with result code 11 and closes the
	 * screen.
	 */
	public void save(View view) {
		Intent intent = new Intent();
		intent.putExtra("selectPoint", selectPoint);
		setResult(11, intent);
		finish();
	}

}

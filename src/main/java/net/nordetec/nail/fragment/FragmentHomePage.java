/*
 * Builds the home screen: an auto-advancing banner pager in the list header and a list of stores
 * fetched for the device's location. onCreate borrows the shared request entity, its fields map,
 * Gson and the location client from MyApplication; onCreateView starts the banner request, then
 * takes a location from MyApplication.tempLocationInfo, from a fresh fix delivered through
 * MyApplication.handleLocation, or from a fix requested after the user enables location in
 * settings. Both requests are built from the same shared entity and fields map, so the banner task
 * serializes its request when it is constructed, before getLocationInfo clears the map. While the
 * fragment is started, a single-thread scheduler advances the banner index and a Handler moves the
 * pager.
 */
package net.nordetec.nail.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.MyApplication.HandleLocation;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.StoreListAdapter;
import net.nordetec.nail.entity.At;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.LocationUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.BannerActivity;
import net.nordetec.nail.view.MapActivity;
import net.nordetec.nail.view.SearchStoreActivity;

/**
 * 首页
 *
 */
public class FragmentHomePage extends Fragment implements OnClickListener{
	/**
	 * Captured in onCreate and used for toasts, intents, network checks and new views.
	 */
	private Activity activity;
	private ViewPager banner;//轮播图片控件
	private TextView currentLocationTextView;
	private StoreListAdapter adapter;
	/**
	 * Shared through MyApplication; each request here sets its key and refills its fields before
	 * being serialized.
	 */
	private BaseRequestEntity requestEntity;
	/**
	 * The same map object that requestEntity.getFields() returned, so clear and put here change
	 * what gets serialized.
	 */
	private Map<String,Object> fields;
	private BaseResponseEntity responseEntity;
	private Gson gson;
	//轮播指示点
	private ArrayList<View> dots;
    private ListView listView;
    private List<Client> data;
    private View view;
    private View headView;
    private LocationClient mLocationClient;
    private String city;
    // 图片切换组件
    private ScheduledExecutorService scheduledExecutorService;
    // 当前图片索引
 	private int currentIndex = 0;
 	/**
 	 * Null until the banner request succeeds; ScrollTask returns early while it is null or empty.
 	 */
 	private ArrayList<View> contentViews;
 	
 	
 	@Override
	public void onStart() {
		// A new executor each time, because the one shut down in onStop cannot be reused; the
		// first tick fires after 2 seconds, then every 5 seconds.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

 	@Override
 	public void onStop() {
 		scheduledExecutorService.shutdown();
 		super.onStop();
 	}
 	
 	/**
 	 * Runs on the executor thread, which must not touch views, so it only advances the index and
 	 * posts to the Handler. With three images, currentIndex 2 becomes (2+1)%3 = 0, wrapping to the
 	 * first.
 	 */
 	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (banner) {
				System.out.println("currentItem: " + currentIndex);
				// 轮播图片尚未加载
				if (contentViews == null || contentViews.isEmpty()) {
					return;
				}
				currentIndex = (currentIndex + 1)
						% contentViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}
	
	//接受定时获取的值.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// setCurrentItem fires onPageSelected, which moves the highlighted dot and writes the
			// index back.
			banner.setCurrentItem(currentIndex);
		};
	};
	
	/**
	 * Stays -1 until any activity result arrives, such as the return from the settings screen
	 * launched with 1000; it is not reset afterwards.
	 */
	private int requestCode=-1;
 	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		this.requestCode = requestCode;
 	}
 	
 	@Override
 	public void onResume() {
 		super.onResume();
 		// Each resume after that, with a location provider enabled, registers the callback again
 		// and asks for a fix.
 		if(requestCode!=-1&&LocationUtil.isProviderEnabled(activity)){
 			MyApplication.handleLocation=new HandleLocation() {
				@Override
				public void handleLocation(BDLocation bdLocation) {
					handler(bdLocation);
				}
			};
			// If the client is already started a new fix is requested; otherwise it is started.
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestLocation();
			else if (mLocationClient != null)
				mLocationClient.start();
 		}
 	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		// May be null; every call on it below checks first.
		mLocationClient = MyApplication.mLocationClient;
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//初始化视图
	    	view = inflater.inflate(R.layout.homepage, null);
	    	listView = (ListView) view.findViewById(R.id.citySort);//ListView控件
	    	currentLocationTextView = (TextView) view.findViewById(R.id.homepage_location);//显示当前位置
	    	headView = inflater.inflate(R.layout.homepage_head, null);
	    	banner = (ViewPager) headView.findViewById(R.id.banner);
	    	banner.setOnPageChangeListener(new MyPageChangeListener());
	    	//只在网络畅通情况下才下载图片.否则按默认显示
	    	if (CheckNetUtil.isNetworkAvailable(activity)) {
	    		fields.clear();
	    		requestEntity.setRequestKey("GetActivity");
				new GetBannerTask().execute();
			}
	    	// The header is added before setAdapter, which older ListView versions require; the
	    	// null adapter lets the header show before store data arrives.
	    	listView.addHeaderView(headView);
	    	listView.setAdapter(null);
	    	//根据位置信息动态显示门店信息
	    	getLocationInfo();
	    	view.findViewById(R.id.homepage_searchtext).setOnClickListener(this);
	    	view.findViewById(R.id.map).setOnClickListener(this);
			return view;
	    }
	 //初始化轮播指示点
	private void initDots() {
		// Exactly three dots from the header layout; built only once the banner adapter is set.
		dots = new ArrayList<View>();
		dots.add(headView.findViewById(R.id.v_dot0));
		dots.add(headView.findViewById(R.id.v_dot1));
		dots.add(headView.findViewById(R.id.v_dot2));
	}

	/**
	 * Three paths: use the cached location, prompt to enable location when no provider is on, or
	 * ask the location client for a fix.
	 */
	private void getLocationInfo() {
		TempLocationInfo tli=MyApplication.tempLocationInfo;
		if (tli!=null) {
			currentLocationTextView.setText(tli.getCity());
			if (CheckNetUtil.isNetworkAvailable(activity)) {
				fields.clear();
				fields.put("longitude", tli.getLongitude());
				fields.put("latitude", tli.getLatitude());
				fields.put("city", tli.getCity());
				new GetRecommendationTask().execute();
			} else {
				Toast.makeText(activity, R.string.netError, Toast.LENGTH_SHORT).show();
			}
		}else if(!LocationUtil.isProviderEnabled(activity)){
			AlertDialog toEnableGPS = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
            .setMessage("检测到您的手机未打开GPS，是否打开？").setPositiveButton("打开",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		Intent intent = new Intent();
                    		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		try {
                    			// Request code 1000 brings the result to onActivityResult, after
                    			// which onResume retries the location.
                    			startActivityForResult(intent,1000);
                    		} catch (ActivityNotFoundException ex) {
                    			// If the location settings screen is missing, the general settings
                    			// screen is tried; if that fails too, nothing happens.
                    			intent.setAction(Settings.ACTION_SETTINGS);
                    			try {
                    	        	startActivityForResult(intent,1000);
                    			} catch (Exception e) {
                    			}
                    		}
                        }
                    }).setNegativeButton("取消",
                    null).create();
            toEnableGPS.show();
		}else{
			// MyApplication holds a single callback slot, so this registration replaces any
			// earlier one.
			MyApplication.handleLocation=new HandleLocation() {
				@Override
				public void handleLocation(BDLocation bdLocation) {
					handler(bdLocation);
				}
			};
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestLocation();
			else if (mLocationClient != null)
				mLocationClient.start();
		}
	}

	/**
	 * Runs when a location fix arrives; shows the city, caches the fix through LocationUtil, then
	 * requests nearby stores.
	 */
	private void handler(BDLocation bdLocation) {
		city=bdLocation.getCity();
		currentLocationTextView.setText(city);
		LocationUtil.putIntoCache(bdLocation);
		if (CheckNetUtil.isNetworkAvailable(activity)) {
			fields.clear();
			fields.put("longitude", bdLocation.getLongitude());
			fields.put("latitude", bdLocation.getLatitude());
			fields.put("city", bdLocation.getCity());
			new GetRecommendationTask().execute();
		} else {
			Toast.makeText(activity, R.string.netError, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search text and map views register this listener; each opens its own activity.
		Intent intent=new Intent();
		if (v.getId()==R.id.homepage_searchtext) {
			intent.setClass(activity, SearchStoreActivity.class);
		} else if (v.getId()==R.id.map) {
			intent.setClass(activity, MapActivity.class);
		}
		startActivity(intent);
	}
	
	private class GetRecommendationTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread and adds paging (page 1, three items, empty location)
			// to the coordinates the caller already put in the fields.
			requestEntity.setRequestKey("GetRecommendation");
			fields.put("pageId", 1);
			fields.put("pageSize",3);
			fields.put("location","");
			String result=HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Gson returns null for a null or empty body, which falls into the first branch.
			responseEntity=gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(activity, activity.getResources().getString(R.string.serverError), 1000).show();
			}else if ("0".equals(responseEntity.getStat())) {
				Toast.makeText(activity, R.string.serverError, Toast.LENGTH_SHORT).show();
			}else {
				data = responseEntity.getItem().getClientList();
				// A new adapter replaces the previous one on every successful response.
				adapter = new StoreListAdapter(activity, data);
				listView.setAdapter(adapter);
			}
		}
	}
	
	
	/**
     * 轮播图片适配器
     */
	private class	BannerAdapter extends PagerAdapter {
		/**
		 * The same View instances are added and removed, so isViewFromObject can compare by
		 * identity.
		 */
		private List<View> mListViews; 
		public BannerAdapter(List<View> mListViews) {
			this.mListViews=mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
		@Override
		public int getCount() {
			return  mListViews!=null?mListViews.size():0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}
	
	
	//获取轮播图片异步任务
	private class GetBannerTask extends AsyncTask<Void,Void,String>{
		// The request is taken when the task is made, set to GetActivity just before, so later
		// changes to the shared fields do not reach it.
		private String json = gson.toJson(requestEntity);

		@Override
		protected String doInBackground(Void... params) {
			String result=HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", json);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity=gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(activity, activity.getResources().getString(R.string.serverError), 1000).show();
			}else if ("1".equals(responseEntity.getStat())) {
				List<At> aList=responseEntity.getItem().getAtList();
				contentViews = new ArrayList<View>();
				//为图片定义尺寸
				LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < aList.size(); i++) {
					// One full-size ImageView per entry, its image loaded from atPhoto and its
					// atExplain kept as the view tag.
					ImageView iv=new ImageView(activity);
					iv.setLayoutParams(mParams);
					MyImageLoaderUtils.loadImg(aList.get(i).getAtPhoto(), iv); 
					iv.setScaleType(ScaleType.FIT_XY);
					contentViews.add(iv);
					iv.setTag(aList.get(i).getAtExplain());
					// Only the first image gets a listener; tapping it opens BannerActivity with
					// that image's tag as the atExplain extra.
					if (i==0) {
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent=new Intent(activity, BannerActivity.class);
								String s=(String) view.getTag();
								intent.putExtra("atExplain", s);
								startActivity(intent);
							}
						});
					}
				}
				banner.setAdapter(new BannerAdapter(contentViews));
				initDots();
			}
		}
	}
	
	//页面切换监听器
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset to dot5 first, so only the selected one shows dot4.
			for (View view : dots) {
				view.setBackgroundResource(R.drawable.dot5);
			}
			// There are only three dots, so later pages highlight none.
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot4);
			}
			// Keeps ScrollTask in step with manual swipes: after a swipe to page 1, the next tick
			// moves to page 2.
			currentIndex=position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}
		
	}
}

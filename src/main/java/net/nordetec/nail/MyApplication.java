/*
 * Holds the app-wide state and start-up work. onCreate registers this object as the shared
 * instance and creates the shared request entity. It then sets up the map SDK and a location
 * client, stamps a device id on the entity, restores a saved login from the "loginInfo"
 * preferences, starts push work when the network is up, and configures the image loader. Other
 * code reads the static session fields: client, entity, isLogin and the temp values. The location
 * listener passes the first fix that has an address to the static handleLocation callback, then
 * stops the client. The activity list lets screens be closed together before exit.
 */
package net.nordetec.nail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.service.MyPushMessageReceiver;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.FileUtils;
import net.nordetec.nail.utils.LocationUtil;

public class MyApplication extends Application
{
	
    /**
     * One client shared by the whole process; onTerminate stops it and sets it to null, and the
     * listener stops it after passing on a fix.
     */
    public static LocationClient mLocationClient = null;
    public GeofenceClient mGeofenceClient;
    public      MyLocationListener mMyLocationListener;
    
    public interface HandleLocation
    {
    	public void handleLocation( BDLocation location );
    }
    
	/**
	 * Set by whichever screen wants the next fix; while it is null, fixes are dropped and the
	 * client is not stopped by the listener.
	 */
	public static HandleLocation handleLocation;
	
	private static MyApplication application;
	/**
	 * serializeNulls writes null fields as JSON null; the same instance parses the saved client in
	 * onCreate.
	 */
	public static Gson gson = new GsonBuilder().serializeNulls().create();
	
	public static Client client;
	public static BaseRequestEntity entity;
	public static boolean isLogin;
	public static String tempPassword;
	public static String tempPhone;
	
	
	public static  String  channelId ="";
	public static MyPushMessageReceiver mpmr;
	
	public static TempLocationInfo tempLocationInfo;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		application = this;
		
		// Must exist before the setters below, which fill in its device, user and user id.
		entity = new BaseRequestEntity();
		SDKInitializer.initialize(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The client is configured before the listener is registered; nothing here starts it.
		LocationUtil.InitLocation( mLocationClient );
		mLocationClient.registerLocationListener( mMyLocationListener ); 		
		
		// Concatenation turns a null device id into the text "android-null".
		entity.setDevice("android-"+getDeviceId_2());
		
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		
		String password =  sp.getString("password", "");
		
		// A non-empty stored password counts as logged in; the client JSON saved under "client" is
		// then parsed, its role code goes to type, and its nickname and id go into the request
		// entity.
		if( password!=null && password.length()>0 ){
			isLogin = true;
			
			client = gson.fromJson(sp.getString("client", ""), Client.class);
			type = client.getClientRole().getRoleCode();
			System.out.println("身份："   + type);
			
			entity.setUser(client.getNickName());
			entity.setUserId(""+client.getId());
			
			
		}
		
		// Push work starts only if the network is available at launch; nothing here retries later.
		if(CheckNetUtil.isNetworkAvailable(this))
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		
		initImageLoader(getApplicationContext());
	}
	
	
	  @Override
	    public void onTerminate() {
	        if (mLocationClient!= null && mLocationClient.isStarted()) {
	            mLocationClient.stop();
	            mLocationClient = null;
	        }
	        
		super.onTerminate();
	    }
	
	public static void initImageLoader(Context context) {
		// Disk cache folder is <external storage>/net.nordetec.nail/imageCache.
		File cacheDir = FileUtils.creatSDDir( Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "net.nordetec.nail" + File.separator + "imageCache");
		// Three download threads below normal priority, a 2 MB frequency-limited memory cache, a
		// 50 MB disk cache size, and LIFO order so the most recently requested image loads first;
		// connect timeout is 5 s and read timeout 30 s.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)	
				.threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache( new  UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)				
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache( new UnlimitedDiscCache(cacheDir) )
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))  
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Role code of the restored client, set in onCreate only when a saved login exists.
	 */
	public int type;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Applies a pair of animation resources to the pending transition, so it must be called right
	 * after startActivity or finish.
	 */
	public static void rightIn(Activity context)
	{
		context.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public static void leftOut(Activity context)
	{
		context.overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
	}

	/**
	 * 获取版本号
	 */
	public static int getVerCode(Context context)
	{
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try
		{
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("coder", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVerName(Context context)
	{
		// Stays empty when the package lookup fails.
		String verName = "";
		try
		{
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("coder", e.getMessage());
		}
		return verName;
	}

	/* 保存每一个启动的Activity for 最后退出使用 */
	private List<Activity> activities =
			new LinkedList<Activity>();

	/**
	 * 保存每一个启动的Activity for 最后退出使用
	 */
	public void addActivity(Activity activity)
	{
		// Adds each activity at most once; an empty list takes the activity directly, with no
		// contains check.
		if (activities != null && activities.size() > 0)
		{
			if (!activities.contains(activity))
			{
				activities.add(activity);
			}
		}
		else
		{
			activities.add(activity);
		}
	}

	/** 已销毁的Activity不再保存 */
	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/** 结束所有尚未结束的Activity */
	public void finishActivity()
	{
		Log.i("coder", "exit all application");
		Log.i("coder", "activities size:" + activities.size());

		// Finishes only activities not already finishing and leaves them in the list;
		// removeActivity is expected to drop them as they are destroyed.
		for (Activity activity : activities)
		{
			if (!activity.isFinishing())
			{
				Log.i("coder", activity.getClass().getName() + "----");
				activity.finish();
			}
		}
	}

	/** 退出应用程序 */
	public void exitApp()
	{
		try
		{
			Log.i("coder", "exit all application");
			Log.i("coder", "activities size:" + activities.size());

			for (Activity activity : activities)
			{
				if (!activity.isFinishing())
				{
					Log.i("coder", activity.getClass().getName() + "----");
					activity.finish();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("coder", e.getMessage());
		}
		finally
		{
			// Runs even if finishing an activity throws, so the process always ends here.
			System.exit(0);
		}
	}

	public String getDevicNO()
	{
		// Falls back from device id to MAC address to a single space, so the result is never
		// empty; each available value is fetched twice.
		return (!TextUtils.isEmpty(getDeviceId_2()) ? getDeviceId_2()
				: (!TextUtils.isEmpty(getMacAddress()) ? getMacAddress() : " "));
	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceId_2()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when no telephony service is present.
		if(tm!=null)
			return tm.getDeviceId();
		else
			return null;
	}

	/** 获取MAC地址 */
	public String getMacAddress()
	{
		// Null comes back if the Wi-Fi service, its connection info or the MAC is absent.
		WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null)
		{
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf != null && wifiInf.getMacAddress() != null)
			{
				return wifiInf.getMacAddress();
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取设备型号
	 */
	public String getDevice()
	{
		return Build.MODEL;
	}

	/**
	 * 获取设备制造厂商
	 */
	public String getVendor()
	{
		return Build.BRAND;
	}

	/**
	 * 获取操作系统版本号
	 */
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}


	/**
	 * 临时保存的数据
	 */
	public Map<String, Object> temField = new HashMap<String, Object>();

	// 获取应用实例
	public static synchronized MyApplication getInstance()
	{
		// onCreate assigns the running instance; before it runs this makes a fresh object that never
		// went through onCreate.
		if (application == null)
		{
			application = new MyApplication();
		}
		return application;
	}

	public Client getClient()
	{
		return client;
	}

	/**
	 * Writes the static field, so every caller of getClient sees the change.
	 */
	public void setClient(Client client)
	{
		MyApplication.client = client;
	}

	public Map<String, Object> getTemField()
	{
		return temField;
	}

	public void setTemField(Map<String, Object> temField)
	{
		this.temField = temField;
	}

	public  BaseRequestEntity getEntity() {
		return entity;
	}

	/**
	 * Replaces the shared entity read by every holder of MyApplication.entity.
	 */
	public  void setEntity(BaseRequestEntity entity) {
		MyApplication.entity = entity;
	}
	
   
	   public class MyLocationListener implements BDLocationListener {
		
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	             
	           	// A fix without an address string is ignored, and the client keeps running.
	           	if (location != null && location.getAddrStr()!=null ) {
	           	if( handleLocation!=null )
	           	{
	           		handleLocation.handleLocation(location);
	              
	        		// One forwarded fix stops the client; another fix needs the client to be
	        		// started again elsewhere.
	        		mLocationClient.stop();
	                      	}
	        	}
	           
	     }
	  
	}
	
	
	
}

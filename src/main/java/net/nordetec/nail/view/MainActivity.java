/*
 * Hosts the app's bottom tabs and puts a new fragment into main_content each time a tab is
 * checked. For the "my" tab it picks the fragment from MyApplication.isLogin and the client's role
 * code. Login and registration are started for a result, and onActivityResult makes the same
 * choice again when they return, so the tab matches the new login state. Registration and logout
 * each run a network check, show a cancelable progress dialog and start an AsyncTask. Each task
 * reuses the shared MyApplication.entity request, clears its fields, sets a request key and posts
 * it as JSON; onPostExecute dismisses the dialog and parses a BaseResponseEntity.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.fragment.FragmentHomePage;
import net.nordetec.nail.fragment.FragmentLoverPersonCenter;
import net.nordetec.nail.fragment.FragmentMerchantPersonCenter;
import net.nordetec.nail.fragment.FragmentMore;
import net.nordetec.nail.fragment.FragmentMyNoLogin;
import net.nordetec.nail.fragment.FragmentStore;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

public class MainActivity extends FragmentActivity {
	
	RadioGroup radioGroup = null;
	/**
	 * Kept so a successful logout can click the my tab and rebuild its fragment.
	 */
	RadioButton rg_my = null;
	
	/**  首页 */
	FragmentHomePage homepage = null;
	
	FragmentStore store = null;
	
	/**
	 * Typed as Fragment because it holds either the no-login page or one of the two role-specific
	 * person centers.
	 */
	Fragment my = null;
	
	FragmentMore more = null;
	
	SharedPreferences sp = null;
	
	/**
	 * Shared by the register and quit flows; each task dismisses it in onPostExecute before
	 * handling the response.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Points at MyApplication.entity while a task runs, so changes made through it alter the
	 * app-wide request object.
	 */
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		rg_my = (RadioButton) findViewById(R.id.rgMy);
		
		initView();
	}
	
	
	
	/**
	 * Must run after setContentView because it looks up tab_menu. Its last step checks the
	 * homepage button, which fires the listener below and loads the first fragment.
	 */
	public void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.tab_menu);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// Each branch builds a fresh fragment and replaces whatever is in main_content; no
				// fragment instance is reused between switches.
				switch (checkId) {
				case R.id.rgHomepage:
					homepage = new FragmentHomePage();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content,	homepage).commit();
					break;
				case R.id.rgStore:
					store = new FragmentStore();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content,	store).commit();
					break;
				case R.id.rgMy:
					System.out.println("main中的login:"+MyApplication.isLogin);
					if(!MyApplication.isLogin){//未登录
							my = new FragmentMyNoLogin();
					}else{
						// Role codes 1 and 2 both get the merchant center and 3 gets the lover
						// center; any other code leaves my holding the fragment it last had.
						int type = MyApplication.getInstance().getClient().getClientRole().getRoleCode();
						switch (type) {
						case 1:
						case 2:
							my = new FragmentMerchantPersonCenter();
							
							break;
						case 3:
							my = new FragmentLoverPersonCenter();
							break;
						
						default:
							break;
						}
						
							
					}
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content,	my).commit();
					break;
				case R.id.rgMore:
					more = new  FragmentMore();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.main_content,	more).commit();
					break;

				default:
					break;
				}
			}
		});
		((RadioButton) findViewById(R.id.rgHomepage)).setChecked(true);
	}
	
	
	/**
	 * Fetches the agreement only when the network is available; otherwise a netError toast is
	 * shown and no request is made.
	 */
	public void register(View view){
		
		if (CheckNetUtil.isNetworkAvailable(MainActivity.this)) {
			progressDialog = ProgressDialog.show(MainActivity.this, "请稍候",
					"正在载入...");
			progressDialog.setCancelable(true);

			new GetAgreementTask().execute();
		} else {
			Toast.makeText(MainActivity.this, R.string.netError,
					1000).show();
		}
		
		
		

	}
	
	/** 登录 */
	public void toLoginUI(View view){
		Intent intent = new Intent(this,LoginActivity.class);
		// Request code 3 tells onActivityResult that this is a return from login.
		startActivityForResult(intent, 3);
	}
	
	
	public void toList(View view){
		Intent intent = new Intent(this,ProductItemsListActivity.class);
		// Passes the id of the clicked view as the viewId extra, so this one handler can serve
		// several buttons.
		intent.putExtra("viewId", view.getId());
		startActivity(intent);
	}
	
	
	/**
	 * Logout needs the server; with no network only a toast is shown and the local login state is
	 * left as it is.
	 */
	public void quit(View view){
		
		
		//退出需要请求服务器
		if(CheckNetUtil.isNetworkAvailable(MainActivity.this)){
			progressDialog = ProgressDialog.show(MainActivity.this, "请稍候",
					"正在退出...");
			progressDialog.setCancelable(true);
			
			new QuitLoginTask().execute();
		}else{
			Toast.makeText(MainActivity.this, "网络异常，稍后再试", 1000).show();
		}
		
		
		
		
	}
	
	
	/** 我的钱包 */
	public void toMyWallet(View view){
		Intent intent = new Intent(MainActivity.this,MyWalletActivity.class);
		startActivity(intent);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for codes 3 and 4 whatever the resultCode is, rebuilding the my fragment from the
		// current isLogin and role code just as the tab listener does.
		if(requestCode == 3 || requestCode == 4 ){ //登录返回或注册返回
		
			
			
			
			if(!MyApplication.isLogin){//未登录
				my = new FragmentMyNoLogin();
			}else{ //已经登录
				int type = MyApplication.getInstance().getClient().getClientRole().getRoleCode();
				switch (type) {
				case 1:
				case 2:
					my = new FragmentMerchantPersonCenter(); //商家个人中心
					
					break;
				case 3:
					my = new FragmentLoverPersonCenter();
					break;
				
				default:
					break;
				}
				
					
			}
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_content,	my).commit();
			
			
		}
		
		
	}
	
	/**
	 * Requests the agreement text with key AboutUs. A stat of "0" shows the network error; any
	 * other stat shows the agreement in a dialog whose agree button opens registration with
	 * request code 4.
	 */
	private  class GetAgreementTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			requestEntity = MyApplication.entity;
			requestEntity.setRequestKey("AboutUs");
			requestEntity.getFields().clear();
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", MyApplication.gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			// A null or empty result parses to null, which ends here with the server error toast.
			responseEntity = MyApplication.gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(MainActivity.this,getResources().getString(R.string.serverError), 1000).show();
				return;
			}
			String stat = responseEntity.getStat();
			if("0".equals(stat)){
				Toast.makeText(MainActivity.this, R.string.netError, Toast.LENGTH_SHORT).show(); 
			}else{
				String agreement = responseEntity.getItem().getAbout().getAgreement();
				new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("协议").setMessage(agreement)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this, Register1Activity.class);
						startActivityForResult(intent, 4);
					}
				}).setNegativeButton("取消", null).show();
			}
			
		}
		
	}
	
	/**
	 * Sends QuitLogin and, on success, clears the in-memory and saved login data before showing
	 * the my tab again.
	 */
	private class QuitLoginTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			requestEntity = MyApplication.entity;
			System.out.println("request:"+requestEntity);
			requestEntity.getFields().clear();
			requestEntity.setRequestKey("QuitLogin");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", MyApplication.gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			responseEntity = MyApplication.gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(MainActivity.this,getResources().getString(R.string.serverError), 1000).show();
				return;
			}
			String stat = responseEntity.getStat();
			// Only stat "1" counts as logged out; any other value keeps the session and shows a
			// failure toast.
			if("1".equals(stat)){
				MyApplication app = MyApplication.getInstance();
				MyApplication.isLogin = false;
				app.finishActivity();
				
				// Removes password, type and client from the loginInfo preferences; any other keys
				// in that file are kept.
				SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = sp.edit();
		    	
		    	editor.remove("password");
		    	editor.remove("type");
		    	editor.remove("client");
		    	editor.commit();
		    	app.setClient(null);
		    	app.getEntity().setUser("");
		    	app.getEntity().setUserId("");
				
				// With isLogin now false, a checked change on this button makes the listener show
				// FragmentMyNoLogin.
				rg_my.performClick();
				
			}else{
				Toast.makeText(MainActivity.this, "网络错误，退出失败!", 1000).show(); 
			}
			
		}
		
	}
}

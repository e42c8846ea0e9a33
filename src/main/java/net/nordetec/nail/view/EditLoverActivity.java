/*
 * Edits a client's profile, which is either a client passed in the intent during registration or
 * the logged-in client held by the application object. The screen shows the head image, nickname,
 * address, phone and Alipay account. Nickname, phone and address are edited in child screens whose
 * results come back through onActivityResult, and the head image comes from the camera or gallery
 * through imageManager. save checks the input, fills userInfo with coordinates and runs
 * SaveEditTask. After a successful save, a picked image is uploaded by UploadHeadImgTask, and then
 * saveSuccess either opens the registration success screen or stores the new client and finishes.
 */
package net.nordetec.nail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.albenia.tools.image.ImageObserver;
import com.albenia.tools.image.pick.PickImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.LocationUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

/**
 * 编辑美女/美甲师资料
 *
 */
public class EditLoverActivity extends BaseActivity implements DialogInterface.OnClickListener{
	/**
	 * Head image picked for upload; when it is non-null after a successful save, UploadHeadImgTask
	 * runs before saveSuccess.
	 */
	private File file;
	private String fileName;//文件名
	private ImageView headImg;
	private TextView nickname,address,phone;
	private EditText account;
	private Bitmap bm;
	/**
	 * Holds the JSON of a LatLng; when it is null, save falls back to the cached location or the
	 * next located position.
	 */
	private String selectPoint;//地图选择的地址坐标
	private Client client;
	/**
	 * 用来记录地址，不变的和变化的都记录
	 */
	private Client userInfo = new Client();
	/**
	 * Client returned by the save request; the upload step adds its head URL and saveSuccess
	 * publishes it.
	 */
	private Client newClientInfo;
	/**
	 * True when the client came in the "client" intent extra; it picks the branch that fitData and
	 * saveSuccess take.
	 */
	private boolean fromRigist = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_lover);
		if(getIntent().getSerializableExtra("client")!=null){
			client = (Client)getIntent().getSerializableExtra("client");
			fromRigist = true;
		}else{
			client = MyApplication.getInstance().getClient();
			fromRigist = false;
		}
		
		// The views must be bound before fitData writes into them.
		ininView();
		
		fitData();
	}
	/**
	 * 获取数据回显给每一条内容
	 */
	private void fitData(){
		if(fromRigist){
			// A picked image is carried in temFields under "file" and "fileName"; removing both
			// entries means it is consumed only once.
			if(temFields.get("file")!=null){
				file = (File)temFields.get("file");
				fileName = (String)temFields.get("fileName");
				temFields.remove("file");
				temFields.remove("fileName");
				headImg.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
			}else{
				headImg.setImageResource(R.drawable.default_img);
			}
		}else{
			if(client.getHeadUrl()== null){
				headImg.setImageResource(R.drawable.default_img);
			}else{
				MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
			}
			// The address is shown as city, location and address joined with no separator.
			address.setText(client.getCity()+client.getLocation()+client.getAddress());
			// userInfo is seeded with the stored address and Alipay account, so a save without
			// editing the address still sends them.
			userInfo.setCity(client.getCity());
			userInfo.setLocation(client.getLocation());
			userInfo.setAddress(client.getAddress());
			userInfo.setAlipay(client.getAlipay());
		}
		nickname.setText(client.getNickName());
		phone.setText(client.getPhone());
		account.setText(client.getAlipay());
		
		
	}
	/**
	 * 初始化UI
	 */
	private void ininView(){
		headImg = (ImageView)findViewById(R.id.headImg);
		nickname = (TextView)findViewById(R.id.nickname);
		address  = (TextView)findViewById(R.id.address);
		phone  = (TextView)findViewById(R.id.phone);
		account  = (EditText)findViewById(R.id.account);
	}
	
	public void changeHeadImg(View v){
		CharSequence[] items = { "拍照", "相册","取消"};
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, this)
				.show();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 starts the camera, writing to the path from ClippingPicture, and item 1 starts
		// the gallery; other indices start nothing.
		switch (which) {
			case 0:// 拍照
				imageManager.pickImageFromCamera(ClippingPicture.TackPicFilePath());
				break;
	
			case 1:// 相册
				imageManager.pickImageFromPhoto();
				break;
	
			case 3:
				dialog.dismiss();
				break;
	
			default:
				break;
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_CANCELED){
			// 取消: file是选中待上传的头像, 不删除
		}else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PickImageManager.REQUEST_CAMERA:
			case PickImageManager.REQUEST_PHOTO:// 选取头像的返回结果
				// The observer supplies the bitmap for display and the image path, which becomes
				// the upload source and its file name.
				ImageObserver observer = imageManager.onActivityResult(requestCode, resultCode, data);
				headImg.setImageBitmap(observer.getBitmap());
				bm = observer.getBitmap();
				file = new File(observer.getUrl());//url是路径
				fileName = file.getName();// 文件名
				break;
			}
		}else if(requestCode == 3){
			// The point arrives as an Intent parcelable whose extras hold the JSON string; when
			// that parcelable is absent, the map point is cleared.
			Intent pointIntent = data.getParcelableExtra("selectPoint");
			if(pointIntent == null){
				selectPoint = null;
			}else{
				selectPoint = pointIntent.getExtras().getString("selectPoint");
			}
			// cityinfo needs at least three entries: all of them are joined for display, and
			// entries 0, 1 and 2 become the city, location and address.
			ArrayList<String> cityInfo = data.getStringArrayListExtra("cityinfo");
			String addr = "";
			for (int i = 0; i < cityInfo.size(); i++) {
				addr += cityInfo.get(i);
			}
			address.setText(addr);
			userInfo.setCity(cityInfo.get(0));
			userInfo.setLocation(cityInfo.get(1));
			userInfo.setAddress(cityInfo.get(2));
			
		}else {
			// Nickname results (request 2) and phone results (request 4) carry the edited text in
			// "newString".
			String newString = data.getStringExtra("newString");
			switch (requestCode) {
			case 2:
				// 编辑名字
				nickname.setText(newString);
				break;
			case 4:
				//回显电话
				phone.setText(newString);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 编辑
	 * @param v
	 */
	public void toEdit(View v){
		// Any other view id gets a limit of 50 and request code 0. For example, the nickname view
		// sends its text with limit 15 and request 2, so the reply fills the nickname in
		// onActivityResult.
		String original = "";
		int maxNum = 50;
		int requestCode = 0;
		int id = v.getId();
		switch(id){
		case R.id.nickname:
			original = nickname.getText().toString();
			maxNum = 15;
			requestCode = 2;
			break;
		case R.id.phone:
			original = phone.getText().toString();
			maxNum = 11;
			requestCode = 4;
			break;
		}
		intent = new Intent(this,EditActivity.class);
		intent.putExtra("original", original);
		intent.putExtra("maxNum", maxNum);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 编辑电话号码
	 * @param v
	 */
	public void toEditPhone(View v){
		// This uses request code 4, the same as the phone path in toEdit, so both replies fill the
		// phone field.
		intent = new Intent(this,EditPhoneActivity.class);
		String originalPhone = phone.getText().toString();
		intent.putExtra("client", client);
		intent.putExtra("originalPhone", originalPhone);
		startActivityForResult(intent, 4);
		
	}
	
	/**
	 * 编辑地址 and 经纬度
	 * @param v
	 */
	public void toEditAddress(View v){
		// Request code 3 matches the address branch of onActivityResult.
		intent = new Intent(this,EditAddressActivity.class);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 资料修改成功
	 */
	private void saveSuccess(){
		// The registration path puts the role code under "type", keeps the phone in
		// MyApplication.tempPhone, opens the success screen and calls finishActivity on the
		// application.
		if(fromRigist){
			//注册    美甲师/美女
			intent = new Intent(this,RegisterSuccessActivity.class);
			fields.put("type", newClientInfo.getClientRole().getRoleCode());
			MyApplication.tempPhone = newClientInfo.getPhone();
			startActivity(intent);
			MyApplication.getInstance().finishActivity();
		}else{
			//编辑用户信息
			MyApplication.client = newClientInfo;
			MyApplication.entity.setUser(newClientInfo.getNickName());
			setResult(5);
			finish();
		}
	}
	
	/**
	 * 保存修改
	 * @param v
	 */
	public void save(View v){
		// The checks run in order: address, then Alipay account, then network; the first failure
		// shows a message and stops the save.
		if(address.getText().toString().trim().length()==0){
			showMsg("地址不能为空");
		}else{
			String ali = account.getText().toString().trim();
			if(ali.length()==0){
				showMsg("支付宝帐号不能为空");
			}else{
				userInfo.setAlipay(ali);
				if(CheckNetUtil.isNetworkAvailable(this)){
					// The dialog stays up until a save task finishes, including while save waits
					// for a location callback; it is cancelable so the user can dismiss it.
					progressDialog = ProgressDialog.show(this, "请稍后", "保存中...");
					progressDialog.setCancelable(true);
					requestEntity.setUser(client.getNickName());
					requestEntity.setUserId(client.getId()+"");
					// Coordinates come from the map point first, then from the cached
					// MyApplication.tempLocationInfo, and otherwise from the next location
					// callback.
					if(selectPoint != null ){
						//使用地图选择的坐标
						LatLng ll = gson.fromJson(selectPoint, LatLng.class);
						userInfo.setLatitude(ll.latitude);
						userInfo.setLongitude(ll.longitude);
						new SaveEditTask().execute();
					}else{
						//使用百度定位
						TempLocationInfo tli = MyApplication.tempLocationInfo;
						if(tli!=null){
								if(CheckNetUtil.isNetworkAvailable(this)){
									userInfo.setLatitude(tli.getLatitude());
									userInfo.setLongitude(tli.getLongitude());
									new SaveEditTask().execute();
								}else{
									showMsg(R.string.netError);
								}
								
						}else{
							// With no cached location, the save is deferred until a location
							// arrives, and that location is cached through LocationUtil before
							// saving.
							MyApplication.handleLocation =new MyApplication.HandleLocation() {
								
								@Override
								public void handleLocation(BDLocation bdLocation) {
									LocationUtil.putIntoCache(bdLocation);
									//新的定位信息
									if(CheckNetUtil.isNetworkAvailable(EditLoverActivity.this)){
										userInfo.setLatitude(bdLocation.getLatitude());
										userInfo.setLongitude(bdLocation.getLongitude());
										new SaveEditTask().execute();
									}else{
										showMsg(R.string.netError);
									}
								}
							};
						}
					}
				}else{
					showMsg(R.string.netError);
				}
				
			}
		}
	}
	
	
	private class SaveEditTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			// This sets the "InitClient" key, copies the current nickname and phone into userInfo,
			// and clears fields so that it holds only userInfo under "client" before requestEntity
			// is turned into JSON.
			requestEntity.setRequestKey("InitClient");
			
			userInfo.setNickName(nickname.getText().toString());
			userInfo.setPhone(phone.getText().toString());
			fields.clear();
			fields.put("client", userInfo);
			String json = gson.toJson(requestEntity);
			String result = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", json);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			
			// A null parse result and a stat of "0" both count as failure; any other stat takes
			// the client from the response item.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(EditLoverActivity.this, getResources().getString(R.string.serverError), 1000).show();
			}else{
				String stat = responseEntity.getStat();
				if("0".equals(stat)){
					showMsg(R.string.serverError);
				}else{
					newClientInfo = responseEntity.getItem().getClient();
					// The image is uploaded only after the profile save succeeds, so saveSuccess
					// sees the new head URL.
					if(file!=null){
						new UploadHeadImgTask().execute();
					}else{
						showMsg(R.string.saveSuccess);
						//跳转到成功
						saveSuccess();
					}
				}
			}
		}
	}
	
	
	/**
	 * 上传头像
	 *
	 */
	private class UploadHeadImgTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			// The form fields type "1" and the client id accompany the file, which is keyed by its
			// file name.
			Map<String, String> params_ = new HashMap<String, String>();
			params_.put("type", "1");
			params_.put("id", client.getId()+"");
			Map<String, File> files = new HashMap<String, File>();
			files.put(fileName, file);
			String res = HttpRequest.uploadFile("http://203.0.113.10:8080/mjApp/uploadFile.action", params_, files);
			
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			// On success, the returned photo path becomes newClientInfo's head URL before
			// saveSuccess; on failure, the saved profile stays as it is and the screen remains
			// open.
			responseEntity =gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity==null){
				Toast.makeText(EditLoverActivity.this, getResources().getString(R.string.serverError), 1000).show();
			}else{
				String stat = responseEntity.getStat();
				if("0".equals(stat)){
					showMsg("头像上传失败!");
				}else{
					showMsg(R.string.saveSuccess);
					newClientInfo.setHeadUrl(responseEntity.getItem().getPhotoPath());
					//跳转到成功
					saveSuccess();
				}
			}
		}
	}
}

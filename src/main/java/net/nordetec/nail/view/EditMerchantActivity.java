/*
 * Lets a user fill in or edit a merchant or nail-technician profile, either right after
 * registration (a Client passed in the intent) or for the logged-in client. onCreate picks the
 * source client, ininView binds views and listeners, and fitData fills them; sub-screens for
 * notice, nickname, phone and address report back through onActivityResult. Choices gather in
 * userInfo until save validates them, resolves a location and starts SaveEditTask. If a head image
 * was picked, UploadHeadImgTask runs after that, and saveSuccess finishes either the registration
 * flow or a plain edit.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.albenia.tools.image.ImageObserver;
import com.albenia.tools.image.pick.PickImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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

public class EditMerchantActivity extends BaseActivity implements DialogInterface.OnClickListener {
	private ImageView headImg;

	private TextView nickname;
	private TextView notice;
	private TextView type;
	private TextView phone;
	private TextView address;

	private TextView startTime;
	private TextView endTime;
	private View businessTimeLl;

	private View bgRelativeLayout;
	private RadioGroup changeRg;
	private RadioButton bg1;
	private RadioButton bg2;
	private RadioButton bg3;

	private String fileName;
	private File file;

	private CheckBox serverType1;
	private CheckBox serverType2;

	/**
	 * Profile the screen starts from: the intent's "client" when registering, otherwise the
	 * application's current client.
	 */
	private Client client;

	/**
	 * Client returned by a successful SaveEditTask; UploadHeadImgTask and saveSuccess read it, so
	 * they must run only after that task succeeds.
	 */
	private Client newClientInfo;

	/**
	 * Collects the values sent to the server; the view code and listeners fill it piece by piece
	 * before SaveEditTask adds the text fields.
	 */
	private Client userInfo = new Client();

	/**
	 * JSON form of a LatLng from the address screen; null means save falls back to a cached or
	 * fresh device location.
	 */
	private String selectPoint;

	/**
	 * True only when a Client arrived in the intent; it chooses between the registration and edit
	 * paths in fitData, ininView and saveSuccess.
	 */
	private boolean fromRegister = true;

	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_merchant);
		if (getIntent().getSerializableExtra("client") != null) {
			client = (Client) getIntent().getSerializableExtra("client");
			fromRegister = true;
		} else {
			client = MyApplication.getInstance().getClient();
			fromRegister = false;
		}
		userInfo.setBgImgId(0);
		ininView();
		fitData();
	}

	
	/**
	 * Fills the views from client. The registration path uses defaults and any head image handed
	 * over in temFields; the edit path copies saved values into both the views and userInfo.
	 */
	private void fitData() {
		String roleName = client.getClientRole().getRoleName();
		if (fromRegister) {
			bgRelativeLayout.setVisibility(View.GONE);
			startTime.setText("00:00");
			endTime.setText("00:00");
			// The file entries are removed after use, so a later visit does not show the same
			// image again.
			if(temFields.get("file") != null){
				file = (File) temFields.get("file");
				fileName = (String) temFields.get("fileName");
				headImg.setImageDrawable(Drawable.createFromPath(file
						.getAbsolutePath()));
				temFields.remove("file");
				temFields.remove("fileName");
			}else{
				headImg.setImageResource(R.drawable.default_img);
			}
		} else {
			if(client.getHeadUrl() == null){
				headImg.setImageResource(R.drawable.default_img);
			}else{
				MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
			}
			// Only clients in state 2 or 4 get the background chooser; every other state, and
			// every registration, hides it.
			if (client.getState() == 2 || client.getState() == 4) {
				bgRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				bgRelativeLayout.setVisibility(View.GONE);
			}
			account.setText(client.getAlipay());
			userInfo.setAlipay(client.getAlipay());
			if (client.getServiceStartTime() == null) {
				startTime.setText("00:00");
			} else {
				startTime.setText(client.getServiceStartTime());
			}
			if (client.getServiceEndTime() == null) {
				endTime.setText("00:00");
			} else {
				endTime.setText(client.getServiceEndTime());
			}
			notice.setText(client.getNotice());
			if (client.getCity() == null) {
				address.setText("");
			} else {
				// The three parts are joined with no separator, as the address screen result also
				// is.
				address.setText(client.getCity() + client.getLocation()
						+ client.getAddress());
				userInfo.setCity(client.getCity());
				userInfo.setLocation(client.getLocation());
				userInfo.setAddress(client.getAddress());
			}

		}
		nickname.setText(client.getNickName());
		type.setText(roleName);
		phone.setText(client.getPhone());
		int serverType = client.getServiceType();
		// The "美甲师" role gets only the second service option, forced on and fixed at service type
		// 1; the "商家" role keeps the first option locked on.
		if("美甲师".equals(roleName)){
			serverType1.setVisibility(View.GONE);
			serverType2.setChecked(true);
			serverType2.setClickable(false);
			userInfo.setServiceType(1);
		}else if("商家".equals(roleName)){
			if(fromRegister){
				serverType1.setChecked(true);
				serverType1.setClickable(false);
			}else{
				// Decodes the stored service type as SaveEditTask encodes it: 3 (or 0) checks both
				// options, 2 only the first, 1 only the second.
				switch (serverType) {
				case 0:
				case 3:
					serverType1.setChecked(true);
					serverType2.setChecked(true);
					break;
				case 2:
					serverType1.setChecked(true);
					break;
				case 1:
					serverType2.setChecked(true);
					break;
				default:
					break;
				}
				serverType1.setClickable(false);
			}
		}
	}

	/**
	 * Binds the views and preselects the saved background when editing. It also wires the
	 * background radio group and the business-hours dialog.
	 */
	private void ininView() {
		headImg = (ImageView) findViewById(R.id.headImg);
		notice = (TextView) findViewById(R.id.notice);
		nickname = (TextView) findViewById(R.id.nickname);
		type = (TextView) findViewById(R.id.type);
		address = (TextView) findViewById(R.id.address);
		phone = (TextView) findViewById(R.id.phone);
		serverType1 = (CheckBox) findViewById(R.id.serverType1);
		serverType2 = (CheckBox) findViewById(R.id.serverType2);
		businessTimeLl = findViewById(R.id.businessTime);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		bgRelativeLayout = findViewById(R.id.changeBgRl);
		changeRg = (RadioGroup) findViewById(R.id.changeBg);
		bg1 = (RadioButton) findViewById(R.id.bg1);
		bg2 = (RadioButton) findViewById(R.id.bg2);
		bg3 = (RadioButton) findViewById(R.id.bg3);
		account = (EditText) findViewById(R.id.account);
		if (!fromRegister) {
			switch (client.getBgImgId()) {
			case 1:
				bg1.setChecked(true);
				break;
			case 2:
				bg2.setChecked(true);
				break;
			case 3:
				bg3.setChecked(true);
				break;

			default:
				break;
			}
			userInfo.setBgImgId(client.getBgImgId());
		} else {
			userInfo.setBgImgId(0);
		}
		// Maps the three radio buttons to background ids 1 to 3; userInfo stays at the value set
		// above until the user picks one.
		changeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				System.out.println("checkId:" + checkedId);
				switch (checkedId) {
				case R.id.bg1:
					userInfo.setBgImgId(1);
					break;
				case R.id.bg2:
					userInfo.setBgImgId(2);
					break;
				case R.id.bg3:
					userInfo.setBgImgId(3);
					break;

				default:
					break;
				}

			}
		});
		businessTimeLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = View.inflate(EditMerchantActivity.this,
						R.layout.select_business_time, null);
				final TimePicker startTimePicker = (TimePicker) view
						.findViewById(R.id.startTime);
				final TimePicker endTimePicker = (TimePicker) view
						.findViewById(R.id.endTime);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				startTimePicker.setIs24HourView(true);
				// Both pickers open at the current hour and minute 12, not at the times already
				// shown.
				startTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				startTimePicker.setCurrentMinute(12);

				endTimePicker.setIs24HourView(true);
				endTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				endTimePicker.setCurrentMinute(12);
				new AlertDialog.Builder(EditMerchantActivity.this,
						AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择营业时间")
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int startHour = startTimePicker
										.getCurrentHour();
								int startMin = startTimePicker
										.getCurrentMinute();

								int endHour = endTimePicker.getCurrentHour();
								int endMin = endTimePicker.getCurrentMinute();
								// Hours and minutes under 10 get a leading zero, so 9 h 5 min
								// becomes "09:05", matching the "00:00" default format.
								String shour = "" + startHour;
								String smin = "" + startMin;
								if (startHour < 10) {
									shour = "0" + startHour;
								}
								if (startMin < 10) {
									smin = "0" + startMin;
								}
								String tempStartTime = shour + ":" + smin;

								String ehour = "" + endHour;
								String emin = "" + endMin;
								if (endHour < 10) {
									ehour = "0" + endHour;
								}
								if (endMin < 10) {
									emin = "0" + endMin;
								}
								String tempEndTime = ehour + ":" + emin;
								startTime.setText(tempStartTime);
								endTime.setText(tempEndTime);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Offers camera, album or cancel; the activity itself receives the choice through onClick
	 * below.
	 */
	public void changeHeadImg(View view) {
		CharSequence[] items = { "拍照", "相册", "取消" };
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items,
				EditMerchantActivity.this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			imageManager.pickImageFromCamera(ClippingPicture.TackPicFilePath());
			break;
		case 1:
			imageManager.pickImageFromPhoto();
			break;
		case 3:
			dialog.dismiss();
			break;
		default:
			break;
		}

	}

	private Bitmap bm;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			// 取消操作: file是选中待上传的头像, 不删除
		} else if (resultCode == RESULT_OK) {
			// 拍照和从相册选择 结束
			switch (requestCode) {
			// REQUEST_CAMERA and REQUEST_PHOTO come back from imageManager's camera and album
			// picks. The picked file becomes the pending upload.
			case PickImageManager.REQUEST_CAMERA:
			case PickImageManager.REQUEST_PHOTO:
				ImageObserver observer = imageManager.onActivityResult(requestCode,
						resultCode, data);
				headImg.setImageBitmap(observer.getBitmap());
				bm = observer.getBitmap();
				// Setting file marks a new head image; SaveEditTask's success then starts the
				// upload.
				file = new File(observer.getUrl());
				fileName = file.getName();
				break;
			default:
				break;
			}
		} else if (requestCode == 3) {
			// The point arrives wrapped in a nested Intent; a missing one clears any earlier pick.
			Intent ii = data.getParcelableExtra("selectPoint");
			if (ii != null) {
				selectPoint = ii.getExtras().getString("selectPoint");
			} else {
				selectPoint = null;
			}
			// Expects at least three parts (city, location, address); for ["A","B","C"] the label
			// reads "ABC" and userInfo gets each part.
			ArrayList<String> cityInfo = data.getStringArrayListExtra("cityinfo");
			String addr = "";
			for (int i = 0; i < cityInfo.size(); i++) {
				addr += cityInfo.get(i);
			}
			address.setText(addr);
			userInfo.setCity(cityInfo.get(0));
			userInfo.setLocation(cityInfo.get(1));
			userInfo.setAddress(cityInfo.get(2));
		} else {
			// Request 1 updates the notice, 2 the nickname and 4 the phone; only the views change
			// here, and SaveEditTask copies them later.
			String newString = data.getStringExtra("newString");
			switch (requestCode) {
			case 1:
				notice.setText(newString);
				break;
			case 2:
				nickname.setText(newString);
				break;
			case 4:
				phone.setText(newString);
			default:
				break;
			}
		}

	}

	/**
	 * Nickname edits allow 15 characters and notice edits 50; any other view opens the editor with
	 * request code 0, which onActivityResult ignores.
	 */
	public void toEdit(View view) {
		String original = "";
		int maxNum = 50;
		int requestCode = 0;
		switch (view.getId()) {
		case R.id.nickname:
			original = nickname.getText().toString();
			maxNum = 15;
			requestCode = 2;
			break;
		case R.id.notice:
			original = notice.getText().toString();
			requestCode = 1;
			break;
		default:
			break;
		}
		intent = new Intent(this, EditActivity.class);
		intent.putExtra("original", original);
		intent.putExtra("maxNum", maxNum);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Request code 4 routes the returned number to the phone view.
	 */
	public void toEditPhone(View view) {
		intent = new Intent(this, EditPhoneActivity.class);
		String originalPhone = phone.getText().toString();
		intent.putExtra("client", client);
		intent.putExtra("originalPhone", originalPhone);
		startActivityForResult(intent, 4);
	}

	public void toEditAddress(View view) {
		intent = new Intent(this, EditAddressActivity.class);
		startActivityForResult(intent, 3);
	}

	/**
	 * Uploads the picked head image with type "1" and the client id, keyed by the file's name. On
	 * success it stores the returned photo path in newClientInfo before saveSuccess.
	 */
	private class UploadHeadImgTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... strs) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "1");
			params.put("id", "" + client.getId());
			Map<String, File> files = new HashMap<String, File>();
			files.put(fileName, file);
			return HttpRequest.uploadFile("http://203.0.113.10:8080/mjApp/uploadFile.action", params, files);
		}

		@Override
		protected void onPostExecute(String result) {
			// A response that does not parse shows the server error; stat "0" means the upload
			// failed although the profile was already saved.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(EditMerchantActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg("头像上传失败!");
				} else {
					showMsg(R.string.saveSuccess);
					newClientInfo.setHeadUrl(responseEntity.getItem()
							.getPhotoPath());
					saveSuccess();
				}
			}
		}

	}

	/**
	 * Requires a non-empty address and Alipay account, then picks coordinates in order: the point
	 * chosen on the address screen, the cached application location, or else a callback that waits
	 * for the next location fix.
	 */
	public void save(View view) {
		if (address.getText().toString().trim().length() == 0) {
			showMsg("地址不能为空");
			return;
		}
		String ali = account.getText().toString().trim();
		if (ali.length() == 0) {
			showMsg("支付宝帐号不能为空");
			return;
		}else{
			userInfo.setAlipay(ali);
		}
		if (CheckNetUtil.isNetworkAvailable(EditMerchantActivity.this)) {
			progressDialog = ProgressDialog.show(EditMerchantActivity.this,
					"请稍后", "保存中...");
			progressDialog.setCancelable(true);
			requestEntity.setUser(client.getNickName());
			requestEntity.setUserId(client.getId() + "");
			if (selectPoint != null) {
				// The JSON from the address screen is read back into LatLng to get latitude and
				// longitude.
				LatLng ll = gson.fromJson(selectPoint, LatLng.class);
				userInfo.setLatitude(ll.latitude);
				userInfo.setLongitude(ll.longitude);
				new SaveEditTask().execute();
			} else {
				TempLocationInfo tli = MyApplication.tempLocationInfo;
				if (tli != null) {
					if (CheckNetUtil
							.isNetworkAvailable(EditMerchantActivity.this)) {
						userInfo.setLatitude(tli.getLatitude());
						userInfo.setLongitude(tli.getLongitude());
						new SaveEditTask().execute();
					} else {
						showMsg(R.string.netError);
					}
				} else {
					// No location is known yet, so saving is deferred. The callback caches the
					// fix, checks the network again and only then starts SaveEditTask, while the
					// progress dialog stays up.
					MyApplication.handleLocation = new MyApplication.HandleLocation() {

						@Override
						public void handleLocation(BDLocation bdLocation) {
							LocationUtil.putIntoCache(bdLocation);
							if (CheckNetUtil
									.isNetworkAvailable(EditMerchantActivity.this)) {

								userInfo.setLatitude(bdLocation.getLatitude());
								userInfo.setLongitude(bdLocation.getLongitude());
								new SaveEditTask().execute();
							} else {
								showMsg(R.string.netError);
							}

						}
					};
				}
			}
		} else {
			showMsg(R.string.netError);
		}
	}

	/**
	 * Finishes userInfo from the current views, puts it in fields under "client" and posts
	 * requestEntity with request key "InitClient".
	 */
	private class SaveEditTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("InitClient");
			// 设置服务类型
			if (client.getClientRole().getRoleName().equals("商家")) {
				if (serverType1.isChecked()) {
					if (serverType2.isChecked()) {
						userInfo.setServiceType(3);
					} else {
						userInfo.setServiceType(2);
					}
				} else if (serverType2.isChecked()) {
					userInfo.setServiceType(1);
				}
			} else {
				userInfo.setServiceType(1);
			}
			userInfo.setNotice(notice.getText().toString());
			userInfo.setNickName(nickname.getText().toString());
			userInfo.setPhone(phone.getText().toString());
			userInfo.setServiceStartTime(startTime.getText().toString());
			userInfo.setServiceEndTime(endTime.getText().toString());
			fields.clear();
			fields.put("client", userInfo);
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Parsing happens after the dialog closes, so a failed response does not leave it
			// showing.
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(EditMerchantActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg(R.string.serverError);
				} else {
					newClientInfo = responseEntity.getItem().getClient();
					System.out.println("保存的client：" + newClientInfo);
					// A non-null file means a new head image (picked here or handed over from
					// registration), so saving finishes only after the upload.
					if (file != null) {
						// 有头像修改
						new UploadHeadImgTask().execute();
					} else {
						saveSuccess();
					}
				}
			}
		}

	}

	/**
	 * After registration it records the role code and phone, opens the success screen and calls
	 * finishActivity on the application. After an edit it replaces the application's client and
	 * user name, then closes.
	 */
	private void saveSuccess() {
		if (fromRegister) {
			intent = new Intent(EditMerchantActivity.this,
					RegisterSuccessActivity.class);
			fields.put("type", newClientInfo.getClientRole().getRoleCode());
			MyApplication.tempPhone = newClientInfo.getPhone();
			startActivity(intent);
			MyApplication.getInstance().finishActivity();
		} else {
			MyApplication.getInstance().setClient(newClientInfo);
			MyApplication.getInstance().getEntity()
					.setUser(newClientInfo.getNickName());
			EditMerchantActivity.this.finish();
		}
	}
}

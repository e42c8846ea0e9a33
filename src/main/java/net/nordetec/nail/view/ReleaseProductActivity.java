/*
 * Lets the user publish a product: pick a photo from the camera or album, crop it, enter a name
 * and price, choose one of three categories, and optionally share to WeChat and/or Sina first.
 * release validates the input, then either publishes directly or starts a share, whose completion
 * listener chains a second share or calls releaseCd. releaseCd posts the commodity with message
 * code 9. The handler then uploads the cropped image for the returned commodity id with code 7 and
 * finishes the screen when that succeeds. The fields cdName, price, toSina, bm, file and fileName
 * carry state between these asynchronous steps.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.albenia.tools.BitmapUtils;
import com.albenia.tools.image.ImageObserver;
import com.albenia.tools.image.pick.PickImageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.MyPostApi;
import net.nordetec.nail.utils.ShareUtil;

/**
 * Implements the dialog click listener so the picture-source dialog built in getPicture sends its
 * item taps to onClick.
 */
public class ReleaseProductActivity extends BaseActivity implements DialogInterface.OnClickListener {
	
	private Bitmap bm;
	private EditText nameText;
	private EditText priceText;
	
	/**
	 * Kept equal to the commodity's type by the radio listener: 1 for the nail button, 2 for
	 * eyelash, 3 for spa, and 1 for any other id.
	 */
	private int cdtype = 1; // 默认是指甲类型
	private Commodity commodity;
	private CheckBox shareToXL;
	private CheckBox shareToWX;
	/**
	 * Set together with fileName by whichever crop result (code 2 or 100) arrived last; the upload
	 * step sends this file under the key fileName.
	 */
	private File file;
	private String fileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_product);
		commodity = new Commodity();
		photo = (ImageView) findViewById(R.id.uploading);
		nameText = (EditText) findViewById(R.id.release_product_name);
		priceText = (EditText) findViewById(R.id.release_product_price);
		
		// 美甲, 睫毛, 皮肤
		RadioGroup rg = (RadioGroup)findViewById(R.id.release_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.release_rb_nail:
					ReleaseProductActivity.this.commodity.setCdtype(1);
					cdtype = 1;
					break;
				case R.id.release_rb_eyelash:
					ReleaseProductActivity.this.commodity.setCdtype(2);
					cdtype = 2;
					break;
				case R.id.release_rb_spa:
					ReleaseProductActivity.this.commodity.setCdtype(3);
					cdtype = 3;
					break;
				default:
					ReleaseProductActivity.this.commodity.setCdtype(1);
					cdtype = 1;
					break;
				}
			}
		});
		
		RadioButton rb = (RadioButton)findViewById(R.id.release_rb_nail);
		// Checking the nail button triggers the group listener, so the commodity's type is 1
		// before the user touches anything.
		rb.setChecked(true);
		
		shareToXL = (CheckBox)findViewById(R.id.shareToXL);
		shareToWX = (CheckBox)findViewById(R.id.shareToWX);
		// WeChat sharing is preselected, so by default release shares to WeChat before publishing.
		shareToWX.setChecked(true);
		
		
	}
	
	public void getPicture(View view) {
		CharSequence[] items = {"拍照", "相册", "取消"};
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped item: 0 starts the camera with a capture path from
		// ClippingPicture, 1 starts the album picker.
		switch (which) {
		case 0:
			imageManager.pickImageFromCamera(ClippingPicture.TackPicFilePath());
			break;
		case 1:
			imageManager.pickImageFromPhoto();
		case 3:
			dialog.dismiss();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_CANCELED) {
			// 取消: file是选中待上传的图片, 不删除
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 2 returns the cropped bitmap in the "data" extra; it is saved through
			// ClippingPicture, and the upload file then points at ClippingPicture.nailPicName.
			case 2: // 裁剪后的图片
				Bundle bundle = data.getExtras();
				if(bundle == null) {
					showMsg("加载失败");
					return;
				}
				bm = bundle.getParcelable("data");
				ClippingPicture.saveFullBitmap(bm);
				fileName = ClippingPicture.getNailFileNames();
				file = new File(ClippingPicture.nailPicName);
				photo.setImageBitmap(bm);
				break;
			// A camera or album result is decoded into an observer; if it holds no bitmap the user
			// is told the image is invalid, otherwise it goes on to cropping, whose result comes
			// back through this method.
			case PickImageManager.REQUEST_CAMERA: // 拍照或相册选图
			case PickImageManager.REQUEST_PHOTO:
				ImageObserver observer = imageManager.onActivityResult(requestCode, resultCode, data);
				if (observer.getBitmap() == null) {
					showMsg("图片无效");
					return;
				}
				cropImageView(observer);
				break;
			case 100: // 自定义裁剪结果
				try {
					// The previous preview bitmap is recycled before bm is replaced by the newly
					// cropped image.
					if (bm != null) bm.recycle();
					
					// The preview is resized to 400 by 300 pixels, centered, with a 50 top margin
					// and a 30 bottom margin.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(400,300);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.setMargins(0, 50, 0, 30);
					photo.setLayoutParams(layoutParams);
					
					// The preview bitmap and the upload file both come from the same
					// cropImagePath. Any exception is only printed, which leaves the earlier bm,
					// file and fileName in place.
					String path = data.getStringExtra("cropImagePath");
					bm = BitmapUtils.getBitmapFromMobile(this, Uri.fromFile(new File(path)), 720);
					photo.setImageBitmap(bm);
					file = new File(path);
					fileName = file.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
	}
	
	/**
	 * Check order matters. Empty price is caught first, and the format check runs before
	 * parseDouble, so a non-numeric price such as "abc" is refused. A price of zero is rejected,
	 * and one decimal digit is allowed, e.g. "12.5" passes and "12.55" fails.
	 */
	public void release(View view) {
		cdName = nameText.getText().toString().trim();
		if (cdName.length() ==0 || "".equals(cdName)) {
			showMsg(this, R.string.inputProductNameTip);
			return;
		}
		if (priceText.getText() == null || priceText.getText().toString().trim().length() == 0) {
			showMsg(this, R.string.publishFailTipNull);
			return;
		}
		price = priceText.getText().toString().trim();
		if (price.length() ==0 || "".equals(price) || !price.matches("^[0-9]+(\\.[0-9]{1})?$")) {
			showMsg(this, R.string.inputProductPriceTip);
			return;
		}
		
		if (Double.parseDouble(price) == 0) {
			showMsg(this, R.string.publishFailTip);
			return;
		}
		
		// bm is set only by a crop result (code 2 or 100), so this blocks publishing before a
		// photo has been cropped.
		if (bm == null) {
			showMsg(R.string.inputProductImgTip);
			return;
		}
		if (!CheckNetUtil.isNetworkAvailable(this)) {
			showMsg(R.string.netError);
			return;
		}
		// The first share uses the app's default_img drawable as its image, not the product photo.
		Drawable da = getResources().getDrawable(R.drawable.default_img);
		BitmapDrawable bd = (BitmapDrawable)da;
		Bitmap shareBm = bd.getBitmap();
		
		// Both boxes checked: share to WeChat with toSina true, so the listener then shares to
		// Sina. One box checked: share only there. Neither: publish at once. In every share case,
		// publishing happens from the listener's onComplete.
		if (shareToWX.isChecked() && shareToXL.isChecked()) {
			ShareUtil.share2WX(this, mController, new UMImage(this, shareBm), mSnsPostListener);
			toSina = true;
		} else if (!shareToXL.isChecked() && shareToWX.isChecked()) {
			ShareUtil.share2WX(this, mController, new UMImage(this, shareBm), mSnsPostListener);
			toSina = false;
		}else if (shareToXL.isChecked() && !shareToWX.isChecked()) {
			ShareUtil.share2Sina(this, mController, new UMImage(this, shareBm), mSnsPostListener);
			toSina = false;
		} else {
			releaseCd(cdName, price);
		}
	}
	
	/**
	 * cdName and price are kept in fields so the share listener can publish later with the values
	 * release validated.
	 */
	String cdName;
	String price;
	/**
	 * True only while a Sina share is still owed after the WeChat share completes.
	 */
	private boolean toSina;
	
	/**
	 * Fills the shared requestEntity with the current client's nickname and id. It then replaces
	 * fields with a single "commodity" map and posts PublishCommodity. The reply reaches handler
	 * with what 9.
	 */
	private void releaseCd(String cdName, String price) {
		progressDialog = ProgressDialog.show(ReleaseProductActivity.this, "请稍等", "正在发布...");
		progressDialog.setCancelable(true);
		Client client = MyApplication.getInstance().getClient();
		requestEntity.setUser(client.getNickName());
		requestEntity.setUserId(client.getId() + "");
		
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("cdtype",cdtype);
		map.put("cdName", cdName);
		map.put("price", price);
		
		commodity.setCdName(cdName);
		// Float.valueOf cannot fail here, because callers reach this only after release matched
		// price against the digit pattern.
		commodity.setPrice(Float.valueOf(price));
		
		fields.clear();
		fields.put("commodity", map);
		
		// 9: 发布产品
		new MyPostApi("PublishCommodity", handler, 9).post();
	}
	
	/**
	 * Handles both steps of the chain. For what 9, a stat other than "0" means the commodity was
	 * created, so its id is sent with type "4" and the image file in an upload posted as what 7.
	 * For what 7, a stat other than "0" finishes the activity. A stat of "0" shows a failure
	 * message in both steps.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is closed first, so it also disappears when the response is null or
			// unparsable.
			if (progressDialog != null) progressDialog.dismiss();
			
			String response = (String) msg.obj;
			if (response != null) {
				responseEntity = gson.fromJson(response, BaseResponseEntity.class);
				if (responseEntity == null) {
					Toast.makeText(ReleaseProductActivity.this, getResources().getString(R.string.serverError), 1000).show();
					return;
				} else {
					System.out.println("发布产品返回数据---：" + response);
					String stat = responseEntity.getStat();
					if (msg.what == 9) {
						if ("0".equals(stat)) {
							showMsg(ReleaseProductActivity.this, R.string.publishFail);
						} else {
							if (CheckNetUtil.isNetworkAvailable(ReleaseProductActivity.this)) {
								// 上传产品图片
								progressDialog = ProgressDialog.show(ReleaseProductActivity.this, "请稍后", "正在上传图片");
								progressDialog.setCancelable(true);
								// The upload needs the server-assigned id of the commodity just
								// created, so it can only run after the publish reply.
								Long id = responseEntity.getItem().getCommodity().getId();
								
								Map<String, String> params = new HashMap<String, String>();
								params.put("type", "4"); // 上传产品图片
								params.put("id", id + "");
								
								Map<String, File> files = new HashMap<String, File>();
								
								files.put(fileName, file);
								// 7: 上传产品图片
								new MyPostApi(params, files, handler, 7).upload();
							} else {
								
								showMsg(R.string.netError);
							}
						}
					} else if (msg.what == 7) {
						progressDialog.dismiss();
						if ("0".equals(stat)) {
							showMsg(ReleaseProductActivity.this, R.string.uploadProductImgFail);
						} else {
							finish();
						}
					}
				}
			}
		}
	};

	
	/**
	 * Runs after each share attempt. It toasts success for code 200 or failure otherwise, with
	 * -101 shown as not authorised, then either starts the pending Sina share or publishes.
	 */
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
			String showText = "";
			if (eCode == 200) {
				showText = "分享成功";
				Toast.makeText(ReleaseProductActivity.this, showText, Toast.LENGTH_SHORT).show();
			} else {

				String eMsg = "";
				if (eCode == -101){
					eMsg = "没有授权";
				}
				showText = "分享失败 " + eMsg;
				Toast.makeText(ReleaseProductActivity.this, showText, Toast.LENGTH_SHORT).show();
			}
			// 需要时继续分享到新浪, 否则发布产品
			if (toSina) {
				// Cleared before the second share so that share's completion goes to releaseCd
				// instead of sharing again; this second share uses the product bitmap bm.
				toSina = false;
				ShareUtil.share2Sina(ReleaseProductActivity.this, mController, new UMImage(ReleaseProductActivity.this, bm), mSnsPostListener);
			} else {
				releaseCd(cdName, price);
			}
				
					
		}
	};

}

/*
 * Screen for adding a shop clerk: the user types a nickname and picks a photo from the camera or
 * album, and the picked image comes back through onActivityResult as the preview bitmap bm plus a
 * file queued in files. save then chains two AddClerkTask runs. The first posts the AddEmployee
 * request, and only after a '1' status does onPostExecute take the new employee id and start the
 * second run, which uploads the queued files under that id.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.PhotoUtils;

public class AddClerkActivity extends BaseActivity implements DialogInterface.OnClickListener {

	private Long clerkId;
	private File file;
	/**
	 * Each successful pick adds an entry under the name ClippingPicture reports, and the upload
	 * sends the whole map.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	private String fileName;
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_clerk);
	}

	public void save(View view){
		EditText nickname = (EditText)findViewById(R.id.nickname);
		String nameStr = nickname.getText().toString().trim();
		if(nameStr.length() == 0){
			showMsg("请输入店员昵称");
		}else{
			if(bm == null){
				showMsg("请选择店员头像");
			}else{
				if(CheckNetUtil.isNetworkAvailable(this)){
					// fields comes from the application-wide request entity, so it is cleared
					// before the employee keys are put; sex and explanation go out empty and age
					// goes out as 0.
					fields.clear();
					fields.put("emName", nameStr);
					fields.put("emSex", "");
					fields.put("emExplain", "");
					fields.put("emAge", 0);
					requestEntity.setRequestKey("AddEmployee");
					progressDialog = ProgressDialog.show(this, "请稍后", "正在保存....");
					new AddClerkTask("addClerkInfo").execute();
				}else{
					showMsg(R.string.netError);
				}
			}
		}
	}

	public void getPicture(View view) {
		CharSequence[] items = { "拍照", "相册", "取消" };
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Indices follow the items array built in getPicture: 0 is the camera and 1 is the album.
		switch (which) {
		case 0:// 拍照
			try {
				file = PhotoUtils.saveFullImage(this); // 该方法用于保存一个全尺寸质量图片
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:// 相册
			Intent getAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbumIntent.setType("image/*");
			startActivityForResult(getAlbumIntent, 0);
			break;
		case 3:// 取消
			dialog.dismiss();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			// 取消拍照时删除临时文件, 已选中待上传的头像不删除
			if (this.file != null && !files.containsValue(this.file)) {
				this.file.delete();
			}
		} else if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case 0: // 相册回来
				Uri photoUri;
				Bundle extras = data.getExtras();
				photoUri = data.getData();
				// When the result has no URI, the bitmap in the 'data' extra is turned into a URI
				// instead; when neither is present, a failure toast is shown and no crop starts.
				if (photoUri == null) {
					if (extras == null) {
						showMsg ("加载失败");
						break;
					}
					Bitmap photoTemp = extras.getParcelable("data");
					photoUri = PhotoUtils.getImageUri(this, photoTemp);
				}
				PhotoUtils.startPhotoCrop(this, photoUri);
				break;
			case 1:// 拍照或相机回来
				// Request code 1 decodes this.file, the file recorded when the camera option was
				// chosen, and sends it to the crop step just like an album image.
				Bitmap photoTemp = BitmapFactory.decodeFile(this.file.getPath());
				uri = PhotoUtils.getImageUri(this, photoTemp);
				PhotoUtils.startPhotoCrop(this, uri);
				break;
			case 2:
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					showMsg ("加载失败");
					return;
				} 
				// Request code 2 supplies the final bitmap: it becomes bm, is saved through
				// ClippingPicture, queued in files and shown in the preview, and only then can
				// save proceed.
				bm = bundle.getParcelable("data");
				ClippingPicture.saveNailBitmap(bm);
				fileName = ClippingPicture.getNailFileNames();
				file = new File(ClippingPicture.nailPicName);
				files.put(fileName, file);
				ImageView preView = (ImageView) findViewById(R.id.uploading);
				preView.setImageBitmap(bm);
				break;
			}
		}
	}
	
	private class AddClerkTask extends AsyncTask<Void, Void, String>{
		private String whichTask;
		
		public AddClerkTask(String whichTask) {
			this.whichTask = whichTask;
		}
		
		@Override
		protected String doInBackground(Void... strs) {
			String str;
			// One task class serves both steps; whichTask chooses between the JSON dispatch call
			// and the multipart upload of files with type 3 and the clerk id.
			if(whichTask.equals("addClerkInfo")){
				System.out.println("添加店员请求参数：" + gson.toJson(requestEntity));
				str = HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "3");
				params.put("id", ""+String.valueOf(clerkId));
				str = HttpRequest.uploadFile("http://203.0.113.10:8080/mjApp/uploadFile.action",
						params, files);
			}
			return str;
		}
		
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result makes fromJson return null, which is reported as a server error.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						AddClerkActivity.this,
						getResources().getString(R.string.serverError),
						1000).show();;
			} else {
				String stat = responseEntity.getStat();
				if ("1".equals(stat)) {
					if(whichTask.equals("addClerkInfo")){
						showMsg(responseEntity.getMsg());
						if (CheckNetUtil.isNetworkAvailable(AddClerkActivity.this)) {
							progressDialog = ProgressDialog.show(
									AddClerkActivity.this, "请稍后", "正在上传头像");
							// clerkId must be set here, before the upload task starts, because
							// that task's doInBackground reads it as the upload id.
							clerkId = responseEntity.getItem().getEmployee().getId();
							new AddClerkTask("uploadClerkPhoto").execute();
						} else {
							showMsg(R.string.netError);
						}
					}else{
						showMsg("添加成功");
						finish();
					}
				} else {
					showMsg(responseEntity.getMsg());
				}
			}
		}
	}

}

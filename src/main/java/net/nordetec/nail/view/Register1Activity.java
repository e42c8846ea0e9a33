/*
 * Collects the first registration step: an optional picture, a nickname and an account type, all
 * kept in the inherited temFields map for the final register request. The picture comes from the
 * album or a camera shot and then goes through a crop, and each stage returns through
 * onActivityResult by request code. Next checks the nickname and opens Register2Activity.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

import net.nordetec.nail.R;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.PhotoUtils;

/**注册第一步  图像  昵称  类型*/
public class Register1Activity extends BaseActivity implements DialogInterface.OnClickListener{

	private File file;
	private Bitmap bm;
	
	private RadioGroup radioGroup;
	private EditText nameText;

	private String fileName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		
	    nameText = (EditText) findViewById(R.id.nickname);
	    RadioButton radio_lover = (RadioButton) findViewById(R.id.radio_lover);
	    radio_lover.setChecked(true);
	    // The default button is checked before the listener is attached, so its type 3 is stored
	    // by hand.
	    temFields.put("type", 3);
	    radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Kept across calls, so an id outside the three cases re-stores the previous type (0
			// before any match).
			int type;
			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				switch (id) {
				case R.id.radio_lover:
					//选择者
					type = 3;
					break;
				case R.id.radio_nailer:
					//技师
					type = 2;
					break;
				case R.id.radio_merchant:
					//商家
					type = 1;
					break;
				}
				temFields.put("type", type);
			}
		});
		
	}

	/**拍照或者相册选择图像**/
	public void getPicture(View view){
		final CharSequence[] items={"拍照","相册","取消"};
		 new AlertDialog.Builder(this)
		 .setTitle("请选择")
		 .setItems(items,this)
		 .show();
	}

/**
 * 对话框每一个选择项的点击事件
 */
@Override
public void onClick(DialogInterface dialog, int which) {
	// which is the tapped index in items: 0 takes a photo into file, and 1 opens the album with
	// request code 0.
	switch (which) {
	case 0:
		//拍照
		try {
			file = PhotoUtils.saveFullImage(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		break;
	case 1:
		//相册
		Intent getAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);  
        getAlbumIntent.setType("image/*");  
        startActivityForResult(getAlbumIntent, 0); 
		break;
	case 3:
		//取消
		dialog.dismiss();
		break;
	}
}

/**获取图像*/
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled step deletes any camera file held in file.
	if (resultCode==RESULT_CANCELED) {
		if (file!=null) {
			file.delete();
		}
	}else if(resultCode==RESULT_OK) {
		switch (requestCode) {
		case 0:
			// 相册选中图片
			Bundle bundle = data.getExtras();
			Uri photoUri = data.getData();
			if (photoUri == null) {
				if (bundle == null) {
					showMsg("加载失败");
					return;
				}
				Bitmap photoTemp2 = bundle.getParcelable("data");
				photoUri = PhotoUtils.getImageUri(this, photoTemp2);
			}
			// 打开截图界面
			PhotoUtils.startPhotoCrop(this, photoUri);
			break;

		case 1:
			// 拍照裁剪
			Bitmap photoTemp1 = BitmapFactory.decodeFile(file.getPath());
			Uri uri = PhotoUtils.getImageUri(this, photoTemp1);
			PhotoUtils.startPhotoCrop(this, uri);
			break;

		case 2:
			// 保存裁剪后的图像
			Bundle bundle1 = data.getExtras();
			if (bundle1 == null) {
				showMsg("加载失败");
				return;
			}
			// Request code 2 carries the cropped bitmap. It is saved through ClippingPicture,
			// shown as a preview, and stored as file and fileName for the register request.
			bm = bundle1.getParcelable("data");
			
			ClippingPicture.saveNailBitmap(bm);
			fileName = ClippingPicture.getNailFileNames();  //得到用于通信的文件名称
			file = new File(ClippingPicture.nailPicName);  //得到要发送的文件
			
			ImageView imageView = (ImageView) findViewById(R.id.uploading);
			imageView.setImageBitmap(bm);
			
			//将文件缓存在临时数组中
			temFields.put("file", file);
			temFields.put("fileName", fileName);
			
			break;
		}
	}
}

/**下一步按钮点击事件*/
public void nextstep(View view){
	
	String name = nameText.getText().toString();
	// Only an empty nickname is rejected; whitespace passes, and no picture is required.
	if (name.equals("")) {
			showMsg("昵称不能为空");
	}else {
		temFields.put("name",name);
		
		intent = new Intent(this,Register2Activity.class);
		startActivity(intent);
	}
}
}

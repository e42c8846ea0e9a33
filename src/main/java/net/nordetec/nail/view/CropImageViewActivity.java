/*
 * Loads the image named by the "path" extra, scaled to a width of at most 720, into a crop view.
 * On save it writes the cropped image to avater.jpg in the external cache directory and returns
 * that path with RESULT_OK.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.albenia.tools.BitmapUtils;
import com.albenia.tools.FileUtil;
import com.albenia.tools.image.crop.CropImageView;

import net.nordetec.nail.R;

public class CropImageViewActivity extends BaseActivity {
	public static final String TAG = "CropImageViewActivity";
	Bitmap bitmap;
	CropImageView mCropImage;
	Button savebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cropimage);
		init();
		// 初始化
		initView();
	}

	public void init() {
		String path = getIntent().getStringExtra("path");
		try {
			bitmap = BitmapUtils.getBitmapFromMobileWithMaxWidth(path, 720);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		mCropImage = (CropImageView) findViewById(R.id.cropImg);
		savebtn = (Button) findViewById(R.id.savebtn);
		// 设置显示的图像bitmap必须固定一个显示框的大小dw,dh
		mCropImage.setDrawable(new BitmapDrawable(bitmap), 720, 540);
		savebtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String SDCARD_PAHT = getExternalCacheDir().getAbsolutePath();
				// Saved at quality 100 under a fixed file name, so each save overwrites the
				// previous crop.
				FileUtil.saveBitmap(SDCARD_PAHT + "/avater.jpg", mCropImage.getCropImage(), 100);
				Intent mIntent = new Intent();
				mIntent.putExtra("cropImagePath", SDCARD_PAHT + "/avater.jpg");
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

}

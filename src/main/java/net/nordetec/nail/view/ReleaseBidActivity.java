/*
 * Lets a customer publish a need: a description, a service type from the radio group, a price and
 * one photo, taken or picked and then cropped; MyApplication.client must already be set.
 * Publishing runs in two steps through one Handler. MyPostApi sends PublishTask with what 1, and
 * on success the photo is uploaded under the new task's id with what 2. Only a successful second
 * reply finishes the screen, while a failed step at either stage dismisses the progress dialog and
 * shows the server's message.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.albenia.tools.BitmapUtils;
import com.albenia.tools.image.ImageObserver;
import com.albenia.tools.image.pick.PickImageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.ClippingPicture;
import net.nordetec.nail.utils.MyPostApi;

/**
 * 发布需求: a customer describes a need with a photo, a service type (1 上门, 2 到店) and a price
 * with at most one decimal; PublishTask creates it, then the photo is uploaded as type 2.
 */
public class ReleaseBidActivity extends BaseActivity implements DialogInterface.OnClickListener {

	private EditText desc;
	private EditText bidPrice;
	/**
	 * Stays 1 until the serverType2 button is checked; checking any other button sets it back to
	 * 1.
	 */
	private int serverType = 1;
	/**
	 * Holds the cropped image. It stays null until a crop result arrives, and release() refuses to
	 * publish while it is null.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_bid);
		desc = (EditText) findViewById(R.id.desc);
		bidPrice = (EditText) findViewById(R.id.bidPrice);
		photo = (ImageView) findViewById(R.id.bidImg);
		((RadioGroup) findViewById(R.id.serverRg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				serverType = checkedId == R.id.serverType2 ? 2 : 1;
			}
		});
		findViewById(R.id.releaseBid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				release();
			}
		});
	}

	public void getPicture(View view) {
		// The item order fixes the indices onClick reads: 0 is the camera, 1 the album, and 2,
		// cancel, does nothing.
		CharSequence[] items = { "拍照", "相册", "取消" };
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			imageManager.pickImageFromCamera(ClippingPicture.TackPicFilePath());
		} else if (which == 1) {
			imageManager.pickImageFromPhoto();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result for any request stops here.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PickImageManager.REQUEST_CAMERA || requestCode == PickImageManager.REQUEST_PHOTO) {
			ImageObserver observer = imageManager.onActivityResult(requestCode, resultCode, data);
			if (observer.getBitmap() == null) {
				showMsg("图片无效");
				return;
			}
			cropImageView(observer);
		} else if (requestCode == 100) {
			file = new File(data.getStringExtra("cropImagePath"));
			photo.setImageBitmap(BitmapUtils.getBitmapFromMobileWithMaxWidth(file.getPath(), 720));
		}
	}

	private void release() {
		String explain = desc.getText().toString().trim();
		String price = bidPrice.getText().toString().trim();
		if (explain.length() == 0) {
			showMsg("请输入需求说明");
		} else if (!price.matches("\\d+(\\.\\d)?") || Double.parseDouble(price) == 0) {
			showMsg("请输入正确的价格,最多一位小数");
		} else if (file == null) {
			showMsg("请选择图片");
		} else if (CheckNetUtil.isNetworkAvailable(this)) {
			progressDialog = ProgressDialog.show(this, "请稍候", "正在发布...");
			requestEntity.setUser(MyApplication.client.getNickName());
			requestEntity.setUserId("" + MyApplication.client.getId());
			// The task goes out as a nested map under the "task" key, with the price kept as the
			// validated string.
			Map<String, Object> task = new HashMap<String, Object>();
			task.put("taskExplain", explain);
			task.put("serverType", serverType);
			task.put("price", price);
			fields.clear();
			fields.put("task", task);
			new MyPostApi("PublishTask", handler, 1).post();
		} else {
			showMsg(R.string.netError);
		}
	}

	/** 1: 发布需求的返回, 2: 上传图片的返回 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			responseEntity = gson.fromJson((String) msg.obj, BaseResponseEntity.class);
			if (responseEntity == null || !"1".equals(responseEntity.getStat())) {
				progressDialog.dismiss();
				showMsg(responseEntity == null ? getResources().getString(R.string.serverError) : responseEntity.getMsg());
			} else if (msg.what == 1) {
				// Marks the local client as having a task before the photo upload starts.
				MyApplication.client.setIsTask(1);
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				params.put("id", "" + responseEntity.getItem().getCreateTask().getId());
				Map<String, File> files = new HashMap<String, File>();
				// The uploaded part is keyed by the file's own name.
				files.put(file.getName(), file);
				new MyPostApi(params, files, handler, 2).upload();
			} else {
				progressDialog.dismiss();
				showMsg("发布成功");
				finish();
			}
		}
	};
}

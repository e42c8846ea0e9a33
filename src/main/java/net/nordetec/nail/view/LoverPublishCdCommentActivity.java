/*
 * Lets a user rate and comment on the commodity of an order, optionally sharing its image to
 * WeChat, Sina or both first. release checks the text and the network, picks the bitmap, and then
 * either shares or posts at once. When sharing, the share listener's onComplete chains to the next
 * share or to publishComment. PostTask sends the comment and, on stat "1", opens the completed
 * order detail and closes this screen.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.utils.ShareUtil;

public class LoverPublishCdCommentActivity extends BaseActivity {
	ImageView cdImg;
	EditText comment;
	RatingBar grade;

	Order order;
	/**
	 * These ids are read from the order in onCreate and sent with the comment.
	 */
	long commodityId;
	long ordersId;
	private String content;
	/**
	 * The image to share, kept as a field so the chained Sina share in the listener can reuse it.
	 */
	private Bitmap bm;
	/**
	 * Set only when both boxes are checked, so the WeChat callback goes on to share to Sina before
	 * the comment is posted.
	 */
	private boolean toSina;

	private CheckBox shareToXL, shareToWX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_publish_cd_comment);

		cdImg = (ImageView) findViewById(R.id.cdImg);
		comment = (EditText) findViewById(R.id.comment);
		grade = (RatingBar) findViewById(R.id.grade);
		shareToXL = (CheckBox) findViewById(R.id.shareToXL);
		shareToWX = (CheckBox) findViewById(R.id.shareToWX);

		order = (Order) getIntent().getSerializableExtra("order");
		commodityId = order.getCommodity().getId();
		ordersId = order.getId();
		MyImageLoaderUtils.loadImg(order.getCommodity().getCdPhoto(), cdImg);
	}

	/**
	 * 发布
	 * 
	 * @param v
	 */
	public void release(View v) {
		// 先进行微信、新浪微博的分享，再提交
		content = comment.getText().toString().trim();
		// Text containing "!_!" or "&" is refused before any share or request.
		if (content.contains("!_!") || content.contains("&")) {
			showMsg("评论内容中不能包含'!_!'或者'&'等特殊字符");
		} else {
			if (CheckNetUtil.isNetworkAvailable(this)) {
				// 获取Bitmap，如果 image没有设置图片，使用默认的
				Drawable drawable = cdImg.getDrawable();
				if (drawable != null) {
					// The cast assumes the image view holds a BitmapDrawable; an empty image view
					// falls back to the app logo.
					bm = ((BitmapDrawable) (drawable)).getBitmap();
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo);
				}
				if (shareToWX.isChecked() && shareToXL.isChecked()) {
					// 先进行微信分享
					ShareUtil.share2WX(this, mController, new UMImage(this, bm),
							mSnsPostListener);
					toSina = true;
				} else if (!shareToXL.isChecked() && shareToWX.isChecked()) {
					// 只进行微信分享
					ShareUtil.share2WX(this, mController, new UMImage(this, bm),
							mSnsPostListener);
					toSina = false;
				} else if (shareToXL.isChecked() && !shareToWX.isChecked()) {
					// 只进行新浪分享
					ShareUtil.share2Sina(this, mController,
							new UMImage(this, bm), mSnsPostListener);
					toSina = false;
				} else {
					// With neither box checked the comment is posted at once; otherwise
					// publishComment runs from the share callback.
					publishComment(content);
				}
			} else {
				showMsg(R.string.netError);
			}
		}
	}

	private void publishComment(String content) {
		progressDialog = ProgressDialog
				.show(LoverPublishCdCommentActivity.this, "请稍候",
						"正在发布...");
		progressDialog.setCancelable(true);
		fields.clear();
		fields.put("commodityId", commodityId);
		fields.put("ordersId", ordersId);
		fields.put("grade", grade.getRating());
		// grade is the RatingBar's float rating, and empty content is sent as an empty string.
		fields.put("content", content.length() == 0 ? "" : content);
		requestEntity.setRequestKey("CommentToCommodity");
		new PostTask().execute();
	}

	private class PostTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(
						LoverPublishCdCommentActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				showMsg(responseEntity.getMsg());
				// The server message is shown in every case, but only stat "1" moves on to the
				// next screen.
				if (("1").equals(responseEntity.getStat())) {
					intent = new Intent(LoverPublishCdCommentActivity.this,
							LoverOrderDetailCompleteActivity.class);
					intent.putExtra("order", order);
					// The Finish broadcast goes out before the detail screen opens and this screen
					// finishes.
					sendBroadcast(new Intent("Finish"));
					startActivity(intent);
					finish();
				}
			}
		}
	}

	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// Code 200 counts as success and -101 adds a not-authorised note; any other code shows
			// a plain failure message.
			if (eCode == 200) {
				Toast.makeText(LoverPublishCdCommentActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Toast.makeText(LoverPublishCdCommentActivity.this,
						"分享失败 " + eMsg, Toast.LENGTH_SHORT).show();
			}
			// The comment is posted after the last share ends, whether that share worked or
			// failed. Clearing toSina first stops the Sina callback from starting another share.
			if (toSina) {
				toSina = false;// 防止多次分享
				// 评论在新浪分享回调后再提交
				ShareUtil
						.share2Sina(LoverPublishCdCommentActivity.this,
								mController,
								new UMImage(LoverPublishCdCommentActivity.this,
										bm), mSnsPostListener);
			} else {
				publishComment(content);
			}
		}
	};
}

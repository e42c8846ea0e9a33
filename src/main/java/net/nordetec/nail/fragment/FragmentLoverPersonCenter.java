/*
 * Shows the signed-in lover's avatar and nickname on a personal-center screen and sends taps on
 * its entries to other activities, each started with request code 5. Every tap first checks the
 * network, and with none only a toast appears. The bid-list and publish-bid entries depend on the
 * client's task flag: while it is 0, a dialog offers a share, and the share listener opens the
 * publish-bid screen once the share reports code 200. The header is rebound from the application's
 * client after a return from any started activity. On each resume a client-detail request runs on
 * a background task, and its reply replaces the stored client and rebinds the view.
 */
package net.nordetec.nail.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.utils.ShareUtil;
import net.nordetec.nail.view.ConsumerCodeActivity;
import net.nordetec.nail.view.EditLoverActivity;
import net.nordetec.nail.view.LoverOrderItemsListActivity;
import net.nordetec.nail.view.MyBidItemsListActivity;
import net.nordetec.nail.view.MyCollectActivity;
import net.nordetec.nail.view.ReleaseBidActivity;

public class FragmentLoverPersonCenter extends Fragment implements
		View.OnClickListener {
	/**
	 * Root inflated in onCreateView; initView finds every widget through it, so it must be set
	 * before initView runs.
	 */
	private View view;
	private View myCollect;
	private View myOrder;
	private View cnsumerCode;
	private ImageView edit;
	private ImageView headImg;
	private TextView nickName;
	private Gson gson;
	/**
	 * Last parsed reply of GetMyClient, assigned on the UI thread in onPostExecute.
	 */
	protected BaseResponseEntity responseEntity;
	/**
	 * postUtil sets its request key and id field before GetMyClient serializes it.
	 */
	private BaseRequestEntity requestEntity;
	private Map<String, Object> fields;
	private View myBid;
	private ImageView publishBid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from the container are not
		// applied.
		view = inflater.inflate(R.layout.lover_personal_center, null);
		// requestEntity, fields and gson must be set here, before any click or resume sends a
		// request.
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		initView();
		return view;
	}

	/**
	 * Reads the current client from the application and binds the avatar and nickname, then wires
	 * all six entries to onClick. It runs again after each successful detail reply, which repeats
	 * the lookups and listener assignments on the same view.
	 */
	private void initView() {
		Client client = MyApplication.getInstance().getClient();
		headImg = (ImageView) view.findViewById(R.id.headImg);
		nickName = (TextView) view.findViewById(R.id.nickname);
		publishBid = (ImageView) view.findViewById(R.id.publishBid);
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
		nickName.setText(client.getNickName());
		edit = (ImageView) view.findViewById(R.id.edit);
		cnsumerCode = view.findViewById(R.id.cnsumerCode);
		myCollect = view.findViewById(R.id.myCollect);
		myOrder = view.findViewById(R.id.myOrder);
		myBid = view.findViewById(R.id.myBid);
		edit.setOnClickListener(this);
		cnsumerCode.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		myCollect.setOnClickListener(this);
		myBid.setOnClickListener(this);
		publishBid.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Checked before every entry, edit included, so no screen opens while offline.
		if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.edit:
				intent.setClass(getActivity(), EditLoverActivity.class);
				break;
			case R.id.cnsumerCode:
				intent.setClass(getActivity(), ConsumerCodeActivity.class);

				break;
			case R.id.myOrder:
				intent.setClass(getActivity(), LoverOrderItemsListActivity.class);
				break;
			case R.id.myBid:
				intent.setClass(getActivity(), MyBidItemsListActivity.class);
				// Until the task is done, show the share prompt instead of opening the page
				if (MyApplication.client.getIsTask() == 0) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.firsttime_releasebid_tip, null);
					// Shown at once; the share image in the tip layout is the only action wired
					// here, and tapping it starts the share and closes the dialog.
					final AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity(), AlertDialog.THEME_HOLO_LIGHT)
							.setView(view).show();
					View shareImg = view.findViewById(R.id.shareImg);
					shareImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The result arrives in mSnsPostListener, which opens
							// ReleaseBidActivity on code 200, so a successful share from the
							// bid-list entry leads to the publish screen, not the list.
							ShareUtil.share2WX(
									getActivity(),
									mController,
									new UMImage(
											getActivity(),
											BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.logo)),
									mSnsPostListener);
							alertDialog.dismiss();

						}
					});
					// Returns before startActivityForResult, so the intent aimed at
					// MyBidItemsListActivity is dropped.
					return;
				}
				break;
			case R.id.myCollect:
				intent.setClass(getActivity(), MyCollectActivity.class);
				break;
			case R.id.publishBid:
				intent.setClass(getActivity(), ReleaseBidActivity.class);
				// Same gate as the bid-list entry: with task flag 0 the same tip dialog is shown
				// in place of ReleaseBidActivity.
				if (MyApplication.client.getIsTask() == 0) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.firsttime_releasebid_tip, null);
					final AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity(), AlertDialog.THEME_HOLO_LIGHT)
							.setView(view).show();
					View shareImg = view.findViewById(R.id.shareImg);
					shareImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ShareUtil.share2WX(
									getActivity(),
									mController,
									new UMImage(
											getActivity(),
											BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.logo)),
									mSnsPostListener);
							alertDialog.dismiss();

						}
					});
					return;
				}
				break;
			default:
				break;
			}
			// onActivityResult does not check code 5; any return rebinds the header.
			startActivityForResult(intent, 5);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebinds the avatar and nickname from the application's client whatever the request or
		// result code, for example after coming back from EditLoverActivity.
		Client client = MyApplication.getInstance().getClient();
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
		nickName.setText(client.getNickName());
	}

	/**
	 * Sets the GetClientDetail key and the current client's id, then sends the request off the UI
	 * thread; offline, only a toast is shown.
	 */
	private void postUtil() {
		if (CheckNetUtil.isNetworkAvailable(getActivity())) {
			fields.put("id", MyApplication.getInstance().getClient().getId());
			requestEntity.setRequestKey("GetClientDetail");
			new GetMyClient().execute();
		} else {
			Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Posts the serialized requestEntity and parses the reply as a BaseResponseEntity.
	 */
	class GetMyClient extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Serialized in the background, after postUtil has set the key and id.
			String json = gson.toJson(requestEntity);
			String responseStr = HttpRequest.request(
					"http://203.0.113.10:8080/mjApp/dispatch.action", json);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result parses to null, which the check below turns into an early
			// return.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null || responseEntity.getItem() == null) {
				return;
			}
			Client client = responseEntity.getItem().getClient();
			// Replaces the application's client before initView reads it back, so the header shows
			// the fresh data.
			MyApplication.getInstance().setClient(client);
			initView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, the first included, so the header is refreshed each time the
		// fragment becomes active.
		postUtil();
	}

	/**
	 * Service passed to ShareUtil.share2WX by both tip dialogs; created when the fragment is
	 * constructed.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("myshare");

	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// Code 200 counts as success: a toast, then ReleaseBidActivity is opened with
			// startActivity, so its return does not reach onActivityResult.
			if (eCode == 200) {
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),
						ReleaseBidActivity.class);
				startActivity(intent);
			} else {
				String eMsg = "";
				// Code -101 adds an extra message to the failure toast; other codes show the
				// failure text alone.
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Toast.makeText(getActivity(), "分享失败 " + eMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}

/*
 * Shows the signed-in merchant or nailer profile (avatar, role badge, rating and nickname) with a
 * background and VIP badge chosen from the client's state, and sends taps on its entries to other
 * activities with request code 6. Every tap checks the network first, and the publish entry is
 * also refused with a dialog while the client's latitude is 0. On return from any started activity
 * the header is recomputed, and for state 2 a client-detail request is sent. Each resume also
 * sends that request, but its reply only replaces the application's client and does not redraw the
 * header, so the new data appears at the next bind.
 */
package net.nordetec.nail.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.BuyVipActivity;
import net.nordetec.nail.view.EditMerchantActivity;
import net.nordetec.nail.view.MerchantCommentItemsListActivity;
import net.nordetec.nail.view.MerchantOrderItemsListActivity;
import net.nordetec.nail.view.MyClerkItemsListActivity;
import net.nordetec.nail.view.MyProductItemsListActivity;
import net.nordetec.nail.view.NearbyNeedItemsListActivity;
import net.nordetec.nail.view.ReleaseProductActivity;

public class FragmentMerchantPersonCenter extends Fragment implements
		View.OnClickListener {
	private View view;
	private View buyVip;
	private View myOrder;
	private View myCd;
	private View nearby;
	private View myComment;
	private View myClerk;
	private ImageView edit;
	private ImageView headImg;
	private TextView name;
	private RatingBar grade;
	private Gson gson;
	protected BaseResponseEntity responseEntity;
	private BaseRequestEntity requestEntity;
	private Map<String, Object> fields;
	private ImageView vipImg;
	private View bg;
	/**
	 * Set by initView from the client and written into the name view by initBg, so initView must
	 * run before initBg.
	 */
	private String nickname;
	private ImageView typeImg;
	private ImageView publishCd;
	/**
	 * Client last read from the application by initView or initBg.
	 */
	private Client client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.merchant_personal_center, null);
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		// initView fills nickname and the widget fields that initBg uses, so these two calls must
		// stay in this order.
		initView();
		initBg();
		return view;
	}

	/**
	 * For VIP states, colors the name red, shows the VIP badge and picks a background from bgImgId
	 * 1 to 3; other ids keep whatever background the view already has. Other states hide the badge
	 * and get bg1.
	 */
	private void initBg() {
		client = MyApplication.getInstance().getClient();
		// States 2 and 4 are VIP; 4 is the yearly VIP
		if (client.getState() == 2 || client.getState() == 4) {
			vipImg.setVisibility(View.VISIBLE);
			name.setTextColor(getActivity().getResources().getColor(R.color.red));
			// Only state 4 swaps the badge image; state 2 keeps whatever image the badge already
			// shows.
			if (client.getState() == 4) {
				vipImg.setImageDrawable(getResources().getDrawable(R.drawable.vip_year));
			}
			switch (client.getBgImgId()) {
			case 1:
				bg.setBackgroundResource(R.drawable.edit_bg1);
				break;
			case 2:
				bg.setBackgroundResource(R.drawable.edit_bg2);
				break;
			case 3:
				bg.setBackgroundResource(R.drawable.edit_bg3);
				break;
			default:
				break;
			}
		}else{
			vipImg.setVisibility(View.GONE);
			bg.setBackgroundResource(R.drawable.bg1);
		}
		// Uses the nickname cached by initView, not a fresh read from client.
		name.setText(nickname);
	}

	private void initView() {
		client = MyApplication.getInstance().getClient();
		headImg = (ImageView) view.findViewById(R.id.headImg);
		name = (TextView) view.findViewById(R.id.name);
		vipImg = (ImageView) view.findViewById(R.id.vipImg);
		typeImg = (ImageView) view.findViewById(R.id.typeImg);
		grade = (RatingBar) view.findViewById(R.id.grade);
		bg = view.findViewById(R.id.bg);
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
		nickname = client.getNickName();
		// Role code 1 gets the merchant badge; any other code gets the nailer badge and hides the
		// clerk entry, whose listener is still set below.
		if(client.getClientRole().getRoleCode()==1){
			typeImg.setImageResource(R.drawable.merchant_tip);
		}else{
			typeImg.setImageResource(R.drawable.nailer_tip);
			view.findViewById(R.id.myClerk).setVisibility(View.GONE);
		}
		// getGrade feeds the rating bar directly; the star count and step come from the layout.
		grade.setRating(client.getGrade());
		edit = (ImageView) view.findViewById(R.id.edit);
		buyVip = view.findViewById(R.id.buyVip);
		myOrder = view.findViewById(R.id.myOrder);
		nearby = view.findViewById(R.id.nearby);
		myCd = view.findViewById(R.id.myCd);
		myComment = view.findViewById(R.id.myComment);
		myClerk = view.findViewById(R.id.myClerk);
		publishCd = (ImageView) view.findViewById(R.id.publishCd);
		edit.setOnClickListener(this);
		buyVip.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		nearby.setOnClickListener(this);
		myCd.setOnClickListener(this);
		myComment.setOnClickListener(this);
		myClerk.setOnClickListener(this);
		publishCd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Checked before every entry, so no screen opens while offline.
		if (!CheckNetUtil.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.netError, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.edit:
				intent.setClass(getActivity(), EditMerchantActivity.class);
				break;
			case R.id.myOrder:
				intent.setClass(getActivity(),
						MerchantOrderItemsListActivity.class);
				break;
			case R.id.buyVip:
				intent.setClass(getActivity(), BuyVipActivity.class);
				break;
			case R.id.nearby:
				intent.setClass(getActivity(),
						NearbyNeedItemsListActivity.class);

				break;
			case R.id.myCd:
				intent.setClass(getActivity(),
						MyProductItemsListActivity.class);
				break;
			case R.id.myComment:
				intent.setClass(getActivity(),
						MerchantCommentItemsListActivity.class);
				break;
			case R.id.myClerk:
				intent.setClass(getActivity(), MyClerkItemsListActivity.class);
				break;
			case R.id.publishCd:
				// Without a location the products would not be visible to others
				if (MyApplication.client.getLatitude() == 0) {
					// The dialog's button only dismisses it, and the return skips
					// startActivityForResult, so nothing opens; a latitude of exactly 0 is enough
					// to land here.
					new AlertDialog.Builder(getActivity(),
							AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("提示")
							.setMessage("您的个人信息还没完善，发布产品后其他用户无法看到您的产品，请先完善个人信息！")
							.setPositiveButton("确定", null).show();
					return;
				}
				intent.setClass(getActivity(), ReleaseProductActivity.class);
				break;
			default:
				break;
			}
			// onActivityResult does not check code 6 and reacts to every return.
			startActivityForResult(intent, 6);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkk");
		Client client = MyApplication.getInstance().getClient();
		MyImageLoaderUtils.loadImg(client.getHeadUrl(), headImg);
		String nickname = client.getNickName();
		initBg();
		// For state 2 the name is set as red HTML and a fresh detail request starts; bgImgId 0 to
		// 3 choose a second set of backgrounds that replaces initBg's choice, so id 2 gives
		// edit_bg22 instead of edit_bg2.
		if (client.getState() == 2 ) {
			vipImg.setVisibility(View.VISIBLE);
			name.setText(Html.fromHtml("<font color=#ff0000>" + nickname
					+ "</font>"));
			postUtil();
			switch (client.getBgImgId()) {
			case 0:
				bg.setBackgroundResource(R.drawable.edit_bg1);
				break;
			case 1:
				bg.setBackgroundResource(R.drawable.edit_bg12);

				break;
			case 2:
				bg.setBackgroundResource(R.drawable.edit_bg22);
				break;
			case 3:
				bg.setBackgroundResource(R.drawable.edit_bg32);
				break;
			default:
				break;
			}
		} else {
			// Other states, state 4 included, get the plain new nickname, while color and
			// background stay as initBg set them.
			name.setText(nickname);
		}

	}

	/**
	 * Same request as on resume: posts the serialized requestEntity and parses the reply.
	 */
	class GetMyClient extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String json = gson.toJson(requestEntity);
			String responseStr = HttpRequest.request(
					"http://203.0.113.10:8080/mjApp/dispatch.action", json);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result parses to null and ends the task here.
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null || responseEntity.getItem() == null) {
				return;
			}
			System.out.println(responseEntity.getItem());
			Client client = responseEntity.getItem().getClient();
			// Only stores the client and redraws nothing, so the header changes at the next
			// onActivityResult or view creation.
			MyApplication.getInstance().setClient(client);
		}
	}

	/**
	 * Puts the current client's id in the fields and sets the GetClientDetail key, then posts in
	 * the background; offline, only a toast appears.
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

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, the first included.
		postUtil();
	}
}

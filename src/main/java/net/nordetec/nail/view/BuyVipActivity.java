/*
 * VIP purchase screen: it shows the member's current VIP period, loads the yearly and monthly VIP
 * types, and pays for the chosen one through Alipay. A GetVipType request fills the two price rows
 * and tags their buttons with their VipType. Tapping a button sends PurchaseVip, whose trade
 * number is kept for the order. Choosing Alipay signs the order on the main thread, runs the
 * blocking PayTask on a new thread and posts its result to mHandler, which reports the outcome in
 * a toast.
 */
package net.nordetec.nail.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.VipType;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.PayResult;
import net.nordetec.nail.utils.PayUtil;

public class BuyVipActivity extends BaseActivity{
	private ImageView img_vip_type;
	private LinearLayout vip_date;
	private TextView tv_vip_date;
	private VipType buyType;
	private Long vipTypeId;
	private String trade_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyvip);
		init();
		newTask();
	}

/**初始化vip截止时间*/
	private void init(){
		Client client = MyApplication.getInstance().getClient();
		vip_date = (LinearLayout) findViewById(R.id.vip_date);
		img_vip_type = (ImageView)findViewById(R.id.img_vip_type);
		tv_vip_date = (TextView) findViewById(R.id.tv_vip_date);
		String dateString = "会员身份<font color=#dc95cd>" 
					+ (client.getStartdDeadline() == null ? "现在" : client.getStartdDeadline())
					+ "</font>至<font color=#dc95cd>" 
					+ client.getDeadline() + "</font>";
		// State 2 shows the month icon and state 4 the year icon, each with the period text; any
		// other state leaves the period row as the layout defines it.
		if(client.getState() == 2){
			vip_date.setVisibility(View.VISIBLE);
			img_vip_type.setImageDrawable(getResources().getDrawable(R.drawable.month));
			tv_vip_date.setText(Html.fromHtml(dateString));
		}else if(client.getState() == 4){
			vip_date.setVisibility(View.VISIBLE);
			img_vip_type.setImageDrawable(getResources().getDrawable(R.drawable.year));
			tv_vip_date.setText(Html.fromHtml(dateString));
		}
	}
	
	private void newTask(){
		if(CheckNetUtil.isNetworkAvailable(this)){
			// GetVipType takes no parameters, so the shared fields are only cleared.
			fields.clear();
			new PostTask("GetVipType").execute();
		}else{
			showMsg(R.string.netError);
		}
	}
	
	/***支付宝回调**/
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may show toasts and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BuyVipActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Status 8000 gets a long toast asking the user to refresh later to check the
					// purchase, and the screen stays open.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BuyVipActivity.this, "支付宝服务器繁忙,请稍后刷新查看是否购买成功!",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BuyVipActivity.this, "支付失败",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**购买会员*/    
	public void buyVip(View view){
		if (CheckNetUtil.isNetworkAvailable(this)) {
			// The tag was set in PostTask's GetVipType branch; buyType is kept so the payment
			// dialog can later pass it to payToAli.
			buyType = (VipType)view.getTag();
			fields.clear();
			vipTypeId = buyType.getId();
			System.out.println("vipTypeId:"+vipTypeId);
			fields.put("vipTypeId", vipTypeId);
			new PostTask("PurchaseVip").execute();
		}else{
			showMsg(R.string.netError);
		}
	}

	/**支付宝支付*/
	public void payToAli(VipType vipType) {
		System.out.println("3333vipType:"+vipType);
		String price = "";
		// A 12-month type is charged its full money and any other type its money per month; for
		// example, money 90 with aprilNum 3 divides to 30.
		if(vipType.getAprilNum() == 12){
			price = "" + vipType.getMoney();
		}else{
			price = ""+vipType.getMoney()/vipType.getAprilNum();
		}
		String orderInfo = PayUtil.getOrderInfo(vipType.getContent(), vipType.getContent(), trade_no, price,"http://203.0.113.10:8080/mjApp/purchaseVip.action");
		System.out.println("orderInfo:"+orderInfo);
		String sign = PayUtil.sign(orderInfo); 
		System.out.println("sign:"+sign);
		try {
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		// payInfo is the order string, then &sign="..." with the URL-encoded signature, then the
		// sign-type parameter.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayUtil.getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BuyVipActivity.this);
				// 调用支付接口，获取支付结果
			    String result = alipay.pay(payInfo);
				// The result string travels in msg.obj under SDK_PAY_FLAG, so mHandler can parse
				// it with PayResult on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	
	private class PostTask extends AsyncTask<Void, Void, String>{
		String requestUrl;
		public PostTask(String requestUrl) {
			this.requestUrl = requestUrl;
		}
		@Override
		protected String doInBackground(Void... params) {
			// The request key is set on the shared entity inside the background call, just before
			// serialization, from the key this task was built with.
			requestEntity.setRequestKey(requestUrl);		
			return HttpRequest.request(
					"http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}
		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(BuyVipActivity.this,getResources().getString(R.string.serverError),1000).show();
			} else {
				// Only a '1' status acts on the two request keys; '0' shows the server message,
				// and any other status is ignored without feedback.
				String stat = responseEntity.getStat();
				if ("1".equals(stat) && requestUrl.equals("GetVipType")) {
					List<VipType> list = responseEntity.getItem().getVipTypeList();
					VipType yearVip;
					VipType monthVip;
					// Only the first two entries are read: entry 0 is the yearly offer when its
					// aprilNum is 12; otherwise entry 1 is taken as yearly and entry 0 as monthly.
					if(list.get(0).getAprilNum() == 12){
						yearVip = list.get(0);
						monthVip = list.get(1);
					}else{
						yearVip = list.get(1);
						monthVip = list.get(0);
					}
					TextView yearPrice = (TextView)findViewById(R.id.buyvip_yearPrice);
					String yearStr = "<font color=#3a3b41>年会员：</font><font color=#dc95cd>"
								+ yearVip.getMoney() + "</font><font color=#3a3b41>元</font>";
					yearPrice.setText(Html.fromHtml(yearStr));
					View buyYear = findViewById(R.id.buyYear);
					buyYear.setTag(yearVip);
					TextView monthPrice = (TextView)findViewById(R.id.buyvip_monthPrice);
					String monthStr = "<font color=#3a3b41>月会员：</font><font color=#dc95cd>"
								+ monthVip.getMoney() + "</font><font color=#3a3b41>元</font>";
					monthPrice.setText(Html.fromHtml(monthStr));
					View buyMonth = findViewById(R.id.buyMonth);
					buyMonth.setTag(monthVip);
				}else if("1".equals(stat) && requestUrl.equals("PurchaseVip")){
					// trade_no is stored before the dialog appears because payToAli puts it into
					// the order info.
					trade_no = responseEntity.getItem().getTrade_no();
					new AlertDialog.Builder(BuyVipActivity.this,AlertDialog.THEME_HOLO_LIGHT)
					.setTitle("请选择支付方式")
					.setItems(new String[]{"支付宝支付"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){// 如果选择的是支付宝支付
								if(CheckNetUtil.isNetworkAvailable(BuyVipActivity.this)){
										payToAli(buyType);
								}else{
									showMsg(R.string.netError);
								}
							} 
						}
					})
					.show();
				}else if("0".equals(stat)){
					showMsg(responseEntity.getMsg());
				}
			}
		}
	}

}

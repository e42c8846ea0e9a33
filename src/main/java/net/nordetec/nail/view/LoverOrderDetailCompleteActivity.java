/*
 * Shows a finished order. onCreate reads the serialized Order from the "order" extra, takes its
 * commodity and ordering client, binds the views and then fills them. The store name and avatar
 * come from the commodity's own client, while the service address comes from the order's client.
 * toStoreDetail hands the commodity's client on to the store screen.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class LoverOrderDetailCompleteActivity extends BaseActivity {

	private ImageView cdImg, headImg;
	private TextView cdName, nickName, price, address;// cdName-甲片款式名称，price-甲片价格，address-甲片服务地址
	private Commodity commodity;
	private Client client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_myorder_detail_complete);
		Order order = (Order) this.getIntent().getSerializableExtra("order");
		commodity = order.getCommodity();
		client = order.getClient();
		// initView must run before fitData, because fitData writes into the views that initView
		// looks up.
		initView();
		fitData();
	}

	private void initView() {
		cdImg = (ImageView)findViewById(R.id.cdImg);
		headImg = (ImageView)findViewById(R.id.headImg);
		cdName =(TextView) findViewById(R.id.cdName);
		price = (TextView) findViewById(R.id.price);
		nickName = (TextView) findViewById(R.id.nickName);
		address = (TextView) findViewById(R.id.address);
	}

	private void fitData() {
		cdName.setText(commodity.getCdName());
		price.setText("￥" + commodity.getPrice());
		nickName.setText(commodity.getClient().getNickName());
		// The city, location and street parts are joined with no separator between them.
		address.setText(client.getCity() + client.getLocation()
				+ client.getAddress());
		MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);
		MyImageLoaderUtils.loadImg(commodity.getClient().getHeadUrl(), headImg);
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler. The store shown is the commodity's
	 * client, not the order's client.
	 */
	public void toStoreDetail(View v) {
		Intent intent=new Intent(this, StoreDetailActivity.class);
		intent.putExtra("client", commodity.getClient());
		startActivity(intent);
	}
}

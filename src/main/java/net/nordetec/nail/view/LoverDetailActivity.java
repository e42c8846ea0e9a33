/*
 * Fills a read-only customer profile from the Client passed as the "client" extra: a rounded
 * avatar, the nickname, the phone, and getCity, getLocation and getAddress joined with no
 * separator. With no extra, the layout stays as it was inflated.
 */
package net.nordetec.nail.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.utils.MyImageLoaderUtils;

/**
 * 买家资料: the customer given as extra "client": avatar, nickname, phone and address.
 */
public class LoverDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lover_detail);
		Client client = (Client) getIntent().getSerializableExtra("client");
		if (client != null) {
			MyImageLoaderUtils.loadRoundedImg(client.getHeadUrl(), (ImageView) findViewById(R.id.headImg));
			((TextView) findViewById(R.id.nickName)).setText(client.getNickName());
			((TextView) findViewById(R.id.phone)).setText(client.getPhone());
			((TextView) findViewById(R.id.address)).setText(client.getCity() + client.getLocation() + client.getAddress());
		}
	}
}

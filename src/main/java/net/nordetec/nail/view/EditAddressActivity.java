/*
 * Collects a city choice from CityPicker plus a typed detail address and returns them as a string
 * list under "cityinfo" with result code 10. If nothing was picked, two default entries are used.
 * It can also open ChooseAddrActivity with request code 4 and keeps what comes back on the same
 * result intent.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.city.CityPicker;

import java.util.ArrayList;

import net.nordetec.nail.R;

public class EditAddressActivity extends BaseActivity {
	private CityPicker cityPicker;
	private EditText addressEdit;
	private ArrayList<String> cityinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
		addressEdit = (EditText) findViewById(R.id.detailAddress);
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				// Each change of the picker's selection replaces the list with the picker's
				// current city info.
				cityinfo = cityPicker.getCity_info();
			}
		});
		// A single intent is created here so that onActivityResult and save put their extras on
		// the same result.
		intent = new Intent();
	}
	
	public void save(View view) {
		String address = addressEdit.getText().toString().trim();
		if (address.length() == 0) {
			showMsg("具体位置信息不能为空");
		} else {
			if (cityinfo == null) {
				cityinfo = new ArrayList<String>();
				cityinfo.add("北京市");
				cityinfo.add("密云县");
			}
			// The detail address is appended as the last element, e.g. city, district, then the
			// typed address.
			cityinfo.add(address);
			intent.putStringArrayListExtra("cityinfo", cityinfo);
			setResult(10, intent);
			finish();
		}
	}
	
	public void toChooseAddr(View view) {
		startActivityForResult(new Intent(this, ChooseAddrActivity.class), 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the returned Intent itself under "selectPoint", whatever the request code; save
		// later sends it back with the city list.
		intent.putExtra("selectPoint", data);
	}
	
}

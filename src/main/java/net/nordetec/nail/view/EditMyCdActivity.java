/*
 * Lets the user rename a product they added. save rejects an empty name, checks the network and
 * runs EditCdNameTask, which posts requestEntity. On success it returns the name in the
 * "newCdName" extra with result code 90 and closes; a server failure shows the server's message.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

/**
 * 修改已添加的商品名称
 */
public class EditMyCdActivity extends BaseActivity {

	private EditText newCdName;
	private String newName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_cdname);
		newCdName = (EditText) findViewById(R.id.newName);
	}

	public void save(View view) {
		newName = newCdName.getText().toString().trim();
		if (newName.length() == 0) {
			showMsg("商品名不能为空");
			return;
		}
		if (CheckNetUtil.isNetworkAvailable(this)) {
			fields.clear();
			// fields is cleared first so values left by an earlier request are not sent again.
			fields.put("", newName);
			new EditCdNameTask().execute();
		} else {
			showMsg(R.string.netError);
		}
	}

	private class EditCdNameTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("");
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(EditMyCdActivity.this,
						getResources().getString(R.string.serverError), 1000)
						.show();
			} else {
				String stat = responseEntity.getStat();
				if ("0".equals(stat)) {
					showMsg(responseEntity.getMsg());
				} else {
					showMsg("修改成功");
					Intent intent = new Intent();
					intent.putExtra("newCdName", newName);
					// Result code 90, not RESULT_OK, is what the calling screen must check to pick
					// up the new name.
					setResult(90, intent);
					EditMyCdActivity.this.finish();
				}
			}
		}
	}

}

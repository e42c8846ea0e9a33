/*
 * Edits one text value. The field is capped at maxNum characters, or 50 when the extra is missing,
 * and a counter shows length/maxNum. save rejects blank input and returns the trimmed text.
 */
package net.nordetec.nail.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.nordetec.nail.R;

/**
 * 编辑一项文字: "original" up to "maxNum" characters; save returns it as "newString" with result
 * code 20, which the callers read apart from OK and CANCELED.
 */
public class EditActivity extends BaseActivity {

	private EditText inputinfo;
	private TextView textnum;
	private int maxNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		inputinfo = (EditText) findViewById(R.id.inputinfo);
		textnum = (TextView) findViewById(R.id.textnum);
		maxNum = getIntent().getIntExtra("maxNum", 50);
		// The length filter also applies to setText, so an original longer than maxNum is cut off.
		inputinfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxNum) });
		inputinfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change. For example, 12 characters with the default maximum
				// show "12/50".
				textnum.setText(s.length() + "/" + maxNum);
			}
		});
		// The text is set after the watcher is attached so the counter starts at the original's
		// length. A missing extra leaves the field empty and the counter at "0/50".
		inputinfo.setText(getIntent().getStringExtra("original"));
	}

	/** 保存 */
	public void save(View view) {
		// The text is trimmed, so spaces alone count as empty and the edit is not saved.
		String newString = inputinfo.getText().toString().trim();
		if (newString.length() == 0) {
			showMsg("内容不能为空");
			return;
		}
		Intent data = new Intent();
		data.putExtra("newString", newString);
		setResult(20, data);
		finish();
	}
}

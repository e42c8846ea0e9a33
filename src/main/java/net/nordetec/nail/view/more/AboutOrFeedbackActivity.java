/*
 * Serves both an about page and a feedback form from one layout, chosen by whether the launching
 * intent carries an "about" string. In feedback mode the submit button checks the text and asks
 * for confirmation. It then shows a progress dialog and runs SubmitFeedbackTask, which posts the
 * content through the inherited request entity and closes the screen on success.
 */
package net.nordetec.nail.view.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.view.BaseActivity;

/**
 * 关于和反馈
 */
public class AboutOrFeedbackActivity extends BaseActivity implements View.OnClickListener {

	EditText feedbackContent;
	/**
	 * Copied from the edit box when submit is tapped and later read by the background task, so the
	 * text sent is what the box held at that tap.
	 */
	String feedbackStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		
		TextView title=(TextView) findViewById(R.id.title);
		TextView aboutContent=(TextView) findViewById(R.id.about_content);
		feedbackContent=(EditText) findViewById(R.id.feedback_content);
		TextView submit=(TextView) findViewById(R.id.submit);
		
		String aboutStr=getIntent().getStringExtra("about");
		// With an about text the edit box is hidden and the submit button gets no listener;
		// without one the screen becomes the feedback form.
		if(aboutStr!=null){
			feedbackContent.setVisibility(View.INVISIBLE);
			title.setText(R.string.more_about);
			aboutContent.setText(aboutStr);
		}else{
			title.setText(R.string.more_feedback);
			submit.setVisibility(View.VISIBLE);
			submit.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard of the tapped view's window before any message or dialog
		// appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		
		feedbackStr=feedbackContent.getText().toString();
		// Input made only of whitespace counts as empty and stops before the dialog.
		if(feedbackStr.trim().length()==0){
			showMsg("请输入内容!");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提交反馈").setMessage("确认提交吗？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CheckNetUtil.isNetworkAvailable(AboutOrFeedbackActivity.this)) {
							// Cancelable, so the dialog can be closed by the user while the task
							// keeps running; onPostExecute still dismisses it.
							progressDialog = ProgressDialog.show(AboutOrFeedbackActivity.this, "请稍候", "正在提交...");
							progressDialog.setCancelable(true);
							new SubmitFeedbackTask().execute();
						} else {
							showMsg(R.string.netError);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	private class SubmitFeedbackTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			requestEntity.setRequestKey("Feedback");
			// The untrimmed text captured in onClick is sent.
			fields.put("content", feedbackStr);
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}
		
		 @Override
	        protected void onPostExecute(String result) {
	            // The dialog is dismissed before parsing, so it closes on every outcome, including
	            // a server error.
	            if(progressDialog!=null){
	                progressDialog.dismiss();
	            }
	            responseEntity = (BaseResponseEntity) gson.fromJson(result, BaseResponseEntity.class);
	            if (responseEntity == null) {//服务器错误
	                Toast.makeText(AboutOrFeedbackActivity.this, getResources().getString(R.string.serverError), 1000).show();
	            } else {
	                String stat = responseEntity.getStat();
	                // Only stat "0" counts as failure; any other stat, including a missing one, is
	                // treated as success and closes the screen.
	                if ("0".equals(stat)) {//失败
	                    showMsg("提交失败，请稍后重试！");
	                } else {//成功
	                    showMsg("提交成功，感谢您的宝贵意见！");
	                    finish();
	                }
	            }

	        }
	}

}

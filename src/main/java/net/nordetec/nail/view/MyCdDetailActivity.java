/*
 * Shows one commodity passed in under "commodity" and lets the user open its comments, rename it
 * or delete it. onCreate binds the views and sizes the image, then fitData fills the text and,
 * when the comment count is non-zero, fetches a single comment to show as the latest. Rename and
 * delete go through confirmation dialogs. Each server call is a PostTask whose whichTask string
 * decides both the parameters built in doInBackground and how onPostExecute handles the reply.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Comment;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class MyCdDetailActivity extends BaseActivity {
	private ImageView cdImg ;
	private TextView cdName ;
	private TextView price;
	private TextView buyNum;
	private TextView likeNum;
	private TextView commentNum ;
	private TextView latestComment;                
	
	private Commodity commodity;
	/**
	 * Set by the rename dialog before an UpdateCommodity task starts. The task reads it to build
	 * the request and shows it in cdName on success.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mycd);
		// Precondition: the intent must have extras containing a Commodity under "commodity",
		// because getExtras() is dereferenced directly.
		commodity = (Commodity) getIntent().getExtras().getSerializable("commodity");
		initView();
		int width =getResources().getDisplayMetrics().widthPixels;
		// The image fills the screen width at a 4:3 ratio. For example, a width of 720 gives 720 x
		// 540.
		LinearLayout.LayoutParams imgLayoutParams =new LinearLayout.LayoutParams(width, width*3/4);
		imgLayoutParams.gravity = Gravity.CENTER; 
		imgLayoutParams.setMargins(0, 0, 0, 0);
		cdImg.setLayoutParams(imgLayoutParams);
		
		fitData();
		
	}
	
	private void initView() {
		cdImg = (ImageView) findViewById(R.id.cdImg);
		cdName = (TextView) findViewById(R.id.cdName);
		price = (TextView) findViewById(R.id.price);
		buyNum = (TextView) findViewById(R.id.buyNum);
		likeNum = (TextView) findViewById(R.id.likeNum);
		commentNum = (TextView) findViewById(R.id.commentNum);
		latestComment = (TextView) findViewById(R.id.latestComment);
	}
	
	
	private void fitData() {
		cdName.setText(commodity.getCdName());
		price.setText("￥"+commodity.getPrice());
		// The "*" in the resource text is replaced by the buy count. For example, a buyNum of 12
		// puts "12" where "*" was.
		String buynum =getResources().getString(R.string.cd_datail_buyNum).replace("*",commodity.getBuyNum()+"");
		buyNum.setText(buynum);
		
		// With zero likes, no count text is set and a gray heart appears at the right instead.
		// setBounds is required because setCompoundDrawables draws using the bounds already set on
		// the drawable.
		if(commodity.getLikeNum() == 0) {
			int width = (int) getResources().getDimension(R.dimen.dp_40);
			int height = (int) getResources().getDimension(R.dimen.dp_40);
			Drawable drawable= getResources().getDrawable(R.drawable.heart_gray);
			drawable.setBounds(0,0,width,height);
			likeNum.setCompoundDrawables(null, null, drawable, null);
		}else {
			likeNum.setText(commodity.getLikeNum()+"赞");
		}
		
		commentNum.setText("("+commodity.getCommentNum()+")");
		// With zero comments, a placeholder is shown and no request is made. Otherwise one comment
		// is fetched for the latest-comment line.
		if(commodity.getCommentNum() == 0){
			latestComment.setText("还没有评论!");
		}else{
			if(CheckNetUtil.isNetworkAvailable(this)){
				new PostTask("GetCommentList").execute();
			}else {
				showMsg(R.string.netError);
			}
		}
		
		MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), cdImg);
	}

	/**
	 * 去评论列表界面
	 */
	public void toCommentList(View v){
		Intent intent =new Intent(this, ProductCommentItemsListActivity.class);
		intent.putExtra("commodity", commodity);
		startActivity(intent);
	}
	
	public void delete(View v){
		// The network is checked before the dialog is shown, not when the user confirms.
		if(CheckNetUtil.isNetworkAvailable(this)){
			new AlertDialog.Builder(this ,AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("提示")
			.setMessage("确认删除吗？")
			.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new PostTask("DeleteCommodity").execute();
				}
			})
			.setNegativeButton(R.string.cancel, null).show();
		}else {
			showMsg(R.string.netError);
		}
	}
	
	/**
	 * 修改商品名称
	 */
	public void toEdit(View v){
		// 要弹出的对话框视图
		final View editCdNameView = LayoutInflater.from(this).inflate(R.layout.edit_cdname,(ViewGroup) findViewById(R.id.dialog));  
		new AlertDialog.Builder(this ,AlertDialog.THEME_HOLO_LIGHT)  
		                                      .setView(editCdNameView)
		                                      .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
		   
		                                            @Override 
		                                            public void onClick(DialogInterface dialog, int which) {
		                                            	EditText newName = (EditText) editCdNameView.findViewById(R.id.newName) ;
		                                            	// The text is trimmed, so a whitespace-only name
		                                            	// counts as empty and is rejected without a request.
		                                            	name = newName.getText().toString().trim() ;
		                                            	if("".equals(name)){
		                                            		showMsg("商品名不能为空");
		                                            	}else {
		                                            		if(CheckNetUtil.isNetworkAvailable(MyCdDetailActivity.this)){
		    		                                            new PostTask("UpdateCommodity").execute();
		    		                                         }else {
		    		                                        	 showMsg(R.string.netError);
		    		                                         }
		                                            	}
		                                            } 
		   
		                                      }) 
		                                      .setNegativeButton(R.string.cancel, null) 
		                                      .show(); 
	}
	
	/**
	 * 异步任务
	 *
	 */
	private class PostTask extends AsyncTask<Void, Void, String>{
		/**
		 * One of "GetCommentList", "DeleteCommodity" or "UpdateCommodity". Any other value still
		 * sends a request, with fields empty and the request key left as it was.
		 */
		private String whichTask;
		
		public PostTask(String whichTask) {
			this.whichTask = whichTask;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The parameters are built on the background thread. Clearing first removes any keys
			// left from a previous request.
			fields.clear() ;
			if(whichTask.equals("GetCommentList")){
				fields.put("commodityId", commodity.getId());
				fields.put("pageId", 1);
				// Only page 1 with a page size of 1 is requested, because only one comment is
				// displayed.
				fields.put("pageSize", 1);
				requestEntity.setRequestKey("GetCommentList");
			} else if(whichTask.equals("DeleteCommodity")){
				fields.put("id", commodity.getId());
				requestEntity.setRequestKey("DeleteCommodity");
			} else if(whichTask.equals("UpdateCommodity")){
				fields.put("commodityId", commodity.getId());
				fields.put("cdName", name);
				fields.put("cdtype", commodity.getCdtype());
				fields.put("price", commodity.getPrice());
				requestEntity.setRequestKey("UpdateCommodity");
			}
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}
		
		@Override
		protected void onPostExecute(String response) {
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyCdDetailActivity.this, getResources().getString(R.string.serverError),1000).show();
			} else {
				String stat = responseEntity.getStat();
				// A stat of "0" shows the network-error message. Only "1" is handled as success,
				// and any other value is ignored.
				if ("0".equals(stat)) {
					showMsg(R.string.netError);
				} else if("1".equals(stat)){
					if(whichTask.equals("GetCommentList")){
						// Only the text before the first "&" is displayed. For example, "nice&abc"
						// shows "nice".
						String latestCommentStr =((Comment) responseEntity.getItem().getCommentsList().get(0)).getComment();
						latestComment.setText("最新评论:"+latestCommentStr.split("&")[0]);
					}else if(whichTask.equals("DeleteCommodity")){
						showMsg(responseEntity.getMsg());
						// The server's message is shown first, then the screen closes.
						finish();
					}else if(whichTask.equals("UpdateCommodity")){
						showMsg(responseEntity.getMsg());
						System.out.println("修改后的name"+name);
						// Only the label is updated. The commodity object keeps its old name, so
						// toCommentList still passes the earlier cdName.
						cdName.setText(name);
					}
				}
			}
		}
	}
	
}

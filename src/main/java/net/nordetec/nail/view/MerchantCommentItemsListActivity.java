/*
 * Shows the logged-in merchant's received comments in a list that loads more pages on pull-up, and
 * lets the merchant reply to one. Every request shares the app-wide request entity and its fields
 * map. The list load and the reply each clear fields, fill their own parameters and set a request
 * key before posting, so after a reply the fields must be refilled for the list. A long press
 * picks the comment to reply to, sendReplyComment checks the choice and the text, ReplyTask sends
 * them, and on success firstGetCommentList reloads from page one.
 */
package net.nordetec.nail.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.adapter.CommentItemsListAdapter;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Comment;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;

public class MerchantCommentItemsListActivity extends BaseListActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private Gson gson;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	/**
	 * Same map object as requestEntity.getFields(), so putting values here changes the JSON that
	 * is sent.
	 */
	private Map<String, Object> fields;
	private CommentItemsListAdapter adapter;
	
	/**
	 * Backs the adapter directly; later pages are appended, and a full reload clears it first.
	 */
	private List<Comment> data = new ArrayList<Comment>();
	
	/** 下页ID*/
	private Integer nextPageId;
	
	private EditText reply;
	private String replyStr;
	
	/** 记录最后要回复的评论ID */
	private Long commentsId = -1L;
	/**
	 * Data index of the comment picked by long press, used after a reload to scroll back to it; -1
	 * means none.
	 */
	private int positionId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.merchant_comment_items_list);
		
		
		reply = (EditText) findViewById(R.id.reply);
		
		
		
		
		// serializeNulls keeps null-valued fields in the request JSON instead of leaving them out.
		gson = new GsonBuilder().serializeNulls().create();
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		
		// Called before the list view is looked up. This works because onPostExecute runs on the
		// main thread, so it cannot run until onCreate has returned.
		firstGetCommentList();
		
		
		
		//获取到加载更多的组建
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		//设置其模式是上拉加载更多
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置加载时的提示语
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
		
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//判断是否上拉
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					
					//判断下页ID是否存在
					if(nextPageId==null||nextPageId.intValue()==0){
						// A nextPageId of null or 0 means there is no further page; the refresh
						// indicator is still closed after one second so the pull gesture ends.
						mPullToRefreshListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mPullToRefreshListView.onRefreshComplete();
							} 
							
						}, 1000);
						return; 
					}
					if(CheckNetUtil.isNetworkAvailable(MerchantCommentItemsListActivity.this)){
						// 回复失败时共用的请求仍是回复的, 恢复列表的请求
						fields.clear();
						fields.put("pageId", nextPageId);
						fields.put("pageSize", 10);
						fields.put("clientId", MyApplication.getInstance().getClient().getId());
						new GetCdCommentListTask().execute();
					}else{
						Toast.makeText(MerchantCommentItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			}
		});
		
		
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions sit one above data indexes, so the row at position 1 maps to
				// data.get(0).
				positionId = position-1;
				Comment comment = data.get(positionId);
				String name = comment.getOrders().getClient().getNickName();
				reply.setHint("回复"+name+":");
				commentsId = comment.getId();
				System.out.println("commentsId:"+commentsId);
				
				return true;
			}
		});
		
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				

				// A plain tap cancels any pending reply target by resetting commentsId to -1 and
				// restoring the default hint.
				reply.setHint("长按某条评论回复(限30字内)");
				System.out.println(".....commentsId1:"+commentsId);
				commentsId = -1L;
				System.out.println(".....commentsId2:"+commentsId);
			}
		});
		
	}
	
	// 获取评论列表 
    private void firstGetCommentList() {
    	if(CheckNetUtil.isNetworkAvailable(this)){
			
    		// Clearing data makes this a full reload from page 1 rather than an append.
    		data.clear();
			fields.clear();
			fields.put("pageId", 1);
			fields.put("pageSize", 10);
			fields.put("clientId", MyApplication.getInstance().getClient().getId());
			
			progressDialog = ProgressDialog.show(MerchantCommentItemsListActivity.this, "请稍等", "正在加载....");
			progressDialog.setCancelable(true);
			new GetCdCommentListTask().execute();
		}else{
			Toast.makeText(MerchantCommentItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
    	
	}
    
    // 获取评论列表
    private class GetCdCommentListTask extends AsyncTask<Void, Void, String> {
 
		@Override
		protected String doInBackground(Void... params) {
			// Only sets the key; the page parameters must already be in fields, put there by the
			// caller.
			requestEntity.setRequestKey("GetClientComments");
			
			System.out.println("商家评论列表请求参数："+gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}
 
		@Override
		protected void onPostExecute(String response) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			mPullToRefreshListView.onRefreshComplete();
			responseEntity = gson.fromJson(response, BaseResponseEntity.class);
			if(responseEntity == null){
				Toast.makeText(MerchantCommentItemsListActivity.this, getResources().getString(R.string.serverError), 1000).show();
    		}else{
    			String stat = responseEntity.getStat();
				if("0".equals(stat)){
					Toast.makeText(MerchantCommentItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
				}else if ("1".equals(stat)) {
					List<Comment> list = responseEntity.getItem().getCommentsList();
					System.out.println("评论列表返回："+list);
					
					// The next page id arrives as a string. An empty or missing value becomes 0,
					// which stops further loads; a value of "3" makes the next pull request page
					// 3.
					if(responseEntity.getNextPageId()!=null&&responseEntity.getNextPageId().length()>0){
						nextPageId = Integer.valueOf(responseEntity.getNextPageId());
					}else{
						nextPageId = 0;
					}
					
					if(list!=null&&list.size()>0)
						data.addAll(list);
					
					// The first successful load creates the adapter over data. Later loads only
					// notify it, because it already wraps that same list.
					if(adapter == null){
						adapter = new CommentItemsListAdapter(MerchantCommentItemsListActivity.this, data);
						mPullToRefreshListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
						
						//停止刷新
						mPullToRefreshListView.onRefreshComplete();
						
						// After a reload, scrolls to the stored comment index once and then resets
						// it, so later page loads do not jump.
						if(positionId!=-1){
							((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(positionId);
							positionId = -1;
						}
					}
				}
    		} 
		}
	}
    
    public void sendReplyComment(View view){
    	
		
			// commentsId is -1 until a comment is long-pressed, and it returns to -1 after a tap
			// or after each send.
			if(commentsId==-1){
				Toast.makeText(MerchantCommentItemsListActivity.this, "未选取回复者", 1000)
				.show();
				return;
			}

			replyStr = reply.getText().toString().trim();
			
			if("".equals(replyStr)){
				Toast.makeText(MerchantCommentItemsListActivity.this, "回复不能为空", 1000)
				.show();
			}else if(CheckNetUtil.isNetworkAvailable(MerchantCommentItemsListActivity.this)){
				// The input box is cleared before the request, while replyStr keeps the text for
				// ReplyTask.
				reply.setText("");
				new ReplyTask().execute();
			}else{
				Toast.makeText(MerchantCommentItemsListActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
		
    }
    
    
    @Override
    public void goback(View v){
    	finish();
    }
   
    @Override
    public void onBackPressed() {
    	
    	// Closes a load dialog that is still showing before leaving the screen.
    	if(progressDialog!=null && progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
		super.onBackPressed();
	}
    
    private class ReplyTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread, using the commentsId and replyStr values set by
			// sendReplyComment.
			fields.clear();
			fields.put("commentsId", commentsId);
			fields.put("content", replyStr);
			
			// Reset right after use, so a second reply needs a new long press.
			commentsId = -1L;
			requestEntity.setRequestKey("ReComment");
			
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if(responseEntity == null){
				Toast.makeText(MerchantCommentItemsListActivity.this, getResources().getString(R.string.serverError), 1000).show();
			}else{
				String stat = responseEntity.getStat();
				// The server message is shown whatever the stat is; only "1" triggers the reload.
				Toast.makeText(MerchantCommentItemsListActivity.this, responseEntity.getMsg(), Toast.LENGTH_SHORT)
				.show();
				if ("1".equals(stat)) {	//回复成功
					
					firstGetCommentList();
				}
			}
		}
    	
    }
}

/*
 * Shows one task passed in the intent under "task" (its description, price, photo and which of two
 * service types applies) above a list of BidTask entries loaded from the server. onCreate reads
 * the task, builds a ListView with an inflated header and binds the header views. fitData then
 * fills the header and, when the price is non-zero, starts a GetBidJoinListTask for the list.
 * deleteBid reuses the same task class with another request key, and onPostExecute branches on
 * that key to either fill the list or close the screen.
 */
package net.nordetec.nail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.adapter.MyBidDtailItemListAdapter;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.BidTask;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class MyBidDetailActivity extends BaseActivity {
	private TextView cdName ;
	private TextView price;
	private ImageView cdImg;
	private CheckBox serviceType1;
	private CheckBox serviceType2;
	private ListView listView;
	private MyBidDtailItemListAdapter adapter;
	
	private int screenWidth;
	private DisplayMetrics dm;
	
	private Task task;
	private View headView;
	
	/**
	 * Backing list handed to the adapter. Responses are appended to this same list, so the adapter
	 * shows the new rows after notifyDataSetChanged.
	 */
	private List<BidTask> data = new ArrayList<BidTask>();
	/**
	 * Copied from the task price. A value of 0 makes fitData skip loading the bid list entirely.
	 */
	private Double bidPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the launching intent must carry a Task under "task", because the next line
		// dereferences it without a check.
		task = (Task) getIntent().getSerializableExtra("task");
		bidPrice = task.getPrice();
		System.out.println("task:"+task);
		
		headView = LayoutInflater.from(this).inflate(R.layout.mybid_detail_head, null);
		setContentView(R.layout.mybid_detail_items_list);
		listView = (ListView) findViewById(R.id.list);
		// The header is added before any adapter is set, which older ListView versions require. A
		// null adapter keeps the list empty until the first list response creates the real
		// adapter.
		listView.addHeaderView(headView);
		listView.setAdapter(null);
		initView(headView);
		fitData();
	}

	private void initView(View headView) {
		cdName  = (TextView) headView.findViewById(R.id.cdName);
		price= (TextView) headView.findViewById(R.id.price);
		cdImg  = (ImageView) headView.findViewById(R.id.cdImg);
		int width = getResources().getDisplayMetrics().widthPixels ;
		// The image fills the screen width at a 4:3 ratio. For example, a width of 1080 gives 1080
		// x 810.
		LinearLayout.LayoutParams imgLayoutParams =new LinearLayout.LayoutParams(width, width*3/4);
		cdImg.setLayoutParams(imgLayoutParams);
		
		serviceType1 =(CheckBox) headView.findViewById(R.id.serviceType1);
		serviceType2 =(CheckBox) headView.findViewById(R.id.serviceType2);
	}

	private void fitData() {
		cdName.setText(task.getTaskExplain());
		price.setText("￥"+bidPrice);
		
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), cdImg);
		
		// A serverType of 1 checks the first box, and any other value checks the second. Both
		// boxes are then made non-clickable so they only display the type.
		if(task.getServerType()==1){
			serviceType1.setChecked(true);
		} else {
			serviceType2.setChecked(true);
		}
		serviceType1.setClickable(false);
		serviceType2.setClickable(false);
		
		// Comparing the Double with 0 unboxes bidPrice. A pageSize of 999999 asks for all entries
		// in a single page.
		if(!(bidPrice == 0)){
			if(CheckNetUtil.isNetworkAvailable(this)){
				// Clearing first drops parameters left over from any earlier request before the
				// new ones are put.
				fields.clear();
				fields.put("pageId", 1);
				fields.put("pageSize", 999999);
				fields.put("taskId", task.getId());
				new GetBidJoinListTask("BidTaskList").execute();
			}else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void deleteBid(View v){
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setMessage("确定要删除此竞标吗?")
		.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(CheckNetUtil.isNetworkAvailable(MyBidDetailActivity.this)){
					fields.clear();
					fields.put("taskId", task.getId());
					// The key "DeleteTask" selects the branch in onPostExecute that shows a toast
					// and finishes the activity.
					new GetBidJoinListTask("DeleteTask").execute();
				}else {
					Toast.makeText(MyBidDetailActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(R.string.cancel, null).show();
	}
	
	/**
	 * Sends one request whose key is fixed at construction. The same instance is also passed to
	 * the adapter as its RefreshData callback.
	 */
	private class GetBidJoinListTask extends AsyncTask<Void, Void, String> implements MyBidDtailItemListAdapter.RefreshData {
		private String requestUrl;
	
		public GetBidJoinListTask(String requestUrl) {
			this.requestUrl = requestUrl;
		}
		@Override
		protected String doInBackground(Void... params) {
			// The key is set on the inherited request entity just before it is serialized, after
			// the caller has already put the parameters into fields.
			requestEntity.setRequestKey(requestUrl);
			System.out.println("请求参数：" + gson.toJson(requestEntity));
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action", gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("返回数据：" + result);
			// A null or empty result makes Gson return null, which leads to the server-error toast
			// below.
			responseEntity = gson.fromJson(result,
					BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(MyBidDetailActivity.this, getResources().getString(R.string.serverError),1000).show();
			} else {
				String stat = responseEntity.getStat();
				// A stat of "0" means failure, and any other stat value is treated as success.
				if ("0".equals(stat)) {
					Toast.makeText(MyBidDetailActivity.this, R.string.serverError,Toast.LENGTH_SHORT).show();
				} else {
					if(requestUrl.equals("BidTaskList")){
				
						List<BidTask> bidTasks =responseEntity.getItem().getBidTaskList();
						if(bidTasks != null){
							data.addAll(bidTasks);
						}
						
						 // The adapter is created only on the first successful list response,
						 // using the screen width. Later responses only notify it, because it
						 // already holds data.
						 if (adapter == null) {
							 dm = new DisplayMetrics();
							 getWindowManager().getDefaultDisplay().getMetrics(dm) ;
							 screenWidth = dm.widthPixels;
							 adapter = new MyBidDtailItemListAdapter(MyBidDetailActivity.this ,data  ,screenWidth,this);
							listView.setAdapter(adapter);
						 }else{
							adapter.notifyDataSetChanged();
						 }
					} else if(requestUrl.equals("DeleteTask")){
						 Toast.makeText(MyBidDetailActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
						 finish();
					}
					
				}
			}

		}

		@Override
		public void refreshData(int position) {
			// Called back by the adapter to move the list selection to the given position.
			listView.setSelection(position);
		}
	}
}

/*
 * Lists the user's commodities in rows that slide sideways to uncover a delete image, and a tap on
 * a row's content opens MyCdDetailActivity for that commodity. Deleting asks for confirmation,
 * then fills the shared request entity and starts DeleteMycdTask. The task serializes the entity
 * on its background thread and, unless the server answers with stat "0", removes the row and calls
 * GetNumListener.changeNum so the owner can update its count. The shared isShowing flag records
 * that a row was left open, and the next touch on any row refreshes the list to close it.
 */
package net.nordetec.nail.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.MyCdDetailActivity;
import net.nordetec.nail.view.MyProductItemsListActivity;

public class MyProductItemListAdapter extends BaseAdapter{
	private List<Commodity> data;
	private Context context;
	private int screenWidth;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Gson gson;
	private Map<String, Object> fields;
	private boolean isShowing = false;
	/**
	 * Called after each successful delete. It must be non-null because onPostExecute calls it
	 * without a check.
	 */
	private GetNumListener getNumListener;
	public MyProductItemListAdapter(Context context, List<Commodity> data, int screenWidth, View view, GetNumListener getNumListener) {
		super();
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
		this.getNumListener = getNumListener;
	}

	private class ViewHolder{
		public HorizontalScrollView hSView;
		public ImageView cdImg;
		public TextView name;
		public TextView likeNum;
		public TextView serviceType;
		public TextView price;
		public ImageView cancelImg;
		public View contentView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Commodity commodity = data.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.myproduct_item,parent,false);
			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.myproduct_hsv);
			holder.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.likeNum = (TextView) convertView.findViewById(R.id.likeNum);
			holder.serviceType = (TextView) convertView.findViewById(R.id.serviceType);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.cancelImg = (ImageView) convertView.findViewById(R.id.cancleImg);
			holder.contentView = convertView.findViewById(R.id.myproduct_rl);
			// The content view is made as wide as the screen, so the delete image starts
			// off-screen inside the scroll view.
			holder.contentView.getLayoutParams().width = screenWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The delete listener reads the id and position from these tags. The content view carries
		// the commodity itself for the detail screen.
		holder.cancelImg.setTag(R.id.commodity_id,commodity.getId());
		holder.cancelImg.setTag(R.id.position,position);
		holder.contentView.setTag(commodity);
		// Listeners are set again on every bind, so a recycled row always acts on the commodity it
		// currently shows.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyCdDetailActivity.class);
				intent.putExtra("commodity",(Commodity)v.getTag());
				context.startActivity(intent);
			}
		});

		MyImageLoaderUtils.loadRoundedImg(commodity.getCdPhoto(),holder.cdImg);
		holder.name.setText(commodity.getCdName());

		String serviceType = null;
		// The label comes from the commodity's client. Case 3 runs on into default, which only
		// breaks, so its text is kept. Any other value leaves null, which shows as empty.
		switch (commodity.getClient().getServiceType()) {
			case 1:serviceType = "上门";
				break;
			case 2:serviceType = "到店";
				break;
			case 3:serviceType = "到店、 上门";

			default:;
				break;
		}
		holder.serviceType.setText(serviceType);
		holder.price.setText("￥" + commodity.getPrice());
		// Appending an empty string passes a String to setText, so the count is shown as text
		// rather than taken as a resource id.
		holder.likeNum.setText(commodity.getLikeNum()+"");


		// The listener sits on the whole row, so the view it receives is convertView, and its tag
		// is this row's holder.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()){
					// DOWN scrolls this row back to its start and closes any open row. It returns
					// false, so the row's own touch handling still gets the event.
					case MotionEvent.ACTION_DOWN:
						System.out.println("action_down");

						if(view != null){
							ViewHolder holder = (ViewHolder) view.getTag();
							System.out.println("x:" + holder.hSView.getX());
							holder.hSView.smoothScrollTo(0,0);
						}
						if(isShowing){
							notifyDataSetChanged();
							notifyDataSetInvalidated();
							MyProductItemsListActivity activity = (MyProductItemsListActivity) context;
							activity.setSelection(position-1);
						}
						isShowing = false;
						break;
					// UP snaps the row. For example, with a 120 px delete image, scrollX 50 is
					// below 60 and closes the row, while 70 opens it to 120 and sets isShowing.
					case MotionEvent.ACTION_UP:
						System.out.println("action_up");
						ViewHolder holder = (ViewHolder) view.getTag();
						int x = holder.hSView.getScrollX();
						System.out.println("x:" + holder.hSView.getX());
						int width = holder.cancelImg.getWidth();
						if(x<width/2){
							holder.hSView.smoothScrollTo(0,0);
						}else{
							holder.hSView.smoothScrollTo(width,0);
							isShowing = true;
						}
						consumed = true;
				}
				return consumed;
			}
		});
		holder.cancelImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation dialog is built on every click. Nothing is sent until the
				// positive button is pressed.
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("提示").setMessage("确认删除吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (CheckNetUtil.isNetworkAvailable(context)) {
									requestEntity.setRequestKey("DeleteCommodity");
									// The map is cleared so that only the commodity id goes with
									// the DeleteCommodity request.
									fields.clear();
									fields.put("id",view.getTag(R.id.commodity_id));
									new DeleteMycdTask((Integer) view.getTag(R.id.position)).execute();
								} else {
									Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		// A recycled row may keep the offset of its previous item, so it is reset without
		// animation.
		if(holder.hSView.getScrollX() != 0){
			holder.hSView.scrollTo(0,0);
		}

		return convertView;


	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes one commodity on the server and removes it locally once the response arrives.
	 */
	private class DeleteMycdTask extends AsyncTask<Void,Void,String>{
		private int position;
		// The row is taken on the UI thread, so a delete that returns first does not change it.
		private Commodity commodity;
		public DeleteMycdTask(int position) {
			this.position = position;
			this.commodity = data.get(position);
		}
		@Override
		protected String doInBackground(Void... voids) {
			// The shared request entity is serialized here, on the background thread, so the
			// request holds whatever key and fields the entity has when this runs.
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",gson.toJson(requestEntity));
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// A parse failure is handled the same as a null response and shows the
				// server-error toast.
				responseEntity = gson.fromJson(result,BaseResponseEntity.class);
			} catch (JsonSyntaxException e) {
				responseEntity = null;
			}
			if(responseEntity == null){
				Toast.makeText(context, context.getResources().getString(R.string.serverError), 1000).show();
			}else{
				String stat = responseEntity.getStat();
				// Only stat "0" is treated as failure. Any other value, including a missing stat,
				// counts as success and removes the row.
				if("0".equals(stat)){
					Toast.makeText(context, "删除失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
					// The commodity is removed by object, not by index, so deletes that finish out
					// of order remove the right rows.
					data.remove(commodity);
					notifyDataSetChanged();
					getNumListener.changeNum();
				}
			}
		}
	}

	/**
	 * Lets the owner react after each successful delete, for example by refreshing a count shown
	 * outside the list.
	 */
	public interface GetNumListener{
		public void changeNum();
	}
}

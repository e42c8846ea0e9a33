/*
 * Shows employees in rows that slide sideways to uncover a delete image, and a long press on a row
 * opens a rename dialog. Both actions clear and refill the fields map of the application-wide
 * request entity, set its request key, and then start DeleteOrUpdateClerkTask. That task
 * serializes the entity when it is constructed, posts it on a background thread, and on the UI
 * thread either removes the row or replaces it with the returned employee. The flag isShowing is
 * shared by every row and records that a row was left slid open, so the next touch or long press
 * anywhere refreshes the list to close it.
 */
package net.nordetec.nail.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import net.nordetec.nail.entity.Employee;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.MyClerkItemsListActivity;

public class MyClerkItemListAdapter extends BaseAdapter{

	private List<Employee> data;
	private Context context;
	private int screenWidth;
	/**
	 * Request object from MyApplication that is shared by every request this adapter sends; fields
	 * is the map from its getFields, cleared and refilled before each request.
	 */
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Gson gson;
	private Map<String, Object> fields;
	/**
	 * True after a release leaves some row scrolled far enough to show its delete image.
	 */
	private boolean isShowing = false;
	/**
	 * Last trimmed text taken from the rename dialog.
	 */
	private String name ;
	/**
	 * The screen width is later given to each row's content view, so the content fills the screen
	 * and the delete image lies past its right edge inside the scroll view.
	 */
	public MyClerkItemListAdapter(Context context, List<Employee> data, int screenWidth) {
		super();
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
	}

	private class ViewHolder{
		public HorizontalScrollView hSView;
		public ImageView headImg;
		public TextView name;
		public ImageView cancelImg;
		public View contentView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Employee employee = data.get(position);
		System.out.println("employee:" + employee);
		ViewHolder holder;
		// The delete listener is attached only when a row is inflated. It reads the employee id
		// and position from tags that are set again on every bind, so a recycled row deletes the
		// employee it currently shows.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.myclerk_item,parent,false);
			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.myclerk_hsv);
			holder.headImg = (ImageView) convertView.findViewById(R.id.myclerk_head);
			holder.name = (TextView) convertView.findViewById(R.id.myclerk_name);
			holder.cancelImg = (ImageView) convertView.findViewById(R.id.myclerk_cancleImg);
			holder.contentView = convertView.findViewById(R.id.rl_content);
			holder.contentView.getLayoutParams().width = screenWidth;
			holder.cancelImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (CheckNetUtil.isNetworkAvailable(context)) {
						requestEntity.setRequestKey("DeleteEmployee");
						// The map is cleared first so that keys left by a rename (emName, emAge
						// and so on) are not sent with a delete.
						fields.clear();
						fields.put("employeeId",view.getTag(R.id.clerk_id));

						// The task is created only after the fields are filled, because it
						// serializes the request entity while it is being constructed.
						new DeleteOrUpdateClerkTask("DeleteEmployee",(Integer) view.getTag(R.id.position)).execute();
					} else {
						Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The long-press dialog reads these tags from the view it is given, not from the captured
		// employee.
		holder.contentView.setTag(R.id.clerk_id,employee.getId());
		holder.contentView.setTag(R.id.position,position);
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// If a row is open, the list is refreshed to close it, and the selection moves one
				// row up from this one; for example, a long press on row 5 selects row 4.
				if(isShowing){
					notifyDataSetChanged();
					notifyDataSetInvalidated();
					((MyClerkItemsListActivity)context).setSelection(position-1);
				}
				isShowing = false;
				// A new edit view is inflated for each dialog, so no text carries over from an
				// earlier rename.
				final View editCdNameView = LayoutInflater.from(context).inflate(R.layout.edit_cdname,null);

				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
						.setView(editCdNameView)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText name_et = (EditText) editCdNameView.findViewById(R.id.newName);
								name = name_et.getText().toString().trim();

								// Input that trims to nothing, such as "   ", sends no request and
								// only shows a toast.
								if ("".equals(name)) {
									Toast.makeText(context, "未修改", Toast.LENGTH_SHORT).show();
								} else {
									if (CheckNetUtil.isNetworkAvailable(context)) {
										// Besides the id and the new name, fixed values for emSex,
										// emExplain and emAge go with every rename.
										fields.clear();
										fields.put("employeeId",v.getTag(R.id.clerk_id));
										fields.put("emName",name);
										fields.put("emSex","男");
										fields.put("emExplain","");
										fields.put("emAge",0);
										requestEntity.setRequestKey("UpdateEmployee");
										new DeleteOrUpdateClerkTask("UpdateEmployee",(Integer) v.getTag(R.id.position)).execute();
									} else {
										Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		holder.cancelImg.setTag(R.id.clerk_id,employee.getId());
		holder.cancelImg.setTag(R.id.position,position);
		MyImageLoaderUtils.loadRoundedImg(employee.getEmHeadUrl(),holder.headImg);
		holder.name.setText(employee.getEmName());


		// A final copy of the holder is needed so the anonymous touch listener can reach this
		// row's views.
		final ViewHolder rowHolder = holder;
		holder.hSView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()){
					// DOWN first scrolls the row back to its start and then runs the same snap
					// logic as UP.
					case MotionEvent.ACTION_DOWN:
						if(view != null){
							rowHolder.hSView.smoothScrollTo(0,0);
						}
						// falls through to the ACTION_UP handling
					case MotionEvent.ACTION_UP:
						if(isShowing){
							notifyDataSetChanged();
							notifyDataSetInvalidated();
							((MyClerkItemsListActivity)context).setSelection(position-1);
						}
						isShowing = false;
						int x = rowHolder.hSView.getScrollX();
						int width = rowHolder.cancelImg.getWidth();
						// The row snaps to whichever side is closer. For example, with a 120 px
						// delete image, scrollX 50 is below 60 and closes the row, while 70 opens
						// it fully at 120 and sets isShowing.
						if(x<width/2){
							rowHolder.hSView.smoothScrollTo(0,0);
						}else{
							rowHolder.hSView.smoothScrollTo(width,0);
							isShowing = true;
						}
						// Only DOWN and UP are consumed. MOVE events return false, so the
						// HorizontalScrollView still follows the finger.
						consumed = true;
						break;
				}
				return consumed;
			}
		});
		// A recycled row may still hold the offset of the row it showed before, so it is reset
		// without animation.
		if(holder.hSView.getScrollX() != 0){
			holder.hSView.scrollTo(0,0);
		}
		return convertView;

	}

	@Override
	public int getCount() {
		// A null list is reported as empty instead of throwing.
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

	private class DeleteOrUpdateClerkTask extends AsyncTask<Void,Void,String>{
		private int position;
		private String whichTask;
		// The row and the request are taken on the UI thread, so later deletes or renames do not
		// change them.
		private Employee employee;
		private String json = gson.toJson(requestEntity);

		/**
		 * whichTask selects what onPostExecute does and must be exactly "DeleteEmployee" or
		 * "UpdateEmployee". The employee is looked up by position now, while that position still
		 * matches the list.
		 */
		public DeleteOrUpdateClerkTask(String whichTask,int position) {
			this.position = position;
			this.whichTask = whichTask;
			this.employee = data.get(position);
		}
		@Override
		protected String doInBackground(Void... voids) {
			// Runs off the UI thread. The result string is parsed only in onPostExecute.
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",json);
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// Text that is not valid JSON is treated the same as a null response, and both
				// show the server-error toast.
				responseEntity = gson.fromJson(result,BaseResponseEntity.class);
			} catch (JsonSyntaxException e) {
				responseEntity = null;
			}
			if(responseEntity == null){
				Toast.makeText(context, context.getResources().getString(R.string.serverError), 1000).show();
			}else{
				String stat = responseEntity.getStat();
				// The server's message is shown whether or not stat signals success. Only stat "1"
				// changes the list.
				Toast.makeText(context, responseEntity.getMsg(), Toast.LENGTH_SHORT).show();
				if("1".equals(stat)){
					if(whichTask.equals("DeleteEmployee")){
						// The row is removed by object, not by index, because earlier deletes may
						// have shifted the positions.
						data.remove(employee);
						notifyDataSetChanged();
					}else if(whichTask.equals("UpdateEmployee") && data.contains(employee)){
						data.set(data.indexOf(employee),responseEntity.getItem().getEmployee());
						notifyDataSetChanged();
						notifyDataSetInvalidated();
						((MyClerkItemsListActivity)context).setSelection(position-1);
					}
				}
			}
		}
	}


}

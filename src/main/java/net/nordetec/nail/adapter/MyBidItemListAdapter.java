/*
 * Binds a list of Task entries into rows that slide sideways to reveal a cancel image, and deletes
 * a task when that image is tapped. Tapping a row's content opens MyBidDetailActivity with its
 * task. The cancel click fills the request entity with DeleteTask and the task id from the image's
 * tags. DeleteMybidTask then posts that request and, if the stat is not "0", removes the row at
 * the tagged position and refreshes the list. The swipe state in isShowing is one flag for all
 * rows.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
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

import java.util.List;
import java.util.Map;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.R;
import net.nordetec.nail.entity.BaseRequestEntity;
import net.nordetec.nail.entity.BaseResponseEntity;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.net.HttpRequest;
import net.nordetec.nail.utils.CheckNetUtil;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.MyBidDetailActivity;
import net.nordetec.nail.view.MyBidItemsListActivity;

public class MyBidItemListAdapter extends BaseAdapter {
	private Context context;
	private List<Task> data;
	private int screenWidth;
	/**
	 * Set when a row is left slid open on ACTION_UP; the next ACTION_DOWN uses it to refresh the
	 * list and move the selection.
	 */
	private boolean isShowing = false;
	private Gson gson;
	private BaseRequestEntity requestEntity;
	private BaseResponseEntity responseEntity;
	private Map<String, Object> fields;

	public MyBidItemListAdapter(Context context, List<Task> data,
			int screenWidth) {
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
		// The request entity and its fields map are taken once here and filled anew on each cancel
		// click.
		requestEntity = MyApplication.getInstance().getEntity();
		fields = requestEntity.getFields();
		gson = MyApplication.gson;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Task task = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mybid_item, parent, false);
			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView
					.findViewById(R.id.mybid_hsv);

			holder.bidImg = (ImageView) convertView.findViewById(R.id.bidImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.serviceType = (TextView) convertView
					.findViewById(R.id.serviceType);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.cancelImg = (ImageView) convertView
					.findViewById(R.id.cancelImg);
			holder.contentView = convertView.findViewById(R.id.mybid_rl);
			// Full screen width pushes the cancel image past the visible edge until the row is
			// scrolled.
			holder.contentView.getLayoutParams().width = screenWidth;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Task id and position sit under separate tag keys, so the click handler reads the values
		// of the row this view shows now.
		holder.cancelImg.setTag(R.id.task_id, task.getId());
		holder.cancelImg.setTag(R.id.position, position);
		holder.contentView.setTag(task);
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyBidDetailActivity.class);
				intent.putExtra("task", (Task) v.getTag());
				context.startActivity(intent);
			}
		});
		MyImageLoaderUtils.loadRoundedImg(task.getTaskPhoto(), holder.bidImg);
		holder.name.setText(task.getTaskExplain());
		// Server type 1 shows the home-visit label, and any other value shows the in-store label.
		holder.serviceType.setText(task.getServerType() == 1 ? "上门" : "到店");
		holder.price.setText(task.getPrice() + "");
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (view != null) {
						ViewHolder holder = (ViewHolder) view.getTag();
						holder.hSView.smoothScrollTo(0, 0);
					}
					// When a row had been left open, the list is refreshed and the activity
					// selects position-1; context must be a MyBidItemsListActivity for that cast
					// to work.
					if (isShowing) {
						notifyDataSetChanged();
						notifyDataSetInvalidated();
						((MyBidItemsListActivity) context).setSelection(position-1);
					}
					isShowing = false;
					break;
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) view.getTag();
					int scrollX = holder.hSView.getScrollX();
					int cancelWidth = holder.cancelImg.getWidth();
					// With a 120px cancel image, a drag under 60px snaps shut, while 60px or more
					// opens to 120 and sets isShowing.
					if (scrollX < (cancelWidth / 2)) {
						holder.hSView.smoothScrollTo(0, 0);
					} else {
						holder.hSView.smoothScrollTo(cancelWidth, 0);
						isShowing = true;
					}
					result = true;
					break;
				}
				return result;
			}
		});

		holder.cancelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CheckNetUtil.isNetworkAvailable(context)) {
					// Key and fields are set on the click, before the task starts, because
					// doInBackground serialises the entity as it stands at that point.
					requestEntity.setRequestKey("DeleteTask");
					fields.clear();
					fields.put("taskId", view.getTag(R.id.task_id));
					new DeleteMybidTask((Integer) view.getTag(R.id.position))
							.execute();
				} else {
					Toast.makeText(context, R.string.netError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Resets a recycled view that was left slid open by its previous row.
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		return convertView;
	}

	private class ViewHolder {
		public HorizontalScrollView hSView;
		public ImageView bidImg;
		public TextView name;
		public TextView serviceType;
		public TextView price;
		public View contentView;
		public ImageView cancelImg;
	}

	@Override
	public int getCount() {
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Posts the DeleteTask request prepared by the click and, on success, removes the entry at the
	 * stored position from data.
	 */
	private class DeleteMybidTask extends AsyncTask<Void, Void, String> {

		private int position;

		public DeleteMybidTask(int position) {
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.request("http://203.0.113.10:8080/mjApp/dispatch.action",
					gson.toJson(requestEntity));
		}

		@Override
		protected void onPostExecute(String result) {
			responseEntity = gson.fromJson(result, BaseResponseEntity.class);
			if (responseEntity == null) {
				Toast.makeText(context,
						context.getResources().getString(R.string.serverError),
						1000).show();
			} else {
				String statCode = responseEntity.getStat();
				// Stat "0" is a failed delete and leaves the list unchanged.
				if ("0".equals(statCode)) {
					Toast.makeText(context, "删除失败，请稍后重试!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
					// Removal is by index, captured when the row was bound, so that index must
					// still point at the same entry.
					data.remove(position);
					MyBidItemListAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}
}

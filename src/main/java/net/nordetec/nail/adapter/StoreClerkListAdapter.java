/*
 * Binds a list of Employee entries to rows inflated from store_detail_clerk_item, each showing a
 * head image and a name. Rows are recycled through a ViewHolder kept as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Employee;
import net.nordetec.nail.utils.MyImageLoaderUtils;

/**
 * 店铺的店员: each clerk's photo and name.
 */
public class StoreClerkListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Employee> data;

	public StoreClerkListAdapter(Context context, List<Employee> data, View listView) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflates with the parent but false, so the layout's parameters apply without
			// attaching the row here.
			convertView = mInflater.inflate(R.layout.store_detail_clerk_item, parent, false);
			vh = new ViewHolder();
			vh.headImg = (ImageView) convertView.findViewById(R.id.headImg);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		} else {
			// Each inflated view got its tag above, so a recycled view always has a ViewHolder.
			vh = (ViewHolder) convertView.getTag();
		}
		Employee employee = data.get(position);
		// The image is requested on every bind, recycled rows included, so a reused row is given
		// the current employee's head url.
		MyImageLoaderUtils.loadRoundedImg(employee.getEmHeadUrl(), vh.headImg);
		vh.name.setText(employee.getEmName());
		return convertView;
	}

	class ViewHolder {
		ImageView headImg;
		TextView name;
	}

	@Override
	public int getCount() {
		// Follows the list passed in, so changes to it must be followed by notifyDataSetChanged.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Lists orders with their consumer code. Each row shows a picture and a title, then the consumer
 * code and the order number. An order created from a task takes the task photo and explanation,
 * and any other order takes its commodity photo and name. Rows reuse views through a ViewHolder
 * tag.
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
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.entity.Order;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class ConsumerCodeItemListAdapter extends BaseAdapter
{
	
	private Context context;
	private List<Order> data;
	
	public ConsumerCodeItemListAdapter(Context context , List<Order> data)
	{
		this.context = context;
		this.data = data;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		final Order order = data.get(position);
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			// Inflating with the parent but not attaching it keeps the layout's parent layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.consumercode_item, parent, false);

			vh.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.consumerCode = (TextView) convertView.findViewById(R.id.consumerCode);
			vh.orderId  = (TextView) convertView.findViewById(R.id.orderId);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		 Task task = order.getCreateTask();
		 // A null task means the order came from a commodity, which is then assumed to be present.
		 if( task!=null )
		 {
		
		MyImageLoaderUtils.loadImg(task.getTaskPhoto(), vh.cdImg);
		vh.name .setText(task.getTaskExplain());
		 }
		 else
		 {
		   Commodity commodity = order.getCommodity();	 
			MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), vh.cdImg);
			vh.name .setText(commodity.getCdName());
		 }
		vh.consumerCode.setText(order.getCnsumerCode());
		vh.orderId.setText("订单号："+order.getOrderId());
		return convertView;
	}

	@Override
	public int getCount()
	{
		// A null list shows as an empty list rather than failing.
		return  data!=null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class ViewHolder
	{
		public ImageView cdImg;
		public TextView name;
		public TextView consumerCode;
		public TextView orderId;
	}
}

/*
 * Lists orders either as task orders or as commodity orders. Each row shows a round picture, a
 * name, a description, a service-type label, status icons and the creation date. isBuyMine decides
 * whose nickname a commodity row shows. The icons depend on the order's state and isUse values.
 * The service label depends on the task's or seller's service type. Because rows are recycled,
 * getView clears the status icons before setting them again.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
import android.text.Html;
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

public class LoverOrderItemListAdapter extends BaseAdapter
{

	private Context context;
	private List<Order> data;
	/**
	 * True shows the order's client (the buyer) on commodity rows, false shows the commodity's
	 * owner.
	 */
	private boolean  isBuyMine=false;
	
	public LoverOrderItemListAdapter(Context context, List<Order> data,boolean isBuyMine)
	{
		this.context = context;
		this.data = data;
		this.isBuyMine = isBuyMine;
	}
	
	
	/**
	 * Only rows bound after this call use the new value; rows already on screen keep the old name
	 * until they are redrawn.
	 */
	public void setBuyMine(boolean isBuyMine) {
		this.isBuyMine = isBuyMine;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Order order = data.get(position);
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);

			vh.cdImg = (ImageView) convertView.findViewById(R.id.cdImg);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.desc = (TextView) convertView.findViewById(R.id.desc);
			vh.serviceType = (TextView) convertView.findViewById(R.id.serviceType);
			vh.stat1 = (ImageView) convertView.findViewById(R.id.stat1);
			vh.stat2 = (ImageView) convertView.findViewById(R.id.stat2);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.desc = (TextView) convertView.findViewById(R.id.desc);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();

		}
        // Reset first because only the paid states set the icons, so recycled rows would otherwise
        // keep them.
        vh.stat2.setVisibility(View.GONE);
        vh.stat1.setImageDrawable(null);
		 Task task = order.getCreateTask();
		 if( task!=null )
		 {
		   

			MyImageLoaderUtils.loadRoundedImg(task.getTaskPhoto(), vh.cdImg);
			vh.desc.setText(task.getTaskExplain());
			vh.name .setText(order.getClient().getNickName());
			String text;
			// 1 gives a green "上门" and 2 a blue "到店"; any other value leaves the label text and
			// color a recycled row already had.
			switch (task.getServerType())
			{
			case 1:
				text = "上门";
				vh.serviceType.setTextColor(context.getResources().getColor(R.color.green));
				vh.serviceType.setText(text);
				break;
			case 2:
				text = "到店";
				vh.serviceType.setTextColor(context.getResources().getColor(R.color.blue));
				vh.serviceType.setText(text);
				break;
			}
			
			// State 1 with isUse 0 is shown as bid plus waiting, with isUse 1 as done; other
			// states show no icon.
			if(order.getState()==1&& order.getIsUse()==0)
			{
				vh.stat2.setVisibility(View.VISIBLE);
				vh.stat1.setImageResource(R.drawable.order_bid);
				vh.stat2.setImageResource(R.drawable.order_clock);
			}else if(order.getState()==1&& order.getIsUse()==1)
			{
				vh.stat1.setImageResource(R.drawable.order_done);
			}
			
		 }else
		 {
			 // Commodity orders show the commodity photo and name, with the nickname picked by
			 // isBuyMine.
			 Commodity commodity = order.getCommodity();

				MyImageLoaderUtils.loadRoundedImg(commodity.getCdPhoto(), vh.cdImg);
				if(isBuyMine)
				{
				vh.name.setText(order.getClient().getNickName());
				}else
				vh.name.setText(commodity.getClient().getNickName());
				vh.desc.setText(commodity.getCdName());
				String text;
				switch (commodity.getClient().getServiceType())
				{
				case 1:
					text = "上门";
					vh.serviceType.setTextColor(context.getResources().getColor(R.color.green));
					vh.serviceType.setText(text);
					break;
				case 2:
					text = "到店";
					vh.serviceType.setTextColor(context.getResources().getColor(R.color.blue));
					vh.serviceType.setText(text);
					break;
				case 3:
					// Type 3 shows both labels, each colored by inline HTML through Html.fromHtml,
					// and leaves the TextView's own color unchanged.
					text = "<font color=#0000ff> 到店</font>、<font color=#00ff00> 上门</font>";
					vh.serviceType.setText(Html.fromHtml(text));
					break;
				}
				// For commodity rows, only stat1 is used: a clock while unused, a done mark once
				// used; stat2 stays hidden from the reset above.
				if(order.getState()==1&& order.getIsUse()==0)
				{
					vh.stat1.setImageResource(R.drawable.order_clock);
				}else if(order.getState()==1&& order.getIsUse()==1)
				{
					vh.stat1.setImageResource(R.drawable.order_done);
				}

		 }
		 // Shows createTime up to its first space; a time with no space makes substring fail.
		 vh.time.setText(order.getCreateTime().substring(0, order.getCreateTime().indexOf(" ")));
		return convertView;
	}

	@Override
	public int getCount()
	{
		return data != null ? data.size() : 0;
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
		public TextView desc;
		public TextView serviceType;
		public ImageView stat1;
		public ImageView stat2;
		public TextView time;
	}
}

/*
 * Fills rows from the StoreDetailItemInfo entries held by ArrayAdapter, setting an image
 * background and three text fields on each row.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.StoreDetailItemInfo;

public class StoreDetailAdapter extends ArrayAdapter<StoreDetailItemInfo>{

	/**
	 * The layout id inflated into each new row. getView is overridden, so ArrayAdapter's own
	 * inflation of it is not used.
	 */
	private int resource; 
	public StoreDetailAdapter(Context context, int resource, List<StoreDetailItemInfo> list) {
		super(context, resource, list);
		this.resource = resource;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreDetailItemInfo itemlist = getItem(position); 
		LinearLayout imageListView; 
		// A new row is a LinearLayout wrapper with the layout inflated into it (attachToRoot
		// true), so recycled views can always be cast back to LinearLayout.
		if(convertView == null){
			imageListView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater)getContext().getSystemService(inflater);
			li.inflate(resource, imageListView,true);
		}else{
			imageListView = (LinearLayout)convertView;
		}
		// No holder is cached, so the four child views are looked up again on every call.
		ImageView store_detail_item_image = (ImageView)imageListView.findViewById(R.id.store_detail_item_image);
		TextView store_detail_text = (TextView)imageListView.findViewById(R.id.store_detail_text);
		TextView store_detail_price = (TextView)imageListView.findViewById(R.id.store_detail_price);
		TextView store_detail_heartCount = (TextView)imageListView.findViewById(R.id.store_detail_heartCount);
		
		store_detail_item_image.setBackgroundResource(itemlist.getStore_detail_item_image());
		store_detail_text.setText(itemlist.getStore_detail_text());
		store_detail_price.setText(itemlist.getStore_detail_price());
		store_detail_heartCount.setText(itemlist.getStore_detail_heartCount());
		
		
		return imageListView;
	}

}

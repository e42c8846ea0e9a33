/*
 * Shows a store's Commodity items as rows with photo, price, name and like count, and opens the
 * product detail screen with the tapped item's id. The list can be passed in at construction,
 * replaced by setData or extended by AddData. The one-argument constructor starts from an empty
 * list, so appending works right away. Each row's ViewHolder, kept as its tag, holds the bound
 * Commodity for onClick.
 */
package net.nordetec.nail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.ProductDetailActivity;

public class StoreDetailCdItemsListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private List<Commodity> data;
	private Context context;

	public StoreDetailCdItemsListAdapter(Context context, List<Commodity> data,View listView) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }
	public StoreDetailCdItemsListAdapter(Context context) {
		 mInflater = LayoutInflater.from(context);
		 data = new ArrayList<Commodity>();
	     this.context = context;
	}
	/**
	 * Appends to whatever list the adapter currently holds, which may be the caller's own list. It
	 * fails if setData(null) was called, and the list view shows the new rows only after
	 * notifyDataSetChanged.
	 */
	public void AddData(List<Commodity> data){
		this.data.addAll(data);
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.store_detail_product_item, parent, false);
            vh = new ViewHolder();
            vh.bgImg = (ImageView)convertView.findViewById(R.id.item_image);
            vh.price = (TextView)convertView.findViewById(R.id.price);
            vh.name = (TextView)convertView.findViewById(R.id.cdName);
            vh.heart = (TextView)convertView.findViewById(R.id.heartCount);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        Commodity commodity = data.get(position);
        vh.commodity = commodity;
        // The price is prefixed with the currency sign: a price of 98 shows as "￥98".
        vh.price.setText("￥" +commodity.getPrice());
        vh.heart.setText(""+ commodity.getLikeNum());
        vh.name.setText(commodity.getCdName());
	    MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), vh.bgImg);
	    convertView.setOnClickListener(this);
        return convertView;
    }
    
    /**
     * Sends only the commodity id under "cdId" and starts the detail screen for a result with
     * request code 0. The context must be an Activity, or the cast throws.
     */
    public void onClick(View v) {
    	Intent intent = new  Intent( context,ProductDetailActivity.class);
    	ViewHolder vh = (ViewHolder)v.getTag();
    	Commodity commodity = vh.commodity;
    	long cdId = commodity.getId();
    	intent.putExtra("cdId", cdId);
    	((Activity)context).startActivityForResult(intent, 0);
    }
    private class ViewHolder {
        public ImageView bgImg;
        public TextView price;
        public TextView name;
        public TextView heart;
        public Commodity commodity;
    }
    
    public void setData(List<Commodity> list) {
    	// Replaces the list reference without copying it or notifying the view. null is allowed
    	// and makes getCount return 0.
    	this.data = list;
    }
    
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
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

/*
 * Shows Commodity items as list rows with a photo, name, seller nickname, seller avatar and like
 * count, and opens the product detail screen for a tapped row. Child views are cached in a
 * ViewHolder kept as the row's tag, which also carries the bound Commodity so onClick can read its
 * id. The detail screen is started for a result, so the context passed in must be an Activity.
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

import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Commodity;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.ProductDetailActivity;

/**
 * 商品列表的适配器
 */
public class ProductItemsListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private List<Commodity> data;
	private Context context;
	
	public ProductItemsListAdapter(Context context, List<Commodity> data,View listView) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.product_item, parent, false);
            vh = new ViewHolder();
            vh.bgImg = (ImageView)convertView.findViewById(R.id.item_image);
            vh.cdName = (TextView)convertView.findViewById(R.id.item_text);
            vh.headImg = (ImageView)convertView.findViewById(R.id.merchant);
            vh.name = (TextView)convertView.findViewById(R.id.item_merchantName);
            vh.heart = (TextView)convertView.findViewById(R.id.heartCount);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
      
        Commodity commodity = data.get(position);
        // Updated on every bind so that a recycled row's click opens the commodity it now shows.
        vh.commodity = commodity;
        vh.cdName.setText(commodity.getCdName());
        vh.name.setText(commodity.getClient().getNickName());
        // Concatenating with an empty string turns the count into text, so if the count is an int,
        // setText does not treat it as a string resource id.
        vh.heart.setText(""+ commodity.getLikeNum());
       
	    MyImageLoaderUtils.loadImg(commodity.getCdPhoto(), vh.bgImg);
	    MyImageLoaderUtils.loadImg(commodity.getClient().getHeadUrl(), vh.headImg);
	    convertView.setOnClickListener(this);
        return convertView;
    }
    
    /**
     * Only the commodity id is sent, under "cdId", and the screen is started with request code 0.
     * The cast to Activity throws ClassCastException unless the adapter was built with an Activity
     * context.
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
        public TextView cdName;
        public ImageView headImg;
        public TextView name;
        public TextView heart;
        public Commodity commodity;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows.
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

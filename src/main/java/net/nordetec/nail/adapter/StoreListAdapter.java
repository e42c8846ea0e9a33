/*
 * Lists Client entries as store rows with avatar, role badge, VIP badge, coloured name, distance,
 * service mode and rating, and opens the store detail screen with the tapped Client. getView
 * caches child views in a ViewHolder kept as the row's tag and stores the bound Client there,
 * which onClick reads back. Rows for clients whose state is 2 or 4 get the VIP style, and all
 * other rows get the plain style.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Client;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.StoreDetailActivity;

public class StoreListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Overwritten by every getView call, so it holds the last bound client rather than the tapped
	 * one. onClick uses the holder's client instead.
	 */
	Client client;
	private LayoutInflater mInflater;
	private List<Client> list;
	private Context context;
	public StoreListAdapter(Context context, List<Client> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if(view == null) {
            view = mInflater.inflate(R.layout.store_item, parent, false);
            vh = new ViewHolder();
            vh.img = (ImageView)view.findViewById(R.id.img);
            vh.name = (TextView)view.findViewById(R.id.name);
            vh.vip = (ImageView)view.findViewById(R.id.vip);
            vh.serverMode = (TextView)view.findViewById(R.id.serverMode);
            vh.distance = (TextView)view.findViewById(R.id.distance);
            vh.ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
            vh.type = (ImageView)view.findViewById(R.id.type);
            view.setTag(vh);
        } else {
            vh = (ViewHolder)view.getTag();
        }
        client = list.get(position);
	    vh.client = client;
	    MyImageLoaderUtils.loadRoundedImg(client.getHeadUrl(), vh.img);
	    // A role name equal to "商家" gets the merchant tip icon, and any other role gets the nailer
	    // tip icon.
	    if(client.getClientRole().getRoleName().equals("商家")){
	    	vh.type.setImageResource(R.drawable.merchant_tip);
	    }else{
	    	vh.type.setImageResource(R.drawable.nailer_tip);
	    }
	    
	    int vip = client.getState();
	    String name = client.getNickName();
	    DecimalFormat df  = new DecimalFormat("0.0");  
        Double distance = client.getDistance();
	    // State 2 shows the vip badge and state 4 the yearly badge, and both colour the name and
	    // distance red. Both branches set badge visibility, name colour and distance colour, so a
	    // recycled row does not keep the previous client's style.
	    if(vip == 2 || vip == 4){
	    	vh.vip.setVisibility(View.VISIBLE);
	    	if(vip == 2){
	    		vh.vip.setImageResource(R.drawable.vip);
	    	}else{
	    		vh.vip.setImageResource(R.drawable.vip_year);
	    	}
	    	String s = "<font color=#ff0000>"+ name + "</font>";
	    	vh.name.setText(Html.fromHtml(s)); 
	    	vh.distance.setTextColor(context.getResources().getColor(R.color.red));
	    }else{
	    	vh.vip.setVisibility(View.GONE);
	    	String s = "<font color=#000000>"+ name + "</font>";
	    	vh.name.setText(Html.fromHtml(s));
			view.setBackgroundResource(R.color.white);
			vh.distance.setTextColor(context.getResources().getColor(R.color.homepage_3));
	    }
    	// The distance is printed with one decimal and a km suffix, with no unit conversion: 2.36
    	// becomes "2.4km".
    	vh.distance.setText(df.format(distance)+"km");
	    String serviceMode = null;
	    
	    // Types 1, 2 and 3 map to a label. Any other value leaves serviceMode null, which clears
	    // the text.
	    switch ( client.getServiceType()) {
		case 1:
			serviceMode = "上门";
			break;
		case 2:
			serviceMode = "到店";
			break;
		case 3:
			serviceMode = "上门、到店";
			break;

		default:
			break;
		}
	    vh.serverMode.setText(serviceMode);
	    
	    vh.ratingBar.setRating(client.getGrade());
	    view.setOnClickListener(this);
        return view;
    }
    
    public void onClick(View v) {
    	Intent intent = new  Intent( context,StoreDetailActivity.class);
    	ViewHolder vh = (ViewHolder)v.getTag();
    	Client user = vh.client;
    	intent.putExtra("client", user);
    	context.startActivity(intent);
    }
    private class ViewHolder {
    	Client client;
        public ImageView img;
        public RatingBar ratingBar;
        public TextView name;
        public ImageView vip;
        public ImageView type;
        public TextView serverMode;
        public TextView distance;
    }
    
    @Override
    public int getCount() {
        // A null list yields no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

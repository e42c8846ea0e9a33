/*
 * Lists the user's saved collection entries, and each row shows the client the entry points to.
 * Rows show an avatar, a role tip, a VIP badge, a formatted distance, the service mode and a star
 * rating. Each holder keeps the client it last displayed, so the adapter can act as one shared
 * click listener for every row and open StoreDetailActivity with that client.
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
import net.nordetec.nail.entity.MyCollection;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.StoreDetailActivity;

public class MyMarkStoreListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds only the client of the most recent getView call. Clicks use the copy stored in each
     * holder instead.
     */
    Client client;
    private Context context;
    private LayoutInflater mInflater;
    private List<MyCollection> list;

    public MyMarkStoreListAdapter(Context context, List<MyCollection> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    private class ViewHolder {
        public ImageView img;// 头像
        public TextView name;// 姓名
        public ImageView vip;
        public TextView serverMode;// 服务类型
        public TextView distance;// 距离
        public RatingBar ratingBar;// 星级
        public ImageView type;
        /**
         * The client this row currently shows. It is read back in onClick through the row's tag.
         */
        Client client;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.store_item, parent,
                    false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.vip = (ImageView) convertView.findViewById(R.id.vip);
            holder.serverMode = (TextView) convertView
                    .findViewById(R.id.serverMode);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.type = (ImageView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        client = list.get(position).getToClient();
        // This is refreshed on every bind, so a recycled row opens the client it now shows and not
        // the one it showed before.
        holder.client = client;

        MyImageLoaderUtils
                .loadRoundedImg(client.getHeadUrl(), holder.img);
        // A role name equal to this literal gets merchant_tip. Every other role name gets
        // nailer_tip.
        if (client.getClientRole().getRoleName().equals("商家")) {
            holder.type.setImageResource(R.drawable.merchant_tip);
        } else {
            holder.type.setImageResource(R.drawable.nailer_tip);
        }
        int vip = client.getState();
        String name = client.getNickName();
        DecimalFormat df = new DecimalFormat("0.0");
        Double distance = client.getDistance();

        // Only states 2 and 4 show a badge (2 uses vip and 4 uses vip_year) and get a red name and
        // distance. All other states hide the badge and use black text.
        if (vip == 2 || vip == 4) {// vip
            holder.vip.setVisibility(View.VISIBLE);
            if(vip == 2){
                holder.vip.setImageResource(R.drawable.vip);
            }else if(vip == 4){
                holder.vip.setImageResource(R.drawable.vip_year);
            }

            holder.name.setText(Html.fromHtml("<font color=#ff0000>" + name
                    + "</font>"));
            holder.distance.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.vip.setVisibility(View.GONE);
            holder.name.setText(Html.fromHtml("<font color=#000000>" + name
                    + "</font>"));
            convertView.setBackgroundResource(R.color.white);
            holder.distance.setTextColor(context.getResources().getColor(R.color.homepage_3));
        }
        // The distance is taken as kilometres and formatted to one decimal place. For example,
        // 1.26 gives "1.3km", while 0.25 becomes 250 metres and gives "250.0m".
        if (distance >= 1) {
            holder.distance.setText(df.format(distance) + "km");
        } else {
            holder.distance.setText(df.format(distance.doubleValue() * 1000)
                    + "m");
        }
        String text = null;

        // Service types 1, 2 and 3 map to fixed labels. Any other value leaves text null, which a
        // TextView shows as empty.
        switch (client.getServiceType()){
            case 1:text = "上门";
                break;
            case 2: text = "到店";
                break;
            case 3:text = "上门、到店";
                break;
            default:;
                break;
        }
        holder.serverMode.setText(text);

        holder.ratingBar.setRating(client.getGrade());

        // The adapter itself is the listener for every row. onClick finds the row's client through
        // the holder stored as the view's tag.
        convertView.setOnClickListener(MyMarkStoreListAdapter.this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        // The tag is the ViewHolder set when the row was inflated, so its client is the one from
        // the row's latest bind.
        Client user = ((ViewHolder) v.getTag()).client;

        intent.putExtra("client", user);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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

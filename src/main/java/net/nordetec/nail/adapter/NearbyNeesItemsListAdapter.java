/*
 * Binds a list of Task objects to list rows and opens a detail screen when a row is tapped.
 * getView inflates a row only when no recycled view is supplied, caches its child views in a
 * ViewHolder kept as the row's tag, and rebinds the photo, explanation, service label and distance
 * on every call. The holder also keeps the bound Task, which onClick reads back from the tapped
 * row's tag and puts into the Intent.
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Task;
import net.nordetec.nail.utils.MyImageLoaderUtils;
import net.nordetec.nail.view.NearbyDetailActivity;

public class NearbyNeesItemsListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private List<Task> data;
	private Context context;
	public NearbyNeesItemsListAdapter(Context context,List<Task> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.nearby_need_item, parent, false);
            vh = new ViewHolder();
            vh.cdImg = (ImageView)convertView.findViewById(R.id.cdImg);
            vh.cdName = (TextView)convertView.findViewById(R.id.cdName);
            vh.serverMode = (TextView)convertView.findViewById(R.id.serviceType);
            vh.distance = (TextView)convertView.findViewById(R.id.distance);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
        Task task = data.get(position);
        // Refreshed on each bind because a recycled row may now show a different task than the one
        // it was built for.
        vh.task = task;
        
        MyImageLoaderUtils.loadImg(task.getTaskPhoto(), vh.cdImg);
        vh.cdName.setText(task.getTaskExplain());
        // Service types 1 and 2 each set one label in its own colour, while type 3 shows both
        // labels in one HTML-styled string.
        switch ( task.getServerType()) {
		case 1:
			String s1 = "上门";
			vh.serverMode.setTextColor(context.getResources().getColor(R.color.green));
			vh.serverMode.setText(s1);
			break;
		case 2:
			String s2 = "到店";
			vh.serverMode.setTextColor(context.getResources().getColor(R.color.blue));
			vh.serverMode.setText(s2);
			break;
		case 3:
			String s3 = "<font color=#0000ff> 到店</font>、<font color=#00ff00> 上门</font>";
			vh.serverMode.setText(Html.fromHtml(s3));
			break;

		default:
			break;
		}
        DecimalFormat df   =new   DecimalFormat("0.0");  
        Double distance = task.getClient().getDistance();
        // Above 1000 the value is divided down to kilometres, otherwise it is shown as metres,
        // with one decimal either way: 1530 gives "1.5km", 800 gives "800.0m", and exactly 1000
        // stays "1000.0m". getDistance must not return null, because the comparison unboxes it.
        if (distance > 1000 ) {
        	  vh.distance.setText(df.format(distance /1000) + "km");
		}else{
			vh.distance.setText(df.format(distance)+"m");
		}
      
        
        convertView.setOnClickListener(this);
        return convertView;
    }
    /**
     * Finds the task through the tapped row's tag rather than a captured position.
     */
    public void onClick(View v) {
    	Intent intent = new  Intent( context,NearbyDetailActivity.class);
    	ViewHolder vh = (ViewHolder)v.getTag();
    	Task task = vh.task;
    	intent.putExtra("task", task);
    	context.startActivity(intent);
    }
    private class ViewHolder {
        private ImageView cdImg;
        private TextView cdName;
        private TextView serverMode;
        private TextView distance;
        private Task task;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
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

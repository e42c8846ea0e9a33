/*
 * Fills rows of the given layout from a list of maps, one map per row. getView reuses a recycled
 * view when given one, looks up the five widgets by id each time, and copies the matching map
 * values into them.
 */
package net.nordetec.nail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.nordetec.nail.R;

public class CitySortItemsListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> list;
	private int layoutID;

	public CitySortItemsListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int aLayoutID)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = aLayoutID;
	}

	class ViewHolder
	{
		ImageView homepage_stroe_picture;
		TextView homepage_name;
		RatingBar homepage_ratingbar;
		TextView homepage_servermode;
		TextView homepage_distance;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(layoutID, null);
		}

		ImageView picture = (ImageView) convertView.findViewById(R.id.homepage_store_picture);
		TextView name = (TextView) convertView.findViewById(R.id.homepage_name);
		RatingBar ratingbar = (RatingBar) convertView.findViewById(R.id.homepage_ratingbar);
		TextView servermode = (TextView) convertView.findViewById(R.id.homepage_servermode);
		TextView distance = (TextView) convertView.findViewById(R.id.homepage_distance);

		HashMap<String, Object> map = list.get(position);

		// The casts require "picture" to be an Integer resource id and "ratingbar" a Float. A
		// missing key for either one fails on unboxing, and a value of another type throws a
		// ClassCastException.
		picture.setImageResource((Integer) map.get("picture"));
		name.setText((String) map.get("name"));
		ratingbar.setRating((Float) map.get("ratingbar"));
		servermode.setText((String) map.get("servermode"));
		distance.setText((String) map.get("distance"));

		return convertView;
	}
}

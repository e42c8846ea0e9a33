/*
 * Shows each Comment as a row with the reviewer's name and round avatar, the commodity photo, the
 * date, the rating and the comment text. Views are inflated once per recycled row and kept in a
 * ViewHolder tag. Images load through MyImageLoaderUtils. The stored comment text is a chain of
 * segments that getView turns into the comment plus its replies.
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

import java.util.Arrays;
import java.util.List;

import net.nordetec.nail.R;
import net.nordetec.nail.entity.Comment;
import net.nordetec.nail.utils.MyImageLoaderUtils;

public class CommentItemsListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Comment> data;

	public CommentItemsListAdapter(Context context, List<Comment> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder vh;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.product_comment_item, null);

			vh = new ViewHolder();
			vh.headImg = (ImageView) view.findViewById(R.id.headImg);
			vh.name = (TextView) view.findViewById(R.id.name);
			vh.cdImg  = (ImageView) view.findViewById(R.id.cdImg);
			vh.time  = (TextView) view.findViewById(R.id.time);
			vh.comment = (TextView) view.findViewById(R.id.comment);
			vh.reply  = (TextView) view.findViewById(R.id.reply);
			vh.ratingBar  = (RatingBar) view.findViewById(R.id.ratingBar);
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) view.getTag();
		}
		Comment comment = data.get(position);
		String time = comment.getCreateTime();
		String commentStr = comment.getComment();
		// Shows createTime up to its first space, e.g. "a b" gives "a"; a value with no space
		// makes substring fail.
		vh.time.setText(time.substring(0, time.indexOf(" ")));
		System.out.println("commentStr:"+commentStr);
		// Segments are split on "!_!", and only the part before the first "&" of each one is kept.
		// For example, "nice&x!_!thanks&y" shows "nice" and then "回复：thanks" on the next line.
		if(commentStr.indexOf("!_!")!= - 1)
		{
			String list[] = commentStr.split("\\!_\\!");
			String content = list[0].substring(0, list[0].indexOf("&"))+"\n";
		    System.out.println(Arrays.asList(list));
			for(int i=1;i<list.length;i++)
			{
				content += "回复："+list[i].substring(0, list[i].indexOf("&"))+"\n";
			}
			// Drops the newline added after the last segment.
			vh.comment.setText(content.substring(0, content.length()-1));
		}
		else
		{
			vh.comment.setText(commentStr.substring(0, commentStr.indexOf("&")));
		}
		vh.ratingBar.setRating(comment.getGrade());

		// Reads the nickname and avatar through the order's client, and the photo through its
		// commodity.
		vh.name.setText(comment.getOrders().getClient().getNickName());
		MyImageLoaderUtils.loadRoundedImg(comment.getOrders().getClient().getHeadUrl(), vh.headImg);
		MyImageLoaderUtils.loadImg(comment.getOrders().getCommodity().getCdPhoto(), vh.cdImg);	
		
		return view;
	}

	@Override
	public int getCount()
	{
		return data.size();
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
		ImageView headImg;
		TextView name;
		ImageView cdImg;
		TextView time;
		TextView comment;
		TextView reply;
		RatingBar ratingBar;
	}

}

/*
 * Shows each map in the list as a row with a bitmap and a title, and getItemListener supplies the
 * click handler that opens WebGroupActivity for the clicked map's "url", "title" and "imagePath".
 * Both the rows and the clicks read the same shared list by position, so changes to that list
 * should be followed by notifyDataSetChanged.
 */
package com.hx.diandian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.diandian.R;
import com.hx.diandian.WebGroupActivity;

import java.util.List;
import java.util.Map;

public class BestListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listItems;

	public BestListAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; a reused view keeps its
			// layout and only its image and text are replaced below.
			convertView = LayoutInflater.from(context).inflate(R.layout.best_list_item, null);
		}
		Map<String, Object> item = listItems.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.itemImage);
		TextView title = (TextView) convertView.findViewById(R.id.list_item_title);
		// The "image" value must be a Bitmap and "title" a String, or the casts throw
		// ClassCastException.
		image.setImageBitmap((Bitmap) item.get("image"));
		title.setText((String) item.get("title"));
		return convertView;
	}

	/**
	 * 点击打开博客，返回时(5000)刷新我的关注
	 */
	public AdapterView.OnItemClickListener getItemListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listItems directly, so the ListView must have no header
				// rows shifting positions.
				Map<String, Object> item = listItems.get(position);
				// The context is cast to Activity to start for a result, so this adapter must be
				// built with an Activity; the result returns to it with request code 2000.
				Intent intent = new Intent(context, WebGroupActivity.class);
				intent.putExtra("url", (String) item.get("url"));
				intent.putExtra("title", (String) item.get("title"));
				intent.putExtra("imagePath", (String) item.get("imagePath"));
				((Activity) context).startActivityForResult(intent, 2000);
			}
		};
	}
}

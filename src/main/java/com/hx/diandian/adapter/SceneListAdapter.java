/*
 * Lists tag names as plain TextViews built in code, and its click listener opens BlogListActivity
 * for the clicked tag. That activity gets the tag as "title" and a tag page URL built from the
 * URL-encoded name.
 */
package com.hx.diandian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.diandian.BlogListActivity;

import java.net.URLEncoder;
import java.util.List;

public class SceneListAdapter extends BaseAdapter {
	private Context context;
	private List<String> listItems;

	public SceneListAdapter(Context context, List<String> listItems) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view came from this adapter and is a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Padding is set only when a view is created; a reused view keeps it, so only the text
			// changes.
			tv.setPadding(20, 20, 20, 20);
		}
		tv.setText(listItems.get(position));
		return tv;
	}

	/**
	 * 点击打开该分类的博客列表
	 */
	public AdapterView.OnItemClickListener getItemListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String title = listItems.get(position);
				Intent intent = new Intent(context, BlogListActivity.class);
				intent.putExtra("title", title);
				try {
					// URLEncoder uses form encoding, so a tag such as "a b" becomes "a+b" in the
					// URL.
					intent.putExtra("url", "http://www.diandian.com/tag/" + URLEncoder.encode(title, "UTF-8"));
				} catch (Exception e) {
					// If encoding fails, the intent has no "url" extra but the activity is still
					// started.
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		};
	}
}

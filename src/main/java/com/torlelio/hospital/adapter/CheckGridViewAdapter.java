/*
 * Reads the caller's list on every call, so a change to it shows after notifyDataSetChanged. A
 * null list gives an empty grid, not an error.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * The chosen SMS recipients in one row; each cell shows the contact's "name".
 */
public class CheckGridViewAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public CheckGridViewAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its views and only its text is reset below, so every bind must set
		// the name.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.check_gridview_item, parent, false);
		TextView tv_name = ViewHolder.get(convertView, R.id.check_gridview_item_txt_name);
		// A map without "name" gives null, and the cell then shows empty text.
		tv_name.setText(list.get(position).get("name"));
		return convertView;
	}
}

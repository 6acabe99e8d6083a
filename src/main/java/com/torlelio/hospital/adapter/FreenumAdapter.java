/*
 * Shows a list of strings owned by the caller in the shared simple_list_item row. getItem returns
 * the chosen string itself, and a null list yields no rows.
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

/**
 * The choices of free consultations ("0次" to "50次"), one text per row.
 */
public class FreenumAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public FreenumAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		// The position serves as the id, so an id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; a reused row gets new text
		// below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
		TextView text1 = ViewHolder.get(convertView, R.id.text1);
		text1.setText(list.get(position));
		return convertView;
	}
}

/*
 * Binds each NetReplayModeList.NetReplayModeItem to a row showing its title and its template.
 * getItem returns the whole item, template included. A null list yields no rows.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetReplayModeList;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

/**
 * Reply templates: title and template text.
 */
public class ReplyModeAdapter extends BaseAdapter {
	private Context context;
	private List<NetReplayModeList.NetReplayModeItem> list;

	public ReplyModeAdapter(Context context, List<NetReplayModeList.NetReplayModeItem> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetReplayModeList.NetReplayModeItem item = list.get(position);
		// A recycled row is refilled, not inflated, so both texts are set on every bind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.replay_item, parent, false);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_title.setText(item.getTitle());
		// The whole template is set as the row's content; any shortening is left to the layout.
		tv_content.setText(item.getTemplate());
		return convertView;
	}
}

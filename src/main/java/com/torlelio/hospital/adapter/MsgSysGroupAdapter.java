/*
 * Shows SysGroup rows as a time and a text, with the time formatted by DateUtils.formatDateTime.
 * The list is read on every call.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.db.SysGroup;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

/**
 * Group activity messages: time and text. Unlike MsgSysAdapter's system messages, these rows
 * carry no photo.
 */
public class MsgSysGroupAdapter extends BaseAdapter {
	private Context context;
	private List<SysGroup> list;

	public MsgSysGroupAdapter(Context context, List<SysGroup> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters here, there is no null check. The list given to the
		// constructor must not be null, or getCount throws NullPointerException.
		return list.size();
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
		SysGroup item = list.get(position);
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_sys_group_item, parent, false);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		// Uses formatDateTime, not the notice list's getHosNoticeTime, so these times read
		// differently from notice dates.
		tv_time.setText(DateUtils.formatDateTime(item.getInsertTime()));
		tv_content.setText(item.getContent());
		return convertView;
	}
}

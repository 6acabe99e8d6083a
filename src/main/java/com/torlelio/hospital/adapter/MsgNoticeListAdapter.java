/*
 * Binds each NetNoticeList.Notice to a row of three text views and formats the insert time with
 * DateUtils.getHosNoticeTime. The list belongs to the caller and is read on every call. A null
 * list counts as empty.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetNoticeList;
import com.torlelio.hospital.tools.DateUtils;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

/**
 * Hospital notices: title, date and text.
 */
public class MsgNoticeListAdapter extends BaseAdapter {
	private List<NetNoticeList.Notice> list;
	private Context context;

	public MsgNoticeListAdapter(List<NetNoticeList.Notice> list, Context context) {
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
		NetNoticeList.Notice notice = list.get(position);
		// Only a missing row is inflated. A recycled row still holds an earlier notice's text, so
		// all three fields must be set below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_msg_notice_list_item, parent, false);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_title.setText(notice.getTitle());
		// The stored insert time is turned into display text by getHosNoticeTime, not shown raw.
		tv_time.setText(DateUtils.getHosNoticeTime(notice.getInsertTime()));
		tv_content.setText(notice.getContent());
		return convertView;
	}
}

/*
 * Binds contact maps to rows with a name, a phone number and a check box. The choice is read from
 * the map's "isCheck" value on every bind. To change a choice, the caller changes that map and
 * notifies the adapter.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Phone contacts for SMS invitations: "name", "phone" and a check box for "isCheck" ("true" or
 * "false"). The row click toggles the choice, so the check box only shows it.
 */
public class SmsListAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public SmsListAdapter(List<Map<String, String>> list, Context context) {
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
		Map<String, String> map = list.get(position);
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.sms_list_item, parent, false);
		TextView tv_name = ViewHolder.get(convertView, R.id.sms_list_item_txt_name);
		TextView tv_phone = ViewHolder.get(convertView, R.id.sms_list_item_txt_phone);
		CheckBox checkBox = ViewHolder.get(convertView, R.id.sms_list_item_checkbox);
		tv_name.setText(map.get("name"));
		tv_phone.setText(map.get("phone"));
		// Neither focusable nor clickable, so the check box does not take the touch or focus from
		// the row, and the list's item click still fires.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		// Any value other than exactly "true", a missing key included, shows as unchecked. Each
		// bind sets the state, so a recycled row never keeps an old check.
		checkBox.setChecked("true".equals(map.get("isCheck")));
		return convertView;
	}
}

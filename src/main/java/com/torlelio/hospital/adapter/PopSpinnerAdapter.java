/*
 * Feeds a popup spinner list either from the fixed two-entry Sex array (k == 0) or from a list of
 * professional title items (any other k). The public Position field marks the row drawn as
 * pressed. The public size field marks the last row in list mode, and that row gets a different
 * background.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.NetProfessionalTitle;
import com.torlelio.hospital.tools.ViewHolder;

import java.util.List;

/**
 * 弹出性别和职称 Adapter
 * 
 */
public class PopSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<NetProfessionalTitle.NetProfessionalTitleItem> list;
	public String[] Sex = { "男", "女" };
	/**
	 * Index of the row drawn as pressed; the default of -1 matches no row.
	 */
	public int Position = -1;
	/**
	 * Mode switch: 0 selects the Sex array and any other value the title list; the one-argument
	 * constructor leaves it at 0.
	 */
	private int k = 0;
	public int size = 0;

	String contentID = "";
	String content = "";
	NetProfessionalTitle.NetProfessionalTitleItem ProfessionalTitleItem = null;

	public PopSpinnerAdapter(Context context) {
		this.context = context;
	}

	public PopSpinnerAdapter(Context context,
			List<NetProfessionalTitle.NetProfessionalTitleItem> list, int k) {
		this.context = context;
		this.list = list;
		this.k = k;
	}

	@Override
	public int getCount() {
		int i = 0;
		if (k == 0) {

			if (Sex != null)
				i = Sex.length;

		}

		else {
			if (list != null)
				i = list.size();
		}
		return i;
	}

	@Override
	public Object getItem(int position) {

		Object o = null;
		if (k == 0) {

			if (Sex != null)
				o = Sex[position];

		} else {

			if (list != null)
				o = list.get(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (k == 0)
			content = Sex[position].toString();

		else {
			ProfessionalTitleItem = list.get(position);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.spinner_list_item, parent, false);
		}
		TextView tvSpinner = ViewHolder.get(convertView, R.id.spinner_tv);
		if (k == 0) {
			tvSpinner.setText(content);
		}

		else {

			// In list mode the item's ID is stored as the TextView tag, next to its displayed
			// name.
			contentID = ProfessionalTitleItem.getId();
			content = ProfessionalTitleItem.getName();
			tvSpinner.setTag(contentID);
			tvSpinner.setText(content);
		}

		if (position == Position) {
			tvSpinner.setPressed(true);
		} else {
			tvSpinner.setPressed(false);
		}

		LinearLayout ll = ViewHolder.get(convertView, R.id.spinner_ll);
		// The last row gets register_default_item_selector: in Sex mode when position is 1, and in
		// list mode when position + 1 equals size, e.g. size 5 matches position 4. With size 0, no
		// list row matches.
		if ((Sex.length == position + 1 && k == 0)
				|| ((k != 0 && size == position + 1))) {
			ll.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.register_default_item_selector));
		} else {
			ll.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.default_item_selector));
		}
		return convertView;
	}

}

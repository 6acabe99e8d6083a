package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

/**
 * The title bar's drop-down menu (BaseActivity.showPopMenuButton): one row per string. A tap
 * runs the caller's listener, whose AdapterView is the list R.id.pop_listView, and then closes
 * the menu.
 */
public class YiHuPopview extends PopupWindow {

	public YiHuPopview(Activity activity, final String[] items, final AdapterView.OnItemClickListener l) {
		super(activity);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_title_pop, null);
		ListView listView = (ListView) contentView.findViewById(R.id.pop_listView);
		// Rows come from the items array as given.
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.layout_title_pop_item, R.id.tv, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Rounded top and bottom rows; a single row is rounded on both ends.
				int last = items.length - 1;
				v.setBackgroundResource(last == 0 ? R.drawable.main_pop_menu_one_selector
						: position == 0 ? R.drawable.main_pop_menu_top_selector
						: position == last ? R.drawable.main_pop_menu_bottom_selector
						: R.drawable.main_pop_menu_mid_selector);
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs while the menu is still showing; it closes right after.
				if (l != null) {
					l.onItemClick(parent, view, position, id);
				}
				dismiss();
			}
		});
		setContentView(contentView);
		// 140 dp wide, whatever the text length.
		setWidth(Tools.dip2px(activity, 140));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key close the menu.
		setBackgroundDrawable(new ColorDrawable(0));
	}
}

/*
 * Shows a full-screen popup with a title and one list row per option string, centred over the
 * Activity's root view. A tap on a row is passed to the caller's listener with the row index and
 * then closes the popup; a tap on the background view only closes it. The popup and its adapter
 * use the same option array, so row index i always shows strs[i].
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.ViewHolder;

/**
 * 功能:popuwindow提示
 * 
 */
public class MultipleButtonsPop extends PopupWindow {
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;
	private View v_bg;
	private TextView tv_title;
	private MyAdapter myAdapter;
	private String[] strs;
	private String title;

	public MultipleButtonsPop(Context context, String title, String[] strs, AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.strs = strs;
		this.title = title;
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_buttons_pop, null);
		v_bg = contentView.findViewById(R.id.v_bg);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		listView = (ListView) contentView.findViewById(R.id.pop_listView);
		tv_title.setText(title);
		myAdapter = new MyAdapter(context, strs);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(MyItemClickListener);
		v_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MultipleButtonsPop.this.dismiss();
			}
		});
		// Fills the window so that v_bg covers the whole screen and acts as the dismiss area.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(contentView);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background, here fully transparent, is what lets outside touches and the back
		// key dismiss a PopupWindow on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show() {
		// context must be an Activity; its root view anchors the popup at the centre.
		View rootView = Tools.getRootView((Activity)context);
		showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private ListView.OnItemClickListener MyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The caller's listener runs before dismiss, so it may start activities or dialogs
			// while the popup is still showing.
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
			dismiss();
		}
	};
	class MyAdapter extends BaseAdapter{
		private Context context;
		private String[] strs;
		public MyAdapter(Context context, String[] strs){
			this.context = context;
			this.strs = strs;
		}
		@Override
		public int getCount() {
			return strs.length;
		}
		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is offered for reuse, and its
			// text is always rebound to strs[position].
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_buttons_pop_item, parent, false);
			}
			TextView tv = ViewHolder.get(convertView, R.id.tv);
			tv.setText(strs[position]);
			return convertView;
		}
		
	}
	public String getTitle() {
		return title;
	}
	public String[] getStrs() {
		return strs;
	}
}

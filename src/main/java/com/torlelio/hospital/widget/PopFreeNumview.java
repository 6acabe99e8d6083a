/*
 * Presents a list of strings in a full-window popup and hands the chosen row to the caller's item
 * listener before closing. The constructor builds the list with FreenumAdapter, no dividers and a
 * transparent selector. A tap on the content view outside the rows also closes the popup. show
 * centres the window over the activity's root view.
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.FreenumAdapter;
import com.torlelio.hospital.tools.Tools;

import java.util.ArrayList;

public class PopFreeNumview extends PopupWindow{
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemClickListener MyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The caller is notified first and the popup is dismissed afterwards, whether or not a
			// listener was given.
			if(itemClickListener != null){
				itemClickListener.onItemClick(parent, view, position, id);
			}
			dismiss();
		}
	};
	
	public PopFreeNumview(Context context,ArrayList<String> list,AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.itemClickListener = itemClickListener;
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_freenum, null);

		ListView listView = (ListView) contentView.findViewById(R.id.free_list);
		FreenumAdapter adapter = new FreenumAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setSelector(context.getResources().getDrawable(R.color.transparent));
		listView.setOnItemClickListener(MyItemClickListener);

		// 宽高充满父布局
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出窗体的布局
		setContentView(contentView);

		setFocusable(true);
		setOutsideTouchable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	public void show() {
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		View rootView = Tools.getRootView((Activity)context);
		showAtLocation(rootView, Gravity.CENTER, 0, 0);
		// These are set after showing, so update() is needed to push them onto the visible window.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
	}

}

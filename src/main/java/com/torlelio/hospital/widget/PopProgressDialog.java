/*
 * Shows a full-window message popup whose background tap closes it only when canOutSideClose
 * allows. init inflates the layout, sets the message through setcontent and registers the
 * background listener. The constructor then stores the caller's choice for outside closing. show
 * centres the popup over the activity's root view.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

public class PopProgressDialog extends PopupWindow{
	private View v_bg;
	private TextView tv_content;
	private Activity activity;
	/**
	 * Read by the background click listener. It starts true and is finally set by the constructor.
	 */
	private boolean canOutSideClose = true;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_bg:
				if (canOutSideClose) {
					dismiss();
				}
				
				break;
			default:
				break;
			}
		}
	};

	
	public PopProgressDialog(Activity activity,String content,boolean canOutSideClose) {
		super(activity);
		this.activity = activity;
		init(activity, content);
		// init() resets the flag through setOutsideTouchable, so apply it afterwards
		this.canOutSideClose = canOutSideClose;
	}

	private void init(Activity activity,String content) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_progress_dialog, null);
		
		v_bg = contentView.findViewById(R.id.v_bg);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);

		setcontent(content);
		
		v_bg.setOnClickListener(clickListener);

		// 宽高充满父布局
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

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
		try {
			// Any exception from finding the root view or showing the window is printed and
			// swallowed, so the caller gets no signal that nothing appeared.
			View rootView = Tools.getRootView(activity);
			showAtLocation(rootView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overrides PopupWindow's method without calling super. It only sets the flag read by the
	 * background tap, so init's call sets this flag, not the window's own outside-touch setting.
	 */
	public void setOutsideTouchable(boolean canOutSideClose) {
		this.canOutSideClose = canOutSideClose;
	}

	/**
	 * Can also be called after showing to replace the message. When StringUtils.isEmpty reports
	 * the text empty, the text view is cleared and hidden.
	 */
	public void setcontent(String content) {
		if (StringUtils.isEmpty(content)) {
			tv_content.setVisibility(View.GONE);
			tv_content.setText("");
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(content);
		}
	}
}

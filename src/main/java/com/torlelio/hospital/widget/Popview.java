/*
 * Wraps a wrap-content PopupWindow around the inflated item layout and drops it down from the
 * anchor view given at construction. Callers can reveal the middle section, reach the inflated
 * view through getView and close the popup with dismiss.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;

public class Popview {
	private View view;
	private PopupWindow popupWindow;
	private LinearLayout layout_popMiddle;
	private Context context;
	private EditText et_select_shop;
	private View viewDropDown;

	public Popview(Context context,View viewDropDown) {
		this.context = context;
		this.viewDropDown = viewDropDown;
		
		view = LayoutInflater.from(context).inflate(R.layout.consult_detail_popitem, null);
		layout_popMiddle = (LinearLayout) view.findViewById(R.id.layout_pop_middle);
		
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}


	public void show() {
		// The offsets of -10 and 10 are pixels, measured from the anchor's bottom-left corner.
		popupWindow.showAsDropDown(viewDropDown,-10,10);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10dp at density 1.5 is
	 * 15 + 0.5, giving 15; 15dp at density 1.5 is 22.5 + 0.5, giving 23.
	 */
	public int dipTopx(Context context,float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setLayoutMiddleVisible() {
		if (layout_popMiddle != null) {
			layout_popMiddle.setVisibility(View.VISIBLE);
		}
	}

	public View getView() {
		return this.view;
	}
}

/*
 * Wraps a full-screen PopupWindow instead of extending it, using a layout with two text entries
 * that act as confirm and cancel. Tapping either entry or the backdrop dismisses the window; the
 * upper entry then calls btnCertain and the lower one btnCancel. The constructor only builds the
 * window and sets the labels. show casts the stored context to Activity to find the root view, so
 * it needs an Activity.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

public class PopDelview {
	private M_ClickListener iclickListener;
	private Context context;
	private View view;
	private PopupWindow popupWindow;
	private TextView tv_del_up,tv_del_down;
	private EditText et_select_shop;
	private LinearLayout layout_popMiddle;
	private View v_bg;
	public interface M_ClickListener {// 接口
		public void btnCertain();

		public void btnCancel();
	}



	/**
	 * A null or empty label keeps the text from the layout.
	 */
	public PopDelview(final Context context, String txt_del_up,String txt_del_down,
			M_ClickListener iclickListener) {
		this.context = context;
		this.iclickListener = iclickListener;
		view = LayoutInflater.from(context).inflate(R.layout.pop_msg_del,
				null);
		tv_del_up = (TextView) view.findViewById(R.id.tv_del_up);
		tv_del_down = (TextView) view.findViewById(R.id.tv_del_down);
		v_bg=view.findViewById(R.id.v_bg);
		this.iclickListener = iclickListener;
		if(!TextUtils.isEmpty(txt_del_up)) {
			tv_del_up.setText(txt_del_up);
		}

		if(!TextUtils.isEmpty(txt_del_down)) {
			tv_del_down.setText(txt_del_down);
		}
		v_bg.setOnClickListener(clickListener);
		tv_del_up.setOnClickListener(clickListener);
		tv_del_down.setOnClickListener(clickListener);
		// Both size arguments are MATCH_PARENT, so the window fills its parent in both directions.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);// 后面两个参数为view提供大小
		// An empty BitmapDrawable is used as the window background.
		BitmapDrawable dw = new BitmapDrawable();// 设置背景
		popupWindow.setBackgroundDrawable(dw);


	}


	public void dismiss() {
		popupWindow.dismiss();
	}

	public void show() {
		View rootView = Tools.getRootView((Activity) context);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		// Focus and outside touch are set after the window is already showing, so update() is
		// called to apply them to it.
		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true);// 设置PopupWindow外部可触摸
		popupWindow.update();
	}

	/**
	 * dp转px
	 */
	public int dipTopx(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5px, where plain truncation would give 4.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setLayoutMiddleVisible() {
		if (layout_popMiddle != null) {
			layout_popMiddle.setVisibility(View.VISIBLE);
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * Field initializers run before the constructor body, even though this one is declared later,
	 * so the constructor attaches a non-null listener.
	 */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.v_bg:
					dismiss();
					break;
				// Each entry closes the window first, then notifies the listener if one was given.
				case R.id.tv_del_up:
					dismiss();
					if (iclickListener != null) {
						iclickListener.btnCertain();
					}
					break;
				case R.id.tv_del_down:
					dismiss();
					if (iclickListener != null) {
						iclickListener.btnCancel();
					}
					break;
				default:
					break;
			}
		}
	};


	public TextView getTv_del_up() {
		return tv_del_up;
	}

	public TextView getTv_del_down() {
		return tv_del_down;
	}
}

/*
 * General confirmation popup with a message, a confirm button and an optional cancel button; both
 * constructors build it through init. Each button closes the popup and then calls btnCertain or
 * btnCancel. Tapping the backdrop closes it only while canOutSideClose is true, and
 * setOutsideTouchable is overridden to set that flag. show centres the popup on the activity's
 * root view and prints, instead of throwing, any exception raised while showing.
 */
package com.torlelio.hospital.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

/**
 * popwindow做的提示框-通用
 * 
 */
@SuppressLint("InflateParams")
public class PopDialog extends PopupWindow {
	private Activity activity;
	private TextView tv_content;
	private Button btn_popCertain;// 确定
	private Button btn_popCancel;// 取消
	private View v_bg;;
	/**
	 * Checked only by the backdrop click; it starts true, and init sets it to true again.
	 */
	private boolean canOutSideClose = true;
	public interface I_ClickListener {// 接口
		public void btnCertain();

		public void btnCancel();
	}
	private I_ClickListener iclickListener;

	public PopDialog(Activity activity,String content,String strCertain,String strCancel,I_ClickListener iclickListener) {
		super(activity);
		this.activity = activity;
		this.iclickListener = iclickListener;
		init(activity,content,strCertain,strCancel);
	}

	/**
	 * Single-button form: the null cancel text makes init hide the cancel button.
	 */
	public PopDialog(Activity activity,String content,String strCertain,I_ClickListener iclickListener) {
		super(activity);
		this.activity = activity;
		this.iclickListener = iclickListener;
		init(activity,content,strCertain,null);
	}
	private void init(Activity activity,String content,String strCertain,String strCancel) {
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_pop_dialog, null);
		v_bg=contentView.findViewById(R.id.v_bg);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		btn_popCertain = (Button) contentView.findViewById(R.id.btn_popCertain);
		btn_popCancel = (Button) contentView.findViewById(R.id.btn_popCancel);
		tv_content.setText(content);
		btn_popCertain.setText(strCertain);
		// Null or empty cancel text hides the button with GONE, so it takes no space.
		if (strCancel != null && strCancel.length() != 0) {
			btn_popCancel.setVisibility(View.VISIBLE);
			btn_popCancel.setText(strCancel);
		}else {
			btn_popCancel.setVisibility(View.GONE);
		}

		v_bg.setOnClickListener(clickListener);
		btn_popCertain.setOnClickListener(clickListener);
		btn_popCancel.setOnClickListener(clickListener);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView);// 设置弹出窗体的视图
		setFocusable(true);// 设置弹出窗体可获得焦点
		// setOutsideTouchable is overridden below, so this call only sets canOutSideClose and
		// never reaches PopupWindow.
		setOutsideTouchable(true);// 点击背景可关闭弹出窗体
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 实例化一个ColorDrawable颜色,全透明
	}
	public void show(){
		// If showing throws, the exception is printed and swallowed, and the popup does not
		// appear.
		try {
			View rootView = Tools.getRootView(activity);  
			showAtLocation(rootView,Gravity.CENTER,0,0);
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_bg:
				// With canOutSideClose false, a backdrop tap does nothing and only the buttons
				// close the popup.
				if (canOutSideClose) {
					dismiss();
				}
				break;
			case R.id.btn_popCancel:
				dismiss();
				if (iclickListener != null) {
					iclickListener.btnCancel();
				}
				break;
			case R.id.btn_popCertain:
				dismiss();
				if (iclickListener != null) {
					iclickListener.btnCertain();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setOutsideTouchable(boolean canOutSideClose) {
		this.canOutSideClose=canOutSideClose;
	}
	
	/**
	 * tv_content is set in init, so this works both before and after show.
	 */
	public void setcontent(String content){
		tv_content.setText(content);
	}
}

/*
 * Full-screen transparent popup offering two choices, shown centred on the activity's root view.
 * Tapping the backdrop or the cash button only closes it. The transfer button closes it and then
 * reports through I_ClickListener.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

/**
 * 选则账户类型
 * 
 */
public class PopAccountType extends PopupWindow {
	private Activity activity;
	private View v_bg;
	private Button btn_cash,btn_transfer;
	public interface I_ClickListener {//接口
		public void btnClick();
	}
	private I_ClickListener iclickListener;	
	/**
	 * One listener serves all three views by switching on the view id, and in every case dismiss
	 * runs before any callback.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.v_bg:
				dismiss();
				break;
			case R.id.btn_cash:
				dismiss();
				break;
			case R.id.btn_transfer:
				dismiss();
				if (iclickListener != null) {
					iclickListener.btnClick();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * iclickListener may be null, in which case the transfer button only closes the popup.
	 */
	public PopAccountType(Activity activity, I_ClickListener iclickListener) {
		super(activity);
		this.activity=activity;
		this.iclickListener=iclickListener;

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_pop_account_type,null);
		v_bg=contentView.findViewById(R.id.v_bg);		
		btn_cash=(Button) contentView.findViewById(R.id.btn_cash);
		btn_transfer=(Button)contentView.findViewById(R.id.btn_transfer);
		v_bg.setOnClickListener(clickListener);
		btn_cash.setOnClickListener(clickListener);
		btn_transfer.setOnClickListener(clickListener);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView);// 设置弹出窗体的视图
		setFocusable(true);// 设置弹出窗体可获得焦点
		setOutsideTouchable(true);// 设置弹出窗体外部可点击
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 实例化一个ColorDrawable颜色,全透明
	}
	
	/**
	 * Anchors to the activity's root view at its centre with no offset.
	 */
	public void show(){
		View rootView = Tools.getRootView(activity);  
		showAtLocation(rootView,Gravity.CENTER,0,0);
	}
}

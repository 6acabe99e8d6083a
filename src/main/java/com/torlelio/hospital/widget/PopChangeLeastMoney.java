/*
 * Full-screen popup for picking one amount from a radio group, where each radio button's tag holds
 * the amount as a decimal string. show preselects the button whose tag matches the given amount.
 * The change button closes the popup and reports the checked button's tag as an int. Tapping the
 * backdrop only closes it.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

/**
 * 更改最小可卖出金额
 * 
 */
public class PopChangeLeastMoney extends PopupWindow {
	private Activity activity;
	private View v_bg;
	private RadioGroup rg;
	private Button btn_change;
	public interface I_ClickListener {// 接口
		public void btnClick(int price);
	}

	private I_ClickListener iclickListener;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_change:
				dismiss();
				// Needs a checked button with a numeric String tag; the tag is read from the
				// checked child and parsed below, so a tag of "5000" gives a price of 5000.
				String tag = (String) rg.findViewById(
						rg.getCheckedRadioButtonId()).getTag();
				if (iclickListener != null) {
					int price = Integer.valueOf(tag);
					iclickListener.btnClick(price);
				}
				break;
			case R.id.v_bg:
				dismiss();
				break;
			default:
				break;
			}
		};
	};

	public PopChangeLeastMoney(Activity activity, I_ClickListener iclickListener) {
		super(activity);
		this.activity = activity;
		this.iclickListener = iclickListener;

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_pop_change_least_money, null);
		v_bg = contentView.findViewById(R.id.v_bg);
		rg = (RadioGroup) contentView.findViewById(R.id.rg);
		btn_change = (Button) contentView.findViewById(R.id.btn_change);
		v_bg.setOnClickListener(clickListener);
		btn_change.setOnClickListener(clickListener);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView);// 设置弹出窗体的视图
		setFocusable(true);// 设置弹出窗体可获得焦点
		setOutsideTouchable(true);// 设置弹出窗体外部可点击
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 实例化一个ColorDrawable颜色,全透明
	}

	/**
	 * The amount is matched as text against the tags, so "5000" and "5000.0" are different values.
	 */
	public void show(String price) {
		int temp = rg.getChildCount();
		// A null or empty amount falls back to "10000", so that button is preselected if one has
		// that tag.
		if(TextUtils.isEmpty(price)){
			price="10000";
		}
		// Only RadioButton children are compared and the first match wins; if no tag matches, the
		// group keeps whatever was checked before.
		for (int i = 0; i < temp; i++) {
			View view = rg.getChildAt(i);
			if (view instanceof RadioButton) {
				if(price.equals((String)view.getTag())){
					((RadioButton) view).setChecked(true);
					break;
				}
			}
		}
		View rootView = Tools.getRootView(activity);
		showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
}

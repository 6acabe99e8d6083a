/*
 * Shows a full-screen popup where a duration is chosen from a radio group to pause a service, then
 * reports the chosen start and end times through I_StopService. Only the constructor taking an
 * I_StopService sets that callback; with the other constructors the confirm button just closes the
 * popup. Tapping the background closes it without reporting anything.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

import java.util.Date;

/**
 * 暂时不提供服务
 * 
 * 
 */
public class PhoneStopServicePopview extends PopupWindow {
	private Context context;
	private View v_bg;
	private RadioGroup rg;
	private Button btn_change;
	private I_StopService stopService;

	public PhoneStopServicePopview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PhoneStopServicePopview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhoneStopServicePopview(View contentView, int width, int height) {
		super(contentView, width, height);
		init(contentView.getContext());
	}

	public PhoneStopServicePopview(View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		init(contentView.getContext());
	}

	public PhoneStopServicePopview(Context context) {
		super(context);
		init(context);
	}
	public PhoneStopServicePopview(Context context,I_StopService stopService) {
		super(context);
		this.stopService = stopService;
		init(context);
	}
	/**
	 * Shared setup for every constructor; the transparent background lets outside touches dismiss
	 * the popup on older platform versions.
	 */
	private void init( Context context) {
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_phone_clinic_stop, null);
		v_bg = contentView.findViewById(R.id.v_bg);
		rg = (RadioGroup)contentView.findViewById(R.id.rg);
		btn_change = (Button) contentView.findViewById(R.id.btn_change);
		v_bg.setOnClickListener(clickListener);
		btn_change.setOnClickListener(clickListener);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(contentView);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
	public void show() {
		// 在根视图中居中显示
		View rootView = Tools.getRootView((Activity)context);
		showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_bg:
				dismiss();
				break;
			case R.id.btn_change:
				// The popup is dismissed before the callback runs.
				dismiss();
				if (stopService != null) {
					// The start is always the date from Tools.getTime("yyyy-MM-dd") followed by
					// 00:00.
					String startTime = Tools.getTime("yyyy-MM-dd")+" 00:00";
					String endTime = null;
					// 86,400,000 ms, used to step the end date forward.
					long intervalTime = 60*60*24*1000;//一天
					long long_time = new Date().getTime();
					int checkedRadioButtonId = rg.getCheckedRadioButtonId();
					switch (checkedRadioButtonId) {
					case R.id.rbtn_1:
						endTime = Tools.getTime("yyyy-MM-dd")+" 23:59";
						break;
					case R.id.rbtn_2:
						// If today is day D, option 2 ends on day D+2 and option 3 on day D+6,
						// each at 23:59; option 1 ends today at 23:59.
						endTime = Tools.getTime(long_time+intervalTime*2, "yyyy-MM-dd")+" 23:59";
						break;
					case R.id.rbtn_3:
						endTime = Tools.getTime(long_time+intervalTime*6, "yyyy-MM-dd")+" 23:59";
						break;
					case R.id.rbtn_4:
						// Option 4, and also no selection at all, leave endTime null, which
						// reaches the callback as a null end time.
						endTime = null;
						break;

					default:
						break;
					}
					stopService.click(startTime, endTime);
				}
				break;
			}
		}
	};
	public interface I_StopService{
		public void click(String startTime,String endTime);
	}
}

/*
 * Shows a full-screen popup for editing one time slot and reports the result through IBtnClick.
 * The constructor inflates the layout, sets both wheels to the 48 half-hour labels and routes
 * every button to onClick. show() stores the item and weekId, sets the wheels and title, and opens
 * the popup centred on the activity's content view. onClick later reads those stored fields, so
 * show() must run before any button is tapped.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.NetMytDoctorArraworkList;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;

import java.util.Locale;

/**
 * Picks the start and end of one phone-clinic time slot on two half-hour wheels. With an item the
 * slot is edited (and may be deleted); with a null item a new slot is added for the weekday.
 */
public class PhoneTimePopview extends PopupWindow implements View.OnClickListener {
	/** "00:00", "00:30" ... "23:30". */
	private static final String[] TIMES = new String[48];
	/** Indexed by server week id: 0 is Sunday. */
	private static final String[] WEEKS = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	static {
		for (int i = 0; i < TIMES.length; i++) {
			// Even indexes fall on the hour and odd ones on the half hour: i = 17 gives 17 / 2 = 8
			// and 17 % 2 * 30 = 30, so "08:30".
			TIMES[i] = String.format(Locale.US, "%02d:%02d", i / 2, i % 2 * 30);
		}
	}
	private Activity activity;
	private IBtnClick btnClick;
	private TextView tv_title;
	private NumberPicker wheel1, wheel2;
	private View btn_del;
	private NetMytDoctorArraworkList.NetDocArraworkItem item;
	private int weekId;

	public interface IBtnClick {
		void certainClick(NetMytDoctorArraworkList.NetDocArraworkItem item, int weekId, String startTime, String endTime);

		void delClick(NetMytDoctorArraworkList.NetDocArraworkItem item);
	}

	public PhoneTimePopview(Activity activity, IBtnClick btnClick) {
		super(activity);
		this.activity = activity;
		this.btnClick = btnClick;
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_phonetime_pop, null);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		wheel1 = initWheel((NumberPicker) contentView.findViewById(R.id.wheel1));
		wheel2 = initWheel((NumberPicker) contentView.findViewById(R.id.wheel2));
		btn_del = contentView.findViewById(R.id.btn_del);
		// The dimmed background and Cancel have no case of their own in onClick, so tapping them
		// only dismisses the popup.
		contentView.findViewById(R.id.v_bg).setOnClickListener(this);
		contentView.findViewById(R.id.btn_popCancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_popCertain).setOnClickListener(this);
		btn_del.setOnClickListener(this);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private NumberPicker initWheel(NumberPicker wheel) {
		wheel.setMinValue(0);
		wheel.setMaxValue(TIMES.length - 1);
		wheel.setDisplayedValues(TIMES);
		// Blocking descendant focus stops the wheel's inner text field from taking focus, so times
		// are picked only by scrolling through the fixed labels.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return wheel;
	}

	/** Opens on the item's times, or 08:00-12:00 for a new slot. */
	public void show(NetMytDoctorArraworkList.NetDocArraworkItem item, int weekId) {
		this.item = item;
		this.weekId = weekId;
		tv_title.setText(weekId >= 0 && weekId < WEEKS.length ? WEEKS[weekId] : "");
		// Index 16 is "08:00" and index 24 is "12:00" in TIMES.
		wheel1.setValue(item == null ? 16 : indexOf(item.getBegintime()));
		wheel2.setValue(item == null ? 24 : indexOf(item.getEndtime()));
		btn_del.setVisibility(item == null ? View.GONE : View.VISIBLE);
		showAtLocation(Tools.getRootView(activity), Gravity.CENTER, 0, 0);
	}

	/** Wheel position of an "HH:mm" time, rounded down to the half hour; 0 if unreadable. */
	private static int indexOf(String time) {
		try {
			String[] hm = time.trim().split(":");
			// A minute of 30 or more adds the half step: "09:45" gives 9 * 2 + 1 = 19, which is
			// "09:30". An out-of-range hour is clamped, so "25:00" gives 50, then 47 ("23:30").
			int i = Integer.parseInt(hm[0]) * 2 + (Integer.parseInt(hm[1]) >= 30 ? 1 : 0);
			return Math.max(0, Math.min(TIMES.length - 1, i));
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_popCertain:
			// Equal wheel values are rejected as well, so a saved slot is at least half an hour
			// and cannot run past midnight.
			if (wheel1.getValue() >= wheel2.getValue()) {
				CustomToast.showToast(activity, "结束时间须晚于开始时间");
				return;
			}
			// The popup is closed before the callback, so the caller may open another dialog or
			// reuse this popup from inside certainClick.
			dismiss();
			btnClick.certainClick(item, weekId, TIMES[wheel1.getValue()], TIMES[wheel2.getValue()]);
			break;
		case R.id.btn_del:
			dismiss();
			// The button is hidden when item is null (see show), so delClick only gets the item of
			// an existing slot.
			btnClick.delClick(item);
			break;
		default:
			dismiss();
			break;
		}
	}
}

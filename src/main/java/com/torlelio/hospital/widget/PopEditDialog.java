/*
 * Shows a full-window popup with a title, one text field and confirm/cancel buttons, and reports
 * the outcome through I_ClickListener. Every constructor funnels into init, which inflates the
 * layout, fills the texts, gives one shared click listener to the background and both buttons, and
 * attaches a watcher that strips spaces as the user types. show can first empty the field, then
 * centres the window over the activity's root view. Both buttons dismiss first and then call back,
 * so the callback runs with the window already closed.
 */
package com.torlelio.hospital.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

public class PopEditDialog  extends PopupWindow{
	private View v_bg;
	private TextView tv_title;
	private EditText et;
	private Button btn_popCertain;
	private Button btn_popCancel;
	private Activity activity;
	private I_ClickListener iclickListener;
	private InputMethodManager inputMethodManager;
	/**
	 * Dispatches on view id, so a view other than the background or the two buttons that gets this
	 * listener does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_bg:
				// While the input method reports itself active, a background tap only hides the
				// soft keyboard (flag 2 is HIDE_NOT_ALWAYS). Only a tap when it is inactive
				// dismisses the popup.
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 2);
				} else {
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
					// The text passed here has already had its spaces removed by MyTextWatcher.
					iclickListener.btnCertain(et.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	};

	
	public PopEditDialog(Activity activity,String title,String strCertain,String strCancel,I_ClickListener iclickListener) {
		super(activity);
		init(activity, title, "", "", InputType.TYPE_CLASS_TEXT, strCertain, strCancel, iclickListener);
	}
	
	public PopEditDialog(Activity activity,String title,String hint,String strCertain,String strCancel,I_ClickListener iclickListener) {
		super(activity);
		init(activity, title, "", hint, InputType.TYPE_CLASS_TEXT, strCertain, strCancel, iclickListener);
	}
	
	public PopEditDialog(Activity activity,String title,String defaultStr,int inputType,String strCertain,String strCancel,I_ClickListener iclickListener) {
		super(activity);
		init(activity, title, defaultStr, "", inputType, strCertain, strCancel, iclickListener);
	}
	
	public PopEditDialog(Activity activity,String title,String defaultStr,String hint,int inputType,String strCertain,String strCancel,I_ClickListener iclickListener) {
		super(activity);
		init(activity, title, defaultStr, hint, inputType, strCertain, strCancel, iclickListener);
	}

	/**
	 * Runs once per instance from a constructor. It stores the activity that show later uses to
	 * find the root view.
	 */
	private void init(Activity activity,String title,String defaultStr,String hint,int inputType,String strCertain,String strCancel,I_ClickListener iclickListener) {
		this.activity = activity;
		this.iclickListener = iclickListener;
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_edit_dialog, null);
		
		v_bg = contentView.findViewById(R.id.v_bg);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		et = (EditText) contentView.findViewById(R.id.et);
		btn_popCertain = (Button) contentView.findViewById(R.id.btn_popCertain);
		btn_popCancel = (Button) contentView.findViewById(R.id.btn_popCancel);

		tv_title.setText(title);
		et.setHint(hint);
		et.setText(defaultStr);
		btn_popCertain.setText(strCertain);
		btn_popCancel.setText(strCancel);
		
		v_bg.setOnClickListener(clickListener);
		btn_popCertain.setOnClickListener(clickListener);
		btn_popCancel.setOnClickListener(clickListener);

		et.setInputType(inputType);
		et.addTextChangedListener(new MyTextWatcher(activity,et));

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

	/**
	 * Passing false keeps the text typed last time, so reopening the same instance shows the
	 * previous input.
	 */
	public void show(boolean isClearEt) {
		if (isClearEt) {
			et.setText("");
		}
		
		View rootView = Tools.getRootView(activity);
		showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	public interface I_ClickListener {
		void btnCancel();
		void btnCertain(String text);
	}
	
	/**
	 * 输入框文字监听，去除输入中的空格
	 * 
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText et;
		private Context context;

		public MyTextWatcher(Context context,EditText et) {
			this.et = et;
			this.context = context;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}


		@Override
		public void afterTextChanged(Editable s) {
			// Removes every space and puts the cursor one place left of where it was, clamped to
			// the new text. Example: typing a space after "ab" gives "ab " with the cursor at 3,
			// which becomes "ab" with the cursor at 2. Pasting "a b c" with the cursor at 5 gives
			// "abc" and min(4, 3) = 3.
			String temp = s.toString();
			if (temp.toString().contains(" ")) {
				temp = temp.replace(" ", "");
				int te = et.getSelectionStart();

				// setText fires this watcher again, but the new text has no spaces, so the nested
				// call changes nothing and returns.
				et.setText(temp);
				et.setSelection(Math.min(Math.max(te - 1, 0), temp.length()));
			}
		}
	}
	
	
}

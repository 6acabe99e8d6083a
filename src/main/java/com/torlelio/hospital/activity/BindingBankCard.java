/*
 * Lets the doctor edit bank-card payment details passed in as the serializable extra "AccountInfo"
 * and save them through baseinfo.DoctorAccountApi.updateDoctorPayInfo. The stored card number is
 * shown in groups of four, a watcher keeps those spaces while typing, and the other three fields
 * drop any space typed into them. Saving strips the card's spaces, stops at the first empty field,
 * posts the values, and on success copies them into the same account object and returns it under
 * the same extra key.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDoctorAccountInfo;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class BindingBankCard extends BaseActivity implements View.OnClickListener {

	private EditText et_name;
	private EditText et_number;
	private EditText et_bankName;
	private EditText et_open;

	/**
	 * Comes from the caller, is changed in place on success and goes back as the result.
	 */
	private NetDoctorAccountInfo doctorAccountInfo;

	@Override
	protected int getLayout() {
		return R.layout.activity_binding_bank_card;
	}

	@Override
	protected void initComponent() {
		setTitle("银行卡绑定");
		showTitleBackButton();
		showTitleRightButton(R.drawable.btn_top_green, "完成", this);
		doctorAccountInfo = (NetDoctorAccountInfo) getIntent()
				.getSerializableExtra("AccountInfo");
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		et_bankName = (EditText) findViewById(R.id.et_bankName);
		et_open = (EditText) findViewById(R.id.et_open);

		et_name.setText(doctorAccountInfo.getCardOwner());
		String bankCard = doctorAccountInfo.getBankCard();
		// A space is added whenever the buffer reaches 4, 9, 14 or 19 characters, so
		// "1234567890123456789" shows as "1234 5678 9012 3456 789"; a 16-digit number ends in a
		// space, which saving removes.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bankCard.length(); i++) {
			sb.append(bankCard.charAt(i));
			if (sb.length() == 4 || sb.length() == 9 || sb.length() == 14
					|| sb.length() == 19) {
				sb.append(" ");
			}
		}
		et_number.setText(sb.toString());
		et_bankName.setText(doctorAccountInfo.getBankName());
		et_open.setText(doctorAccountInfo.getBankAddress());
	}

	@Override
	protected void registerListener() {
		et_name.addTextChangedListener(new MyTextWatcher(et_name));
		et_bankName.addTextChangedListener(new MyTextWatcher(et_bankName));
		et_open.addTextChangedListener(new MyTextWatcher(et_open));

		et_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count 1 is one typed character; reaching 4, 9, 14 or 19 characters adds a space
				// and puts the cursor past it. Each setText here fires this watcher again with
				// count equal to the whole new length (5, 10, 15, 20 or 3, 8, 13, 18), which
				// matches neither branch, so it does not loop.
				if (count == 1) {
					if (s.length() == 4) {
						et_number.setText(s + " ");
						et_number.setSelection(5);
					}
					if (s.length() == 9) {
						et_number.setText(s + " ");
						et_number.setSelection(10);
					}
					if (s.length() == 14) {
						et_number.setText(s + " ");
						et_number.setSelection(15);
					}
					if (s.length() == 19) {
						et_number.setText(s + " ");
						et_number.setSelection(20);
					}
				} else if (count == 0) {
					if (s.length() == 4) {
						et_number.setText(s.subSequence(0, s.length() - 1));
						et_number.setSelection(3);
					}
					if (s.length() == 9) {
						et_number.setText(s.subSequence(0, s.length() - 1));
						et_number.setSelection(8);
					}
					if (s.length() == 14) {
						et_number.setText(s.subSequence(0, s.length() - 1));
						et_number.setSelection(13);
					}
					if (s.length() == 19) {
						et_number.setText(s.subSequence(0, s.length() - 1));
						et_number.setSelection(18);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			updateDoctorPayInfo();
			break;
		default:
			break;
		}

	}

	private void updateDoctorPayInfo() {
		// Fields are checked in screen order, and the first empty one stops the save with its own
		// toast.
		final String cardOwner = et_name.getText().toString();
		if (StringUtils.isEmpty(cardOwner)) {
			CustomToast.showToast(this, "请填写账户名");
			return;
		}

		// Spaces are removed so the card number is posted and stored as digits only.
		final String bankCard = et_number.getText().toString()
				.replace(" ", "");
		if (StringUtils.isEmpty(bankCard)) {
			CustomToast.showToast(this, "请填写银行卡号");
			return;
		}

		final String bankName = et_bankName.getText().toString();
		if (StringUtils.isEmpty(bankName)) {
			CustomToast.showToast(this, "请填写银行名称");
			return;
		}

		final String bankAddress = et_open.getText().toString();
		if (StringUtils.isEmpty(bankAddress)) {
			CustomToast.showToast(this, "请填写开户行");
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		// payType "2" is also written into the account object on success, so the returned object
		// matches what was posted.
		map.put("payType", "2");
		map.put("sendType", "0");
		map.put("cardOwner", cardOwner);
		map.put("bankCard", bankCard);
		map.put("bankName", bankName);
		map.put("bankAddress", bankAddress);
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.DoctorAccountApi.updateDoctorPayInfo", map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// Only a successful result changes the account object and closes the
						// screen with RESULT_OK.
						if (t.isSuccess()) {
							doctorAccountInfo.setPayType("2");
							doctorAccountInfo.setCardOwner(cardOwner);
							doctorAccountInfo.setBankCard(bankCard);
							doctorAccountInfo.setBankName(bankName);
							doctorAccountInfo.setBankAddress(bankAddress);
							Intent data = new Intent();
							data.putExtra("AccountInfo", doctorAccountInfo);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
						// finish() does not end this method, so the server's message shows on both
						// outcomes; on failure the screen stays open.
						CustomToast.showToast(BindingBankCard.this,
								t.getMessage());
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A network or request error leaves every field as typed and shows the
						// generic failure toast.
						super.onFailure(t, strMsg);
						showContent();
						CustomToast.showFalseToast(BindingBankCard.this);
					}
				});
	}

	// 去除空格
	class MyTextWatcher implements TextWatcher {
		private EditText et;

		public MyTextWatcher(EditText et) {
			// One watcher per field, so it knows whose text and cursor to reset.
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Re-setting the text fires this method again, but the new text has no spaces, so it
			// stops after one pass.
			String temp = s.toString();
			if (temp.toString().contains(" ")) {
				temp = temp.replace(" ", "");
				// te - 1 counts on one space removed before the cursor: typing a space after "abc"
				// gives cursor 4, the text becomes "abc" and the cursor lands at 3; the clamp
				// keeps it between 0 and the new length.
				int te = et.getSelectionStart();
				et.setText(temp);
				// keep the cursor inside the shortened text
				et.setSelection(Math.max(0, Math.min(te - 1, temp.length())));
			}
		}
	}

}

package com.torlelio.hospital.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlelio.hospital.R;

/**
 * 职称信息
 */
public class BasicInfoZcActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioButton rb_yszc1;
	private RadioButton rb_yszc2;
	private RadioButton rb_yszc3;
	private RadioButton rb_yszc4;
	private RadioButton rb_yszc5;
	private RadioButton rb_jxzc1;
	private RadioButton rb_jxzc2;
	private RadioButton rb_jxzc3;
	private RadioButton rb_jxzc4;

	private String yszc = "";
	private String jxzc = "";

	@Override
	protected int getLayout() {
		return R.layout.basicinfo_zc_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("职称");
		showTitleBackButton();
		rb_yszc1 = (RadioButton) findViewById(R.id.rb_yszc1);
		rb_yszc2 = (RadioButton) findViewById(R.id.rb_yszc2);
		rb_yszc3 = (RadioButton) findViewById(R.id.rb_yszc3);
		rb_yszc4 = (RadioButton) findViewById(R.id.rb_yszc4);
		rb_yszc5 = (RadioButton) findViewById(R.id.rb_yszc5);

		rb_jxzc1 = (RadioButton) findViewById(R.id.rb_jxzc1);
		rb_jxzc2 = (RadioButton) findViewById(R.id.rb_jxzc2);
		rb_jxzc3 = (RadioButton) findViewById(R.id.rb_jxzc3);
		rb_jxzc4 = (RadioButton) findViewById(R.id.rb_jxzc4);
		setCheckBtn();
	}

	@Override
	protected void registerListener() {
		((RadioGroup) findViewById(R.id.rg_yszc))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rg_jxzc))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_zc_comit).setOnClickListener(this);
	}

	private void setCheckBtn() {
		setCheckYszcBtn();
		setCheckJxzcBtn();
	}

	/**
	 * Left empty, so no button is pre-checked from the current title.
	 */
	private void setCheckYszcBtn() {
	}

	private void setCheckJxzcBtn() {
	}

	/**
	 * Left empty, so no update request is built here.
	 */
	private void updateDoctorInfo(final String yszc, final String jxzc) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The submit button has no action yet, so the selected codes are only kept in the fields.
		case R.id.btn_zc_comit:
			break;

		default:
			break;
		}
	}

	/**
	 * Both radio groups share this listener; each button id maps to a code string sent as yszc or
	 * jxzc, e.g. the fifth yszc button gives "41", not "5". The codes are not consecutive, so keep
	 * them in step with the server rather than deriving them from position.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.rb_yszc1:
			yszc = "0";
			break;
		case R.id.rb_yszc2:
			yszc = "1";
			break;
		case R.id.rb_yszc3:
			yszc = "2";
			break;
		case R.id.rb_yszc4:
			yszc = "4";
			break;
		case R.id.rb_yszc5:
			yszc = "41";
			break;
		case R.id.rb_jxzc1:
			jxzc = "0";
			break;
		case R.id.rb_jxzc2:
			jxzc = "1";
			break;
		case R.id.rb_jxzc3:
			jxzc = "2";
			break;
		case R.id.rb_jxzc4:
			jxzc = "3";
			break;
		}
	}
}

/*
 * Lets the doctor pick one title in each of two radio groups and post both codes to
 * baseinfo.DoctorInfoApi.updateDoctorInfo. On open, the user's current names from app.user are
 * found by position in Constant.clinicalpost and Constant.jxzcString and the matching buttons are
 * checked, which fires onCheckedChanged and fills yszc and jxzc. Later taps change those codes,
 * the submit button posts them, and a "10000" code writes the checked buttons' names back into
 * app.user and returns RESULT_OK.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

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

	/**
	 * Codes posted for each group; they stay "" when the stored name is not in its array and no
	 * button is tapped, and "" is then sent.
	 */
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
	}

	@Override
	protected void registerListener() {
		((RadioGroup) findViewById(R.id.rg_yszc))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.rg_jxzc))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_zc_comit).setOnClickListener(this);
		// Checked after the listeners are set, so the current titles' codes fill yszc and jxzc.
		setCheckBtn();
	}

	private void setCheckBtn() {
		setCheckYszcBtn();
		setCheckJxzcBtn();
	}

	// The buttons line up by position with Constant.clinicalpost and Constant.jxzcString.
	private void setCheckYszcBtn() {
		int i = Arrays.asList(Constant.clinicalpost).indexOf(app.user.getLczcName());
		if (i >= 0) {
			// An index of 2, for example, checks rb_yszc3.
			new RadioButton[] { rb_yszc1, rb_yszc2, rb_yszc3, rb_yszc4, rb_yszc5 }[i].setChecked(true);
		}
	}

	private void setCheckJxzcBtn() {
		int i = Arrays.asList(Constant.jxzcString).indexOf(app.user.getJxzcName());
		if (i >= 0) {
			new RadioButton[] { rb_jxzc1, rb_jxzc2, rb_jxzc3, rb_jxzc4 }[i].setChecked(true);
		}
	}

	/** The name of the group's checked button, "" when none is checked. */
	private String checkedName(int groupId, String[] names) {
		RadioGroup group = (RadioGroup) findViewById(groupId);
		// With nothing checked the id is -1, findViewById returns null and indexOfChild gives -1,
		// so "" is returned; otherwise the child's position picks the name, e.g. the third child
		// gives names[2].
		int i = group.indexOfChild(findViewById(group.getCheckedRadioButtonId()));
		return i < 0 ? "" : names[i];
	}

	private void updateDoctorInfo(final String yszc, final String jxzc) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("yszc", yszc);
		map.put("jxzc", jxzc);
		String methodName = "baseinfo.DoctorInfoApi.updateDoctorInfo";
		System.out.println("修改医生资料" + map.toString());
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				showContent();
				System.out.println("修改医生资料" + t.toString());
				if ("10000".equals(StringUtils.getContent(t.getCode()))) {
					// The saved names come from the checked buttons' positions, not from the codes
					// that were posted.
					app.user.setLczcName(checkedName(R.id.rg_yszc, Constant.clinicalpost));
					app.user.setJxzcName(checkedName(R.id.rg_jxzc, Constant.jxzcString));
					CustomToast.showToast(BasicInfoZcActivity.this, "修改职称成功");
					// Tells the calling screen that the titles changed.
					setResult(RESULT_OK);
					finish();
				} else {
					CustomToast.showToast(BasicInfoZcActivity.this, "修改职称失败，请重试");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				CustomToast.showFalseToast(BasicInfoZcActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_zc_comit:
			// Posts the codes as they stand, with no check that anything changed.
			updateDoctorInfo(yszc, jxzc);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both groups share this listener, so the button id alone picks the code to change. The
		// codes do not follow button order: the fourth and fifth doctor buttons give "4" and "41".
		// A cleared group reports -1, matches no case and keeps its previous code.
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

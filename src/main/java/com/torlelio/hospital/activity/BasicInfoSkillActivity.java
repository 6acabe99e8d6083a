/*
 * Lets the doctor edit one free-text field, the specialty or the personal introduction, chosen by
 * the boolean intent extra "isskill". That extra is read once into isSkill, which then decides the
 * title, hint, starting text, length cap, posted map key and the app.user field updated. The
 * title's right button posts to baseinfo.DoctorInfoApi.updateDoctorInfo only when the trimmed text
 * differs from the stored value, and a "10000" code saves it into app.user and closes the screen.
 */
package com.torlelio.hospital.activity;

import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 描述简介或擅长
 */
public class BasicInfoSkillActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt;

	/**
	 * True edits the specialty and false the introduction; onClick and the request callback read
	 * it again.
	 */
	private boolean isSkill;

	@Override
	protected int getLayout() {
		return R.layout.basicinfo_skill_activity;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		edt = (EditText) findViewById(R.id.basicinfo_skill_activity_edt);
	}

	@Override
	protected void registerListener() {
		// Runs after initComponent, so edt already exists when getIntentData fills it.
		getIntentData();
	}

	private void getIntentData() {
		// Defaults to true, so a caller that omits the extra gets the specialty editor.
		isSkill = getIntent().getBooleanExtra("isskill", true);
		if (isSkill) {
			setTitle("描述您的专长");
			edt.setHint("请描述您的专长");
			// The stored text is shown as is, so the save compares the edited text against
			// the raw stored value.
			edt.setText(StringUtils.getContent(app.user.getSkill()));
			// Typing stops at 250 characters here and at 500 for the introduction.
			edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
		} else {
			setTitle("描述您的个人简介");
			edt.setHint("请描述您的个人简介");
			edt.setText(StringUtils.getContent(app.user.getIntro()));
			edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		}
		showTitleRightButton(R.drawable.btn_top_green, "完成", this);
	}

	private void updateDoctorInfo(final String content) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		if (isSkill) {
			map.put("skill", content);
		} else {
			map.put("intro", content);
		}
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
					if (isSkill) {
						app.user.setSkill(content);
						CustomToast.showToast(BasicInfoSkillActivity.this, "修改专长成功");
					} else {
						app.user.setIntro(content);
						CustomToast.showToast(BasicInfoSkillActivity.this, "修改个人简介成功");
					}
					finish();
				} else {
					if (isSkill) {
						CustomToast.showToast(BasicInfoSkillActivity.this, "修改专长失败，请重试");
					} else {
						CustomToast.showToast(BasicInfoSkillActivity.this, "修改个人简介失败，请重试");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				CustomToast.showFalseToast(BasicInfoSkillActivity.this);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			// Both sides are trimmed, so " abc " against a stored "abc" shows the not-modified
			// toast and sends nothing.
			String content = edt.getText().toString().trim();
			if (isSkill) {
				if (content.equals(StringUtils.getContent(app.user.getSkill()).trim())) {
					CustomToast.showToast(BasicInfoSkillActivity.this, "专长并未修改");
					return;
				}
			} else {
				if (content.equals(StringUtils.getContent(app.user.getIntro()).trim())) {
					CustomToast.showToast(BasicInfoSkillActivity.this, "个人简介并未修改");
					return;
				}
			}
			updateDoctorInfo(content);
			break;

		default:
			break;
		}

	}
}

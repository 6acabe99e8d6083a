/*
 * Shows and edits the signed-in doctor's profile. initData first fills the views from the cached
 * app.user, and queryComplexDoctorBySn then fetches fresh values into the String fields. setData
 * writes each non-empty value back into app.user and into its view. Tapping a row opens an editor
 * activity for skill, intro, title or department. onActivityResult then re-reads app.user to
 * refresh the matching text. Sex is changed in place through a PopSpinner and updateDoctorInfo,
 * and ShowSex turns the codes "1" and "2" into labels.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopSpinner;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能 描 述 : 个人信息页面
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the first sex tap and reused after that, so the Position passed to its
	 * constructor is the one from that first tap.
	 */
	private PopSpinner sexPopSpinner;

	private TextView txtName, txtHospital, txtDepart, txtZw, txtZc, txtZhuanc;
	private TextView txtSex;
	private TextView txtMark;
	/**
	 * These fields hold the last server reply, one per profile field; an empty string means the
	 * reply had no value, and setData skips it.
	 */
	private String skill = "";
	private String intro = "";
	private String deptCount = "";
	private LinearLayout ll_zc, ll_depart, ll_sex, ll_mark;
	/**
	 * Server sex code, read by ShowSex as "1" or "2".
	 */
	private String userSex = "";
	private String userType = "";
	private String userTypeName = "";
	private TextView txtUserTypeName;
	private String lczcName = "";
	private String jxzcName = "";

	/**
	 * Set true by any onSuccess, even when the reply code is not "10000", and false by onFailure;
	 * getIntro reads it to decide between opening the editor and fetching again.
	 */
	private boolean isNetData = false;// 网络是否成功
	/**
	 * Index of the current sex label: 0 for 男, 1 for 女, -1 when the label is neither.
	 */
	private int Position = -1;
	private String[] Sex = { "男", "女" };

	private final int REQUESTCODE_SKILL = 10000;
	private final int REQUESTCODE_INTRO = 20000;
	private final int REQUESTCODE_ZC = 30000;
	private final int REQUESTCODE_DEP = 40000;
	private final int REQUESTCODE_SEX = 50000;

	@Override
	protected int getLayout() {
		return R.layout.basicinfo_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("我的信息");
		showTitleBackButton();
		txtName = (TextView) findViewById(R.id.basicinfo_activity_txt_name);
		txtHospital = (TextView) findViewById(R.id.basicinfo_activity_txt_hospital);
		txtDepart = (TextView) findViewById(R.id.basicinfo_activity_txt_depart);
		txtZw = (TextView) findViewById(R.id.basicinfo_activity_txt_zw);
		txtZc = (TextView) findViewById(R.id.basicinfo_activity_txt_zc);
		txtZhuanc = (TextView) findViewById(R.id.basicinfo_activity_txt_zhuanc);
		txtMark = (TextView) findViewById(R.id.basicinfo_activity_txt_mark);
		ll_depart = (LinearLayout) findViewById(R.id.ll_depart);
		txtSex = (TextView) findViewById(R.id.basicinfo_activity_txt_sex);
		ll_sex = (LinearLayout) findViewById(R.id.basicinfo_ll_sex);
		ll_zc = (LinearLayout) findViewById(R.id.basicinfo_ll_zhuanc);
		ll_mark = (LinearLayout) findViewById(R.id.basicinfo_ll_mark);
		txtUserTypeName = (TextView) findViewById(R.id.basicinfo_activity_txt_career);
	}

	@Override
	protected void registerListener() {
		// R.id.ll_zc is the title row and opens BasicInfoZcActivity; the ll_zc field is
		// basicinfo_ll_zhuanc, the skill row.
		findViewById(R.id.ll_zc).setOnClickListener(this);
		ll_depart.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_zc.setOnClickListener(this);
		ll_mark.setOnClickListener(this);
		// 刷新数据
		initData();
		
		// The cached values are already on screen, so the fetch only replaces what the server
		// returns.
		queryComplexDoctorBySn(true);
	}

	public void initData() {
		txtName.setText(StringUtils.getContent(app.user.getUserName()));
		// The hospital shows "无" whenever there is no org id, even if an org name is cached.
		if (StringUtils.isEmpty(app.user.getOrgId())) {
			txtHospital.setText("无");
		} else {
			txtHospital.setText(StringUtils.getContent(app.user.getOrgName()));
		}
		// The department needs both an org id and a department id.
		if (StringUtils.isEmpty(app.user.getOrgId()) || StringUtils.isEmpty(app.user.getDepartId())) {
			txtDepart.setText("无");
		} else {
			txtDepart.setText(StringUtils.getContent(app.user.getDepartName()));
		}
		 if(StringUtils.isEmpty(app.user.getOrgId()) || StringUtils.isEmpty(app.user.getXzzcName())){
		 txtZw.setText("");
		
		 }else{
		 txtZw.setText(StringUtils.getContent(app.user.getXzzcName()));

		 }

		// Joins the two titles with one space and drops a trailing space. For example "A" and ""
		// give "A " and then "A"; "A" and "B" give "A B"; "" and "B" give "B".
		String lczc = app.user.getLczcName();
		String jxzc = app.user.getJxzcName();
		StringBuffer sb = new StringBuffer();
		if (!StringUtils.isEmpty(lczc)) {
			sb.append(lczc).append(" ");
		}
		if (!StringUtils.isEmpty(jxzc)) {
			sb.append(jxzc);
		}
		String str = sb.toString();
		if (str.endsWith(" ")) {
			str = str.substring(0, str.length() - 1);
		}
		txtZc.setText(str);
		txtZhuanc.setText(Html.fromHtml(StringUtils
				.getContent(app.user.getSkill())));
		txtMark.setText(Html.fromHtml(StringUtils.getContent(app.user.getIntro())));

		// ShowSex calls equals on its argument, so this needs app.user.getSex() to be non-null.
		ShowSex(app.user.getSex());
	}

	/**
	 * @param isShow
	 *            是否显示加载进度
	 **/
	private void queryComplexDoctorBySn(final boolean isShow) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		String methodName = "Auto.DoctorApi.getDoctorInfo";
		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						// isShow only decides whether the progress view is shown; the request is
						// sent either way.
						if (isShow) {
							showProgress();
						}
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						if (isShow) {
							showContent();
						}
						isNetData = true;
						// "10000" is the success code; any other code leaves the fields and views
						// as they are.
						if ("10000".equals(StringUtils.getContent(t.getCode()))) {
							try {
								JSONObject json = new JSONObject(t
										.getData());
								skill = Tools.getValue2Json(json, "skill");
								intro = Tools.getValue2Json(json, "intro");
								// optString returns "" for a missing key, which setData then
								// treats as absent.
								deptCount = json.optString("deptCount");
								userType = json.optString("userType");
								userTypeName = json.optString("userTypeName");
								lczcName = json.optString("lczcName");
								jxzcName = json.optString("jxzcName");
								userSex = json.optString("userSex");
								// Runs only after every field is parsed; a JSONException from bad
								// data skips it entirely.
								setData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (isShow) {
							showContent();
						}
						// A failed fetch keeps the cached values on screen, and a later intro tap
						// retries it.
						isNetData = false;
					}

				});
	}

	/**
	 * Applies only non-empty values, so blank server fields never overwrite cached user data or
	 * on-screen text.
	 */
	private void setData() {
		// 擅长
		if (!StringUtils.isEmpty(skill)) {
			app.user.setSkill(skill);
			txtZhuanc.setText(Html.fromHtml(skill));
		}

		// 简介
		if (!StringUtils.isEmpty(intro)) {
			app.user.setIntro(intro);
			txtMark.setText(Html.fromHtml(intro));
		}

		// 部门
		if (!StringUtils.isEmpty(deptCount)
				&& Integer.valueOf(deptCount) > 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.right);
			// setCompoundDrawables does not size the drawable itself, so bounds must be set or
			// nothing is drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			txtDepart.setCompoundDrawables(null, null, drawable, null);
			ll_depart.setBackgroundResource(R.drawable.default_item_selector);
		}

		// 账号类型
		if (!StringUtils.isEmpty(userType)) {
			app.user.setUserType(userType);
		}

		// 账号类型名称
		if (!StringUtils.isEmpty(userTypeName)) {
			app.user.setUserTypeName(userTypeName);
			txtUserTypeName.setText(Html.fromHtml(userTypeName));
		}

		// 职称
		if (!StringUtils.isEmpty(lczcName) || !StringUtils.isEmpty(jxzcName)) {
			if (!StringUtils.isEmpty(lczcName)) {
				app.user.setLczcName(lczcName);
			}
			if (!StringUtils.isEmpty(jxzcName)) {
				app.user.setJxzcName(jxzcName);
			}
			// 赋值
			StringBuffer zc = new StringBuffer();
			if (!StringUtils.isEmpty(lczcName)) {
				zc.append(lczcName).append(" ");
			} else if (!StringUtils.isEmpty(app.user.getLczcName())) {
				zc.append(app.user.getLczcName()).append(" ");
			}

			if (!StringUtils.isEmpty(jxzcName)) {
				zc.append(jxzcName);
			} else if (!StringUtils.isEmpty(app.user.getJxzcName())) {
				zc.append(app.user.getJxzcName());
			}
			String str = zc.toString();
			if (str.endsWith(" ")) {
				str = str.substring(0, str.length() - 1);
			}
			txtZc.setText(str);
		}

		if (!StringUtils.isEmpty(userSex)) {
			app.user.setSex(userSex);
			ShowSex(userSex);
		}

	}

	/**
	 * If the intro text is blank and the last fetch failed, this fetches again instead of opening
	 * the editor, so the next tap sees loaded data. Otherwise it opens BasicInfoSkillActivity with
	 * isskill=false.
	 */
	private void getIntro() {
		if (TextUtils.isEmpty(txtMark.getText().toString().trim())) {
			if (isNetData) {
				startActivityForResult(
						new Intent(this, BasicInfoSkillActivity.class).putExtra(
								"isskill", false), REQUESTCODE_INTRO);
			} else {
				queryComplexDoctorBySn(true);
			}

		} else {
			startActivityForResult(
					new Intent(this, BasicInfoSkillActivity.class).putExtra(
							"isskill", false), REQUESTCODE_INTRO);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch refreshes one view from app.user without checking resultCode, so a cancelled
		// edit just shows the cached value again.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_SKILL) {
			txtZhuanc.setText(Html.fromHtml(StringUtils.getContent(app.user
					.getSkill())));
		}
		if (requestCode == REQUESTCODE_INTRO) {
			txtMark.setText(Html.fromHtml(StringUtils.getContent(app.user.getIntro())));
		}
		if (requestCode == REQUESTCODE_ZC) {
			// Joined and trimmed, so an empty lczc with jxzc "B" gives " B", which is shown as
			// "B".
			txtZc.setText((StringUtils.getContent(app.user.getLczcName()) + " "
					+ StringUtils.getContent(app.user.getJxzcName())).trim());
		}
		if (requestCode == REQUESTCODE_DEP) {
			txtDepart.setText(StringUtils.getContent(app.user.getDepartName()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basicinfo_ll_sex:
			// Position is derived again from the label on each tap, but the spinner only receives
			// it when it is first created below.
			if (!(StringUtils.isEmpty(txtSex.getText().toString()))) {
				if (txtSex.getText().toString().equals("男")) {
					Position = 0;
				} else if (txtSex.getText().toString().equals("女")) {
					Position = 1;
				} else {
					Position = -1;
				}
			}
			if (sexPopSpinner == null) {
				sexPopSpinner = new PopSpinner(this, "性别", Position,
						new PopSpinner.I_ClickListener() {
							@Override
							public void SexSelected(int position) {
								Position = position;
								// Spinner index 0 or 1 becomes sex code "1" or "2", the codes
								// ShowSex reads.
								updateDoctorInfo(Integer.toString(position + 1));
								// The request is asynchronous, so this shows the still-stored
								// value; the success callback later calls ShowSex with the new
								// code.
								ShowSex(app.user.getSex());
							}

							@Override
							public void PTSelected(int position, String id,
									String name) {

							}

						});
			}
			sexPopSpinner.show();
			break;
		case R.id.ll_zc:
			startActivityForResult(new Intent(this, BasicInfoZcActivity.class), REQUESTCODE_ZC);
			break;
		case R.id.basicinfo_ll_zhuanc:
			startActivityForResult(
					new Intent(this, BasicInfoSkillActivity.class).putExtra(
							"isskill", true), REQUESTCODE_SKILL);
			break;
		case R.id.ll_depart:
			// The picker opens only when the last fetch reported more than one department;
			// otherwise the tap does nothing.
			if (!StringUtils.isEmpty(deptCount)
					&& Integer.valueOf(deptCount) > 1) {
				startActivityForResult(new Intent(this,
						BasicInfoDepActivity.class), REQUESTCODE_DEP);
			}
			break;
		case R.id.basicinfo_ll_mark:
			getIntro();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改医生的接口
	 */
	private void updateDoctorInfo(final String content) {
		// Sends only the sex field for the current user.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		map.put("sex", content);
		String methodName = "baseinfo.DoctorInfoApi.updateDoctorInfo";
		System.out.println("修改医生资料" + map.toString());
		MyAfinalHttp.getInstance().finalPost(methodName, map,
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
						System.out.println("修改医生资料" + t.toString());
						// app.user and the label change only on code "10000"; any other code keeps
						// the old sex and shows a retry message.
						if ("10000".equals(StringUtils.getContent(t.getCode()))) {
							app.user.setSex(content);
							CustomToast.showToast(BasicInfoActivity.this, "修改性别成功");
							ShowSex(content);
						} else {
							CustomToast.showToast(BasicInfoActivity.this, "修改性别失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						CustomToast.showFalseToast(BasicInfoActivity.this);
					}

				});
	}

	/**
	 * Any code other than "1" or "2", including "", shows 未知.
	 */
	private void ShowSex(String sex) {
		if (sex.equals("1")) {
			txtSex.setText("男");
		} else if (sex.equals("2")) {
			txtSex.setText("女");
		} else {
			txtSex.setText("未知");
		}
	}
}

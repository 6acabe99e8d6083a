/*
 * Creates a new reply template, or updates or only shows an existing one, depending on the extras
 * ReplayMode passes in. initComponent picks the mode. With no template, or with no modelID outside
 * read-only viewing, the fields start empty for a new entry; otherwise they are filled in, and
 * onlylook disables them and leaves out the submit button. Submitting calls setModel when template
 * or modelID is empty, else upModel. On a success code both set RESULT_OK and finish, which makes
 * ReplayMode reload.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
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
 * 回复快捷模板编辑
 */
public class ReplayModeAdd extends BaseActivity implements View.OnClickListener {

	private EditText replay_mode_add_edt;
	private EditText et_title;

	/**
	 * These come from the ReplayMode extras. All are null when the screen is opened from
	 * ReplayMode's add button, and that is what selects create mode.
	 */
	private String modelID;
	private String template;
	private String tempTitle;
	private boolean onlylook = false;

	@Override
	protected int getLayout() {
		return R.layout.activity_add_replay_mode;
	}

	@Override
	protected void initComponent() {
		
		modelID = getIntent().getStringExtra("modelID");
		template = getIntent().getStringExtra("template");
		tempTitle = getIntent().getStringExtra("tempTitle");
		onlylook = getIntent().getBooleanExtra("onlylook", false);
		
		showTitleBackButton();
		
		replay_mode_add_edt = (EditText) findViewById(R.id.replay_mode_add_edt);
		et_title = (EditText) findViewById(R.id.et_title);
		
		// Example: an editable user-made template arrives with modelID, template and title set and
		// onlylook false, so it takes the else branch as an editable update. The add button passes
		// no extras, so template is empty and this branch runs.
		if (StringUtils.isEmpty(template) || (StringUtils.isEmpty(modelID) && !onlylook)) {
			setTitle("编辑回复模板");
			showTitleRightButton(R.drawable.btn_top_green, "提交", this);
		}else{
			et_title.setText(tempTitle);
			replay_mode_add_edt.setText(template);
			if (onlylook) {
				replay_mode_add_edt.setEnabled(false);
				et_title.setEnabled(false);
				setTitle("回复模板");
			}else{
				setTitle("修改回复模板");
				showTitleRightButton(R.drawable.btn_top_green, "提交", this);
			}
		}

	}

	@Override
	protected void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.common_title_right:

			// Follows the mode set by the extras in initComponent, not by what is typed now.
			if (StringUtils.isEmpty(template) || StringUtils.isEmpty(modelID) ) {
				setModel(v);
			}else{
				upModel(0,v);
			}
			break;
		default:
			break;
		}
	}

	//新加
	private void setModel(final View v){

		// This local shadows the template field. The values sent are the current text, with the
		// title checked first and then the content.
		String template = replay_mode_add_edt.getText().toString();
		String title = et_title.getText().toString();

		if (StringUtils.isEmpty(title)) {
			CustomToast.showToast(this, "模版标题不能为空");
		}else if (StringUtils.isEmpty(template)) {
			CustomToast.showToast(this, "模版内容不能为空");
		}else{

			HashMap<String,Object> map = new HashMap<>();
			map.put("doctorUid",AppConfig.getUserId());
			map.put("template",template);
			map.put("title",title);

			MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.setModels", map, new AjaxCallBack<Result>() {

				@Override
				public void onStart() {
					super.onStart();
					showProgress();
					// The pressed title button stays disabled while the request runs, so a repeat
					// submit is blocked. It is enabled again on both success and failure.
					v.setEnabled(false);
				}

				@Override
				public void onSuccess(Result t) {
					showContent();
					if(t.getCode().equals("10000")){
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						onFailure(null, t.getMessage());
					}
					v.setEnabled(true);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if(t == null){
						CustomToast.showToast(ReplayModeAdd.this, strMsg);
					}else{
						CustomToast.showFalseToast(ReplayModeAdd.this);
					}
					v.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 0 is the only state passed in this class. A state of 1 would add status "1", the value
	 * ReplayMode sends when deleting.
	 */
	private void upModel(final int state,final View v){

		String template = replay_mode_add_edt.getText().toString();
		String title = et_title.getText().toString();

		if (StringUtils.isEmpty(title)) {
			CustomToast.showToast(this, "模版标题不能为空");
		}else if (StringUtils.isEmpty(template)) {
			CustomToast.showToast(this, "模版内容不能为空");
		}else{

			HashMap<String, Object> map = new HashMap<>();
			map.put("modelID", this.modelID);
			map.put("template", template);
			map.put("title", title);

			if (state == 1) {
				map.put("status","1");
			}

			MyAfinalHttp.getInstance().finalPost("myt.NetworkConsultingMedicalApi.upModels", map, new AjaxCallBack<Result>() {

				@Override
				public void onStart() {
					super.onStart();
					showProgress();
					v.setEnabled(false);
				}

				@Override
				public void onSuccess(Result t) {
					showContent();
					if(t.getCode().equals("10000")){
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						onFailure(null, t.getMessage());
					}
					v.setEnabled(true);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if(t == null){
						CustomToast.showToast(ReplayModeAdd.this, strMsg);
					}else{
						CustomToast.showFalseToast(ReplayModeAdd.this);
					}
					v.setEnabled(true);
				}
			});
		}
	}
}

/*
 * Lets the doctor pick a main department. The department list is fetched from the server, and each
 * entry becomes a RadioButton tagged with its departId, with maps from that id to its departUserId
 * and name. Checking a button updates currerId. Commit closes the screen when the selection is
 * unchanged; otherwise it posts the chosen departUserId and, on success, writes the id and name
 * into app.user and closes. BasicInfoActivity reads those values back in onActivityResult.
 */
package com.torlelio.hospital.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.NetDocDep;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 功 能 描 述 : 选择部门
 */
public class BasicInfoDepActivity extends BaseActivity {
	private RadioGroup rg;
	/**
	 * Maps departId to departUserId, which updateDoctorInfo sends as doctorSn.
	 */
	private HashMap<String, String> depSnMap = new HashMap<String, String>();
	/**
	 * Maps departId to department name, copied into app.user after a successful update.
	 */
	private HashMap<String , String> depIdNameMap = new HashMap<String , String> ();
	/**
	 * Starts as the user's current department and follows the checked button.
	 */
	private String currerId ;
	private Button btn_dep_comit;

	@Override
	protected int getLayout() {
		return R.layout.basicinfo_dep_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("部门/科室");
		showTitleBackButton();
		currerId = app.user.getDepartId();
		rg = (RadioGroup) findViewById(R.id.rg);
		btn_dep_comit = (Button)findViewById(R.id.btn_dep_comit);
		querDepartByUserId();
	}

	@Override
	protected void registerListener() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				// The tag set in addRadioButton is the departId.
				String depId = (String) group.findViewById(checkedId).getTag();
				BasicInfoDepActivity.this.currerId = depId;
			}
		});
		
		btn_dep_comit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the current department again closes the screen without a request.
				if(currerId.equals(app.user.getDepartId())){//如果选的还是当前部门
					finish();
				}else{
					updateDoctorInfo();
				}
			}
		});
	}

	private void addRadioButton( String id, String depName ,String departUserId) {
		// A repeated id overwrites its map entries, but a second button is still added.
		depSnMap.put(id, departUserId);
		depIdNameMap.put(id, depName);
		RadioButton rbtn = new RadioButton(this);
		rbtn.setText(depName);
		rbtn.setTag(id);
		rbtn.setButtonDrawable(R.drawable.compound_btn);
		rbtn.setBackgroundResource(R.drawable.top_bottom_line);
		// dip2px turns dp into pixels: 40dp left padding, 14dp top and bottom.
		rbtn.setPadding(
				Tools.dip2px(BasicInfoDepActivity.this, 40),
				Tools.dip2px(BasicInfoDepActivity.this, 14), 0,
				Tools.dip2px(BasicInfoDepActivity.this, 14));
		rg.addView(rbtn, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		// Pre-checks the user's current department, which also fires the check listener with the
		// same id.
		if(id.equals(app.user.getDepartId())){
			rbtn.setChecked(true);
		}
	}
	
	/**
	 * 获取部门信息
	 */
	private void querDepartByUserId() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", AppConfig.getUserId());
		MyAfinalHttp.getInstance().finalPost(
				"baseinfo.IMApiImpl.querDepartByUserId", map,
				new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						// showContent runs only on success; otherwise the reply goes through the
						// same onFailure path as a network error.
						if (t.isSuccess()) {
							showContent();
							TypeToken<NetDocDep> token = new TypeToken<NetDocDep>() {
							};
							NetDocDep netDocDep = new Gson().fromJson(
									t.getData(), token.getType());
							for (NetDocDep.NetDocInfo info : netDocDep.getResult()) {
								addRadioButton(info.getDepartId(),
										info.getDepartName(),
										info.getDepartUserId());
							}
						} else {
							this.onFailure(null, t.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// The error view offers a retry that runs the whole query again.
						showError(new Runnable() {
							@Override
							public void run() {
								querDepartByUserId();
							}
						});
					}
				});
	}
	
	
	
	/**
	 * 修改医生的接口
	 */
	private void updateDoctorInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorUid", AppConfig.getUserId());
		// The server receives the departUserId of the chosen department, not its departId.
		map.put("doctorSn", depSnMap.get(currerId));
		String methodName = "baseinfo.DoctorInfoApi.updateDoctorMainDept";
		MyAfinalHttp.getInstance().finalPost(methodName, map,new AjaxCallBack<Result>() {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(Result t) {
						super.onSuccess(t);
						showContent();
						// app.user is updated and the screen closed only on code "10000";
						// otherwise the screen stays open so the user can retry.
						if ("10000".equals(StringUtils.getContent(t.getCode()))) {
							app.user.setDepartId(currerId);
							app.user.setDepartName(depIdNameMap.get(currerId));
							CustomToast.showToast(BasicInfoDepActivity.this, "修改成功");
							finish();
						} else {
							CustomToast.showToast(BasicInfoDepActivity.this,"修改失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showContent();
						CustomToast.showFalseToast(BasicInfoDepActivity.this);
					}
				});
	}
}

/*
 * Lets a user change their password in two steps: request a verification code, then submit the old
 * and new passwords with that code. Tapping the code button starts a 60-second lockout timer and
 * posts the account id; on response code "10000" the server's verifyCode is kept in verCode, which
 * the SMS listener copies into the code field when a message arrives. The finish button validates
 * the inputs, hashes both passwords with MD5 and posts them. On success the new hash is saved,
 * returned to the caller under "pwd", and the screen closes. Text watchers strip spaces from the
 * three password fields as the user types.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.SmsTool;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PersonCenterModifyPwd extends BaseActivity implements View.OnClickListener{

	/**
	 * Lockout length in seconds between code requests.
	 */
	private final int maxTime  = 60;
	/**
	 * Only ever set to maxTime, here and in the timer's onFinish, so each countdown lasts 60
	 * seconds.
	 */
	private int validateCodeLifeTime = maxTime;
	private CountDownTimer downtime;
	private Button  btnModify;
	private EditText  et_oldpwd, et_newpwd, et_newpwd_again,checknum_modify;
	private String appName;
	/**
	 * Account id sent to both server calls; filled in initComponent.
	 */
	private String num = "";
	/**
	 * Holds the code from the getVerifyCode response, not text read from the SMS.
	 */
	private String verCode;
	@Override
	protected void onPause() {
		super.onPause();
		smsTool.stopListen();
	}
	@Override
	protected void onResume() {
		super.onResume();
		smsTool.startListen();
	}
	/**
	 * Must be declared before smsTool: field initializers run in textual order, so placing it
	 * after would hand SmsTool a null callback.
	 */
	SmsTool.ISmsReceive mSmsReceive = new SmsTool.ISmsReceive(){
		@Override
		public void onSuccess(boolean result) {
				// The result flag is ignored; the field is filled only if a code has already come
				// back from the server.
				if(!TextUtils.isEmpty(verCode))
					checknum_modify.setText(verCode);
		}
	};
	// 监听验证码短信，收到后自动填入
	SmsTool smsTool = new SmsTool(this, "10657", mSmsReceive);
	@Override
	protected int getLayout() {
		return R.layout.person_center_modify_pwd_activity;
	}
	@Override
	protected void initComponent() {
		setTitle("修改密码");
		showTitleBackButton();
		showTitleRightButton(R.drawable.btn_top_green,"完成",this);
		appName = getResources().getString(R.string.appname);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_newpwd_again =(EditText)findViewById(R.id.et_newpwd_again);
		// Falls back to the user's login id when the stored account is blank or only spaces; if
		// there is no user either, num keeps the stored value.
		num = preferences.getString("DoctorAccount", "");
		if (TextUtils.isEmpty(num.trim())) {
			if (app.user != null) {
				num = StringUtils.getContent(app.user.getLoginId());
			}
		}
		findViewById(R.id.tr_modify).setVisibility(View.VISIBLE);
		checknum_modify = (EditText) findViewById(R.id.checknum_modify);
		btnModify = (Button) findViewById(R.id.checknumbutton_modify);
		btnModify.setOnClickListener(this);
	}
	
	@Override
	protected void registerListener() {
		et_oldpwd.addTextChangedListener(new MyTextWatcher(et_oldpwd));
		et_newpwd.addTextChangedListener(new MyTextWatcher(et_newpwd));
		et_newpwd_again.addTextChangedListener(new MyTextWatcher(et_newpwd_again));
	}
	
	
	
	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		// The timer starts before the request is sent, so the button stays locked for the full
		// time even if the call fails.
		startTimer(validateCodeLifeTime);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginId", num);
		map.put("typeId", "1");
		map.put("appName", appName);
		String methodName = "baseinfo.DoctorServiceApi.getVerifyCode";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			
			public void onSuccess(Result t) {
				super.onSuccess(t);
				CustomToast.showToast(PersonCenterModifyPwd.this, t.getMessage());
				// Only "10000" counts as success; other codes still show the server message but
				// leave verCode unchanged.
				if ("10000".equals(StringUtils.getContent(t.getCode()))) {
					try {
						JSONObject json = new JSONObject(t.getData());
						verCode = Tools.getValue2Json(json, "verifyCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				CustomToast.showFalseToast(PersonCenterModifyPwd.this);
			}
		});
	}
	
	/**
	 * 修改密码
	 */
	private void updatePwd() {
		String strOldPwd = et_oldpwd.getText().toString();
		String strNewPwd = et_newpwd.getText().toString();
		String strNewPwdAgain = et_newpwd_again.getText().toString();
		// Shadows the verCode field, so the submitted code is whatever is in the input box.
		String verCode = checknum_modify.getText().toString();
		
		// getText().toString() does not return null, so the next branch depends on the
		// confirmation being non-empty; an empty new password with a filled confirmation reaches
		// the length check and is rejected there.
		if (TextUtils.isEmpty(strOldPwd)){
			CustomToast.showToast(this, "必须填旧密码");
		} else if (strNewPwd != null
				&& !TextUtils.isEmpty(strNewPwdAgain)) {
			// Accepts lengths 6 to 12: a 5-character password hits length <= 5 and is rejected,
			// while a 12-character one passes.
			if (strNewPwd.length() <=5 || strNewPwd.length() >= 13) {
				CustomToast.showToast(this, "密码须为6-12位");
			}else if (!strNewPwd.equals(strNewPwdAgain)) {
				CustomToast.showToast(this, "您2次密码不一致，请重新输入密码！");
				// Both new fields are cleared on a mismatch so the user retypes both.
				et_newpwd.setText("");
				et_newpwd_again.setText("");
			} else if (TextUtils.isEmpty(verCode)) {
				CustomToast.showToast(this, "请输入验证码！");
				checknum_modify.requestFocus();
			} else {
				String strOldPwdMd5 = Tools.string2MD5(strOldPwd);
				String strNewPwdMd5 = Tools.string2MD5(strNewPwd);
				// Only the MD5 hashes of the passwords go to the server.
				updatePwd(num, strOldPwdMd5, strNewPwdMd5, verCode);
			}
		} else {
			CustomToast.showToast(this, "必须填写密码");
		}
	}
	
	private void updatePwd(String LoginID, String OldPwd, String NewPwd, String verCode) {
		String methodName = "baseinfo.DoctorAccountApi.updatePwd";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginId", LoginID);
		map.put("oldPwd", OldPwd);
		map.put("newPwd", NewPwd);
		map.put("verifyCode",verCode);
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				System.out.println("重置密码："+t.toString());
				showContent();
				CustomToast.showToast(PersonCenterModifyPwd.this, t.getMessage());
				if ("10000".equals(StringUtils.getContent(t.getCode()))) {
					SharedPreferences.Editor editor = AppConfig.getSharedPreferences(PersonCenterModifyPwd.this).edit();//获取编辑器  
					// Stores the MD5 hash, not the plain text, since NewPwd is the hashed value
					// passed in.
					editor.putString("DoctorPassward", NewPwd);
					editor.commit();//提交修改
					
					
					
					Intent intent = new Intent();
					// The caller receives the hashed password in the "pwd" extra along with
					// RESULT_OK.
					intent.putExtra("pwd", NewPwd);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showContent();
				CustomToast.showFalseToast(PersonCenterModifyPwd.this);
			}
		});
	}
	
	
	/**
	 * 验证码CountDown
	 */
	private void startTimer(int time) {
		btnModify.setClickable(false);
		btnModify.setEnabled(false);
		btnModify.setTextColor(getResources().getColor(R.color.red));
		downtime = null;
		// Ticks every second, and the label shows whole seconds by integer division: 59400 ms
		// remaining shows 59.
		downtime = new CountDownTimer(time*1000 , 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnModify.setText(millisUntilFinished / 1000 + "秒后再获取");
			}

			@Override
			public void onFinish() {
				btnModify.setText("获取验证码");
				btnModify.setClickable(true);
				btnModify.setEnabled(true);
				btnModify.setTextColor(getResources().getColor(R.color.txt_gray_light));
				// Resets the duration for the next request.
				validateCodeLifeTime = maxTime;
			}
		};
		downtime.start();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right:
			updatePwd();
			break;
			
		case R.id.checknumbutton_modify:
			getValidateCode();
			break;
		default:
			break;
		}
	}
	
	
	
	class MyTextWatcher implements TextWatcher{
		
		private EditText et;
		
		public MyTextWatcher(EditText et){
			this.et=et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			// setText re-enters afterTextChanged, but the cleaned text has no spaces, so this
			// branch does not run a second time.
			if(temp.toString().contains(" ")){
				temp=temp.replace(" ", "");
				CustomToast.showToast(PersonCenterModifyPwd.this, "密码中不能有空格");
				int te=et.getSelectionStart();
				et.setText(temp);
				// Moves the cursor one place back, clamped to 0 and the new length: typing a space
				// after "ab" in "abc" gives "ab c" with the cursor at 3, which is cleaned to "abc"
				// with the cursor at 2.
				et.setSelection(Math.max(0, Math.min(te-1, temp.length())));
			}
		}
		
	}

}

/*
 * Resets an account password after checking the user's phone by an SMS code. The user asks for a
 * code, which starts a 60-second lockout on the request button and stores the code value the
 * server sends back; an SMS listener, started in onResume and stopped in onPause, then fills the
 * code field from that value. On the finish button the two password entries are checked in turn
 * for presence, length 6 to 12, equality and a filled-in code, then the phone number is checked
 * and the MD5 of the new password is posted. On success the plain password is stored in
 * preferences and returned with the account to the calling screen before this screen closes.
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

public class ForgetPwd extends BaseActivity implements View.OnClickListener {

	private EditText et_account;//手机号码
	private EditText et_newpwd;
	private EditText et_newpwd_again;
	private EditText checknum_modify;// 验证码
	private Button btnModify;
	/**
	 * Lockout length in seconds for the code request button.
	 */
	private final int maxTime = 60;
	private String verCode;

	private CountDownTimer downtime;
	/**
	 * Only ever assigned maxTime in this class, so each lockout runs 60 seconds.
	 */
	private int validateCodeLifeTime = maxTime;

	private String appName;
	private String num = "";

	/**
	 * 短信验证辅助类
	 */
	SmsTool smsTool = null;

	/**
	 * 获取验证码
	 */
	SmsTool.ISmsReceive mSmsReceive = new SmsTool.ISmsReceive() {

		@Override
		public void onSuccess(final boolean flag) {

			// verCode is set only when a code request returns "10000", so a listener event before
			// that leaves the field untouched.
			if (!TextUtils.isEmpty(verCode)) {
				checknum_modify.setText(verCode);
			}

		}
	};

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

	public ForgetPwd() {
		// The listener is built in the constructor so smsTool already exists when onResume first
		// calls startListen.
		smsTool = new SmsTool(this, "10657", mSmsReceive);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected void initComponent() {
		setTitle("忘记密码");
		showTitleBackButton();
		showTitleRightButton(R.drawable.btn_top_green, "完成", this);

		appName = this.getResources().getString(R.string.appname);

		et_account = (EditText) findViewById(R.id.et_account);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_newpwd_again = (EditText) findViewById(R.id.et_newpwd_again);
		num = preferences.getString("DoctorAccount", "");
		// The stored account is used only when non-blank; otherwise the logged-in user's id is
		// taken, if a user is logged in.
		if ((TextUtils.isEmpty(num.trim())) && app.user != null) {
			num = StringUtils.getContent(app.user.getLoginId());
		}

		findViewById(R.id.tr_modify).setVisibility(View.VISIBLE);
		checknum_modify = (EditText) findViewById(R.id.checknum_modify);
		btnModify = (Button) findViewById(R.id.checknumbutton_modify);
		btnModify.setOnClickListener(this);
		findViewById(R.id.fixpassword_keepbutton).setOnClickListener(this);

		et_newpwd.addTextChangedListener(new MyTextWatcher(et_newpwd));
		et_newpwd_again.addTextChangedListener(new MyTextWatcher(et_newpwd_again));
	}

	@Override
	protected void registerListener() {

	}

	// 获取验证码
	private void getValidateCode() {
		num = et_account.getText().toString();
		if (!StringUtils.isMobileNO(num)) {
			CustomToast.showToast(ForgetPwd.this, "请输入正确的手机号");
		} else {
			// 60秒倒计时
			startTimer(validateCodeLifeTime);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginId", num);
			map.put("typeId", "1");
			map.put("appName", appName);
			String methodName = "baseinfo.DoctorServiceApi.getVerifyCode";
			System.out.println("获取验证码" + map.toString());
			MyAfinalHttp.getInstance().finalPost(methodName, map,
					new AjaxCallBack<Result>() {

						@Override
						public void onSuccess(Result t) {
							super.onSuccess(t);
							CustomToast.showToast(ForgetPwd.this, "发送成功请注意查看短信");
							if ("10000".equals(StringUtils
									.getContent(t.getCode()))) {
								try {
									JSONObject json = new JSONObject(
											t.getData());
									verCode = Tools.getValue2Json(json,
											"verifyCode");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							CustomToast.showFalseToast(ForgetPwd.this);
						}
					});

		}
	}

	// 修改密码
	private void updatePwd() {

		String newPwd = et_newpwd.getText().toString().trim();
		String againPwd = et_newpwd_again.getText().toString();

		String verCode = checknum_modify.getText().toString();

		if (newPwd != null && !TextUtils.isEmpty((againPwd))) {
			// 6-12位
			if (newPwd.length() > 5 && newPwd.length() < 13) {
				if (!newPwd.equals(againPwd)) {
					CustomToast.showToast(this, "您2次密码不一致，请重新输入密码！");
					// On a mismatch both fields are cleared so the user types the pair again from
					// scratch.
					et_newpwd.setText("");
					et_newpwd_again.setText("");
				} else {
					// 判断验证码
					if (TextUtils.isEmpty(verCode)) {
						CustomToast.showToast(this, "请输入验证码！");
						checknum_modify.requestFocus();
					} else {
						updatePwd(newPwd, verCode);
					}
				}
			} else {
				CustomToast.showToast(this, "密码须为6-12位");
			}
		} else {
			CustomToast.showToast(this, "必须填写密码");
		}
	}

	// 网络加载修改密码
	private void updatePwd(final String NewPwd, String verCode) {

		final String LoginID = et_account.getText().toString().trim();

		// The account field is checked again here, after the password checks, so a wrong number is
		// reported only once the passwords are valid.
		if (LoginID != null && !TextUtils.isEmpty((LoginID))
				&& StringUtils.isMobileNO(LoginID)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginId", LoginID);// 账号
			// Only the MD5 of the password goes into the request; the plain text is kept for the
			// local save and the returned result.
			map.put("newPwd", Tools.string2MD5(NewPwd));// 新密码
			map.put("verifyCode", verCode);

			String methodName = "baseinfo.DoctorAccountApi.resetPwd";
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
							System.out.println("重置密码：" + t.toString());
							showContent();
							// The server message is shown for every completed request, whether or
							// not the reset is accepted.
							CustomToast.showToast(ForgetPwd.this,
									t.getMessage());
							if ("10000".equals(StringUtils.getContent(t
									.getCode()))) {

								// 本地存储新密码
								SharedPreferences.Editor editor = AppConfig
										.getSharedPreferences(ForgetPwd.this)
										.edit();
								// Saved under the same key the calling screen can read, and also
								// sent back in the result intent with the account, so the caller
								// can fill in the new login details.
								editor.putString("DoctorPassward", NewPwd);
								editor.commit();
								// 传值给前一个窗口
								Intent intent = new Intent();
								intent.putExtra("pwd", NewPwd);
								intent.putExtra("account", LoginID);
								setResult(RESULT_OK, intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							showContent();
							CustomToast.showFalseToast(ForgetPwd.this);
						}
					});
		} else {
			CustomToast.showToast(this, "请输入正确的电话号码！");
		}
	}

	// 获取验证码，60秒倒计时
	private void startTimer(int time) {
		btnModify.setClickable(false);
		btnModify.setEnabled(false);
		btnModify.setTextColor(getResources().getColor(R.color.red));
		downtime = null;
		// Counts down time*1000 ms with a tick each second; for 60 the first tick shows 59 because
		// millisUntilFinished is a little under 60000 and integer division drops the fraction.
		downtime = new CountDownTimer(time * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btnModify.setText(new StringBuilder(String
						.valueOf(millisUntilFinished / 1000)).append("秒后再获取")
						.toString());
			}

			@Override
			public void onFinish() {
				btnModify.setText("获取验证码");
				btnModify.setClickable(true);
				btnModify.setEnabled(true);
				// onFinish restores the label, colour and clickability so a new code can be
				// requested.
				btnModify.setTextColor(getResources().getColor(
						R.color.txt_gray_light));
				validateCodeLifeTime = maxTime;
			}
		};

		downtime.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checknumbutton_modify:
			getValidateCode();
			break;

		case R.id.common_title_right:
			updatePwd();
			break;
		}
	}

	// EditText改变的监听器
	class MyTextWatcher implements TextWatcher {

		private EditText et;

		public MyTextWatcher(EditText et) {
			this.et = et;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// 输入字符后判断有没有空格
		public void afterTextChanged(Editable s) {
			// Putting the cleaned text back with setText runs this method again, but the new text
			// has no space so the second pass changes nothing and the loop ends.
			String temp = s.toString();

			if (temp.toString().contains(" ")) {
				temp = temp.replace(" ", "");
				CustomToast.showToast(ForgetPwd.this, "密码中不能有空格");
				int te = et.getSelectionStart();
				et.setText(temp);
				// The cursor steps back one place for the removed space and is clamped to 0
				// through the new length; typing a space at the end of "abc" gives "abc " with the
				// cursor at 4, which becomes "abc" with the cursor at 3.
				et.setSelection(Math.max(0, Math.min(te - 1, temp.length())));
			}
		}

	}
}

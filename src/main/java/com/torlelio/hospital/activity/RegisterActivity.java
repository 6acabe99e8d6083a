/*
 * Collects a doctor's sign-up data, gets an SMS verification code and posts the registration. The
 * code button checks the phone, starts a 60-second countdown that locks the phone field and the
 * button, and requests a code. The code returned in the response is stored in verCode, and when
 * SmsTool reports a message that stored code is copied into the code field. Submitting runs
 * account checks and then profile checks; only when all pass is the password MD5-hashed and
 * everything sent by doctorRegisterV2. The gender clicks and the two title pickers record choices
 * in sex and in the button tags, and register reads them back.
 */
package com.torlelio.hospital.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torlelio.hospital.R;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.SmsTool;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopSpinner;
import com.torlelio.hospital.widget.YiHuDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */


public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private String appName;
    private EditText edtPhone, edtModify, edtPwd, edtPwdAgain;
    private Button btnModify;
    private Button btnSubmit;
    private CountDownTimer downtime;
    /**
     * Countdown length in seconds; onFinish resets validateCodeLifeTime to this.
     */
    private final int maxTime = 60;
    private int validateCodeLifeTime = maxTime;
    private RadioButton rbMan, rbWoman;
    /**
     * 注册相关
     */
    private EditText edtName, edtHos, edtDepart, edtDepartPhoneTitle,edtDepartPhone;
    private Button btnDoczc;
    private Button btnTeazc;
    /**
     * 注册相关的操作参数
     */
    private String phone, modify, md5Pwd;
    private String lczcID = "", lczcName = "";
    private String jxzcID = "", jxzcName = "";
    /**
     * Clicking a gender sets "1" for man or "2" for woman. register refuses to submit until one is
     * checked, so this default is not sent through that path.
     */
    private String sex = "3";

    @Override
    protected int getLayout() {
        return R.layout.activity_register_new;
    }

    @Override
    protected void initComponent() {
    	// Keeps the keyboard hidden on open and resizes the layout when it appears, so the lower
    	// fields stay reachable.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = this;
        setTitle("免费注册");
        showTitleBackButton();

        // Sent as appName with each code request.
        appName = getResources().getString(R.string.app_name);// 应用名称,前缀，短信验证码获取时用

        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtModify = (EditText) findViewById(R.id.edt_modify);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtPwdAgain = (EditText) findViewById(R.id.edt_pwd_again);
        btnModify = (Button) findViewById(R.id.btn_modify);
        btnModify.setOnClickListener(this);

        edtName = (EditText) findViewById(R.id.edt_name);
        edtHos = (EditText) findViewById(R.id.edt_hos);
        edtDepart = (EditText) findViewById(R.id.edt_depart);
        edtDepartPhoneTitle = (EditText) findViewById(R.id.edt_departPhone_title);
        edtDepartPhone = (EditText) findViewById(R.id.edt_departPhone);
        btnDoczc = (Button) findViewById(R.id.register_btn_doczc);
        btnDoczc.setOnClickListener(this);
        btnTeazc = (Button) findViewById(R.id.register_btn_teazc);
        btnTeazc.setOnClickListener(this);

        rbMan = (RadioButton) findViewById(R.id.rb_man);
        rbWoman = (RadioButton) findViewById(R.id.rb_woman);
        rbMan.setOnClickListener(this);
        rbWoman.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void registerListener() {

    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Paired with startListen in onResume, so SmsTool listens only while this screen is in the
		// foreground.
		smsTool.stopListen();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		smsTool.startListen();
	}

    /**
     * 获取手机验证码(SMS)
     */
    private void getValidateCode() {
        final String telphone = edtPhone.getText().toString().trim();

        // Accepts any 11 digits here; register applies a stricter prefix pattern before
        // submitting.
        if (!Pattern.matches("\\d{11}", telphone)) {
            CustomToast.showToast(this, "请输入正确的手机号码");
            edtPhone.requestFocus();
        } else {
            // The countdown starts before the request is sent, so the button stays locked for the
            // full 60 seconds even if the request fails.
            startTimer(validateCodeLifeTime);
            // 发送验证码
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("loginId", telphone);
            map.put("typeId", "3");
            map.put("appName", appName);
            String methodName = "baseinfo.DoctorServiceApi.getVerifyCode";
            MyAfinalHttp.getInstance().finalPost(methodName, map,
                    new AjaxCallBack<Result>() {
                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            CustomToast
                                    .showFalseToast(RegisterActivity.this);
                        }

                        @Override
                        public void onSuccess(Result t) {
                            super.onSuccess(t);
                            // The returned code is kept in verCode for mSmsReceive; a JSON error
                            // leaves verCode as it was. On any other code the phone field is
                            // unlocked while the countdown keeps running.
                            if ("10000".equals(t.getCode())) {
                                try {
                                    JSONObject json = new JSONObject(
                                            t.getData());
                                    verCode = Tools.getValue2Json(
                                            json, "verifyCode");
                                } catch (JSONException e) {
                                }
                            } else {
                                edtPhone.setEnabled(true);
                            }
                        }
                    });

        }
    }

    /**
     * 页面注册
     */
    private void register() {
        String phone = edtPhone.getText().toString();
        String modify = edtModify.getText().toString();
        String pwd = edtPwd.getText().toString();
        String pwdAgain = edtPwdAgain.getText().toString();

        // Requires 11 digits starting with 13, 14, 16, 17, 18, 19, or 15 followed by any digit
        // except 4; for example, "15412345678" is rejected.
        if (!Pattern.matches(
                "^((14[0-9])|(13[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", phone)) {
            CustomToast.showToast(this, "请输入正确的手机号码");
            edtPhone.requestFocus();
        } else if (TextUtils.isEmpty(modify)) {
            CustomToast.showToast(this, "请输入验证码");
            edtModify.requestFocus();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 12) {
            CustomToast.showToast(this, "请输入6~12位密码");
            edtPwd.requestFocus();
        } else if (!pwd.equals(pwdAgain)) {
            CustomToast.showToast(this, "两次输入的密码不等，请重新输入");
            edtPwdAgain.requestFocus();
        } else {
        	// Profile checks run only after the account checks pass, and each branch reports just
        	// the first failing field.
        	String name = edtName.getText().toString().trim();
        	String hos = edtHos.getText().toString().trim();
        	String depart = edtDepart.getText().toString().trim();
        	String departPhoneTitle = edtDepartPhoneTitle.getText().toString().trim();
        	String departPhone = edtDepartPhone.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				CustomToast.showToast(this, "请输入您的真实姓名");
				edtName.requestFocus();
			} else if (!StringUtils.checkRealName(name)) {
				CustomToast.showToast(this, "请输入2~10位中文字符");
				edtName.requestFocus();
			} else if (!rbMan.isChecked() && !rbWoman.isChecked()) {
				CustomToast.showToast(this, "请选择性别");
                
			} else if(TextUtils.isEmpty(hos)){
				CustomToast.showToast(this, "请输入所在医院");
				edtHos.requestFocus();
				
			} else if(TextUtils.isEmpty(depart)){
				CustomToast.showToast(this, "请输入所在科室");
				edtDepart.requestFocus();
				
			} else if (btnDoczc.getText().equals("临床职称")) {
				CustomToast.showToast(this, "请选择临床职称");
			} else if (btnTeazc.getText().equals("教学职称")) {
				CustomToast.showToast(this, "请选择教学职称");
			} else if(TextUtils.isEmpty(departPhone)){
				CustomToast.showToast(this, "请输入医院电话");
				edtDepartPhone.requestFocus();
				
			} else {
            	// Only the MD5 hash of the password is sent.
            	String md5Pwd = Tools.string2MD5(pwd);
            	
            	// The PopSpinner callbacks set these tags to the chosen IDs; the placeholder
            	// checks above ensure a choice was made before getTag is read.
            	String clinicLevel = btnDoczc.getTag().toString();//临床ID
            	String levelId = btnTeazc.getTag().toString();//教学ID
            	doctorRegisterV2(phone, md5Pwd, modify, name, hos, depart, departPhoneTitle, departPhone, clinicLevel, levelId, sex);
			}
        }
    }

    /**
     * 医生注册
     */
    private void doctorRegisterV2(String phone, String pwd, String modify, String name, String hos, String depart, String departPhoneTitle, String departPhone, String clinicLevel, String levelId, String sex){
    	final Map<String, Object> map = new HashMap<String, Object>();
    	map.put("ASK_DoctorAccount", phone);
    	map.put("ASK_DoctorPassword", pwd);
    	map.put("verifyCode", modify);
    	map.put("Ask_HosName", hos);//所在医院
    	map.put("ask_departName", depart);//所在科室
    	map.put("DAI_RealName", name);// 医生姓名
    	// The prefix and number are joined with a hyphen; an empty prefix gives "-12345678".
    	map.put("DAI_DepartTel", departPhoneTitle + "-" + departPhone);//科室电话
    	map.put("DAI_AddPlatform", "2");//添加的平台
    	map.put("ask_clinicLevel", clinicLevel);//临床职称ID
    	map.put("ask_levelId", levelId);//教学职称ID
    	map.put("ask_userType", "1");//用户类型
    	map.put("dai_sex", sex);//性别
    	
    	String methodName = "baseinfo.DoctorAccountApi.doctorRegisterV2";
    	MyAfinalHttp.getInstance().finalPost(methodName, map,
    			new AjaxCallBack<Result>() {

    				@Override
					public void onStart() {
						super.onStart();
						// Submit stays disabled while the request runs and is re-enabled on
						// failure or an error code; after success it stays disabled until the
						// dialog's button closes the activity.
						btnSubmit.setEnabled(false);
						showProgress();
					}
    				
    				@Override
				public void onSuccess(Result result) {
					super.onSuccess(result);
					if ("10000".equals(StringUtils.getContent(result
							.getCode()))) {
						YiHuDialog.Builder alertDialog = new YiHuDialog.Builder(
								context);
						alertDialog.setTitle("提示");
						alertDialog.setMessage(result.getMessage());
						alertDialog.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						alertDialog.create().show();
						
					} else {
						btnSubmit.setEnabled(true);
						showContent();
						edtPhone.setEnabled(true);
						CustomToast.showToast(context,
								result.getMessage());
					}
				}

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        btnSubmit.setEnabled(true);
                        showContent();
                        CustomToast.showFalseToast(context);
                    }
                });
    }
    
    /**
     * 验证码倒计时
     */
    private void startTimer(int time) {
        // Locks the phone field and the button for the countdown; onFinish unlocks them and resets
        // validateCodeLifeTime.
        edtPhone.setEnabled(false);
        btnModify.setClickable(false);
        btnModify.setEnabled(false);
        btnModify.setTextColor(getResources().getColor(R.color.red));
        downtime = null;
        // Ticks once per second; the label shows millisUntilFinished / 1000, so 59000 ms shows
        // "59秒后再获取".
        downtime = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnModify.setText(new StringBuilder().append(
                        millisUntilFinished / 1000).append("秒后再获取")
                        .toString());
            }

            @Override
            public void onFinish() {
            	edtPhone.setEnabled(true);
                btnModify.setText("获取验证码");
                btnModify.setClickable(true);
                btnModify.setEnabled(true);
                btnModify.setTextColor(context.getResources().getColor(R.color.txt_gray_light));
                validateCodeLifeTime = maxTime;
            }
        };
        downtime.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify:
                getValidateCode();
                break;
            case R.id.btn_submit:
                register();
                break;
            // Both radio clicks are handled by hand so they act as one group: check one, uncheck
            // the other and record the gender code.
            case R.id.rb_man:
                rbMan.setChecked(true);
                rbWoman.setChecked(false);
                sex = "1";
                break;
            case R.id.rb_woman:
                rbWoman.setChecked(true);
                rbMan.setChecked(false);
                sex = "2";
                break;
                
            case R.id.register_btn_doczc:
				// Only PTSelected does anything; it writes the chosen name to the button text and
				// the ID to its tag, which register reads on submit.
				new PopSpinner(RegisterActivity.this, "临床职称",
						0, 1, new PopSpinner.I_ClickListener() {

							@Override
							public void SexSelected(int position) {
							}

							@Override
							public void PTSelected(int position, String id,
									String name) {
								lczcID = id;
								lczcName = name;
								btnDoczc.setTag(id);
								btnDoczc.setText(name);
							}
						});

				break;
            case R.id.register_btn_teazc:
				new PopSpinner(RegisterActivity.this, "教学职称",
						0, 2, new PopSpinner.I_ClickListener() {

							@Override
							public void SexSelected(int position) {
							}

							@Override
							public void PTSelected(int position, String id,
									String name) {
								jxzcID = id;
								jxzcName = name;
								btnTeazc.setTag(id);
								btnTeazc.setText(name);
							}
						});

				break;
        }
    }

    /**
     * Set from the code-request response and read by mSmsReceive.
     */
    String verCode;
    
    /**
     * Ignores isSuccess and fills the code field whenever a stored code exists.
     */
    SmsTool.ISmsReceive mSmsReceive = new SmsTool.ISmsReceive() {
		
		@Override
		public void onSuccess(boolean isSuccess) {
			if (!TextUtils.isEmpty(verCode)) {
				edtModify.setText(verCode);
			}
		}
	};
	
	/**
	 * Created when the activity is built, using this activity and mSmsReceive; onResume and
	 * onPause start and stop its listening.
	 */
	SmsTool smsTool = new SmsTool(this, "10657", mSmsReceive);
}

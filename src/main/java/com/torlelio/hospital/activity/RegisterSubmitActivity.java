/*
 * Collects a doctor's real name, hospital, department and department phone, checks them in a fixed
 * order, and posts them to the doctorRegisterV2 API method. The phone, hashed password and
 * verification code come in through the launching Intent. initComponent reads those extras before
 * the submit button is wired, so they are set by the time the request map is built. On the success
 * code the server message appears in a dialog whose button closes the screen. Any other code, or a
 * network failure, only shows a toast and leaves the form open for another try.
 */
package com.torlelio.hospital.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torlelio.hospital.R;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.widget.YiHuDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**验证注册资料
 */

public class RegisterSubmitActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtName, edtHos, edtDepart,edtDepartPhoneTitle, edtDepartPhone;
	/**
	 * Set once from the launching Intent's extras in getIntentData; each is null if the Intent
	 * lacks that extra.
	 */
	private String phone, md5Pwd, modify;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_register_submit;
	}

	@Override
	protected void initComponent() {
		setTitle("提交身份审核");
		showTitleBackButton();
		// Reads the extras before the submit listener is attached below, so a click can never send
		// the request without them.
		getIntentData();

		edtName = (EditText) this.findViewById(R.id.edt_name);
		edtHos = (EditText) this.findViewById(R.id.edt_hos);
		edtDepart = (EditText) this.findViewById(R.id.edt_depart);
		edtDepartPhoneTitle = (EditText) this.findViewById(R.id.edt_departPhone_title);
		edtDepartPhone = (EditText) this.findViewById(R.id.edt_departPhone);

		this.findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	protected void registerListener() {

	}
	
	private void getIntentData(){
		phone = getIntent().getStringExtra("phone");
		md5Pwd = getIntent().getStringExtra("md5Pwd");
		// The "modify" extra is what gets sent to the server under the verifyCode key.
		modify = getIntent().getStringExtra("modify");
	}
	
	/**点击注册*/
	private void toRegister(){
		// Every value is trimmed, so a field holding only spaces counts as empty in the checks
		// below.
		String name = edtName.getText().toString().trim();
		String hos =  edtHos.getText().toString().trim();
		String depart =  edtDepart.getText().toString().trim();
		// The area-code field is never checked, so it may be empty when the request is sent.
		String departPhoneTitle = edtDepartPhoneTitle.getText().toString().trim();
		final String departPhone = edtDepartPhone.getText().toString().trim();
		// Checks run top to bottom and stop at the first failure, focusing the field that failed
		// so the user can correct it.
		if(TextUtils.isEmpty(name)){
			CustomToast.showToast(RegisterSubmitActivity.this, "请输入您的真实姓名");
			edtName.requestFocus();
			return;
		}
		// The name rule lives in StringUtils.checkRealName; the toast asks for 2 to 10 Chinese
		// characters.
		if (!StringUtils.checkRealName(name)) {
			CustomToast.showToast(RegisterSubmitActivity.this,
					"请输入2~10位中文字符");
			edtName.requestFocus();
			return;
		}
		if(TextUtils.isEmpty(hos)){
			CustomToast.showToast(RegisterSubmitActivity.this, "请输入所在医院");
			edtHos.requestFocus();
			return;
		}
		if(TextUtils.isEmpty(depart)){
			CustomToast.showToast(RegisterSubmitActivity.this, "请输入所在科室");
			edtDepart.requestFocus();
			return;
		}
		if(TextUtils.isEmpty(departPhone)){
			CustomToast.showToast(RegisterSubmitActivity.this, "请输入医院电话");
			edtDepartPhone.requestFocus();
			return;
		}

		doctorRegisterV2(name, hos, depart, departPhoneTitle, departPhone);
	}
	
	/**医生注册*/
	private void doctorRegisterV2(String name, String hos, String depart,String departPhoneTitle, String departPhone ){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ASK_DoctorAccount", phone);
		map.put("ASK_DoctorPassword", md5Pwd);
		map.put("verifyCode", modify);//验证码
		map.put("Ask_HosName", hos);
		map.put("ask_departName", depart);
		map.put("DAI_RealName", name);
		// Area code and number are joined with a dash, e.g. "010" and "12345678" give
		// "010-12345678"; an empty area code gives "-12345678".
		map.put("DAI_DepartTel", departPhoneTitle+"-"+departPhone);//完整的电话格式：区号-号码
		map.put("DAI_AddPlatform", "2");
		String methodName="baseinfo.DoctorAccountApi.doctorRegisterV2";
		MyAfinalHttp.getInstance().finalPost(methodName, map, new AjaxCallBack<Result>() {
			
			@Override
			public void onSuccess(Result t) {
				super.onSuccess(t);
				// The code is passed through StringUtils.getContent before the comparison, and
				// only "10000" counts as success.
				if("10000".equals(StringUtils.getContent(t.getCode()))){
					YiHuDialog.Builder alertDialog = new YiHuDialog.Builder(
							RegisterSubmitActivity.this);
					alertDialog.setTitle("提示");
					alertDialog.setMessage(t.getMessage());
					alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The screen closes only after the user confirms the dialog, not as
							// soon as the request succeeds.
							finish();
						}
					});
					alertDialog.create().show();
				}else{
					// On a non-success code the server's own message is shown and the entered data
					// stays in the form.
					CustomToast.showToast(RegisterSubmitActivity.this, t.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				CustomToast.showFalseToast(RegisterSubmitActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			toRegister();
			break;
		default:
			break;
		}
	}
}

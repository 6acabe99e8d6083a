/*
 * Runs the doctor sign-in screen. It fills an account dropdown from saved accounts and keeps the
 * login button and clear icons in step with the two fields. It sends the account and the
 * MD5-hashed password to the appLogin service. On success it puts the returned User in app.user,
 * saves the account, hash and ids in AppConfig, starts IM and opens MainActivity. Because director
 * stores AUTO_LOGIN, the next initComponent calls isAutoLogin, which replays login() with the
 * saved hash. The fields fStr_AccountNum and fStr_Passward are shared by isEmpty, login, director
 * and saveAccount, and must be set before login runs.
 */
package com.torlelio.hospital.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlelio.hospital.R;
import com.torlelio.hospital.adapter.AutoCompleteAdapter;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.im.NotificationExtend;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PopDialog;
import com.torlelio.hospital.widget.PopProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class Login extends BaseActivity implements View.OnClickListener,TextWatcher {
	
	private AutoCompleteTextView fEt_account;
	private ImageView iv_account_del;
	private EditText fEt_passward;
	private PopProgressDialog loginDialog;
	private Button btn_login;
	private TextView tv_forget;

	/**
	 * The account and password as last read; once onClick or isAutoLogin has set fStr_Passward it
	 * holds the hash, and login sends it unchanged.
	 */
	private String fStr_AccountNum;
	private String fStr_Passward;
	
	/**
	 * Saved accounts, split at commas when the screen is built; saveAccount checks for duplicates
	 * against this snapshot only, not against accounts saved later.
	 */
	private String[] account_nums;
	private ImageView ivDel;

	/**
	 * Returns true only when director has stored AUTO_LOGIN; it then loads the saved account and
	 * the already hashed password into the fields and calls login() without hashing again.
	 */
	public boolean isAutoLogin() {
		boolean isLogin = false;
		if (AppConfig.getBoolean(this, "AUTO_LOGIN", false)) {
			fStr_AccountNum = AppConfig.getString(this,
					"DoctorAccount", "");
			fStr_Passward = AppConfig.getString(this,
					"DoctorPassward", "");
			fEt_account.setText(fStr_AccountNum);
			fEt_passward.setText(fStr_Passward);
			login();
			isLogin = true;
		}
		return isLogin;

	}
	
	@Override
	protected void onDestroy() {
		try {
			// Any exception from dismissing is swallowed so that super.onDestroy still runs.
			dissProgressDialog(loginDialog);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected int getLayout() {
		return R.layout.login_activity;
	}

	@Override
	protected void registerListener() {
	}

	@Override
	protected void initComponent() {
		setTitle("登录");
		AppConfig.putBoolean(this, "EXIT", true);
		ivDel = (ImageView) findViewById(R.id.iv_del);
		ivDel.setOnClickListener(this);
		iv_account_del = (ImageView) findViewById(R.id.iv_account_del);
		iv_account_del.setOnClickListener(this);
		fEt_account = (AutoCompleteTextView) findViewById(R.id.et_account);
		fEt_account.addTextChangedListener(this);
		
		// Stored accounts form one comma-joined string; empty pieces are dropped, so splitting an
		// empty string or a leading comma adds no blank suggestion.
		String string = AppConfig.getString(this, "USERS_ACCOUNT_NUM","");
		account_nums = string.split(",");
		List<String> account_nums_list = new ArrayList<String>();
		for (String s : account_nums)
			if (!StringUtils.isEmpty(s))
				account_nums_list.add(s);
		AutoCompleteAdapter mAutoCompleteAdapter = new AutoCompleteAdapter(
				this, R.layout.custom_item, account_nums_list);
		fEt_account.setAdapter(mAutoCompleteAdapter);
		fEt_passward = (EditText) findViewById(R.id.et_passward);
		fEt_passward.addTextChangedListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		// Stays disabled until afterTextChanged sees text in either field.
		btn_login.setEnabled(false);
		btn_login.setOnClickListener(this);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		findViewById(R.id.txt_register).setOnClickListener(this);
		
		// Runs after every view and listener is set, because it writes both fields, which fires
		// afterTextChanged, and login() uses btn_login.
		isAutoLogin();
		NotificationExtend.cancelNotification(this);
		
	}

	/**
	 * 输入是否合法，输入框是否为空
	 */
	private boolean isEmpty() {
		// Copies both fields into the shared strings and returns true, after a toast naming the
		// first empty one, when the account or password is missing; false means both are present.
		fStr_AccountNum = fEt_account.getText().toString();
		fStr_Passward = fEt_passward.getText().toString();

		if (StringUtils.isEmpty(fStr_AccountNum)) {
			CustomToast.showToast(this, "请输入账号");
		} else if (StringUtils.isEmpty(fStr_Passward)) {
			CustomToast.showToast(this, "请输入密码");
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == Constant.RESULT_FORGETPWD){
				// The recovery screen hands back an account and password to prefill; nothing is
				// sent until the user taps login.
				fEt_account.setText(data.getStringExtra("account"));
				fEt_passward.setText(data.getStringExtra("pwd"));
			}else if(requestCode == Constant.RESULT_MODIFYPWD){
				// After a password change, isAutoLogin reloads the saved account and hash into the
				// fields and logs in only if AUTO_LOGIN was stored before.
				fEt_passward.setText(data.getStringExtra("pwd"));
				AppConfig.putBoolean(this, "APP_FIRST", false);
				isAutoLogin();
			}
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		
		// An account equal to Constant.LULU_ACCOUNT with a password equal to the MD5 of
		// Constant.LULU_PWD takes a local path: User().getLulu() becomes app.user, and the same
		// save, IM start and navigation run without a network request.
		if(fStr_AccountNum.equals(Constant.LULU_ACCOUNT)&&fStr_Passward.equals(Tools.string2MD5(Constant.LULU_PWD))){
			
			User tempUser = new  User().getLulu();
			
			app.user = tempUser;
			app.user.setLoginId(fStr_AccountNum);
			
			director();
			saveAccount();
			
			Intent i_welcom = new Intent(this, MainActivity.class);
			startActivity(i_welcom);
			
			IMFactoryHelper.getHelper().startIM(this);
			finish();
			
			return;
		}
		
		
		// The button is locked for 1000 ms and then re-enabled by the posted runnable, so taps in
		// that second send no second request; the re-enable does not wait for the response.
		btn_login.setEnabled(false);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				btn_login.setEnabled(true);
			}
		}, 1*1000);
		
		// The progress dialog is built once and then reused by retries.
		if (loginDialog == null)
			loginDialog =  new PopProgressDialog(this, "登录中...", true);
		
		loginDialog.show();
		// 请求参数，使用map
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginId", fStr_AccountNum);
		map.put("pwd", fStr_Passward);
		map.put("accountType", "1");
		map.put("loginIp", Tools.getPsdnIp());
		// 请求接口名
		String methodName = "Auto.DoctorApi.appLogin";
		

		MyAfinalHttp.getInstance().finalPost(methodName, map,
				new AjaxCallBack<Result>() {

					@Override
					public void onSuccess(Result result) {
						super.onSuccess(result);
						// A response is handled only while the dialog is showing, so a reply that
						// comes after the dialog is dismissed changes nothing.
						if (loginDialog.isShowing()) {
							dissProgressDialog(loginDialog);
							// Code "10000" means success; any other code shows the server message
							// and keeps the user on this screen.
							if ("10000".equals(StringUtils.getContent(result.getCode()))){
								
								TypeToken<User> token = new TypeToken<User>(){};
								User  tempUser= new Gson().fromJson(result.getData(), token.getType());
								
								// A success whose data Gson cannot turn into a User is treated as
								// a network failure and offers a retry.
								if(tempUser ==null){
									showNetDialog();
								}else{
									
									app.user = tempUser;
									app.user.setLoginId(fStr_AccountNum);
									
									// director runs before saveAccount, and both run before
									// finish() while app.user and the shared strings are still
									// set.
									director();
									saveAccount();
									
									IMFactoryHelper.getHelper().startIM(Login.this);
									
									startActivity(new Intent(Login.this,
											MainActivity.class));
									finish();
								}
								
								
							}else{
								CustomToast.showToast(Login.this, result.getMessage());
							}
						}
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if (loginDialog.isShowing()) {
							showNetDialog();
						}
					}

				});
	}
	
	private void showNetDialog(){
		
		// Swaps the progress dialog for a retry prompt: Retry calls login() again with the already
		// hashed fStr_Passward, and Cancel empties the password field and focuses it.
		dissProgressDialog(loginDialog);
		
		PopDialog  popDialog = new PopDialog(this, "网络请求失败,是否重试?", "重试", "取消", new PopDialog.I_ClickListener() {
			
			@Override
			public void btnCertain() {
				login();
			}
			
			@Override
			public void btnCancel() {
				fEt_passward.setText("");
				fEt_passward.requestFocus();
			}
		});
		
		popDialog.show();
	}
	

	/**
	 * 保存用户账号，以便下次自动填充
	 */
	private void saveAccount() {

		AppConfig.putBoolean(this, "ISFIRST", true);

		String userId = app.user.getUserId();
		String orgId = app.user.getOrgId();

		AppConfig.putString(this, "USERID", userId);
		AppConfig.putString(this, "ORGID", orgId);

		// An account already in the snapshot is not added again, though the user and org ids above
		// are still refreshed.
		for (int i = 0; i < this.account_nums.length; i++) {
			if (this.account_nums[i].equals(this.fStr_AccountNum)) {
				return;
			}
		}

		String userAccount;
		if (this.account_nums.length == 0) {
			userAccount = this.fStr_AccountNum;
		} else {
			// A new account is appended to the stored string, e.g. "d01" becomes "d01,d02".
			userAccount = AppConfig.getString(this, "USERS_ACCOUNT_NUM", "")
					+ "," + this.fStr_AccountNum;
		}
		AppConfig.putString(this, "USERS_ACCOUNT_NUM", userAccount);

	}

	/** 开启自动登陆 */
	protected void director() {
		// Turns on auto login for the next launch and saves the account and hospital name; the
		// hash is saved only when the password field holds at least six characters after trimming,
		// so a shorter entry keeps any hash saved before.
		AppConfig.putBoolean(this, "AUTO_LOGIN", true);
		AppConfig.putString(this, "DoctorAccount",this.fStr_AccountNum);
		AppConfig.putString(this, "APPHOS_NAME", app.user.getOrgName());
		if(fEt_passward.getText().toString().trim().length()>=6){
			AppConfig.putString(this, "DoctorPassward",this.fStr_Passward);

		}
		
	}

	/**
	 * 
	 * @param dialog
	 * @Description 隐藏加载框
	 */
	public void dissProgressDialog(PopProgressDialog dialog) {
		try {
			// Skips the dismiss once the activity is finishing, and swallows any exception it
			// throws.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * @Description 点击输入框外隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, the keyboard is hidden when an EditText has focus and the touch
		// lands outside it; the event always goes on to super, so the touch still reaches its
		// target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 焦点在输入框且点击位置在其范围外时返回true
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Compares the touch point with the view's rectangle in window coordinates; the bounds
			// are strict, so with left 40 and width 200 a touch at x 240 counts as outside and
			// returns true.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 隐藏软键盘
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String spwd=fEt_passward.getText().toString();
		String sAccount=fEt_account.getText().toString();
		// The button is enabled once either field has non-blank text; e.g. account "d01" with an
		// empty password enables it, and isEmpty then asks for the password.
		if (spwd.trim().length()==0&&sAccount.trim().length()==0) {
			btn_login.setEnabled(false);
		}else {
			btn_login.setEnabled(true);
		}
		// Each clear icon shows while its field has any text, spaces included, and hides when the
		// field is empty.
		if (spwd.length()!=0) {
			if (ivDel.getVisibility()==View.GONE) {
				ivDel.setVisibility(View.VISIBLE);
			}
		} else {
			ivDel.setVisibility(View.GONE);
		}
		if (sAccount.length()!=0) {
			if (iv_account_del.getVisibility()==View.GONE) {
				iv_account_del.setVisibility(View.VISIBLE);
			}
		} else {
			iv_account_del.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_account_del:
			fEt_account.setText("");
			break;
		case R.id.iv_del:
			fEt_passward.setText("");
			break;
		case R.id.btn_login:
			if (!isEmpty()) {
				// The typed password is hashed here, once, before login; login and its retry send
				// fStr_Passward as it is.
				fStr_Passward = Tools.string2MD5(fStr_Passward);
				login();
			}
			break;
		case R.id.txt_register:
			startActivity(new Intent(this,
				RegisterActivity.class));
			break;
		case R.id.tv_forget:
			// The result comes back through onActivityResult with Constant.RESULT_FORGETPWD.
			startActivityForResult(new Intent(this,
					ForgetPwd.class), Constant.RESULT_FORGETPWD);
			break;

		default:
			break;
		}
		
	}
}

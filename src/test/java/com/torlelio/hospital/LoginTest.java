package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlelio.hospital.activity.ForgetPwd;
import com.torlelio.hospital.activity.Login;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.activity.RegisterActivity;
import com.torlelio.hospital.activity.RegisterSubmitActivity;
import com.torlelio.hospital.activity.SettingActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration (one page and the old second step), password reset, SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static final String LOGIN = "Auto.DoctorApi.appLogin", CODE = "baseinfo.DoctorServiceApi.getVerifyCode",
			REGISTER = "baseinfo.DoctorAccountApi.doctorRegisterV2", RESET = "baseinfo.DoctorAccountApi.resetPwd";
	/**
	 * Expected wire form of the password: tests type the plain 123456 and check that the request's
	 * pwd or password field carries this digest.
	 */
	static final String MD5 = Tools.string2MD5("123456");

	@Before
	public void setUp() throws Exception {
		AppHost.server(null);
		AppHost.runServices();
	}

	/**
	 * setText fires the view's text watchers just as typing would; the reset test relies on this
	 * to see a space stripped from the password field.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Checks fields of the param the app sent last to api: name, value, name, value, ... */
	private static void sent(String api, String... fields) throws Exception {
		// Fields are read as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name, and a missing name throws JSONException
		// from getString. The name is the assertion message, so a failure says which field
		// differed. Only the last request for the API is checked, so earlier attempts in the same
		// test do not count.
		JSONObject p = new JSONObject(AppHost.server.lastParam(api));
		for (int i = 0; i < fields.length; i += 2)
			assertEquals(fields[i], fields[i + 1], p.getString(fields[i]));
	}

	/** Clicks the view and waits for the toast (an earlier one is cleared first). */
	private static void clickFor(Activity a, int id, String toast) {
		// Without the reset, a toast with the same text from an earlier click would end the wait
		// at once, before this click's reply had been handled.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static TextView popupText(int id) {
		// findViewById returns null when the latest popup has no such view, which is why the retry
		// wait checks for null before reading the text.
		return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** An SMS from the operator's number, as the phone's SMS service broadcasts it. */
	private static void smsArrives(Activity a) {
		// SMS-DELIVER from 10657000, text "hi"
		byte[] pdu = { 0, 4, 8, (byte) 0x81, 1, 0x56, 7, 0, 0, 0, 0x52, 0x30, 0x21, 1, 0, 0, 0, 2, (byte) 0xE8, 0x34 };
		// Built the way the platform's SMS_RECEIVED broadcast carries messages: a pdus extra
		// holding an array of raw PDU byte arrays.
		Bundle b = new Bundle();
		b.putSerializable("pdus", new Object[] { pdu });
		a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(b));
	}

	/** Picks the first title the server offers in the title popup of the button. */
	private static void pickTitle(Activity a, int button) {
		// The popup shown before the click is kept, so the wait ends only when the click has put
		// up a new one, not on the popup left from the previous title pick.
		PopupWindow before = shadowOf(AppHost.app()).getLatestPopupWindow();
		a.findViewById(button).performClick();
		AppHost.waitFor(() -> shadowOf(AppHost.app()).getLatestPopupWindow() != before);
		// Item 0 is the first title in the queued reply; in the registration test that is the
		// title with id 7, which both title fields then send.
		ListView list = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.zc_listview);
		shadowOf(list).performItemClick(0);
	}

	@Test
	public void loginSavesTheUserAndOpensMain() throws Exception {
		// substring(1) drops the opening brace of the user JSON, so its fields continue the object
		// begun with Code and Message and the reply is one object carrying both the status and the
		// user.
		AppHost.server.reply(LOGIN, "{\"Code\":\"10000\",\"Message\":\"\"," + StartTest.USER.substring(1));
		ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
		Login login = c.get();
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_passward, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing signals that the reply was handled, so the request check
		// below runs after the param has been recorded.
		AppHost.waitFor(login::isFinishing);
		sent(LOGIN, "loginId", "13800000000", "pwd", MD5, "accountType", "1");
		// The activity is taken through pause, stop and destroy before the saved user file and
		// settings are read, so the checks see what remains once the screen is gone.
		c.pause().stop().destroy();
		assertEquals("u1", CommonTools.fileToDoctor(login).getUserId());
		assertEquals("13800000000", CommonTools.fileToDoctor(login).getLoginId());
		assertTrue(AppConfig.getBoolean(login, "AUTO_LOGIN"));
		assertEquals("13800000000", AppConfig.getString(login, "DoctorAccount"));
		assertEquals("u1", AppConfig.getString(login, "USERID"));
		assertEquals("o1", AppConfig.getString(login, "ORGID"));
		// IM started: the push alias service takes the user's id
		AppHost.runServices();
		assertEquals("u1", AppConfig.getString(login, "JPUSHALIAS"));
		// AppHost.next returns the activity the login started, here the main screen.
		assertTrue(AppHost.next() instanceof MainActivity);
	}

	@Test
	public void loginChecksItsFieldsAndShowsFailures() {
		// With the account empty, the account check fires first even though a password is typed;
		// the password is then cleared so the second click reaches the password check.
		Login login = AppHost.open(Login.class, null);
		type(login, R.id.et_passward, "123456");
		clickFor(login, R.id.btn_login, "请输入账号");
		type(login, R.id.et_passward, "");
		type(login, R.id.et_account, "13800000000");
		clickFor(login, R.id.btn_login, "请输入密码");
		type(login, R.id.et_passward, "123456");
		// A non-success Code shows the reply's Message as the toast.
		AppHost.server.reply(LOGIN, "{\"Code\":\"20001\",\"Message\":\"密码错误\"}");
		clickFor(login, R.id.btn_login, "密码错误");
		// a reply the app cannot read is a failed request: it offers to retry
		AppHost.server.reply(LOGIN, "busy");
		// A plain click is used here because the outcome is a retry popup, not a toast.
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitFor(() -> popupText(R.id.tv_content) != null && "网络请求失败,是否重试?".equals(popupText(R.id.tv_content).getText().toString()));
		// Cancelling the retry clears the password field and leaves the login screen open.
		popupText(R.id.btn_popCancel).performClick();
		assertEquals("", ((TextView) login.findViewById(R.id.et_passward)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedCredentialsLogInAgain() throws Exception {
		// a user with auto-login whose user file is gone: the start leads to Login, which logs in by itself
		AppConfig.putBoolean(AppHost.app(), "AUTO_LOGIN", true);
		// The saved password is already a digest, and the automatic login sends it unchanged, as
		// the pwd check below shows.
		AppConfig.putString(AppHost.app(), "DoctorAccount", "13800000000");
		AppConfig.putString(AppHost.app(), "DoctorPassward", MD5);
		AppConfig.putString(AppHost.app(), "hasShowGuideVersion", "1.0");
		AppHost.server.reply(LOGIN, "{\"Code\":\"10000\",\"Message\":\"\"," + StartTest.USER.substring(1));
		// AppHost.start launches the app's entry screen; with these settings it lands on Login
		// instead of the main screen.
		Activity login = AppHost.start();
		assertTrue(login instanceof Login);
		AppHost.waitFor(login::isFinishing);
		sent(LOGIN, "pwd", MD5);
		assertTrue(AppHost.next() instanceof MainActivity);
	}

	@Test
	public void demoAccountLogsInWithoutServerAndIsOfferedAfterLogout() {
		// Request count before the demo login; the equal count afterwards shows that no request
		// reached the server.
		int sent = AppHost.server.requests().size();
		Login login = AppHost.open(Login.class, null);
		type(login, R.id.et_account, "99999999999");
		type(login, R.id.et_passward, "999999");
		login.findViewById(R.id.btn_login).performClick();
		Activity main = AppHost.next();
		assertTrue(main instanceof MainActivity);
		// The demo user is placed in the application's user, with the account number as its id.
		assertEquals("99999999999", ((AppContext) AppHost.app()).user.getUserId());
		assertEquals(sent, AppHost.server.requests().size());
		// Logging out opens a new Login whose account field starts empty, while its suggestion
		// adapter holds the demo account exactly once.
		SettingActivity.logout(main);
		Login again = (Login) AppHost.next();
		AutoCompleteTextView account = again.findViewById(R.id.et_account);
		assertEquals("", account.getText().toString());
		assertEquals(1, account.getAdapter().getCount());
		assertEquals("99999999999", account.getAdapter().getItem(0));
	}

	@Test
	public void registersWithTheCodeFromTheSms() throws Exception {
		Login login = AppHost.open(Login.class, null);
		login.findViewById(R.id.txt_register).performClick();
		Activity reg = AppHost.next();
		assertTrue(reg instanceof RegisterActivity);
		// The reply's verifyCode is the code the SMS handling fills in; it is queued before the
		// code button is clicked.
		AppHost.server.reply(CODE, "{\"Code\":\"10000\",\"Message\":\"\",\"verifyCode\":\"4321\"}");
		type(reg, R.id.edt_phone, "13800000000");
		// Count before the click; the wait below ends once the code request has been recorded.
		int sent = AppHost.server.requests().size();
		reg.findViewById(R.id.btn_modify).performClick();
		AppHost.waitFor(() -> AppHost.server.requests().size() > sent);
		sent(CODE, "loginId", "13800000000", "typeId", "3");
		// the SMS fills in the code the server's reply named; it is sent until that reply has come
		AppHost.waitFor(() -> {
			smsArrives(reg);
			// The code field is read after each broadcast, so the loop stops on the first SMS that
			// fills it.
			return "4321".equals(((TextView) reg.findViewById(R.id.edt_modify)).getText().toString());
		});
		type(reg, R.id.edt_pwd, "123456");
		type(reg, R.id.edt_pwd_again, "123456");
		type(reg, R.id.edt_name, "张三");
		// Choosing the male button is what makes the request carry dai_sex 1.
		reg.findViewById(R.id.rb_man).performClick();
		type(reg, R.id.edt_hos, "一院");
		type(reg, R.id.edt_depart, "内科");
		// One title with id 7 is offered; the clinical and the teaching title popups both read
		// this same reply, so both fields send 7.
		AppHost.server.reply("Auto.DoctorApi.getProfessionalTitleData", "{\"Code\":\"10000\",\"Result\":[{\"id\":\"7\",\"name\":\"主治医师\"}]}");
		pickTitle(reg, R.id.register_btn_doczc);
		pickTitle(reg, R.id.register_btn_teazc);
		// Area code and number are sent joined by a hyphen as DAI_DepartTel: 0591 and 1234567 give
		// 0591-1234567.
		type(reg, R.id.edt_departPhone_title, "0591");
		type(reg, R.id.edt_departPhone, "1234567");
		// The first submit is refused, and the reply's Message shows as a toast; the same screen
		// is then submitted again with a success reply.
		AppHost.server.reply(REGISTER, "{\"Code\":\"20000\",\"Message\":\"账号已存在\"}");
		clickFor(reg, R.id.btn_submit, "账号已存在");
		AppHost.server.reply(REGISTER, "{\"Code\":\"10000\",\"Message\":\"注册成功，请等待审核\"}");
		reg.findViewById(R.id.btn_submit).performClick();
		// Success shows a dialog instead of a toast; the dialog's message is the reply's Message.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		sent(REGISTER, "ASK_DoctorAccount", "13800000000", "ASK_DoctorPassword", MD5, "verifyCode", "4321", "DAI_RealName", "张三",
				"DAI_DepartTel", "0591-1234567", "ask_clinicLevel", "7", "ask_levelId", "7", "dai_sex", "1");
		assertEquals("注册成功，请等待审核", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// Dismissing the dialog through its negative button finishes the register screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerChecksEachField() {
		// Each click fails on the first field that is still invalid, so the fixes follow that
		// order: phone length, code, password of 6 to 12, matching repeat, a name of 2 to 10
		// Chinese characters, sex, then clinical title.
		Activity reg = AppHost.open(RegisterActivity.class, null);
		type(reg, R.id.edt_phone, "1380000");
		clickFor(reg, R.id.btn_submit, "请输入正确的手机号码");
		type(reg, R.id.edt_phone, "13800000000");
		clickFor(reg, R.id.btn_submit, "请输入验证码");
		type(reg, R.id.edt_modify, "4321");
		type(reg, R.id.edt_pwd, "12345");
		clickFor(reg, R.id.btn_submit, "请输入6~12位密码");
		type(reg, R.id.edt_pwd, "123456");
		clickFor(reg, R.id.btn_submit, "两次输入的密码不等，请重新输入");
		type(reg, R.id.edt_pwd_again, "123456");
		// A name in Latin letters fails the name check; only the Chinese name passes.
		type(reg, R.id.edt_name, "Tom");
		clickFor(reg, R.id.btn_submit, "请输入2~10位中文字符");
		type(reg, R.id.edt_name, "张三");
		clickFor(reg, R.id.btn_submit, "请选择性别");
		reg.findViewById(R.id.rb_woman).performClick();
		type(reg, R.id.edt_hos, "一院");
		type(reg, R.id.edt_depart, "内科");
		// Hospital and department are filled, so the next missing item is the clinical title,
		// which can only be chosen from its popup.
		clickFor(reg, R.id.btn_submit, "请选择临床职称");
	}

	@Test
	public void registerSubmitSendsTheFirstStepsAccount() throws Exception {
		// nothing starts this old second step; it is opened here with the extras it reads
		Activity sub = AppHost.open(RegisterSubmitActivity.class,
				new Intent().putExtra("phone", "13800000000").putExtra("md5Pwd", MD5).putExtra("modify", "4321"));
		// Submitting with nothing typed stops at the real-name check; the account, password and
		// code come from the extras, not from fields.
		clickFor(sub, R.id.btn_submit, "请输入您的真实姓名");
		type(sub, R.id.edt_name, "张三");
		type(sub, R.id.edt_hos, "一院");
		type(sub, R.id.edt_depart, "内科");
		type(sub, R.id.edt_departPhone, "1234567");
		AppHost.server.reply(REGISTER, "{\"Code\":\"10000\",\"Message\":\"已提交审核\"}");
		sub.findViewById(R.id.btn_submit).performClick();
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The phone, md5Pwd and modify extras reappear in the request as account, password and
		// verify code.
		sent(REGISTER, "ASK_DoctorAccount", "13800000000", "ASK_DoctorPassword", MD5, "verifyCode", "4321", "DAI_RealName", "张三");
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndBackInLogin() throws Exception {
		Login login = AppHost.open(Login.class, null);
		login.findViewById(R.id.tv_forget).performClick();
		// The intent is peeked before AppHost.next so that it can later be passed to receiveResult
		// as the request the result answers.
		Intent asked = shadowOf(AppHost.app()).peekNextStartedActivity();
		Activity forget = AppHost.next();
		assertTrue(forget instanceof ForgetPwd);
		type(forget, R.id.et_account, "13800000000");
		AppHost.server.reply(CODE, "{\"Code\":\"10000\",\"Message\":\"\",\"verifyCode\":\"4321\"}");
		// typeId 1 marks the reset kind of code request.
		clickFor(forget, R.id.checknumbutton_modify, "发送成功请注意查看短信");
		sent(CODE, "loginId", "13800000000", "typeId", "1");
		type(forget, R.id.et_newpwd, "654321");
		type(forget, R.id.et_newpwd_again, "654321");
		type(forget, R.id.checknum_modify, "4321");
		AppHost.server.reply(RESET, "{\"Code\":\"10000\",\"Message\":\"密码已重置\"}");
		// The title bar's right button submits the reset; its success toast is the reply's
		// Message.
		clickFor(forget, R.id.common_title_right, "密码已重置");
		// The new password is sent as its digest, together with the typed code.
		sent(RESET, "loginId", "13800000000", "newPwd", Tools.string2MD5("654321"), "verifyCode", "4321");
		assertTrue(forget.isFinishing());
		// Hands the reset screen's result code and intent to the login screen, as the system would
		// on return; the login then fills the account and the plain new password from that intent.
		shadowOf(login).receiveResult(asked, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		assertEquals("13800000000", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
		assertEquals("654321", ((TextView) login.findViewById(R.id.et_passward)).getText().toString());
	}

	@Test
	public void resetChecksThePasswordAndShowsFailures() {
		Activity forget = AppHost.open(ForgetPwd.class, null);
		type(forget, R.id.et_account, "13800000000");
		clickFor(forget, R.id.common_title_right, "必须填写密码");
		// The field strips the space as the text changes and shows a toast, so "12 3" reads back
		// as 123.
		type(forget, R.id.et_newpwd, "12 3");
		assertEquals("123", ((TextView) forget.findViewById(R.id.et_newpwd)).getText().toString());
		assertEquals("密码中不能有空格", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_newpwd_again, "123");
		// 123 in both fields passes the match check but fails the 6 to 12 length rule.
		clickFor(forget, R.id.common_title_right, "密码须为6-12位");
		type(forget, R.id.et_newpwd, "123456");
		type(forget, R.id.et_newpwd_again, "123457");
		clickFor(forget, R.id.common_title_right, "您2次密码不一致，请重新输入密码！");
		type(forget, R.id.et_newpwd, "123456");
		type(forget, R.id.et_newpwd_again, "123456");
		clickFor(forget, R.id.common_title_right, "请输入验证码！");
		type(forget, R.id.checknum_modify, "0000");
		// A failed reset shows the reply's message and keeps the screen open for another try.
		AppHost.server.reply(RESET, "{\"Code\":\"20000\",\"Message\":\"验证码错误\"}");
		clickFor(forget, R.id.common_title_right, "验证码错误");
		assertFalse(forget.isFinishing());
	}
}

/*
 * Robolectric tests that drive the app's settings, message reminder, password change, about,
 * feedback, invitation hub, SMS invitation and zero-traffic share screens against a StandInServer.
 * The tests script replies per api name with server.reply, open screens through AppHost, then
 * click views and wait for toasts, dialogs or list text. They check the request params, the saved
 * preferences and the started activities. setUp records how many requests already exist, so sent()
 * only sees those made during the current test. PhoneBook and SmsService stand in for the contacts
 * and SMS services, and the zero-traffic test starts the WebServer on loopback itself.
 */
package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.*;

import com.torlelio.hospital.activity.*;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.ServerManage;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.PressMoreListView;
import com.torlelio.hospital.widget.SwipeRefreshListView;
import com.web.httpddemo.webServer.WebServer;
import com.web.httpddemo.wifi.HotSpot;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import standin.StandInServer;

/** Settings, reminders, password, about, feedback, the invitation hub, SMS invitations and the zero-traffic share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsShareTest.SmsService.class)
public class SettingsShareTest {
	/**
	 * Api names that serve two purposes: server.reply uses them to script a reply, and sent(api)
	 * uses them to pick out the recorded requests.
	 */
	static final String CREATE = "manager.managerWS.createFeedBack", QUERY = "manager.managerWS.queryFeedBack",
			ANSWER = "manager.managerWS.queryAnswer", CODE = "baseinfo.DoctorServiceApi.getVerifyCode",
			PWD = "baseinfo.DoctorAccountApi.updatePwd", ABOUT = "baseinfo.IMApiImpl.getCurrentAppVersion";
	StandInServer server;
	/**
	 * Number of requests the server held before the test body ran; sent() skips that many.
	 */
	int mark;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		// Taken before the login is saved, so any request made from here on counts for the test.
		mark = server.requests().size();
		// The saved doctor: the phone number is later sent as loginId and OperatorId, and the
		// name, hospital and department appear in the invitation texts.
		AppHost.savedUser("{userId:'u1',userName:'王医生',orgId:'o1',orgName:'协和医院',departName:'内科'}", "13800000000");
	}

	/** The requests for api in this test. */
	List<StandInServer.Request> sent(String api) {
		// Keeps the order in which the requests were recorded, so the last element is the newest.
		return server.requests().stream().skip(mark).filter(r -> api.equals(r.api())).toList();
	}

	/** A field of the param of the app's last request for api (waits for it). */
	String sent(String api, String key) throws Exception {
		// Waits for at least one such request, then parses the newest one's param; optString gives
		// "" for a missing key, so a missing field compares equal to an empty expected value.
		AppHost.waitFor(() -> !sent(api).isEmpty());
		List<StandInServer.Request> r = sent(api);
		return new JSONObject(r.get(r.size() - 1).param()).optString(key);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the view and waits for the toast (an earlier one is cleared first). */
	static void clickFor(Activity a, int id, String toast) {
		// Without the reset, an identical toast left from an earlier click would end the wait
		// before this click had any effect.
		ShadowToast.reset();
		click(a, id);
		AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses a button of the dialog shown last. */
	static void press(int button) {
		// The dialog may appear only after background work, so the helper waits for it to be
		// showing before it looks up the button.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The texts shown in v after a layout pass (lists make their rows only then). */
	static String shown(View v) {
		// A fixed 480x1600 size makes the list create its child rows; only rows that fit into this
		// height are made and read.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 1600);
		return AppHost.texts(v);
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField finds only fields declared on c itself, which is why callers pass the
		// declaring class rather than o.getClass().
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void settingsTogglesShowAgreementAndLogOut() {
		SettingActivity s = AppHost.open(SettingActivity.class, null);
		// Defaults on a fresh screen: sound on, shake off.
		assertTrue(((CheckBox) s.findViewById(R.id.check_sound)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.check_shake)).isChecked());
		clickFor(s, R.id.check_sound, "关闭了声音");
		clickFor(s, R.id.check_shake, "开启震动提醒");
		clickFor(s, R.id.check_notify_time, "夜间提醒");
		// Each default passed here is the opposite of the expected value, so every assertion
		// proves that the click wrote the preference.
		assertFalse(AppConfig.getBoolean(s, "OPEN_PUSH_SOUND", true));
		assertTrue(AppConfig.getBoolean(s, "OPEN_SHAKE_PUSH", false));
		assertFalse(AppConfig.getBoolean(s, "OPEN_PUSH_TIME_LIMIT", true));
		// no newer version known: the introduction row shows the guide pages
		click(s, R.id.setting_activity_rl_introduce);
		assertTrue(AppHost.next() instanceof GuidePage);
		click(s, R.id.setting_activity_txt_agreement);
		assertTrue(AppHost.next() instanceof Doctoragument);
		// logout asks first, then clears the saved login, stops the push and opens Login
		click(s, R.id.setting_activity_txt_logout);
		// Logout confirms through a popup window, not a dialog, so the confirm button is found in
		// the latest popup's content view.
		shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_popCertain).performClick();
		assertFalse(AppConfig.getBoolean(s, "AUTO_LOGIN", true));
		// The account and the user id are stored as empty strings rather than removed.
		assertEquals("", AppConfig.getString(s, "DoctorAccount"));
		assertEquals("", AppConfig.getString(s, "USERID"));
		assertTrue(JPushInterface.isPushStopped(s));
		assertNull(CommonTools.fileToDoctor(s));
		assertTrue(s.isFinishing());
		assertTrue(AppHost.next() instanceof Login);
	}

	@Test
	public void remindersAreReachedFromSettingsAndClearTheCache() throws Exception {
		SettingActivity s = AppHost.open(SettingActivity.class, null);
		click(s, R.id.setting_activity_txt_msg_remind);
		Activity r = AppHost.next();
		assertTrue(r instanceof PersonCenterMessageRemind);
		clickFor(r, R.id.check_verify, "关闭了'验证消息'推送通知");
		assertFalse(AppConfig.getBoolean(r, "OPEN_VALIDATION_PUSH", true));
		// One file goes in the cache dir and one in a voice folder under the app's storage dir, so
		// the test covers both places the cache clearing reaches.
		File cached = new File(r.getCacheDir(), "img.jpg"), stored = new File(Tools.getStorageDir(r), "voice/a.amr");
		stored.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1]);
		Files.write(stored.toPath(), new byte[1]);
		click(r, R.id.cache_layout);
		press(R.id.positiveButton);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Clearing finishes while the progress dialog is open; the files are checked only after it
		// closes.
		AppHost.waitFor(() -> !progress.isShowing());
		assertFalse(cached.exists());
		// The whole voice folder is gone, not just its file.
		assertFalse(stored.getParentFile().exists());
	}

	@Test
	public void passwordIsChangedWithTheSmsCode() throws Exception {
		// Code '10000' is a success reply; the screen toasts its Message.
		server.reply(CODE, "{Code:'10000',Message:'验证码已发送',verifyCode:'4321'}");
		server.reply(PWD, "{Code:'10000',Message:'修改成功'}");
		Activity p = AppHost.open(PersonCenterModifyPwd.class, null);
		clickFor(p, R.id.checknumbutton_modify, "验证码已发送");
		assertEquals("13800000000", sent(CODE, "loginId"));
		// The verification code request carries typeId "1" for this screen.
		assertEquals("1", sent(CODE, "typeId"));
		// The code button stays disabled after a successful request.
		assertFalse(p.findViewById(R.id.checknumbutton_modify).isEnabled());
		type(p, R.id.et_oldpwd, "old123");
		type(p, R.id.et_newpwd, "new1234");
		type(p, R.id.et_newpwd_again, "new1234");
		type(p, R.id.checknum_modify, "4321");
		clickFor(p, R.id.common_title_right, "修改成功");
		// Old and new passwords are sent as MD5 hashes, and the new hash also replaces the saved
		// password.
		assertEquals(Tools.string2MD5("old123"), sent(PWD, "oldPwd"));
		assertEquals(Tools.string2MD5("new1234"), sent(PWD, "newPwd"));
		assertEquals("4321", sent(PWD, "verifyCode"));
		assertEquals(Tools.string2MD5("new1234"), AppConfig.getString(p, "DoctorPassward"));
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	@Test
	public void passwordRulesAndFailedReply() throws Exception {
		Activity p = AppHost.open(PersonCenterModifyPwd.class, null);
		clickFor(p, R.id.common_title_right, "必须填旧密码");
		type(p, R.id.et_oldpwd, "old123");
		clickFor(p, R.id.common_title_right, "必须填写密码");
		type(p, R.id.et_newpwd, "new12");
		type(p, R.id.et_newpwd_again, "new12");
		clickFor(p, R.id.common_title_right, "密码须为6-12位");
		type(p, R.id.et_newpwd_again, "new12345");
		type(p, R.id.et_newpwd, "new1234");
		// A mismatch ("new1234" against "new12345") also clears the new password field.
		clickFor(p, R.id.common_title_right, "您2次密码不一致，请重新输入密码！");
		assertEquals("", text(p, R.id.et_newpwd));
		type(p, R.id.et_newpwd, "new1234");
		// The space check runs while typing, with no click: it toasts and removes the space,
		// leaving "new1234".
		type(p, R.id.et_newpwd_again, "new 1234");
		assertEquals("密码中不能有空格", ShadowToast.getTextOfLatestToast());
		assertEquals("new1234", text(p, R.id.et_newpwd_again));
		clickFor(p, R.id.common_title_right, "请输入验证码！");
		// No validation failure so far has reached the server.
		assertTrue(sent(PWD).isEmpty());
		// A failure reply toasts its Message and leaves the screen open.
		server.reply(PWD, "{Code:'20000',Message:'验证码错误'}");
		type(p, R.id.checknum_modify, "1");
		clickFor(p, R.id.common_title_right, "验证码错误");
		assertFalse(p.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionDescriptionOrTheFailure() throws Exception {
		server.reply(ABOUT, "{Code:'10000',Result:'修复了若干问题'}");
		Activity a = AppHost.open(AboutActivity.class, null);
		// The version request names the app, and the screen shows the same version string it sent.
		assertEquals("医生助手医生版", sent(ABOUT, "appName"));
		AppHost.waitFor(() -> text(a, R.id.tv_version_descript).equals("修复了若干问题"));
		assertEquals(sent(ABOUT, "version"), text(a, R.id.about_versions));
		// A failed version reply only toasts its Message.
		server.reply(ABOUT, "{Code:'20000',Message:'没有该版本'}");
		AppHost.open(AboutActivity.class, null);
		AppHost.waitFor(() -> "没有该版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackIsSentListedAndItsAnswerRead() throws Exception {
		// Status '30' is shown as 已回复 in the row, after the content and the time.
		server.reply(QUERY, "{Code:'10000',Total:'1',result:[{Id:'f1',Content:'消息推送太慢',CreateTime:'2015-06-18 10:00',Status:'30'}]}");
		server.reply(CREATE, "{Code:'10000'}");
		// The answer's trailing <br> does not show in the answer text.
		server.reply(ANSWER, "{Code:'10000',result:[{Content:'已经修复<br>',Updatetime:'2015-06-19 09:00'}]}");
		FeedbackActivity f = AppHost.open(FeedbackActivity.class, null);
		assertEquals("13800000000", sent(QUERY, "OperatorId"));
		ListView list = ((SwipeRefreshListView) f.findViewById(R.id.feedback_listView)).getListView();
		AppHost.waitFor(() -> shown(list).startsWith("消息推送太慢\n2015-06-18 10:00\n已回复\n"));
		// The surrounding spaces are trimmed before sending, and the field is emptied after a
		// success.
		type(f, R.id.feedback_activity_edt, "  希望能导出病历  ");
		clickFor(f, R.id.common_title_right, "提交成功,谢谢您的宝贵意见，我们会尽快给予处理");
		assertEquals("希望能导出病历", sent(CREATE, "FeedBackContent"));
		assertEquals("u1", sent(CREATE, "FeedBackObjectId"));
		assertEquals("", text(f, R.id.feedback_activity_edt));
		// A successful submit makes the list query again.
		AppHost.waitFor(() -> sent(QUERY).size() == 2);
		// a past feedback opens with its answer
		list.performItemClick(null, 0, 0);
		Activity my = AppHost.next();
		assertEquals("f1", sent(ANSWER, "FeedbackId"));
		AppHost.waitFor(() -> text(my, R.id.myfb_reply).equals("已经修复"));
		assertEquals("消息推送太慢", text(my, R.id.myfb_content));
		assertEquals("2015-06-19 09:00", text(my, R.id.myfb_updatetime));
		assertEquals(View.VISIBLE, my.findViewById(R.id.myfb_ll_reply).getVisibility());
	}

	@Test
	public void feedbackLoadsTheNextPageAfterAFailedOne() throws Exception {
		// Total '2' with a single row leaves a next page to load through the footer.
		server.reply(QUERY, "{Code:'10000',Total:'2',result:[{Id:'f1',Content:'一',CreateTime:'2015-06-18 10:00',Status:'10'}]}");
		FeedbackActivity f = AppHost.open(FeedbackActivity.class, null);
		PressMoreListView list = ((SwipeRefreshListView) f.findViewById(R.id.feedback_listView)).getListView();
		AppHost.waitFor(() -> shown(list).startsWith("一\n"));
		server.reply(QUERY, "{Code:'20000',Message:'查询失败'}");
		ShadowToast.reset();
		list.getFooterView().performClick();
		AppHost.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		// The retry after the failed page must still ask for CurrentPage "1", so a failed load
		// does not move the page on.
		list.getFooterView().performClick();
		AppHost.waitFor(() -> sent(QUERY).size() == 3);
		assertEquals("1", sent(QUERY, "CurrentPage"));
	}

	@Test
	public void feedbackRulesAndFailures() throws Exception {
		// A failed first query only toasts; the screen still accepts new feedback.
		server.reply(QUERY, "{Code:'20000',Message:'查询失败'}");
		FeedbackActivity f = AppHost.open(FeedbackActivity.class, null);
		AppHost.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		// Empty content is rejected locally, with no request.
		clickFor(f, R.id.common_title_right, "请输入内容");
		assertTrue(sent(CREATE).isEmpty());
		server.reply(CREATE, "{Code:'20000'}");
		type(f, R.id.feedback_activity_edt, "意见");
		clickFor(f, R.id.common_title_right, "反馈失败，请重试");
		// A failed submit keeps the typed text for another try.
		assertEquals("意见", text(f, R.id.feedback_activity_edt));
		// an unanswered feedback hides the answer part
		server.reply(ANSWER, "{Code:'20000',Message:'没有回复'}");
		// The screen reads the id and status from these full extra keys; status "10" is the value
		// of the unanswered list row in the next-page test.
		Intent i = new Intent().putExtra("com.torlelio.hospital.activity.myfb_id", "f2").putExtra("com.torlelio.hospital.activity.myfb_status", "10");
		Activity my = AppHost.open(MyFeedbackActivity.class, i);
		// The answer part is already hidden before the failed answer reply arrives.
		assertFalse(my.findViewById(R.id.myfb_reply).isShown());
		AppHost.waitFor(() -> "没有回复".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The phone book: contacts 1..3 with their numbers, as ContactsContract serves them. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Rows are contact id, name and number; contact 2 has two numbers, so there are three
		 * contacts and four numbers.
		 */
		static final Object[][] ROWS = { { 1, "张三", "13900000001" }, { 2, "李四", "13900000002" }, { 2, "李四", "13900000003" }, { 3, "王五", "10086" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone queries go to the data/phones path of ContactsContract; any other path gets
			// the contact list.
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] { "contact_id", "data1" } : new String[] { "_id", "display_name" });
			for (int i = 0; i < ROWS.length; i++) {
				Object[] r = ROWS[i];
				// Phones must match the exact selection "contact_id = N". Contacts are added only
				// when their id differs from the previous row: at i=2 the id 2 equals ROWS[1]'s,
				// so 李四 is listed once.
				if (phones ? selection.equals("contact_id = " + r[0]) : i == 0 || !r[0].equals(ROWS[i - 1][0]))
					c.addRow(phones ? new Object[] { r[0], r[2] } : new Object[] { r[0], r[1] });
			}
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's SMS service, which the host lacks: it divides a (Chinese) text into parts of 70 characters. */
	@Implements(SmsManager.class)
	public static class SmsService extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			// Slices at every 70 characters: a 150-character text gives parts of 70, 70 and 10,
			// and an empty text gives no parts.
			for (int i = 0; i < text.length(); i += 70)
				parts.add(text.substring(i, Math.min(text.length(), i + 70)));
			return parts;
		}
	}

	/** Opens the SMS invitation (after the hub started it, when hub is null) over the phone book, once it is read. */
	static Activity smsScreen(Class<? extends Activity> direct) {
		// Registered under the contacts authority, so the screen's queries reach PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// the screen changes its list's rows in background tasks and tells the list when each ends: the host runs
		// each task at once, so that no frame is drawn in between
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With null, the screen is the activity that the hub's click already started.
		Activity sms = direct == null ? AppHost.next() : AppHost.open(direct, null);
		// The awaited count of 5 is reached once all four numbers have been read.
		AppHost.waitFor(() -> contacts(sms).getCount() == 5);
		return sms;
	}

	static ListView contacts(Activity sms) {
		return ((SwipeRefreshListView) sms.findViewById(R.id.sms_invitation_listview)).getListView();
	}

	/** The names and numbers the contacts list shows. */
	static String rows(Activity sms) {
		// Removes each row's checkbox text and the footer text, leaving names and numbers.
		return shown(contacts(sms)).replace("item checkbox\n", "").replace("点击查看更多\n", "");
	}

	/** The hub shows no WeChat entry (not installed), shares through the system and opens the SMS invitation. */
	@Test
	public void inviteHubSharesAndSendsInvitationSmsToPickedContacts() throws Exception {
		Activity hub = AppHost.open(PersonCenterShareActivity.class, null);
		// With WeChat missing and no love flag, neither the WeChat nor the card entry is shown.
		assertFalse(hub.findViewById(R.id.share_weixin).isShown());
		assertFalse(hub.findViewById(R.id.share_card).isShown());
		// opened with the love flag, the card button opens the doctor's card
		Activity love = AppHost.open(PersonCenterShareActivity.class, new Intent().putExtra(Constant.ISLOVE, true));
		click(love, R.id.share_card);
		assertEquals(QRCodeCardActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		click(hub, R.id.share_other);
		Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The system share text carries the app's doctor URL.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(((AppContext) AppHost.app()).docURL));
		click(hub, R.id.share_sms);
		Activity sms = smsScreen(null);
		ListView list = contacts(sms);
		// Contact 2's numbers are listed as two rows, and the order is not the id order.
		assertEquals("李四\n13900000002\n李四\n13900000003\n王五\n10086\n张三\n13900000001\n", rows(sms));
		// the invitation for doctors; pick 李四's first number and 张三, then send to both
		click(sms, R.id.sms_invitation_rb_doc);
		// Position 0 is 李四's first number and position 3 is 张三, as traced in the row list above.
		list.performItemClick(null, 0, 0);
		AppHost.waitFor(() -> shown(sms.findViewById(R.id.sms_invitation_gridview_check)).equals("李四\n"));
		list.performItemClick(null, 3, 3);
		AppHost.waitFor(() -> shown(sms.findViewById(R.id.sms_invitation_gridview_check)).equals("李四\n张三\n"));
		assertEquals("您选中了(2) :", text(sms, R.id.sms_invitation_txt_check));
		click(sms, R.id.sms_invitation_btn_OK);
		press(R.id.positiveButton);
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		AppHost.waitFor(() -> sent.getLastSentTextMessageParams() != null);
		// The last message goes to the contact picked last, 张三; the text uses the saved user name
		// and the doctor URL.
		assertEquals("13900000001", sent.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("我是王医生，邀请您一起使用医生助手：" + ((AppContext) AppHost.app()).docURL,
				sent.getLastSentTextMessageParams().getText());
	}

	@Test
	public void smsInvitationSearchesAndSendsToATypedNumberThroughTheSmsApp() {
		Activity sms = smsScreen(PersonCenterSmsActivity.class);
		type(sms, R.id.sms_invitation_edt_search, "张");
		AppHost.waitFor(() -> rows(sms).equals("张三\n13900000001\n"));
		// The add button stays hidden while the search text matches a contact.
		assertEquals(View.GONE, sms.findViewById(R.id.sms_invitation_btn_add).getVisibility());
		// a typed number can be added and gets the invitation through the SMS app, as the only one
		type(sms, R.id.sms_invitation_edt_search, "13700000000");
		click(sms, R.id.sms_invitation_btn_add);
		// The typed number joins the picked list once added.
		assertEquals("13700000000\n", shown(sms.findViewById(R.id.sms_invitation_gridview_check)));
		click(sms, R.id.sms_invitation_btn_OK);
		press(R.id.positiveButton);
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		// A typed number is sent through an smsto: intent rather than SmsManager; the body is
		// built from the saved hospital, department and name.
		assertEquals("smsto:13700000000", i.getDataString());
		assertTrue(i.getStringExtra("sms_body").startsWith("我是协和医院内科的王医生医生，推荐您使用医生助手"));
	}

	/** A GET of the web server at 127.0.0.1. */
	static byte[] get(String path) throws Exception {
		// Uses ServerManage.port and requires status 200 before reading the body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerManage.port + path).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void zeroTrafficShareServesTheDoctorPageAndTheApk() throws Exception {
		Activity hub = AppHost.open(PersonCenterShareActivity.class, null);
		click(hub, R.id.share_zero);
		ActivityController<PersonalCenterShareActivity> c = Robolectric.buildActivity(PersonalCenterShareActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		PersonalCenterShareActivity share = c.get();
		// The network name is "jkzl-", the device model and two digits 0-8; the password is 16
		// characters from letters and the digits 2-9.
		assertTrue(text(share, R.id.tv_wifiname).matches("jkzl-" + Build.MODEL + "[0-8]{2}"));
		assertTrue(text(share, R.id.tv_wifipass).matches("[a-zA-Z2-9]{16}"));
		assertEquals("开启热点", ShadowToast.getTextOfLatestToast());
		WifiManager wifi = (WifiManager) share.getSystemService(android.content.Context.WIFI_SERVICE);
		// Wi-Fi is switched off while the share screen is open.
		assertFalse(wifi.isWifiEnabled());
		// The host has no hotspot (its start by reflection fails), so no AP-state
		// broadcast starts the web server: the host does what HotSpot.startWebServer does, with the hotspot's
		// address for the screen and 127.0.0.1 for the server
		HotSpot hot = (HotSpot) field(share.sm, ServerManage.class, "hot");
		WebServer.OnInputClickListener screen = (WebServer.OnInputClickListener) field(hot, HotSpot.class, "onInputClickListener");
		// ipChange drives the address shown on screen.
		screen.ipChange("192.168.43.1");
		assertEquals("http://192.168.43.1:9999", text(share, R.id.tv_address));
		// The server serves htmlDoctor from the hotspot's web root, but on loopback so that the
		// test can connect.
		WebServer web = new WebServer(ServerManage.htmlDoctor, new File((String) field(hot, HotSpot.class, "webRoot")).getAbsoluteFile(), true);
		web.setOnInputClickListener(screen);
		web.start("127.0.0.1", ServerManage.port);
		try {
			// The page links the apk at the address passed to ipChange, not at the loopback
			// address it was fetched from.
			assertTrue(new String(get("/"), StandardCharsets.UTF_8).contains("href=\"http://192.168.43.1:9999/hospital.apk\""));
			File apk = new File(share.getPackageManager().getPackageInfo(share.getPackageName(), 0).applicationInfo.sourceDir);
			// The served apk is byte for byte the installed package file.
			assertArrayEquals(Files.readAllBytes(apk.toPath()), get("/hospital.apk"));
			// Each download is reported by a toast that starts with the client's address.
			AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("127.0.0.1用户下载了"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			web.stop();
		}
		// leaving the screen stops the hotspot and turns Wi-Fi back on
		click(share, R.id.btn_save);
		assertTrue(share.isFinishing());
		// Running the lifecycle down to destroy is what clears the hotspot and turns Wi-Fi back
		// on.
		c.pause().stop().destroy();
		assertNull(field(share.sm, ServerManage.class, "hot"));
		assertTrue(wifi.isWifiEnabled());
	}
}

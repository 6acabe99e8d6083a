/*
 * Robolectric tests that run the app from a cold start to the main screen as a saved doctor and
 * then work its four tabs the way a user would. Each test first sets canned replies on AppHost's
 * server, calls main(), then pushes messages, taps tabs, grid cells and rows, and checks badge
 * texts, toasts, the parameters of the requests sent, and the screens started. The helpers share
 * one pattern: shown() forces a layout pass before any row is read or tapped, and started() waits
 * for and consumes the next started screen, so each assertion sees screens in the order they were
 * opened.
 */
package com.torlelio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.tools.UpdateUserInfo;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its four tabs, their counts and entries, and the contact sync on coming to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The ids here are checked later: userId 1001 reappears in request parameters and in the web
	 * app's URL, and the no-organisation test blanks orgId and turns userType 1 into 2 by plain
	 * text replacement.
	 */
	static final String DOCTOR = "{\"userId\":\"1001\",\"userName\":\"王医生\",\"sex\":\"1\",\"orgId\":\"200\",\"cityId\":\"3\",\"userType\":\"1\"}";
	/**
	 * Left without its closing brace so each reply can append its own fields, as in APPS below or
	 * OK + "," + fields + "}".
	 */
	static final String OK = "{\"Code\":\"10000\",\"Message\":\"ok\"";
	/**
	 * Four apps, two of apptype 1 and two of apptype 2; only app 5 has an appurl, and the tests
	 * expect the doctor's query parameters appended to it when it opens.
	 */
	static final String APPS = OK + ",\"Result\":[{\"appid\":\"1\",\"appname\":\"网络咨询\",\"apptype\":\"1\"},{\"appid\":\"2\",\"appname\":\"电话门诊\",\"apptype\":\"1\"},"
			+ "{\"appid\":\"5\",\"appname\":\"病历夹\",\"apptype\":\"2\",\"appurl\":\"http://127.0.0.1/bl\"},{\"appid\":\"8\",\"appname\":\"预约挂号\",\"apptype\":\"2\"}]}";

	@Before
	public void setUp() throws Exception {
		AppHost.server(null);
		// The app's statics outlive a Robolectric test; a new process starts in the background, with no chat
		// screen open and no contact sync running.
		AppContext.isOnForeground = false;
		ChatActivity.IS_ALIVE = false;
		// Both flags are static, hence the null target in set(); setAccessible lets the test write
		// them whatever their declared access.
		for (String flag : new String[] { "isUpdateFriendIng", "isUpdateUserInfoIng" }) {
			Field f = UpdateUserInfo.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	/** A returning doctor starts the app and reaches the main screen (the guide was shown for 1.0). */
	static MainActivity main(String doctor) {
		// The assert message carries the started activity's string, so a start that lands on
		// another screen shows which one.
		AppHost.savedUser(doctor, "13800000000");
		AppConfig.putString(AppHost.app(), "hasShowGuideVersion", "1.0");
		Activity a = AppHost.start();
		assertTrue(String.valueOf(a), a instanceof MainActivity);
		return (MainActivity) a;
	}

	/** The push service hands a message to the app's receiver. */
	static void push(String code, String fields) {
		// nanoTime gives each push a distinct message id, even for two pushes of the same operCode
		// within one test.
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MSG_ID", "m" + System.nanoTime());
		// The fields argument is spliced in as further top-level keys, so callers pass
		// comma-joined "key":value pairs with no braces.
		AppHost.app().sendBroadcast(i.putExtra("cn.jpush.android.EXTRA", "{\"operCode\":\"" + code + "\",\"_msg\":{\"insertTimeMillis\":1714528800000}," + fields + "}"));
		// Queued work runs, then started services twice and queued work again, so the test sees a
		// push's effects before it asserts.
		AppHost.pass(0);
		AppHost.runServices();
		AppHost.runServices();
		AppHost.pass(0);
	}

	/** The texts shown in v after a layout pass (lists make their rows only then). */
	static String shown(View v) {
		// Exact sizes give the view real height; a list with zero height would create no rows for
		// texts() to read.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 1600);
		return AppHost.texts(v);
	}

	/**
	 * The tag must match MainActivity's "main_tab_" + index; a tab that was never opened has no
	 * fragment, so this throws a NullPointerException, and only tab 0 exists right after start.
	 */
	static View tab(MainActivity m, int index) {
		return m.getSupportFragmentManager().findFragmentByTag("main_tab_" + index).getView();
	}

	/** Taps the item of a list or grid that shows text. */
	static void tap(AdapterView<?> list, String text) {
		shown(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				// Child i of an adapter view is adapter position firstVisible + i: with row 3
				// first on screen, a match at child 1 taps position 4.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		// Only rows on screen after the layout pass are searched, so an item scrolled out of view
		// fails here too.
		throw new AssertionError("nothing shows " + text);
	}

	/** The next screen the app started (waiting for a reply that starts it). */
	static Intent started() {
		// peek does not consume the intent and get does, so successive calls return started
		// screens one by one in order.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	static String name(Intent i) {
		// The greedy pattern strips everything up to the last dot, so ".activity.MsgSysGroupList"
		// becomes "MsgSysGroupList".
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void mainScreenShowsTabsCountsUpdateDotAndOpensNotifiedScreen() throws Exception {
		AppHost.server.reply("baseinfo.IMApiImpl.getAppVersion_v2", OK + ",\"Result\":[{\"version\":\"2\",\"renewtype\":\"0\"}]}");
		AppHost.server.reply("baseinfo.IMApiImpl.getAppInfoList", APPS);
		MainActivity m = main(DOCTOR);
		// A new doctor's message tab holds one row, the "新手指引" entry, and the message badge counts
		// that one.
		assertTrue(shown(tab(m, 0)).contains("新手指引"));
		TextView msgCount = (TextView) m.findViewById(R.id.tv_msg), appCount = (TextView) m.findViewById(R.id.tv_num);
		assertEquals("1", msgCount.getText().toString());
		assertEquals(View.GONE, appCount.getVisibility());
		// UpDateService checks in the background, so the dot is polled for rather than asserted at
		// once.
		AppHost.waitFor(() -> m.findViewById(R.id.v_updateTip).getVisibility() == View.VISIBLE);
		push("12000", "\"content\":\"头痛怎么办\"");
		push("10001", "\"orgId\":\"300\",\"orgName\":\"市一医院\",\"content\":\"新文章\"");
		// After the two pushes the message badge reads 2 and the apps badge shows 1.
		assertEquals("2", msgCount.getText().toString());
		assertEquals("1", appCount.getText().toString());
		m.findViewById(R.id.rl_application).performClick();
		// The apps grid's first text is its unread count, shown before the first app's name.
		AppHost.waitFor(() -> shown(tab(m, 2)).startsWith("1\n网络咨询"));
		m.findViewById(R.id.btn_personal).performClick();
		// showUpdateTip passes the same flag to the "me" tab once its fragment has a view, so the
		// settings row shows the dot too.
		assertEquals(View.VISIBLE, m.findViewById(R.id.mine_updateTip).getVisibility());
		// openNotice copies this intent and starts the class named in ACTIVITYNAME.
		AppHost.app().sendBroadcast(new Intent(MainActivity.ACTION_NOTIFY_CLICK).putExtra("ACTIVITYNAME", "com.torlelio.hospital.activity.MsgSysGroupList"));
		assertEquals("MsgSysGroupList", name(started()));
		// only an app with this app's signature may send that click: others open no screen
		String only = m.getPackageName() + ".permission.BROADCAST";
		// The receiver for the notification click is registered with the package's BROADCAST
		// permission, so only holders of that permission can deliver it.
		assertTrue(shadowOf(AppHost.app()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.intentFilter.hasAction(MainActivity.ACTION_NOTIFY_CLICK) && only.equals(r.broadcastPermission)));
		// Signature protection restricts holding that permission to apps signed like this one.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, m.getPackageManager().getPermissionInfo(only, 0).protectionLevel);
	}

	@Test
	public void messageTabListsPushedRowsAndOpensEachByItsType() {
		MainActivity m = main(DOCTOR);
		push("10001", "\"orgId\":\"300\",\"orgName\":\"市一医院\",\"content\":\"新文章\"");
		push("13001", "\"title\":\"爱心周榜\",\"content\":\"本周榜单\",\"head\":\"本周排名\",\"contentHtml\":\"<p>第一</p>\"");
		AdapterView<?> list = ((SwipeRefreshListView) m.findViewById(R.id.list_msg)).getListView();
		tap(list, "市一医院");
		Intent news = started();
		assertEquals("NewsList 300 市一医院", name(news) + " " + news.getStringExtra("org_id") + " " + news.getStringExtra("org_name"));
		// The tapped organisation's stored unread count drops to 0, while the badge still reads 2:
		// MainActivity redraws it only on onResume or an ACTION_NUM broadcast, and neither happens
		// here.
		assertEquals("0", ((AppContext) AppHost.app()).getFinalDb().findAllByWhere(MsgItem.class, "type = '10001'").get(0).getNum());
		assertEquals("2", ((TextView) m.findViewById(R.id.tv_msg)).getText().toString());
		tap(list, "爱心周榜");
		Intent love = started();
		// The screen gets the push's head and contentHtml, not its title and content.
		assertEquals("LoveRankMessageActivity 本周排名 <p>第一</p>", name(love) + " " + love.getStringExtra("TITLE") + " " + love.getStringExtra("CONTENT"));
	}

	@Test
	public void contactsTabShowsEntriesAndLoadedFriends() {
		AppHost.server.reply("baseinfo.IMApiImpl.querFriendAndDoctor", OK + ",\"Result\":[{\"userId\":\"2002\",\"masterUid\":\"1001\",\"state\":\"1\"}],"
				+ "\"Result1\":[{\"userId\":\"2002\",\"userName\":\"李医生\",\"userSex\":\"1\",\"state\":\"1\",\"userNameQuanPin\":\"liyisheng\"}]}");
		MainActivity m = main(DOCTOR);
		m.findViewById(R.id.rl_relationship).performClick();
		// the list asks again each second until the address book is synced (UserInfoProvider.initData)
		AppHost.waitFor(() -> {
			// Each poll moves time on by one second, giving the list's repeated query a chance to
			// see the synced address book.
			AppHost.pass(1000);
			return shown(tab(m, 1)).contains("李医生");
		});
		// The four fixed entries come before any loaded friend.
		assertTrue(shown(tab(m, 1)).startsWith("关注\n组织\n群组\n添加好友\n"));
		assertTrue(AppHost.server.lastParam("baseinfo.IMApiImpl.querFriendAndDoctor").contains("\"userId\":\"1001\""));
		AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.gv);
		String[] screens = { "RelationAttention", "RelationAddressBook", "GroupList", "RelationAddFriends" };
		for (int i = 0; i < screens.length; i++) {
			// Each grid cell's button opens its screen, in the order of screens[].
			grid.getChildAt(i).findViewById(R.id.btn_organization).performClick();
			assertEquals(screens[i], name(started()));
		}
		tap((AdapterView<?>) m.findViewById(R.id.lv_friend), "李医生");
		Intent chat = started();
		// The chat room id is the friend's userId.
		assertEquals("ChatActivity 2002", name(chat) + " " + chat.getStringExtra("RoomID"));
	}

	@Test
	public void appsTabListsAppsAndOpensClinicAndWebApp() {
		AppHost.server.reply("baseinfo.IMApiImpl.getAppInfoList", APPS);
		AppHost.server.reply("baseinfo.DoctorServiceApi.getDoctorPrice", OK + ",\"size\":\"0\",\"Result\":[{\"serviceId\":\"1\",\"doctorPrice\":\"30\"}]}");
		MainActivity m = main(DOCTOR);
		m.findViewById(R.id.rl_application).performClick();
		AppHost.waitFor(() -> shown(tab(m, 2)).contains("电话门诊"));
		AdapterView<?> grid = (AdapterView<?>) tab(m, 2).findViewById(R.id.gv);
		tap(grid, "电话门诊");
		Intent open = started();
		// The price for serviceId 1 from the canned reply is handed to the clinic screen as its
		// doctorPrice extra.
		assertEquals("OpenPhoneClinic 30", name(open) + " " + open.getStringExtra("doctorPrice"));
		assertTrue(AppHost.server.lastParam("baseinfo.DoctorServiceApi.getDoctorPrice").contains("\"serviceId\":\"1\""));
		tap(grid, "病历夹");
		Intent web = started();
		// The web app's URL gains the doctor's uid and name and type=1.
		assertEquals("AppWebActivity http://127.0.0.1/bl?doctorUid=1001&doctorName=王医生&type=1", name(web) + " " + web.getStringExtra("url"));
	}

	@Test
	public void appsTabRetriesAfterFailureAndOpensServicesByTheirState() {
		AppHost.server.reply("baseinfo.IMApiImpl.getAppInfoList", "{\"Code\":\"20000\",\"Message\":\"服务繁忙\"}");
		MainActivity m = main(DOCTOR);
		m.findViewById(R.id.rl_application).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > 0);
		AppHost.pass(100);
		// After a further 100 ms still only one toast, so the failure is reported once, with the
		// server's message.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
		View error = tab(m, 2).findViewById(R.id.rl_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		AppHost.server.reply("baseinfo.IMApiImpl.getAppInfoList", APPS);
		// Tapping the error view asks the server again, now with the good reply in place.
		error.performClick();
		AppHost.waitFor(() -> shown(tab(m, 2)).contains("电话门诊"));
		assertEquals(View.GONE, error.getVisibility());
		AdapterView<?> grid = (AdapterView<?>) tab(m, 2).findViewById(R.id.gv);
		// consultation opened: its clinic; never set up: the screen that opens it
		String[][] cases = { { "\"size\":\"1\",\"Result\":[{\"serviceId\":\"2\",\"status\":\"1\"}]", "WlzxPatient" }, { "\"Result\":[]", "WlzxOpened" } };
		for (String[] c : cases) {
			AppHost.server.reply("baseinfo.DoctorServiceApi.getDoctorPrice", OK + "," + c[0] + "}");
			tap(grid, "网络咨询");
			assertEquals(c[1], name(started()));
		}
		// appointments (app 8) open only while the doctor's booking service is on
		AppHost.server.reply("baseinfo.DoctorInfoApi.queryComplexDoctorList_v2", OK + ",\"Result\":[{\"doctorService_gh\":\"1\"}]}");
		tap(grid, "预约挂号");
		// With doctorService_gh 1 only a toast appears; with 2 the booking screen opens, titled
		// with the app's name.
		AppHost.waitFor(() -> "尊敬的医生，您尚未开通门诊预约挂号服务。".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.server.reply("baseinfo.DoctorInfoApi.queryComplexDoctorList_v2", OK + ",\"Result\":[{\"doctorService_gh\":\"2\"}]}");
		tap(grid, "预约挂号");
		assertEquals("预约挂号", started().getStringExtra("title"));
	}

	@Test
	public void doctorWithoutOrganisationOrPhysicianTitleIsToldSo() {
		AppHost.server.reply("baseinfo.IMApiImpl.getAppInfoList", APPS);
		// Only orgId has the value "200", so the first replace empties just that field.
		MainActivity m = main(DOCTOR.replace("\"200\"", "\"\"").replace("\"userType\":\"1\"", "\"userType\":\"2\""));
		m.findViewById(R.id.rl_relationship).performClick();
		shown(tab(m, 1));
		((AdapterView<?>) m.findViewById(R.id.gv)).getChildAt(1).findViewById(R.id.btn_organization).performClick();
		assertEquals("您的帐号还没有添加到任何组织 ", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.rl_application).performClick();
		AppHost.waitFor(() -> shown(tab(m, 2)).contains("电话门诊"));
		tap((AdapterView<?>) tab(m, 2).findViewById(R.id.gv), "电话门诊");
		assertEquals("对不起，该应用仅供“医师”使用", ShadowToast.getTextOfLatestToast());
		// The refused app started no screen.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void meTabShowsDoctorOpensItsLinksAndUploadsCroppedAvatar() throws Exception {
		MainActivity m = main(DOCTOR);
		m.findViewById(R.id.btn_personal).performClick();
		assertTrue(shown(tab(m, 3)).startsWith("王医生\n账号: 13800000000\n"));
		int[] links = { R.id.mine_item_txt_info, R.id.mine_item_txt_account, R.id.mine_item_txt_love, R.id.mine_item_txt_card,
				R.id.mine_item_txt_invite, R.id.mine_item_txt_pwd, R.id.mine_item_txt_feedback, R.id.mine_rl_set };
		String[] screens = { "BasicInfoActivity", "MyAccount", "MyLoveActivity", "LayoutDocInfo", "PersonCenterShareActivity",
				"PersonCenterModifyPwd", "FeedbackActivity", "SettingActivity" };
		for (int i = 0; i < links.length; i++) {
			m.findViewById(links[i]).performClick();
			assertEquals(screens[i], name(started()));
		}
		// avatar: gallery pick, crop, upload
		m.findViewById(R.id.pc_user_iv).performClick();
		shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_tool_photo).performClick();
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Three bytes are written where the crop was told to save its output, standing in for the
		// cropped image.
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), new byte[] { 1, 2, 3 });
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// No upload reply is set yet, so the first attempt ends in the failure toast.
		AppHost.waitFor(() -> "头像提交失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.server.reply("Auto.DoctorApi.upDocpicAndUpdInfo", OK + ",\"photoUrl\":\"http://127.0.0.1/p/1001.jpg\"}");
		// Delivering the same crop result again retries the upload, now with a reply that carries
		// the photo URL.
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> "http://127.0.0.1/p/1001.jpg".equals(((AppContext) AppHost.app()).user.getPhotoUri()));
		// "AQID" is the Base64 form of the bytes 1, 2, 3 written above.
		assertEquals("{\"file\":\"AQID\",\"doctoruid\":\"1001\",\"cityid\":\"3\"}", AppHost.server.lastParam("Auto.DoctorApi.upDocpicAndUpdInfo"));
	}

	@Test
	public void comingToTheForegroundSyncsTheAddressBookOncePerMinute() {
		// Result1 holds one department row and Result2 one colleague row, both as quoted value
		// lists.
		AppHost.server.reply("baseinfo.IMApiImpl.queryDepartAndUserListByOrgId$updateTime", OK + ",\"updateTime\":\"2026-05-01 10:00:00.000\","
				+ "\"Result1\":[\"'501','内科','',0,'200',1,1,1,'2026-05-01'\"],\"Result4\":[],"
				+ "\"Result2\":[\"'2003','张医生',1,'','主治医师','','','',1,1,'2026-05-01','zhangyisheng','',''\"]}");
		main(DOCTOR);
		// The first sync for organisation 200 sends an empty updateTime.
		assertEquals("{\"updateTime\":\"\",\"orgId\":\"200\"}", AppHost.server.lastParam("baseinfo.IMApiImpl.queryDepartAndUserListByOrgId$updateTime"));
		// The completion flag's key ends in the organisation id, here "IS_WORKMATE_INIT_COMPLETE"
		// + "200".
		AppHost.waitFor(() -> AppConfig.getBoolean(AppHost.app(), "IS_WORKMATE_INIT_COMPLETE200", false));
		FinalDb db = ((AppContext) AppHost.app()).getFinalDb();
		assertEquals("张医生", db.findDbModelBySQL("select userName from UserInfo where userId = '2003'").getString("userName"));
		assertEquals("内科", db.findDbModelBySQL("select deptName from DeptRelation where deptid = '501'").getString("deptName"));
		// The server's updateTime is kept under a key that also ends in the organisation id.
		assertEquals("2026-05-01 10:00:00.000", AppConfig.getString(AppHost.app(), "DOC_UPDATE_TIME200"));
		// back from the background (BaseActivity.onStop) within the minute: no second sync
		int before = AppHost.server.requests().size();
		// Set by hand to mimic the app having gone to the background.
		AppContext.isOnForeground = false;
		AppHost.open(MainActivity.class, null);
		AppHost.pass(100);
		assertTrue(AppHost.server.requests().stream().skip(before).noneMatch(r -> r.api().startsWith("baseinfo.IMApiImpl.queryDepart")));
	}
}

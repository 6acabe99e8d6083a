/*
 * Drives the app end to end under Robolectric: each test logs in a saved doctor through AppHost,
 * delivers push messages as JPush broadcasts, and then checks the database tables, the
 * notifications, the screens' texts and the parameters the app posted to AppHost.server. Helpers
 * stand in for user actions: push sends broadcasts and runs the services they start, clickRow and
 * openRow tap list rows, record holds the talk button, and sent waits for a posted message to come
 * back into the chat table. Server replies are queued with reply before the action that sends the
 * request. The static ChatActivity flags are reset around every test because they outlive any one
 * activity.
 */
package com.torlelio.hospital;

import static com.torlelio.hospital.AppHost.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.Login;
import com.torlelio.hospital.activity.SettingActivity;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.MsgItem;
import com.torlelio.hospital.db.JpushMessage;
import com.torlelio.hospital.db.Yihu_chatContent;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import cn.jpush.android.api.JPushInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages in, the chat room, the contact card forward and the IM's start and stop. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
	/**
	 * Besides being saved as the user, DOC is reused for the login reply: substring(1) drops the
	 * opening brace, so prefixing {"Code":"10000", yields one object with Code plus every profile
	 * field.
	 */
	static final String DOC = "{\"userId\":\"D1\",\"userName\":\"王医生\",\"orgId\":\"O1\",\"orgName\":\"一院\"}";
	static final String SEND = "Auto.ImApi.sendMsg";
	/**
	 * Text message 501 from D2; chat() puts the id's third character, here 1, as the last digit of
	 * the seconds field, so ids 501 to 509 get distinct times.
	 */
	static final String HELLO = chat("501", "\"你好\"", "0");

	@Before
	public void setUp() throws Exception {
		// The server is started only on the first call in the JVM; later calls just point
		// hospital.main_url at it again.
		AppHost.server(null);
		AppHost.savedUser(DOC, "13800000000");
		Context app = AppHost.app();
		// Stores the installed versionName, read from the package manager, as hasShowGuideVersion,
		// so it matches the running version.
		AppConfig.putString(app, "hasShowGuideVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		// notifications regardless of the hour (the night limit is the user's setting)
		AppConfig.putBoolean(app, "OPEN_PUSH_TIME_LIMIT", false);
		// a new process: no chat room of an earlier run is open
		ChatActivity.IS_ALIVE = ChatActivity.IS_FRONT = false;
		// D2 must be a friend: pushRules shows that a message from someone without these rows is
		// stored but neither listed nor notified.
		friend("D2", "李医生");
	}

	/** The process ends with the test: no chat room stays open for the next one. */
	@After
	public void tearDown() {
		ChatActivity.IS_ALIVE = ChatActivity.IS_FRONT = false;
	}

	static AppContext app() {
		return (AppContext) AppHost.app();
	}

	/**
	 * The MsgItem class only selects the FinalDb entry point; the statement names its own table.
	 */
	static void sql(String sql) {
		app().getFinalDb().dbexecSQL(MsgItem.class, sql);
	}

	/** A friend of the doctor, as the contact sync stores one. */
	static void friend(String id, String name) {
		// Both rows tie the id to the logged-in doctor D1; values are spliced into the SQL, so a
		// name must not contain a single quote.
		sql("insert into Yihu_userRelation(userId, masterUid, isDel) values ('" + id + "', 'D1', 1)");
		sql("insert or replace into UserInfo(userId, userName, isDel, spells) values ('" + id + "', '" + name + "', 1, 'a')");
	}

	/**
	 * Example: msg("11003", fields) gives {"operCode":"11003","_msg":{...},fields}; operCode picks
	 * the kind of message, and every message here carries the same insertTimeMillis.
	 */
	static String msg(String code, String fields) {
		return "{\"operCode\":\"" + code + "\",\"_msg\":{\"insertTimeMillis\":1714528800000}," + fields + "}";
	}

	/** A chat message of D2 (李医生); content is JSON (a text in quotes, or a card object). */
	static String chat(String id, String content, String type) {
		// content goes in raw, so a text is passed as a quoted string and a card as a JSON object;
		// chat("502", text, "0") gives sourceId D2, contentId 502, msgType 0 and seconds ending in
		// 2.
		return msg("11000", "\"sourceId\":\"D2\",\"sourceName\":\"李医生\",\"title\":\"李医生：新消息\",\"content\":" + content
				+ ",\"msgType\":\"" + type + "\",\"contentId\":\"" + id + "\",\"date\":\"2024-05-01 10:00:0" + id.charAt(2) + "\"");
	}

	/** The push service delivers messages: broadcasts to the app's receiver; Android runs the services. */
	static void push(String... json) {
		// Each broadcast gets a fresh MSG_ID from System.nanoTime(), so pushing the same JSON
		// twice, as pushRules does, is two separate deliveries.
		for (String j : json)
			AppHost.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
					.putExtra(JPushInterface.EXTRA_EXTRA, j).putExtra("cn.jpush.android.MSG_ID", "m" + System.nanoTime()));
		// Idling delivers the broadcasts to the receiver; the services it started are then run,
		// and the last idle lets work they posted to the main looper reach the screen before the
		// test reads it.
		AppHost.pass(0);
		AppHost.runServices();
		AppHost.runServices();
		AppHost.pass(0);
	}

	static NotificationManager notices() {
		return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The id finds the SwipeRefreshListView wrapper; getListView returns the list inside it.
	 */
	static ListView list(Activity a, int id) {
		return ((SwipeRefreshListView) a.findViewById(id)).getListView();
	}

	/** Taps the list row that shows the text. */
	static void clickRow(ListView lv, String text) {
		// Each row is built afresh with getView(i, null, lv) instead of being taken from the
		// screen, so rows not laid out yet are found too; performItemClick gets position and id
		// both equal to i.
		for (int i = 0; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (AppHost.texts(v).contains(text)) {
				lv.performItemClick(v, i, i);
				return;
			}
		}
		fail("no row " + text);
	}

	/** Taps the conversation that shows the text on the messages tab and returns the screen it opens. */
	static Activity openRow(Activity main, String text) {
		clickRow(list(main, R.id.list_msg), text);
		return AppHost.next();
	}

	static Yihu_chatContent sent(String autoId) {
		// Runs the looper until a chat row whose autoId equals the reply's chatLogId exists, then
		// returns it; the wait fails after 30 s.
		AppHost.waitFor(() -> !app().getFinalDb().findAllByWhere(Yihu_chatContent.class, "autoId = '" + autoId + "'").isEmpty());
		return app().getFinalDb().findAllByWhere(Yihu_chatContent.class, "autoId = '" + autoId + "'").get(0);
	}

	/**
	 * Reads one key from the JSON body of the latest request to api; a missing key throws, failing
	 * the test.
	 */
	static String param(String api, String key) throws Exception {
		return new JSONObject(AppHost.server.lastParam(api)).getString(key);
	}

	static void touch(Activity a, View v, int action) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// One event at the view's centre in window coordinates, sent through the decor view so it
		// passes the normal touch dispatch; downTime and eventTime are both 0.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2, 0));
	}

	/**
	 * Only fields declared on the object's own class are found, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Holds the talk button for ms; plays the recorder's part by writing the file it records to. */
	static void record(Activity chat, long ms) throws Exception {
		View talk = chat.findViewById(R.id.message_pub_content_btn);
		// A layout pass first, so the button has the size and location that touch aims at.
		shown(chat);
		touch(chat, talk, MotionEvent.ACTION_DOWN);
		// The recorder is read after the DOWN touch, two private fields deep: mSensor of the
		// record layout, then its recorder.
		MediaRecorder rec = (MediaRecorder) field(field(chat.findViewById(R.id.record_layout), "mSensor"), "recorder");
		// These 2048 zero bytes are what chatSendsVoiceAndPicture expects back, Base64-decoded, in
		// the request's msgContent.
		Files.write(new File(shadowOf(rec).getOutputPath()).toPath(), new byte[2048]);
		// The sleep is in real time: 3100 ms passes the 3 s minimum, while 0 in
		// chatSendFailuresAndTooShortVoice is refused as too short.
		Thread.sleep(ms);
		touch(chat, talk, MotionEvent.ACTION_UP);
	}

	static ChatActivity openChat() {
		// Opens the room with D2 directly, without the start or the messages tab.
		return AppHost.open(ChatActivity.class, new Intent().putExtra("RoomID", "D2").putExtra("RoomName", "李医生"));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The popup shown last; the tests use it for the confirm button of the logout and friend
	 * request prompts.
	 */
	static View popup(int id) {
		return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void pushIsListedNotifiedAndOpensTheChat() throws Exception {
		Activity main = AppHost.start();
		push(HELLO);
		// State 1 marks the stored push record; exactly one is expected after a single push.
		assertEquals(1, app().getFinalDb().findAllByWhere(JpushMessage.class, "state = 1").size());
		assertTrue(shown(main).contains("李医生\n2024-05-01 02:00\n你好"));
		Notification n = shadowOf(notices()).getAllNotifications().get(0);
		assertEquals("李医生：新消息", shadowOf(n).getContentText());
		// Sending the PendingIntent only records the started activity; next() then builds it.
		n.contentIntent.send();
		AppHost.pass(0);
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChatActivity);
		assertTrue(shown(chat).contains("你好"));
	}

	@Test
	public void chatSendsTextAndShowsWhatArrives() throws Exception {
		Activity main = AppHost.start();
		push(HELLO);
		Activity chat = openRow(main, "你好");
		// The room's texts open with the back button, the title, then the first row's sender and
		// text.
		assertTrue(shown(chat).startsWith("back\n李医生\n李医生\n你好"));
		// the list has the room; the faces and the tools show only when asked
		assertTrue(list(chat, R.id.pull_down_view).getHeight() > 400);
		assertFalse(chat.findViewById(R.id.message_pub_faces).isShown() || chat.findViewById(R.id.chat_tool_photo).isShown());
		chat.findViewById(R.id.chat_tool_emotion).performClick();
		assertTrue(chat.findViewById(R.id.message_pub_faces).isShown());
		chat.findViewById(R.id.message_pub_footbar_more).performClick();
		assertTrue(chat.findViewById(R.id.chat_tool_photo).isShown() && !chat.findViewById(R.id.message_pub_faces).isShown());
		// Queued before the tap; chatLogId 9001 becomes the autoId of the stored row that sent()
		// looks up.
		AppHost.server.reply(SEND, "{\"Code\":\"10000\",\"chatLogId\":\"9001\",\"contentType\":\"0\",\"msgContent\":\"早上好\",\"insertTime\":\"2024-05-01 10:01:00.000\"}");
		type(chat, R.id.message_pub_content, "早上好");
		chat.findViewById(R.id.btn_send_communication).performClick();
		assertEquals("1", sent("9001").getIsSend());
		// the doctor's own message leaves the open room's count at 0
		assertEquals("0", app().getFinalDb().findAllByWhere(MsgItem.class, "objid = 'D2'").get(0).getNum());
		// The whole request body is compared as a string, so any added, missing or reordered key
		// fails this check.
		assertEquals("{\"sourceId\":\"D1\",\"targetName\":\"李医生\",\"msgContent\":\"早上好\",\"targetId\":\"D2\",\"isForwarding\":\"0\","
				+ "\"operCode\":\"11000\",\"toAppType\":\"1\",\"sourceName\":\"王医生\",\"contentType\":\"0\"}", AppHost.server.lastParam(SEND));
		push(chat("502", "\"在吗\"", "0"));
		assertTrue(shown(chat).contains("在吗"));
		// one batch from two senders: the open room still shows its own
		friend("D3", "张医生");
		// The second message is turned into one from D3 by plain text replacement of the sender id
		// and name, giving one batch from two friends.
		push(chat("503", "\"还在\"", "0"), chat("504", "\"你好\"", "0").replace("D2", "D3").replace("李医生", "张医生"));
		assertTrue(shown(chat).contains("还在"));
		// read in the open room: the conversation counts nothing
		assertEquals("0", app().getFinalDb().findAllByWhere(MsgItem.class, "objid = 'D2'").get(0).getNum());
	}

	@Test
	public void chatSendsVoiceAndPicture() throws Exception {
		ChatActivity chat = openChat();
		// The reply's msgContent is a URL, and the stored row is expected to hold it, while the
		// request carried the recording itself.
		AppHost.server.reply(SEND, "{\"Code\":\"10000\",\"chatLogId\":\"9002\",\"contentType\":\"1\",\"msgContent\":\"http://127.0.0.1/v.aac\",\"msgRemark\":{\"seconds\":\"3\"},\"insertTime\":\"2024-05-01 10:02:00.000\"}");
		chat.findViewById(R.id.message_pub_footbar_voice).performClick();
		record(chat, 3100);
		assertEquals("http://127.0.0.1/v.aac", sent("9002").getMsgContent());
		assertEquals("1", param(SEND, "contentType"));
		assertEquals(2048, android.util.Base64.decode(param(SEND, "msgContent"), 0).length);
		// The request sends seconds as a number, although the reply gives it as a string.
		assertEquals("{\"seconds\":3}", param(SEND, "msgRemark"));
		// the voice row shows its length once
		assertEquals(2, shown(chat).split("3''", -1).length);
		// a picture from the gallery, previewed, then sent
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = gallery.activityInfo.name = "gallery";
		// Registering an activity for ACTION_PICK on the images URI gives the app a gallery it can
		// start; its package and name are arbitrary.
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(pick, gallery);
		chat.findViewById(R.id.chat_tool_photo).performClick();
		Intent picking = shadowOf(chat).getNextStartedActivity();
		File photo = new File(AppHost.app().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Acting as the gallery: a blank 40 by 30 PNG in the cache directory comes back as the
		// picked Uri.
		shadowOf(chat).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The preview may be started only after later looper runs, so it is awaited; peek keeps
		// the intent queued for next().
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Intent previewing = shadowOf(AppHost.app()).peekNextStartedActivity();
		Activity preview = AppHost.next();
		AppHost.server.reply(SEND, "{\"Code\":\"10000\",\"chatLogId\":\"9003\",\"contentType\":\"2\",\"msgContent\":\"http://127.0.0.1/p_fullsize.jpg\",\"msgRemark\":{\"width\":\"40\",\"height\":\"30\"},\"insertTime\":\"2024-05-01 10:03:00.000\"}");
		preview.findViewById(R.id.btn_send).performClick();
		// The preview's result is handed back to the room by hand, as Android would after the
		// preview finishes.
		shadowOf(chat).receiveResult(previewing, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals("{\"width\":\"40\",\"height\":\"30\"}", sent("9003").getMsgRemark());
		assertEquals("2", param(SEND, "contentType"));
		// tapping the picture shows it full screen; a tap on it closes the viewer
		shown(chat);
		ListView lv = list(chat, R.id.pull_down_view);
		// After the layout pass in shown(chat), the last child is the newest row, the picture just
		// sent.
		lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.iv_content).performClick();
		ShowImage viewer = (ShowImage) AppHost.next();
		AppHost.waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.img_view)).getDrawable() != null);
		shown(viewer);
		// only viewed: the picture fills the screen, with no send button
		assertTrue(viewer.findViewById(R.id.img_view).getHeight() > 400 && !viewer.findViewById(R.id.btn_send).isShown());
		// DOWN then UP at the same place makes a tap; pass(500) lets a delayed close run before
		// isFinishing is checked.
		touch(viewer, viewer.findViewById(R.id.img_view), MotionEvent.ACTION_DOWN);
		touch(viewer, viewer.findViewById(R.id.img_view), MotionEvent.ACTION_UP);
		AppHost.pass(500);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void contactCardIsForwardedToAFriend() throws Exception {
		friend("D3", "周医生");
		ChatActivity chat = openChat();
		// msgType 4 with an object as content is a contact card for D9.
		push(chat("503", "{\"userId\":\"D9\",\"userName\":\"赵医生\",\"post\":\"主任医师\"}", "4"));
		shown(chat);
		ListView lv = list(chat, R.id.pull_down_view);
		View card = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ll_recommend);
		assertTrue(AppHost.texts(card).contains("赵医生\n主任医师"));
		// The long press opens a dialog whose forwarding button opens a chooser; its friend entry
		// opens the friend list.
		card.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_forwarding).performClick();
		AppHost.next().findViewById(R.id.rl_friend).performClick();
		Activity friends = AppHost.next();
		AppHost.server.reply(SEND, "{\"Code\":\"10000\",\"chatLogId\":\"9004\",\"contentType\":\"4\",\"msgContent\":{\"userId\":\"D9\"},\"insertTime\":\"2024-05-01 10:04:00.000\"}");
		clickRow((ListView) friends.findViewById(R.id.lv_friend), "周医生");
		Activity room = AppHost.next();
		// Choosing a friend finishes the old room and opens the room with D3, in which the card is
		// sent.
		assertTrue(chat.isFinishing());
		assertEquals("{\"userId\":\"D9\"}", sent("9004").getMsgContent());
		assertEquals("D3", param(SEND, "targetId"));
		assertEquals("4", param(SEND, "contentType"));
		// The request carries the whole card, userName included, while the reply's msgContent
		// holds only userId.
		assertEquals("赵医生", new JSONObject(param(SEND, "msgContent")).getString("userName"));
		assertTrue(shown(room).contains("周医生\n赵医生"));
	}

	@Test
	public void imStopsOnLogoutAndStartsOnLogin() throws Exception {
		// Logging out asks for confirmation in a popup; confirming stops push, clears the alias
		// and starts Login.
		AppHost.open(SettingActivity.class, null).findViewById(R.id.setting_activity_txt_logout).performClick();
		popup(R.id.btn_popCertain).performClick();
		assertTrue(JPushInterface.isPushStopped(AppHost.app()));
		assertEquals("", AppConfig.getString(AppHost.app(), "JPUSHALIAS"));
		Login login = (Login) AppHost.next();
		AppHost.server.reply("Auto.DoctorApi.appLogin", "{\"Code\":\"10000\"," + DOC.substring(1));
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_passward, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login completes only after looper runs, so the test waits for Login to finish, then
		// runs the services it queued.
		AppHost.waitFor(login::isFinishing);
		AppHost.runServices();
		AppHost.pass(0);
		assertFalse(JPushInterface.isPushStopped(AppHost.app()));
		assertEquals("D1", AppConfig.getString(AppHost.app(), "JPUSHALIAS"));
	}

	@Test
	public void pushRules() {
		// Started only to log in and run the app's services; the screen itself is not used.
		AppHost.start();
		// a stranger's message is kept in the chat table, but neither listed nor notified
		push(msg("11000", "\"sourceId\":\"D5\",\"sourceName\":\"陌生人\",\"content\":\"hi\",\"msgType\":\"0\",\"contentId\":\"601\",\"date\":\"2024-05-01 10:00:00\""));
		assertEquals(1, app().getFinalDb().findAllByWhere(Yihu_chatContent.class, "roomId = 'D5'").size());
		assertTrue(app().getFinalDb().findAllByWhere(MsgItem.class, "objid = 'D5'").isEmpty());
		assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());
		// a friend request is notified and counted once, even when pushed again
		String request = msg("11003", "\"title\":\"赵医生请求加您为好友\",\"content\":\"赵医生请求加您为好友\",\"contentId\":\"77\"");
		push(request);
		assertEquals(1, shadowOf(notices()).getAllNotifications().size());
		notices().cancelAll();
		// After cancelAll, a second push of the same request must not post another notification,
		// and the listed count stays 1.
		push(request);
		assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());
		assertEquals("1", app().getFinalDb().findAllByWhere(MsgItem.class, "type = '11003'").get(0).getNum());
		// with notifications turned off a notice is listed only
		AppConfig.putBoolean(AppHost.app(), "OPEN_PUSH", false);
		push(msg("10000", "\"title\":\"医院公告\",\"content\":\"周五全院大会\""));
		assertEquals(1, app().getFinalDb().findAllByWhere(MsgItem.class, "type = '10000'").size());
		assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());
		// after logout nothing is listed
		AppConfig.putString(AppHost.app(), "USERID", "");
		push(msg("10002", "\"title\":\"系统公告\",\"content\":\"停机\""));
		assertTrue(app().getFinalDb().findAllByWhere(MsgItem.class, "type = '10002'").isEmpty());
	}

	@Test
	public void chatSendFailuresAndTooShortVoice() throws Exception {
		ChatActivity chat = openChat();
		// Two spaces only are taken as no content at all.
		type(chat, R.id.message_pub_content, "  ");
		chat.findViewById(R.id.btn_send_communication).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// the server refuses: the message is marked failed and can be sent again
		AppHost.server.reply(SEND, "{\"Code\":\"20000\",\"Message\":\"发送失败\"}");
		type(chat, R.id.message_pub_content, "早");
		chat.findViewById(R.id.btn_send_communication).performClick();
		AppHost.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// isSend -1 marks the stored message as failed.
		assertEquals("-1", app().getFinalDb().findAllByWhere(Yihu_chatContent.class, "msgContent = '早'").get(0).getIsSend());
		shown(chat);
		ListView lv = list(chat, R.id.pull_down_view);
		View retry = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ibtn_fail);
		assertTrue(retry.isShown());
		// not (or no longer) friends: a system line offers the friend request
		AppHost.server.reply(SEND, "{\"Code\":\"-10001\",\"Message\":\"\"}");
		retry.performClick();
		AppHost.waitFor(() -> shown(chat).contains("才能对话。发送好友验证请求"));
		TextView line = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.tv_systemMsg);
		android.text.Spanned text = (android.text.Spanned) line.getText();
		// The first ClickableSpan of the system line is the request link; clicking it opens the
		// confirm popup.
		text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(line);
		// Queued before confirming, since the confirm button sends the invite request.
		AppHost.server.reply("baseinfo.IMApiImpl.addDoctorFriendInvite_v2", "{\"Code\":\"10000\"}");
		popup(R.id.btn_popCertain).performClick();
		AppHost.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("D2", param("baseinfo.IMApiImpl.addDoctorFriendInvite_v2", "userId"));
		// a voice shorter than 3 s is dropped
		int requests = AppHost.server.requests().size();
		chat.findViewById(R.id.message_pub_footbar_voice).performClick();
		record(chat, 0);
		assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
		AppHost.pass(500);
		assertEquals(requests, AppHost.server.requests().size());
	}
}

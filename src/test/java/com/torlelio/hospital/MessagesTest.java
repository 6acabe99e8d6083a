package com.torlelio.hospital;

import static com.torlelio.hospital.ChatPushTest.*;
import static com.torlelio.hospital.AppHost.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torlelio.hospital.activity.SearchDocChildList;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.bean.MsgItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message screens the conversation list opens: notices, system and group news, friend requests, search hits. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * API names for the notice list, the pending friend requests and the answer to one of them.
	 */
	static final String NOTICES = "baseinfo.HospitalApi.queryHospitalNoticeListByCondition",
			INVITES = "baseinfo.IMApiImpl.queryDoctorFriendInvite", ANSWER = "baseinfo.IMApiImpl.updateDoctorFriendInvite_v2";
	/**
	 * A hospital-notice push of message type 10000, used by two tests.
	 */
	static final String NOTICE = msg("10000", "\"title\":\"医院公告\",\"content\":\"周五全院大会\"");

	@Before
	public void setUp() throws Exception {
		// Runs ChatPushTest's setup on a throwaway instance, so this class starts from the same
		// state as that one.
		new ChatPushTest().setUp();
	}

	@After
	public void tearDown() {
		new ChatPushTest().tearDown();
	}

	static String num(String type) {
		// Reads the unread count of the first stored conversation of a type; get(0) throws when
		// none is stored, so call this only after a push of that type.
		return app().getFinalDb().findAllByWhere(MsgItem.class, "type = '" + type + "'").get(0).getNum();
	}

	@Test
	public void hospitalNoticesAndOneNotice() throws Exception {
		Activity main = AppHost.start();
		push(NOTICE);
		AppHost.server.reply(NOTICES, "{\"Code\":\"10000\",\"Result\":[{\"title\":\"全院大会\",\"content\":\"周五下午三点\",\"insertTime\":\"2024-05-01 09:00:00\"}]}");
		Activity list = openRow(main, "周五全院大会");
		// shown joins the screen's visible texts with line breaks, so the hospital name, title,
		// date and content appear as consecutive lines.
		AppHost.waitFor(() -> shown(list).contains("一院\n全院大会\n2024-05-01\n周五下午三点"));
		// Compared as one string, so key order and the string-typed numbers matter.
		assertEquals("{\"pageIndex\":\"0\",\"receiveDoctorUid\":\"D1\",\"pageSize\":\"20\"}", AppHost.server.lastParam(NOTICES));
		// Opening the list resets the conversation's unread count to 0.
		assertEquals("0", num("10000"));
		clickRow(list(list, R.id.sr_layout), "全院大会");
		assertTrue(shown(AppHost.next()).contains("通知\n全院大会\n2024-05-01 09:00\n周五下午三点"));
	}

	@Test
	public void systemAndGroupNews() {
		Activity main = AppHost.start();
		push(msg("10002", "\"title\":\"系统公告\",\"content\":\"今晚停机维护\""));
		push(msg("10011", "\"content\":\"您已被移出群组一组\",\"groupId\":\"G1\",\"groupName\":\"一组\""));
		// The group push raises a notification whose text announces group news, not the message
		// itself.
		assertEquals("您有一条群组动态", shadowOf(shadowOf(notices()).getAllNotifications().get(0)).getContentText());
		assertTrue(shown(openRow(main, "今晚停机维护")).contains("系统公告\n2024-05-01 02:00\n今晚停机维护"));
		assertTrue(shown(openRow(main, "您已被移出群组一组")).contains("群组动态\n2024-05-01 02:00\n您已被移出群组一组"));
		// Opening each conversation clears its unread count.
		assertEquals("0", num("10002"));
		assertEquals("0", num("10011"));
	}

	@Test
	public void friendRequestsAreAcceptedOrIgnored() throws Exception {
		Activity main = AppHost.start();
		push(msg("11003", "\"title\":\"赵医生请求加您为好友\",\"content\":\"赵医生请求加您为好友\",\"contentId\":\"77\""));
		AppHost.server.reply(INVITES, "{\"Code\":\"10000\",\"Result\":[{\"inviteId\":\"77\",\"userName\":\"赵医生\",\"state\":\"1\"},"
				+ "{\"inviteId\":\"79\",\"userName\":\"孙医生\",\"state\":\"1\"}]}");
		Activity val = openRow(main, "赵医生请求加您为好友");
		// Each pending request shows the name, a fixed greeting and the ok and no buttons.
		AppHost.waitFor(() -> shown(val).contains("赵医生\n请加我为好友吧！\nok\nno\n孙医生"));
		assertEquals("D1", param(INVITES, "userId"));
		AppHost.server.reply(ANSWER, "{\"Code\":\"10000\"}");
		// Accepting sends state 2 for invite 77 and removes that row.
		val.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> !shown(val).contains("赵医生"));
		assertEquals("{\"inviteId\":\"77\",\"state\":\"2\"}", AppHost.server.lastParam(ANSWER));
		val.findViewById(R.id.btn_no).performClick();
		// Ignoring asks for confirmation first; confirming sends state 3 for invite 79.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppHost.waitFor(() -> !shown(val).contains("孙医生"));
		assertEquals("{\"inviteId\":\"79\",\"state\":\"3\"}", AppHost.server.lastParam(ANSWER));
		// no request left: the conversation goes
		assertTrue(app().getFinalDb().findAllByWhere(MsgItem.class, "type = '11003'").isEmpty());
	}

	@Test
	public void searchHitOpensTheChatAtThatMessage() {
		AppConfig.putBoolean(AppHost.app(), "IS_WORKMATE_INIT_COMPLETEO1", true);
		push(ChatPushTest.chat("500", "\"早\"", "0"));
		push(ChatPushTest.chat("501", "\"周三会诊\"", "0"));
		push(ChatPushTest.chat("502", "\"会诊改周四\"", "0"));
		// as the search box opens it for a room with several hits
		Activity hits = AppHost.open(SearchDocChildList.class, new Intent().putExtra("dataType", "15")
				.putExtra("userId", "D2").putExtra("content", "会诊"));
		// Only the two messages containing the search word are listed; the plain greeting is not.
		ListView lv = (ListView) hits.findViewById(R.id.listview);
		assertEquals(2, lv.getCount());
		clickRow(lv, "周三会诊");
		String room = shown(AppHost.next());
		// The room opens at the chosen hit: the first message shown is that hit, and the earlier
		// greeting is absent.
		assertTrue(room, room.startsWith("back\n李医生\n李医生\n周三会诊"));
		assertFalse(room.contains("\n早\n"));
	}

	@Test
	public void screenFailures() {
		Activity main = AppHost.start();
		push(NOTICE);
		push(msg("11003", "\"title\":\"请求\",\"content\":\"钱医生请求加您为好友\",\"contentId\":\"80\""));
		AppHost.server.reply(NOTICES, "{\"Code\":\"10000\",\"Result\":[]}");
		Activity list = openRow(main, "周五全院大会");
		// An empty Result shows a toast and the no-message view.
		AppHost.waitFor(() -> "暂无医院公告".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_noMsg).getVisibility());
		AppHost.server.reply(NOTICES, "{\"Code\":\"20000\",\"Message\":\"查询失败\"}");
		// A failing Code shows the reply's Message instead.
		openRow(main, "周五全院大会");
		AppHost.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.server.reply(INVITES, "{\"Code\":\"10000\",\"Result\":[{\"inviteId\":\"80\",\"userName\":\"钱医生\",\"state\":\"1\"}]}");
		Activity val = openRow(main, "钱医生请求加您为好友");
		AppHost.waitFor(() -> shown(val).contains("钱医生"));
		AppHost.server.reply(ANSWER, "{\"Code\":\"20000\",\"Message\":\"请求已过期\"}");
		val.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> "请求已过期".equals(ShadowToast.getTextOfLatestToast()));
		// A refused answer leaves the request row on screen.
		assertTrue(shown(val).contains("钱医生\n请加我为好友吧！"));
	}
}

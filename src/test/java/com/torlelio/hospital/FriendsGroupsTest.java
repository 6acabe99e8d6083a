/*
 * Robolectric tests drive the app's friend and group screens end to end. Each test stores rows in
 * the app's FinalDb, queues a canned reply per api name on the server, clicks real views, then
 * checks the request params the app sent, toasts, started intents and the local database. setUp
 * sets the request count as mark and sent() only reads requests after it, so a test never sees an
 * earlier test's traffic. The seen map counts sent() calls per api, so repeated sent() calls for
 * one api step through that api's requests in order.
 */
package com.torlelio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlelio.hospital.activity.AddFriendsList;
import com.torlelio.hospital.activity.ChatActivity;
import com.torlelio.hospital.activity.CreateGroupOrAddMember;
import com.torlelio.hospital.activity.DocInfoSend;
import com.torlelio.hospital.activity.GroupInfo;
import com.torlelio.hospital.activity.GroupList;
import com.torlelio.hospital.activity.GroupMembersList;
import com.torlelio.hospital.activity.HonorInfoActivity;
import com.torlelio.hospital.activity.LayoutDocInfo;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.activity.ModifyGroupName;
import com.torlelio.hospital.activity.ModifyGroupPic;
import com.torlelio.hospital.activity.RelationAddFriends;
import com.torlelio.hospital.activity.RelationAddressBook;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.NetDept;
import com.torlelio.hospital.bean.NetUser;
import com.torlelio.hospital.db.DeptRelation;
import com.torlelio.hospital.db.DeptUserRelation;
import com.torlelio.hospital.db.GroupInfoProvider;
import com.torlelio.hospital.db.GroupMemberShipProvider;
import com.torlelio.hospital.db.OrgInfo;
import com.torlelio.hospital.db.UserInfo;
import com.torlelio.hospital.db.UserInfoProvider;
import com.torlelio.hospital.db.Yihu_groupInfo;
import com.torlelio.hospital.db.Yihu_userRelation;
import com.torlelio.hospital.widget.SwipeRefreshListView;
import com.zxing.ui.ScanCaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Friends (search, scan, address books, the doctor's card, the friends list) and groups. */
@RunWith(RobolectricTestRunner.class)
public class FriendsGroupsTest {
	/**
	 * Api names are built by concatenation: GROUPS is "baseinfo.IMApiImpl." followed by the group
	 * query method, and STAFF is the same prefix followed by the staff query method.
	 */
	private static final String IM = "baseinfo.IMApiImpl.", SEARCH = "Auto.DoctorApi.queryComplexDoctorList",
			GROUPS = IM + "queryUserGroupByDoctorUidAndCreateTime", STAFF = IM + "queryUserGroupStaffByUserGroupIdOrDoctorUid";
	/**
	 * Every api some test queues a reply for, so setUp can reset all of them before each test.
	 */
	private static final String[] HELD = { SEARCH, GROUPS, STAFF, "Auto.DoctorApi.getDocDeptHosInfo", "CB-User.DepartApi.queryColleagueList",
			"baseinfo.DoctorFriendApi.addDoctorFriendInvite_v2", IM + "addDoctorFriendInvite_v2", IM + "getDoctorUidByUrl", IM + "updateDoctorFriend_v2",
			IM + "getUrlInfo", IM + "createUserGroup", IM + "addUserGroupStaff", IM + "updateUserGroup", IM + "updateUserGroupStaff", IM + "deleteUserGroup" };
	/**
	 * The signed-in doctor 1001 of org 10, which friend() and the expected params use as the
	 * master and creator. addressBookAddsFriend replaces "'10'" to blank only orgId, because with
	 * its quotes that text does not match inside '1001'.
	 */
	private static final String USER = "{userId:'1001',userName:'王医生',orgId:'10',orgName:'一院',url:''}";
	private StandInServer server;
	/**
	 * Index into server.requests() where this test's traffic starts, so sent() skips the requests
	 * of earlier tests.
	 */
	private int mark;
	/**
	 * Api name to the number of sent() calls made for it so far in this test.
	 */
	private final Map<String, Integer> seen = new HashMap<String, Integer>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		AppHost.runServices();
		// held replies outlive a test: each test starts with failing replies for the apis these tests hold
		for (String api : HELD)
			server.reply(api, "");
		// Taken after the reset replies and the runServices call, so any request sent before this
		// point is never matched.
		mark = server.requests().size();
		// Each test starts signed in as USER; some tests replace the saved user halfway through.
		AppHost.savedUser(USER, "13800000001");
		AppConfig.putBoolean(AppHost.app(), "IS_WORKMATE_INIT_COMPLETE10", true); // the org's address book is synced
	}

	private static String ok(String fields) {
		// A success reply: Code "10000", and the given JSON fields appended after a comma unless
		// fields is empty. For example, ok("") gives just the Code and Message pair.
		return "{\"Code\":\"10000\",\"Message\":\"成功\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
	}

	private static String fail(String message) {
		// A failure reply with Code "20000"; the tests expect the app to show message as a toast.
		return "{\"Code\":\"20000\",\"Message\":\"" + message + "\"}";
	}

	/** The given fields, joined by "/", of the next request for api sent in this test (in order per api). */
	private String sent(String api, String... keys) throws Exception {
		// n is this call's rank for api, counting this call. The first sent(SEARCH, ...) gets n =
		// 1, and the next one in the same test gets n = 2.
		int n = seen.merge(api, 1, Integer::sum);
		// One-element array, so the lambda can hand the matched param back out.
		String[] p = new String[1];
		AppHost.waitFor(() -> {
			List<StandInServer.Request> r = server.requests();
			// Scans only from mark and counts the matches for api. It stops at the nth match once
			// that request's param is non-null; a null param keeps the wait going.
			for (int i = mark, k = 0; i < r.size(); i++)
				if (api.equals(r.get(i).api()) && ++k == n)
					return (p[0] = r.get(i).param()) != null;
			return false;
		});
		// org.json getString throws if a key is absent, so asking for a field the app did not send
		// fails the test.
		JSONObject json = new JSONObject(p[0]);
		StringBuilder sb = new StringBuilder();
		// Joins the values in key order. For inviteDoctorUid 1001 and userId 2002 this gives
		// "1001/2002".
		for (String k : keys)
			sb.append(sb.length() == 0 ? "" : "/").append(json.getString(k));
		return sb.toString();
	}

	private static void waitToast(String text) {
		// Compares only against the latest toast, so a later toast hides an earlier one.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popup() {
		// Every popup helper reads the latest popup window, so it acts on whatever popup was shown
		// last.
		return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
	}

	/** Confirms the latest PopDialog. */
	private static void confirm() {
		popup().findViewById(R.id.btn_popCertain).performClick();
	}

	/** Picks item pos of the latest MultipleButtonsPop. */
	private static void pick(int pos) {
		((ListView) popup().findViewById(R.id.pop_listView)).performItemClick(null, pos, pos);
	}

	/** The activity the app started last, which must be of class c. */
	private static Intent started(Class<?> c) {
		// Waits until some activity start is queued, then pops it. Each call consumes one start,
		// so tests must check starts in the order the app made them.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		// Fails if the next queued start is for another class, even when the wanted one follows
		// it.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets AppHost.pass(10) run after every click from this helper, unlike the bare
		// performClick calls the tests make directly.
		AppHost.pass(10);
	}

	private static void type(View v, String text) {
		((EditText) v).setText(text);
	}

	private static View row(AdapterView<?> list, int pos) {
		// Builds a new row from the adapter with no recycled view. Clicks on it fire whatever
		// listeners the adapter binds in getView, not those of the row on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	/** The position of the first row showing text, waiting for it. */
	private static int find(AdapterView<?> list, String text) {
		int[] pos = new int[1];
		// Waits until the adapter is set and a row's texts contain text, then returns that row's
		// index in pos[0].
		AppHost.waitFor(() -> {
			for (pos[0] = 0; list.getAdapter() != null && pos[0] < list.getAdapter().getCount(); pos[0]++)
				if (AppHost.texts(row(list, pos[0])).contains(text))
					return true;
			return false;
		});
		return pos[0];
	}

	/** Opens the relation tab of the main screen and taps its grid button pos. */
	private static Activity relationButton(int pos) {
		// Tests show grid positions 1, 2 and 3 opening RelationAddressBook, GroupList and
		// RelationAddFriends.
		MainActivity main = AppHost.open(MainActivity.class, null);
		click(main, R.id.rl_relationship);
		row(main.findViewById(R.id.gv), pos).findViewById(R.id.btn_organization).performClick();
		// Returns whatever AppHost.next() gives after the grid tap; callers cast it to the screen
		// they expect.
		return AppHost.next();
	}

	private static AppContext app() {
		return (AppContext) AppHost.app();
	}

	private static FinalDb db() {
		return app().getFinalDb();
	}

	private static void save(Class<?> c, String json) {
		// Maps the relaxed JSON onto class c with Gson and stores it as a row through FinalDb.
		db().save(new Gson().fromJson(json, c));
	}

	private static void doctor(String id, String name, String account) {
		// spells is set to the id and photoUri left empty; account is the number the card dials.
		save(UserInfo.class, "{userId:'" + id + "',userName:'" + name + "',userAccount:'" + account + "',spells:'" + id + "',photoUri:'',isDel:1}");
	}

	private static void friend(String id, String name) {
		doctor(id, name, "");
		// Links the doctor to the signed-in doctor 1001 as master, which friend lists and isFriend
		// read.
		save(Yihu_userRelation.class, "{userId:'" + id + "',masterUid:'1001',isDel:1}");
	}

	/** A colleague in department 5 of org 10, stored as the address book sync stores one. */
	private static void colleague(String id, String name) {
		// The org and department rows must exist so the address book can show department 5 with
		// its doctor.
		save(OrgInfo.class, "{orgId:'10',orgName:'一院',isDel:1}");
		NetDept dept = new Gson().fromJson("{deptId:'5',deptName:'内科',parentId:'0',orgId:'10',deptUserCnt:'1',state:'1'}", NetDept.class);
		// The department row goes in through raw SQL, built from NetDept's column list and this
		// dept's values, not through save().
		db().dbexecSQL(DeptRelation.class, NetDept.buildColunm() + dept.buildValues());
		// The account is "139" plus the id. For id 2005 that gives 1392005, which
		// colleagueCardChatsCallsForwardsAndDeletes expects as tel:1392005.
		doctor(id, name, "139" + id);
		// Ties the doctor to department 5 with the title that the department row shows after the
		// name.
		save(DeptUserRelation.class, "{departUserId:'d" + id + "',userId:'" + id + "',deptId:'5',main:1,xzzc:'主任',state:1}");
	}

	private static String groups(String groupId, String creator) {
		// One group with two staff and isIn '1'. Passing "1001" as creator makes the signed-in
		// doctor its creator, and "2004" makes them only a member.
		return ok("\"Result\":[{groupId:'" + groupId + "',groupClientId:'c1',groupName:'内科群',groupPhoto:'',createUserId:'" + creator
				+ "',createUserName:'王医生',staffCount:'2',createTime:'2020-01-01',closeTime:'2020-01-02',state:'1',isIn:'1'}]");
	}

	private static String staff(String... idNames) {
		StringBuilder sb = new StringBuilder();
		// Reads idNames as id and name pairs, so an odd count throws on idNames[i + 1].
		// staff("1001", "王医生", "2004", "赵医生") gives two members of g1.
		for (int i = 0; i < idNames.length; i += 2)
			sb.append(i == 0 ? "" : ",").append("{groupId:'g1',userId:'" + idNames[i] + "',userName:'" + idNames[i + 1] + "',photoUri:'',state:'1'}");
		// Every member is in group g1, whatever group the test opens.
		return ok("\"currentTime\":\"2020-01-03\",\"Result\":[" + sb + "]");
	}

	private static Yihu_groupInfo group(String groupId) {
		// Reads the group back from the local database, which shows what the app stored after a
		// reply.
		return GroupInfoProvider.getInstance().getGroupInfo(AppHost.app(), groupId);
	}

	// ---- friends

	@Test
	public void searchFromRelationTabAndInvite() throws Exception {
		// Position 3 of the relation grid opens the add-friends screen.
		RelationAddFriends add = (RelationAddFriends) relationButton(3);
		click(add, R.id.btn_search);
		// A search with the field empty shows this toast first.
		waitToast("请输入查找条件");
		// The reply is queued before the search is sent, so the list loads it.
		server.reply(SEARCH, ok("\"Result\":[{userId:'2002',userName:'李医生',orgName:'二院',departName:'外科'}]"));
		type(add.findViewById(R.id.et_search), "李");
		click(add, R.id.btn_search);
		AddFriendsList list = (AddFriendsList) AppHost.next();
		assertEquals("李", sent(SEARCH, "userName"));
		ListView lv = ((SwipeRefreshListView) list.findViewById(R.id.swipe_container)).getListView();
		server.reply("baseinfo.DoctorFriendApi.addDoctorFriendInvite_v2", ok(""));
		// Rows are rebuilt by row() after the invite, so the disabled state checked below comes
		// from the adapter's own data.
		row(lv, find(lv, "李医生")).findViewById(R.id.btn_sendRequest).performClick();
		assertEquals("1001/2002", sent("baseinfo.DoctorFriendApi.addDoctorFriendInvite_v2", "inviteDoctorUid", "userId"));
		waitToast("发送成功");
		// invited once: the row's button is off
		assertFalse(row(lv, find(lv, "李医生")).findViewById(R.id.btn_sendRequest).isEnabled());
	}

	@Test
	public void scannedCardOpensTheDoctor() throws Exception {
		RelationAddFriends add = AppHost.open(RelationAddFriends.class, null);
		click(add, R.id.tv_QCode);
		// Only checks that the scanner was started; its result is then fed back by hand with
		// receiveResult.
		Intent scan = started(ScanCaptureActivity.class);
		server.reply(IM + "getDoctorUidByUrl", fail("名片已失效"));
		// The first scan gets the failure reply, so the only effect should be the toast and the
		// url request.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1/card/1"));
		waitToast("名片已失效");
		assertEquals("http://127.0.0.1/card/1", sent(IM + "getDoctorUidByUrl", "url"));

		// The second scan resolves to doctor 2002, whom the app then looks up with a SEARCH
		// request by userId.
		server.reply(IM + "getDoctorUidByUrl", ok("\"Result\":\"2002\""));
		server.reply(SEARCH, ok("\"Result\":[{userId:'2002',userName:'李医生'}]"));
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1/card/2002"));
		// The list is opened from the intent the app started, and it sends the search and then
		// starts the card with the found NetUser.
		AppHost.open(AddFriendsList.class, started(AddFriendsList.class));
		assertEquals("2002", sent(SEARCH, "userId"));
		assertEquals("李医生", ((NetUser) started(LayoutDocInfo.class).getSerializableExtra("user")).getUserName());
	}

	@Test
	public void addressBookAddsFriend() throws Exception {
		colleague("2003", "张医生");
		RelationAddFriends add = AppHost.open(RelationAddFriends.class, null);
		// The saved user now has an empty orgId, so the address book refuses to open and shows the
		// toast.
		AppHost.savedUser(USER.replace("'10'", "''"), "13800000001");
		click(add, R.id.tv_addressbook);
		waitToast("您的帐号还没有添加到任何组织 ");
		AppHost.savedUser(USER, "13800000001");
		click(add, R.id.tv_addressbook);
		ListView lv = AppHost.next().findViewById(R.id.lv_child);
		// Tapping the department expands it, so its doctor's row with the add button appears.
		lv.performItemClick(null, find(lv, "内科"), 0);
		server.reply(IM + "addDoctorFriendInvite_v2", ok(""));
		row(lv, find(lv, "张医生")).findViewById(R.id.btn_add).performClick();
		// The invite carries the inviter, the org and the invited doctor: 1001, 10 and 2003.
		assertEquals("1001/10/2003", sent(IM + "addDoctorFriendInvite_v2", "inviteUserId", "orgId", "userId"));
		// Waits for a row to show the added state before the database check.
		find(lv, "已添加");
		assertTrue(UserInfoProvider.getInstance(AppHost.app()).isFriend("2003"));
	}

	@Test
	public void cardOfSearchHitSendsRequest() throws Exception {
		server.reply(SEARCH, ok("\"Result\":[{userId:'2002',userName:'李医生',userAccount:'13900002002',orgId:'20'}]"));
		AddFriendsList list = AppHost.open(AddFriendsList.class, new Intent().putExtra("name", "李"));
		ListView lv = ((SwipeRefreshListView) list.findViewById(R.id.swipe_container)).getListView();
		// The card gets the search hit, whose orgId 20 differs from the user's 10.
		lv.performItemClick(null, find(lv, "李医生"), 0);
		LayoutDocInfo card = (LayoutDocInfo) AppHost.next();
		assertTrue(AppHost.texts(card.contentView).contains("李医生"));
		assertEquals(View.GONE, card.findViewById(R.id.btn_send).getVisibility()); // neither a friend nor a colleague
		Button add = card.findViewById(R.id.btn_add);
		// The first tap fails with this message; the second succeeds, so the button text changes
		// and the button is disabled.
		server.reply(IM + "addDoctorFriendInvite_v2", fail("请求过于频繁"));
		add.performClick();
		waitToast("请求过于频繁");
		server.reply(IM + "addDoctorFriendInvite_v2", ok(""));
		add.performClick();
		AppHost.waitFor(() -> "已发送请求".equals(add.getText().toString()));
		assertFalse(add.isEnabled());
	}

	@Test
	public void friendsTabOpensChatCardAndRemoves() throws Exception {
		friend("2004", "赵医生");
		MainActivity main = AppHost.open(MainActivity.class, null);
		click(main, R.id.rl_relationship);
		ListView lv = main.findViewById(R.id.lv_friend);
		int pos = find(lv, "赵医生");
		View r = row(lv, pos);
		// A plain tap on the row opens the chat, and a tap on its head image opens the card; both
		// starts are consumed in that order.
		lv.performItemClick(r, pos, pos);
		assertEquals("2004", started(ChatActivity.class).getStringExtra("RoomID"));
		r.findViewById(R.id.iv_head).performClick();
		assertEquals("2004", started(LayoutDocInfo.class).getStringExtra("userId"));

		server.reply(IM + "updateDoctorFriend_v2", ok(""));
		// A long press opens the action list. Item 1 then asks for confirmation, and confirming
		// sends the friend update for 2004.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, pos, pos);
		pick(1);
		confirm();
		assertEquals("1001/2004", sent(IM + "updateDoctorFriend_v2", "createUserId", "userId"));
		// Removal shows in the list itself, not only in the request.
		AppHost.waitFor(() -> !AppHost.texts(lv).contains("赵医生"));
	}

	@Test
	public void colleagueCardChatsCallsForwardsAndDeletes() throws Exception {
		colleague("2005", "钱医生");
		// 2005 is both a colleague and a friend, so the card hides the add button and shows chat,
		// call, forward and delete.
		save(Yihu_userRelation.class, "{userId:'2005',masterUid:'1001',isDel:1}");
		LayoutDocInfo card = AppHost.open(LayoutDocInfo.class, new Intent().putExtra("userId", "2005"));
		assertEquals(View.GONE, card.findViewById(R.id.btn_add).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.ll_qrcode).getVisibility()); // only one's own card has the QR card
		click(card, R.id.btn_send);
		assertEquals("2005", started(ChatActivity.class).getStringExtra("RoomID"));
		click(card, R.id.btn_call);
		// The call asks for confirmation before the dial intent starts.
		confirm();
		// Taken straight from the queue without waiting, since the call intent is expected to be
		// queued by the time confirm() returns.
		Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:1392005", call.getAction() + " " + call.getDataString());
		click(card, R.id.btn_transmit);
		// The forward screen receives the card as JSON text whose userId is the doctor.
		assertEquals("2005", new JSONObject(started(DocInfoSend.class).getStringExtra("autoSendContent")).getString("userId"));

		server.reply(IM + "updateDoctorFriend_v2", ok(""));
		click(card, R.id.btn_del);
		confirm();
		assertEquals("2005", sent(IM + "updateDoctorFriend_v2", "userId"));
		AppHost.waitFor(card::isFinishing);
		// The card finishes with the list's delete result code, and the friend link in the
		// database is gone.
		assertEquals(AddFriendsList.RESULT_DELETE_FRIEND, shadowOf(card).getResultCode());
		assertFalse(UserInfoProvider.getInstance(card).isFriend("2005"));
	}

	@Test
	public void cardShowsMedalsOfItsRefresh() {
		friend("2006", "孙医生");
		// Three honors in Result5: one held twice, one held zero times, and one with honorType 9.
		server.reply("Auto.DoctorApi.getDocDeptHosInfo", ok("\"Result5\":[{honorName:'金牌',honorCount:'2',honorPhoto:'',honorType:'7'},"
				+ "{honorName:'银牌',honorCount:'0',honorPhoto:'',honorType:'8'},{honorName:'爱心等级3',honorCount:'0',honorPhoto:'',honorType:'9'}]"));
		LayoutDocInfo card = AppHost.open(LayoutDocInfo.class, new Intent().putExtra("userId", "2006"));
		GridView gv = card.findViewById(R.id.gv);
		AppHost.waitFor(() -> gv.getVisibility() == View.VISIBLE);
		assertTrue(AppHost.shown(card).contains("金牌\n2"));
		assertEquals(2, gv.getAdapter().getCount()); // a medal held 0 times is left out, the love level is not
		// A row shows the honor name and its count on separate lines.
		assertEquals("金牌\n2\n", AppHost.texts(row(gv, 0)));
		assertEquals("爱心等级\n", AppHost.texts(row(gv, 1)));
		gv.performItemClick(null, 0, 0);
		// Tapping a medal passes its honorType as text.
		assertEquals("7", started(HonorInfoActivity.class).getStringExtra("honortype"));
	}

	@Test
	public void ownCardShowsQrCode() throws Exception {
		doctor("1001", "王医生", "13800000001");
		// Opening one's own id hides chat and shows the QR entry.
		LayoutDocInfo card = AppHost.open(LayoutDocInfo.class, new Intent().putExtra("userId", "1001"));
		assertEquals(View.GONE, card.findViewById(R.id.btn_send).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_qrcode).getVisibility());
		server.reply(IM + "getUrlInfo", ok("\"Result\":\"http://127.0.0.1/card/1001\""));
		click(card, R.id.ll_qrcode);
		ImageView iv = AppHost.next().findViewById(R.id.qrcodecard_activity_iv);
		// The QR screen asks for the card url by regId, then draws the image once the reply
		// arrives.
		assertEquals("1001", sent(IM + "getUrlInfo", "regId"));
		AppHost.waitFor(() -> iv.getDrawable() != null);
	}

	@Test
	public void orgAddressBookRefreshesAndSearches() throws Exception {
		colleague("2007", "周医生");
		// The refresh adds department 6 from Result2, so the book must show it next to the stored
		// department 5.
		server.reply("CB-User.DepartApi.queryColleagueList", ok("\"Result1\":[],\"Result2\":[{deptId:'6',deptName:'外科',parentId:'0',orgId:'10',state:'1'}],\"Result3\":[]"));
		RelationAddressBook book = (RelationAddressBook) relationButton(1);
		// Opening the book refreshes it for the user's org 10.
		assertEquals("10", sent("CB-User.DepartApi.queryColleagueList", "orgId"));
		find(book.findViewById(R.id.lv_child), "外科");
		click(book, R.id.common_title_right);
		// The search popup filters the stored colleagues as text is typed into it.
		type(popup().findViewById(R.id.et_search), "周");
		ListView lv = popup().findViewById(R.id.listview);
		lv.performItemClick(null, find(lv, "周医生"), 0);
		assertEquals("2007", started(LayoutDocInfo.class).getStringExtra("userId"));
	}

	@Test
	public void departmentLongPressStartsGroupChat() throws Exception {
		colleague("2003", "张医生");
		RelationAddressBook book = AppHost.open(RelationAddressBook.class, null);
		ListView lv = book.findViewById(R.id.lv_child);
		// opened, the department shows its doctor's row, without the department's views
		lv.performItemClick(null, find(lv, "内科"), 0);
		assertEquals("张医生    主任\n内科\n", AppHost.texts(row(lv, find(lv, "张医生"))));
		// A long press on the department row opens an action list, where item 0 creates a group of
		// that department.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, find(lv, "内科"), 0);
		server.reply(IM + "createUserGroup", ok("\"groupId\":\"g1\",\"groupClientId\":\"c1\",\"staffCount\":\"1\""));
		pick(0);
		// The group name is built from the user's name, and departId is the department's id 5.
		assertEquals("群聊(王医生发起)/5", sent(IM + "createUserGroup", "groupName", "departId"));
		// After the reply the screen finishes, stores group g1 with the sent name and opens its
		// chat.
		AppHost.waitFor(book::isFinishing);
		assertEquals("群聊(王医生发起)", group("g1").getGroupName());
		assertEquals("g1", started(ChatActivity.class).getStringExtra("RoomID"));
	}

	// ---- groups

	@Test
	public void groupListRetriesAndOpensGroupChat() throws Exception {
		// The list's first load fails, so it shows the error view and the toast.
		server.reply(GROUPS, fail("服务繁忙"));
		GroupList list = (GroupList) relationButton(2);
		// The group query is sent for user 1001 with state 1.
		assertEquals("1001/1", sent(GROUPS, "userId", "state"));
		waitToast("服务繁忙");
		View error = list.findViewById(R.id.rl_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		server.reply(GROUPS, groups("g1", "2004"));
		// Tapping the error view retries the load, now with the reply listing g1.
		error.performClick();
		ListView lv = list.findViewById(R.id.listView);
		lv.performItemClick(null, find(lv, "内科群"), 0);
		Intent chat = started(ChatActivity.class);
		// A group chat is opened with IsGroup set to true.
		assertEquals("g1 true", chat.getStringExtra("RoomID") + " " + chat.getBooleanExtra("IsGroup", false));
	}

	@Test
	public void createGroupFromFriendsAndSearch() throws Exception {
		colleague("2003", "张医生");
		friend("2004", "赵医生");
		server.reply(GROUPS, ok("\"Result\":[]"));
		click(AppHost.open(GroupList.class, null), R.id.btn_create);
		CreateGroupOrAddMember create = (CreateGroupOrAddMember) AppHost.next();
		ListView lv = create.findViewById(R.id.lv_friend);
		// The first pick comes from the friends tab and the second from the search, so the count
		// reads two people.
		lv.performItemClick(null, find(lv, "赵医生"), 0);
		click(create, R.id.et_search);
		View search = create.findViewById(R.id.layoutSearchDoc);
		type(search.findViewById(R.id.et_search), "张");
		ListView hits = search.findViewById(R.id.listview);
		hits.performItemClick(null, find(hits, "张医生"), 0);
		assertEquals("2人", ((TextView) create.findViewById(R.id.tv_count)).getText().toString());
		// Leaving the search returns to the tabs without losing the picks.
		search.findViewById(R.id.common_title_return).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.rg).getVisibility()); // back on the friends tab
		click(create, R.id.btn_certain);
		View dialog = popup();
		// Confirming with an empty name only shows the toast and keeps the dialog open.
		dialog.findViewById(R.id.btn_popCertain).performClick();
		waitToast("请输入群名称");
		type(dialog.findViewById(R.id.et), "内科群");
		server.reply(IM + "createUserGroup", ok("\"groupId\":\"g1\",\"groupClientId\":\"c1\",\"staffCount\":\"3\""));
		dialog.findViewById(R.id.btn_popCertain).performClick();
		String p = sent(IM + "createUserGroup", "createUserId", "groupName", "userIds");
		// userIds joins both picks in either order, since the order of the two picks is not
		// asserted.
		assertTrue(p.equals("1001/内科群/2003,2004") || p.equals("1001/内科群/2004,2003"));
		AppHost.waitFor(create::isFinishing);
		assertEquals("内科群", group("g1").getGroupName());
		assertEquals("g1", started(ChatActivity.class).getStringExtra("RoomID"));
	}

	@Test
	public void groupRoomRenamesAndChangesIcon() throws Exception {
		server.reply(GROUPS, groups("g1", "1001"));
		ChatActivity chat = AppHost.open(ChatActivity.class, new Intent().putExtra("RoomID", "g1").putExtra("IsGroup", true));
		// The title's right button opens group info; results come back between activities only
		// through the manual receiveResult calls below.
		click(chat, R.id.common_title_right);
		Intent infoIntent = started(GroupInfo.class);
		GroupInfo info = AppHost.open(GroupInfo.class, infoIntent);
		TextView name = info.findViewById(R.id.tv_groupName);
		// The info screen loads the group through GROUPS before showing its name.
		AppHost.waitFor(() -> "内科群".equals(name.getText().toString()));

		click(info, R.id.rl_groupName);
		Intent i = started(ModifyGroupName.class);
		ModifyGroupName rename = AppHost.open(ModifyGroupName.class, i);
		type(rename.findViewById(R.id.et_groupName), "心内群");
		server.reply(IM + "updateUserGroup", ok(""));
		click(rename, R.id.common_title_right);
		assertEquals("g1/心内群", sent(IM + "updateUserGroup", "groupId", "groupName"));
		AppHost.waitFor(rename::isFinishing);
		// Hands the rename's result to info by hand, which updates the shown name.
		shadowOf(info).receiveResult(i, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("心内群", name.getText().toString());

		click(info, R.id.rl_groupPic);
		i = started(ModifyGroupPic.class);
		ModifyGroupPic pic = AppHost.open(ModifyGroupPic.class, i);
		((GridView) pic.findViewById(R.id.gv)).performItemClick(null, 1, 1);
		assertEquals("assets://grouppic/group2.png", sent(IM + "updateUserGroup", "groupPhoto"));
		AppHost.waitFor(pic::isFinishing);
		assertEquals("assets://grouppic/group2.png", group("g1").getGroupPhoto());

		info.finish();
		// Info's result carries the new name back to the chat, which retitles the room.
		shadowOf(chat).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("心内群", ((TextView) chat.findViewById(R.id.common_title_name)).getText().toString());
	}

	@Test
	public void creatorAddsMembers() throws Exception {
		friend("2004", "赵医生");
		server.reply(GROUPS, groups("g1", "1001"));
		server.reply(STAFF, staff("1001", "王医生"));
		GroupInfo info = AppHost.open(GroupInfo.class, new Intent().putExtra("groupId", "g1"));
		Button addMember = info.findViewById(R.id.btn_addMember);
		// The add-member button appears only after the group loads with 1001 as its creator.
		AppHost.waitFor(() -> addMember.getVisibility() == View.VISIBLE);
		addMember.performClick();
		CreateGroupOrAddMember add = (CreateGroupOrAddMember) AppHost.next();
		// The picker asks for the group's current staff, g1 with state 1.
		assertEquals("g1/1", sent(STAFF, "groupId", "state"));
		AppHost.waitFor(() -> add.findViewById(R.id.lv_friend) != null);
		ListView lv = add.findViewById(R.id.lv_friend);
		lv.performItemClick(null, find(lv, "赵医生"), 0);
		server.reply(IM + "addUserGroupStaff", ok("\"userIds\":\"2004\""));
		click(add, R.id.btn_certain);
		assertEquals("g1/2004", sent(IM + "addUserGroupStaff", "groupId", "userIds"));
		AppHost.waitFor(add::isFinishing);
		// The picker finishes with isOK true, and the local membership now holds both 1001 and
		// 2004.
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("isOK", false));
		assertEquals(2, GroupMemberShipProvider.getInstance().getGroupMemberListById(add, "g1").size());
	}

	@Test
	public void creatorRemovesMember() throws Exception {
		server.reply(GROUPS, groups("g1", "1001"));
		server.reply(STAFF, staff("1001", "王医生", "2004", "赵医生"));
		GroupInfo info = AppHost.open(GroupInfo.class, new Intent().putExtra("groupId", "g1"));
		AppHost.waitFor(() -> group("g1") != null);
		click(info, R.id.rl_groupMembers);
		GroupMembersList members = (GroupMembersList) AppHost.next();
		ListView lv = members.findViewById(R.id.listView);
		// the creator is shown apart, in the list's header
		AppHost.waitFor(() -> AppHost.texts(row(lv, 0)).contains("王医生") && lv.getAdapter().getCount() == 2);
		assertTrue(AppHost.shown(members).contains("赵医生"));
		int pos = find(lv, "赵医生");
		// The title's right button is tapped before the row's delete button.
		click(members, R.id.common_title_right);
		server.reply(IM + "updateUserGroupStaff", ok(""));
		row(lv, pos).findViewById(R.id.btn_delMember).performClick();
		confirm();
		// Removal sends state 2 with the creator as the operating user.
		assertEquals("g1/2004/1001/2", sent(IM + "updateUserGroupStaff", "groupId", "userIds", "opearUserId", "state"));
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, GroupMemberShipProvider.getInstance().getGroupMemberListById(members, "g1").size());
		// Removing the member leaves one local membership row and a staffCount of "1".
		assertEquals("1", group("g1").getStaffCount());
	}

	@Test
	public void creatorDisbandsAndMemberLeaves() throws Exception {
		server.reply(GROUPS, groups("g1", "1001"));
		GroupInfo info = AppHost.open(GroupInfo.class, new Intent().putExtra("groupId", "g1"));
		Button btn = info.findViewById(R.id.btn_disbandOrExitGroup);
		// As creator the button reads as disband; the wait also ensures the group has loaded.
		AppHost.waitFor(() -> "解散群组".equals(btn.getText().toString()));
		server.reply(IM + "deleteUserGroup", ok(""));
		btn.performClick();
		confirm();
		assertEquals("g1/1001", sent(IM + "deleteUserGroup", "groupId", "userId"));
		AppHost.waitFor(info::isFinishing);
		// Disbanding leaves the local group with state "0" rather than deleting it.
		assertEquals("0", group("g1").getState());

		server.reply(GROUPS, groups("g2", "2004"));
		info = AppHost.open(GroupInfo.class, new Intent().putExtra("groupId", "g2"));
		Button exit = info.findViewById(R.id.btn_disbandOrExitGroup);
		// For a group created by 2004, the button reads as exit and adding members is hidden.
		AppHost.waitFor(() -> "退出群组".equals(exit.getText().toString()));
		assertEquals(View.GONE, info.findViewById(R.id.btn_addMember).getVisibility());
		server.reply(IM + "updateUserGroupStaff", fail("操作失败"));
		exit.performClick();
		confirm();
		// The failed exit shows the toast and leaves the confirm popup open, so the next confirm()
		// retries with the success reply.
		waitToast("操作失败");
		server.reply(IM + "updateUserGroupStaff", ok(""));
		confirm();
		assertEquals("g2/1001", sent(IM + "updateUserGroupStaff", "groupId", "userIds"));
		AppHost.waitFor(info::isFinishing);
		// After leaving, the group stays stored with isIn set to "0".
		assertEquals("0", group("g2").getIsIn());
	}
}

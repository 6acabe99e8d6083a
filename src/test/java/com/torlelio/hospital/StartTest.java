/*
 * Checks how the app starts and what database it leaves behind, using Robolectric to run the real
 * activities and the application class. The start tests follow the chain from splash or guide to
 * login or main screen, which depends on screen density, a saved user and the saved account, and
 * on how often the guide has been shown. The database tests open the app's own database file
 * read-only after the application has started, and inspect sqlite_master and column lists.
 * OldInstall replaces the application class for one test. Before the app's own helper opens the
 * file, it leaves a version-3 database, so the upgrade path to 13 runs.
 */
package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlelio.hospital.activity.Doctoragument;
import com.torlelio.hospital.activity.GuidePage;
import com.torlelio.hospital.activity.Login;
import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.activity.TransparentActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppStart;
import com.torlelio.hospital.widget.GuideViewpager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's start (splash, guide, agreement, auto-login) and its database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A saved user as JSON, passed with a phone number to AppHost.savedUser so the start path can
	 * skip login.
	 */
	static final String USER = "{\"userId\":\"u1\",\"orgId\":\"o1\",\"orgName\":\"一院\",\"userName\":\"张三\"}";

	@Before
	public void setUp() throws Exception {
		AppHost.server(null);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void firstLaunchGoesThroughGuideToLogin() {
		// With nothing saved the guide comes first, and its go button leads to Login because no
		// user is stored.
		Activity guide = AppHost.start();
		assertTrue(guide instanceof GuidePage);
		// a screen 640 px wide takes the guide's pages from guidetwo
		assertEquals(3, ((GuideViewpager) guide.findViewById(R.id.guide_page_viewpager)).getAdapter().getCount());
		guide.findViewById(R.id.btn_go).performClick();
		assertTrue(AppHost.next() instanceof Login);
		// the guide shows once per version; the splash then shows the saved hospital's name
		AppConfig.putString(AppHost.app(), "APPHOS_NAME", "一院");
		// The splash is built directly here, because AppHost.start() would take the guide again if
		// it were still due. The guide was already seen above, so the splash shows the saved
		// hospital name.
		Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals("一院\n", AppHost.texts(splash.getWindow().getDecorView()));
		// Moving the clock 2600 ms on lets the splash's delay run out, so it starts the next
		// screen.
		AppHost.pass(2600);
		assertTrue(AppHost.next() instanceof Login);
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void savedUserReachesMainWithoutLogin() {
		AppHost.savedUser(USER, "13800000000");
		// the guide is due: it comes first, and a touch on its last page leads on to the main screen
		Activity guide = AppHost.start();
		assertTrue(guide instanceof GuidePage);
		// Switching to the last page and tapping it with a down and up pair is what moves on from
		// the guide. The touch is built by hand with times 50 ms apart.
		GuideViewpager pager = guide.findViewById(R.id.guide_page_viewpager);
		assertEquals(3, pager.getAdapter().getCount()); // 1280 px wide: guidethree
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(AppHost.next() instanceof MainActivity);
		// A second start skips the guide, which shows once, and goes straight to the main screen
		// with the saved user.
		Activity main = AppHost.start();
		assertTrue(main instanceof MainActivity);
		for (int id : new int[] { R.id.rl_msg, R.id.rl_relationship, R.id.rl_application, R.id.btn_personal })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		assertEquals("消息", ((TextView) main.findViewById(R.id.common_title_name)).getText().toString());
		// the extras of a tapped notification go on to the main screen
		Robolectric.buildActivity(AppStart.class, new Intent().putExtra("NOTICE", true).putExtra("ACTIVITYNAME", "x")).setup();
		// A splash started from a notification forwards ACTIVITYNAME to MainActivity, so the main
		// screen can open the screen the notification names.
		Intent toMain = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals("x", toMain.getStringExtra("ACTIVITYNAME"));
		// a saved user of another account is not logged in
		AppConfig.putString(AppHost.app(), "DoctorAccount", "13900000000");
		// The saved user is used only while DoctorAccount still matches the number it was saved
		// with, so another account falls back to Login.
		assertTrue(AppHost.start() instanceof Login);
	}

	@Test
	public void agreementLeadsToLoginOnlyWhenAsked() {
		Doctoragument fromSetting = AppHost.open(Doctoragument.class, null);
		// Opening the agreement stores the "agreement" flag even with no extra.
		assertTrue(AppConfig.getBoolean(fromSetting, "agreement"));
		fromSetting.findViewById(R.id.layout_ok).performClick();
		assertTrue(fromSetting.isFinishing());
		// Without the agreement extra, accepting only closes the screen and starts nothing.
		assertNull(AppHost.next());
		Doctoragument first = AppHost.open(Doctoragument.class, new Intent().putExtra("agreement", true));
		// Opened with agreement=true, as on first run, the back arrow is hidden and accepting
		// moves on to Login.
		assertEquals(View.GONE, first.findViewById(R.id.common_title_return).getVisibility());
		first.findViewById(R.id.layout_ok).performClick();
		assertTrue(AppHost.next() instanceof Login);
	}

	@Test
	public void transparentActivityClosesAtOnce() {
		// The activity finishes within its own creation, so it is already finishing when open
		// returns.
		assertTrue(AppHost.open(TransparentActivity.class, null).isFinishing());
	}

	@Test
	public void appCreatesEveryTableAndView() {
		SQLiteDatabase db = open();
		List<String> names = names(db, "select name from sqlite_master where type in ('table','view')");
		for (String n : new String[] { "UserInfo", "MSG_New", "DeptRelation", "OrgInfo", "Yihu_userRelation", "yihu_chatContent",
				"yihu_groupInfo", "yihu_groupMemberShip", "Yihu_honor", "DeptUserRelation", "UserIMRelation", "SysMessage", "SysMsg",
				"OrgDeptUserRelationView", "AddressBookView", "UserRelationView", "SearchView" })
			assertTrue(n, names.contains(n));
		// Nine unique indexes named unique_ are expected. The count pins the exact set, so adding
		// or dropping one fails here.
		assertEquals(9, names(db, "select name from sqlite_master where type = 'index' and name like 'unique_%'").size());
		// the views run
		for (String v : new String[] { "OrgDeptUserRelationView", "AddressBookView", "UserRelationView", "SearchView" })
			db.rawQuery("select * from " + v, null).close();
		// The views are only queried to prove their SQL compiles against the created tables. Each
		// cursor is closed without reading rows.
		db.close();
	}

	/** A database file left at version 3 by an older install, with the tables its upgrade touches. */
	public static class OldInstall extends AppContext {
		/**
		 * The old file must exist before super.onCreate(), which is where the app opens its own
		 * helper at the current version and runs the upgrade.
		 */
		@Override
		public void onCreate() {
			// A throwaway helper at version 3 creates the file with this schema. Because the
			// test's file system starts empty, onCreate always runs and the empty onUpgrade is
			// never reached.
			SQLiteDatabase db = new SQLiteOpenHelper(this, DB_NAME, null, 3) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Each view is a one-column placeholder, so the upgrade test can tell whether
					// it was made again with userId. The two MSG_New rows have types 10000 and
					// 10011, which separates rows the upgrade keeps from rows it removes.
					for (String sql : new String[] {
							"create table MSG_New (id integer primary key autoincrement, objid text, content text, type text)",
							"create table yihu_groupInfo (id integer primary key autoincrement, groupId text, groupName text, ownerId text, state text, isIn text)",
							"create table yihu_groupMemberShip (id integer primary key autoincrement, groupId text, userId text, userName text)",
							"create table UserInfo (id integer primary key autoincrement, userId text, userName text)",
							"create table yihu_chatContent (id integer primary key autoincrement, roomId text, sourceid text, ownerId text, msgContent text,"
									+ " indatetime text, contentType text, interactType text, isDel text, isSend text)",
							"create view OrgDeptUserRelationView as select 1 as old", "create view AddressBookView as select 1 as old",
							"create view UserRelationView as select 1 as old", "create view SearchView as select 1 as old",
							"insert into MSG_New (objid, content, type) values ('sys', ' 感谢使用晨光科技APP，晨光科技APP是由患者、医务人员与医疗机构组成的社交与应用平台。我们相信，医疗资源在当前也许是有限的，但知识、经验、见解与分享是无限的；我们还相信，有一群人在努力缓解看病难题，你会是他们中的一员吗？', '10000')",
							"insert into MSG_New (objid, content, type) values ('g1', 'joined', '10011')",
							"insert into UserInfo (userId, userName) values ('u9', 'old')",
							"insert into yihu_chatContent (msgContent, isSend) values ('a', '0')",
							"insert into yihu_chatContent (msgContent, isSend) values ('b', '1')" })
						db.execSQL(sql);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
			// The handle is closed so the app's helper can open the same file afresh.
			db.close();
			super.onCreate();
		}
	}

	@Test
	@Config(application = OldInstall.class)
	public void upgradesVersion3DatabaseTo13() {
		// Reading the file after startup shows the upgraded state. The asserts below each match
		// one effect of the upgrade.
		SQLiteDatabase db = open();
		assertEquals(13, db.getVersion());
		// Only the row of type 10000 survives; the 10011 row is removed.
		assertEquals(Arrays.asList("10000"), names(db, "select type from MSG_New"));
		// The kept welcome text is rewritten, so only its new opening is checked.
		assertTrue(names(db, "select content from MSG_New").get(0).startsWith("感谢使用由晨光科技提供技术支持"));
		assertTrue(columns(db, "MSG_New").containsAll(Arrays.asList("sourceName", "mark")));
		assertTrue(columns(db, "yihu_groupInfo").containsAll(Arrays.asList("groupPhoto", "staffCount", "groupClientId")));
		assertTrue(columns(db, "yihu_groupMemberShip").contains("userNamePinyin"));
		// UserInfo was dropped and made again from its entity
		assertEquals(0, names(db, "select userId from UserInfo").size());
		assertTrue(columns(db, "UserInfo").containsAll(Arrays.asList("userTypeName", "spells")));
		// Rows with isSend '0' become '-1', and '1' is left alone.
		assertEquals(Arrays.asList("-1", "1"), names(db, "select isSend from yihu_chatContent order by id"));
		// the views are made again with their current definitions
		for (String v : new String[] { "OrgDeptUserRelationView", "AddressBookView", "UserRelationView", "SearchView" })
			assertTrue(v, columns(db, v).contains("userId"));
		db.close();
	}

	private static SQLiteDatabase open() {
		// The database is opened read-only by path, so the checks cannot change what the app
		// wrote.
		return SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath(AppContext.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Returns the first column of every row as a string, in cursor order, and returns an empty
	 * list when no row matches.
	 */
	private static List<String> names(SQLiteDatabase db, String sql) {
		List<String> list = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext())
				list.add(c.getString(0));
		}
		return list;
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		// LIMIT 0 returns the column names with no rows, which works for views as well as tables.
		try (Cursor c = db.rawQuery("select * from " + table + " limit 0", null)) {
			return Arrays.asList(c.getColumnNames());
		}
	}
}

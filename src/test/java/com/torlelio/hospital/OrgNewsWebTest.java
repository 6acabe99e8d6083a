/*
 * Robolectric tests that script a JSON reply per API name on the AppHost server, open a screen,
 * wait for its list or text to fill, then tap views and check request params, toasts and started
 * intents. Replies are written with single quotes and turned into JSON by q and ok. param turns a
 * recorded request back into single quotes, so assertions compare single-quoted text. HTML pages
 * come from a second server, started on first use by page over a temporary folder and stopped in
 * tearDown. Every test starts with a saved user u1 of org o1, and tearDown finishes every activity
 * so no screen carries into the next test.
 */
package com.torlelio.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlelio.hospital.activity.AppWebActivity;
import com.torlelio.hospital.activity.AttentionOrganiDetail;
import com.torlelio.hospital.activity.AttentionOrganiDiscribe;
import com.torlelio.hospital.activity.MsgNoticeList;
import com.torlelio.hospital.activity.MyLoveActivity;
import com.torlelio.hospital.activity.MyOrganiDetail;
import com.torlelio.hospital.activity.NewsContentActivity;
import com.torlelio.hospital.activity.NewsList;
import com.torlelio.hospital.activity.OpenPhoneClinic;
import com.torlelio.hospital.activity.RelationAddressBook;
import com.torlelio.hospital.activity.RelationAttention;
import com.torlelio.hospital.activity.RelationAttentionOrg;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.activity.WebActivity;
import com.torlelio.hospital.activity.WlzxOpened;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.JSInterface;
import com.torlelio.hospital.bean.NetAppList;
import com.torlelio.hospital.bean.NetNoticeList;
import com.torlelio.hospital.bean.NetOrgAttentionList;
import com.torlelio.hospital.widget.MyLinkify;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Organisations followed, their details and news, and the web pages with the javatojs bridge. */
@RunWith(RobolectricTestRunner.class)
public class OrgNewsWebTest {
	/**
	 * IM is a prefix that tests join to a method name, as in IM + "delUserOrg", while HOS and NEWS
	 * are complete API names.
	 */
	static final String IM = "baseinfo.IMApiImpl.", HOS = "baseinfo.HospitalApi.queryHospitalById",
			NEWS = "baseinfo.MicroWebApi.queryInforMationReleaseList";
	/**
	 * JUnit gives each test a fresh directory, which the page server serves and which is deleted
	 * after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * server answers the app's API calls; pages serves the HTML files and stays null until page is
	 * first called.
	 */
	StandInServer server, pages;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		// The saved user supplies the ids the screens send: u1 and o1 appear in the params the
		// tests check, and all five saved values come back in getUserInfo's script call.
		AppHost.savedUser(q("{'userId':'u1','orgId':'o1','userName':'王医生','orgName':'一院'}"), "13800000000");
	}

	@After
	public void tearDown() {
		// Activities still tracked by the app manager are finished here, so a screen left open by
		// one test cannot answer requests or show toasts in the next.
		AppManager.getAppManager().finishAllActivity();
		// Only tests that called page have a page server to stop.
		if (pages != null)
			pages.stop();
	}

	/** JSON written with single quotes. */
	static String q(String json) {
		// Each single quote becomes a double quote, so a value containing an apostrophe cannot be
		// written this way.
		return json.replace('\'', '"');
	}

	static String ok(String fields) {
		// Example: ok("") gives {"Code":"10000","Message":""}, and ok("'Result':[]") inserts
		// ,"Result":[] before the closing brace. The tests treat Code 10000 as success and use
		// other codes, such as 20001, for refusals.
		return q("{'Code':'10000','Message':''" + (fields.isEmpty() ? "" : "," + fields) + "}");
	}

	/** The param of the latest request for api, with single quotes. */
	String param(String api) {
		// This is the inverse of q, and it reads only the latest request of the api, so after two
		// requests only the second can be checked.
		return server.lastParam(api).replace('"', '\'');
	}

	static void toast(String text) {
		// The latest toast is polled until it matches, because replies arrive off the main thread
		// and the toast follows later.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity started last, checked to be of class c. */
	static Intent opened(Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts; if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Lays the screen out and gives the row at pos of the list. */
	static View row(Activity a, ListView lv, int pos) {
		View root = a.getWindow().getDecorView();
		// A ListView has no row children until it is measured and laid out, so the decor view is
		// given an exact 480 by 1600 size first.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		// getChildAt counts visible children including headers: with pos 1, one header and first
		// visible position 0, the index is 2.
		return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Presses the certain button of the PopDialog shown last. */
	static void confirm() {
		// Only the most recent popup is read, so a tap that opens the confirm dialog must come
		// just before this call.
		shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_popCertain).performClick();
	}

	static ListView list(Activity a, int id) {
		// id names the SwipeRefreshListView wrapper, and the rows live in the ListView it holds.
		return ((SwipeRefreshListView) a.findViewById(id)).getListView();
	}

	static int items(ListView lv) {
		// Only data rows are counted: an adapter count of 4 with one header and one footer gives
		// 2.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A small page on a stand-in server of its own, serving a temp folder. */
	String page(String name) throws Exception {
		// Port 0 lets the system choose a free port, which port() reads back for the URL.
		if (pages == null)
			pages = new StandInServer(tmp.getRoot()).start(0);
		// Every page has the same body, and a second call with the same name overwrites the file.
		Files.writeString(new File(tmp.getRoot(), name).toPath(), "<html><body>page</body></html>");
		return "http://127.0.0.1:" + pages.port() + "/" + name;
	}

	@Test
	public void followedOrgsListedAndUnfollowRemovesRow() {
		// Both organisations come back followed, so the list should show two rows and hide the
		// empty reminder.
		server.reply(IM + "queryUserOrgList", ok("'Result':[{'orgId':'h1','orgName':'一院','isAttention':1},{'orgId':'h2','orgName':'二院','isAttention':1}]"));
		server.reply(IM + "delUserOrg", ok(""));
		RelationAttention a = AppHost.open(RelationAttention.class, null);
		ListView lv = list(a, R.id.lv_attention);
		// The reply is handled asynchronously, so the adapter is polled until both rows are
		// present.
		AppHost.waitFor(() -> items(lv) == 2);
		assertEquals("{'userId':'u1'}", param(IM + "queryUserOrgList"));
		// (?s) lets .* cross the line breaks that texts puts between view texts, so this also
		// checks that the first organisation is listed before the second.
		assertTrue(AppHost.texts(lv).matches("(?s).*一院\n.*二院\n.*"));
		assertEquals(View.GONE, a.findViewById(R.id.tv_attention_reminder).getVisibility());
		row(a, lv, 0).findViewById(R.id.iv_attention).performClick();
		confirm();
		toast("取消关注成功!");
		assertTrue(param(IM + "delUserOrg").contains("'orgId':'h1'"));
		// After the success toast the unfollowed row is gone from the adapter.
		assertEquals(1, items(lv));
	}

	@Test
	public void followFromOrgListThenDetailUnfollowsInPlace() {
		// isAttention 2 makes the tap send addUserOrg, as isAttention 0 does in
		// failedOrEmptyRepliesShowTheirMessage, while 1 means already followed.
		server.reply(IM + "queryAttenOrgList", ok("'Total':'1','Result':[{'orgId':'h3','orgName':'三院','isAttention':2}]"));
		server.reply(IM + "addUserOrg", ok(""));
		server.reply(IM + "delUserOrg", ok(""));
		server.reply(HOS, ok("'hosName':'第三医院','intro':'<p>百年老院</p>','contact':'0571-1234','address':'解放路1号'"));
		RelationAttentionOrg a = AppHost.open(RelationAttentionOrg.class, null);
		ListView lv = list(a, R.id.lv_attention);
		AppHost.waitFor(() -> items(lv) == 1);
		// This list sends pageIndex as a number, while the news list sends it as the string '0'.
		assertTrue(param(IM + "queryAttenOrgList").contains("'pageIndex':0"));
		row(a, lv, 0).findViewById(R.id.iv_attention).performClick();
		confirm();
		toast("关注成功!");
		assertTrue(param(IM + "addUserOrg").contains("'orgId':'h3'"));
		// a refresh that finds it followed keeps the followed icon
		server.reply(IM + "queryAttenOrgList", ok("'Total':'1','Result':[{'orgId':'h3','orgName':'三院','isAttention':1}]"));
		// The request count is captured first, because the list already has one row and waiting
		// only on items would pass before the refresh reply arrives.
		int sent = server.requests().size();
		((SwipeRefreshListView) a.findViewById(R.id.lv_attention)).onHeadRefreshing();
		AppHost.waitFor(() -> server.requests().size() > sent && items(lv) == 1);
		// The attention_p drawable on the icon is how the row marks an organisation as followed.
		assertEquals(R.drawable.attention_p, shadowOf(row(a, lv, 0).findViewById(R.id.iv_attention).getBackground()).getCreatedFromResId());
		// the row opens the detail, which knows the organisation is followed
		row(a, lv, 0).findViewById(R.id.attention_ll).performClick();
		// Opening the detail from this list finishes the list screen.
		assertTrue(a.isFinishing());
		AttentionOrganiDetail d = (AttentionOrganiDetail) AppHost.next();
		AppHost.waitFor(() -> AppHost.texts(d.contentView).contains("第三医院"));
		// The HTML intro appears as plain text between the hospital name and the contact line.
		assertTrue(AppHost.texts(d.contentView).matches("(?s)第三医院\n百年老院\\s+0571-1234\n解放路1号\n.*"));
		assertTrue(param(HOS).contains("'hospitalId':'h3'"));
		// Since the organisation is followed, the follow button is hidden; unfollowing swaps the
		// two buttons while the detail stays open.
		assertEquals(View.GONE, d.findViewById(R.id.btn_attention).getVisibility());
		d.findViewById(R.id.btn_unrattent).performClick();
		confirm();
		AppHost.waitFor(() -> d.findViewById(R.id.btn_attention).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.btn_unrattent).getVisibility());
		assertTrue(param(IM + "delUserOrg").contains("'orgId':'h3'"));
	}

	@Test
	public void followedOrgDetailOpensIntroNewsCallAndUnfollowLeaves() {
		server.reply(HOS, ok("'hosName':'一院','intro':'<b>综合医院</b>','contact':'0571-5678','address':'湖滨路2号'"));
		server.reply(IM + "delUserOrg", ok(""));
		// The opentype extra is keyed by the adapter's class name, and with 0, unlike the
		// list-opened detail above, unfollowing finishes the detail and opens the organisation
		// list.
		AttentionOrganiDetail d = AppHost.open(AttentionOrganiDetail.class, new Intent().putExtra("org_id", "h1").putExtra("org_name", "一院")
				.putExtra("com.torlelio.hospital.adapter.RelationAttentionAdapter.opentype", 0));
		AppHost.waitFor(() -> AppHost.texts(d.contentView).contains("湖滨路2号"));
		d.findViewById(R.id.tv_describe).performClick();
		// AppHost.next returns the activity just started, so the intro screen can be inspected
		// directly.
		Activity intro = AppHost.next();
		assertTrue(intro instanceof AttentionOrganiDiscribe);
		assertTrue(AppHost.texts(intro.getWindow().getDecorView()).contains("一院\n综合医院"));
		d.findViewById(R.id.tv_message_history).performClick();
		assertEquals("h1", opened(NewsList.class).getStringExtra("org_id"));
		d.findViewById(R.id.tv_phone).performClick();
		confirm();
		// After confirmation, the phone tap starts a dial intent whose data is a tel: URI built
		// from the contact field.
		assertEquals("tel:0571-5678", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
		d.findViewById(R.id.btn_unrattent).performClick();
		confirm();
		AppHost.waitFor(d::isFinishing);
		opened(RelationAttentionOrg.class);
	}

	@Test
	public void newsListShowsGroupsAndOpensArticle() {
		// Two date groups: the first has one article with HTML content, the second has two
		// articles with no content.
		server.reply(NEWS, ok("'Result':[{'insertTime':'2024-05-01','Result1':[{'informationId':'n1','title':'义诊通知','content':'<p>周六义诊</p>'}]},"
				+ "{'insertTime':'2024-05-02','Result1':[{'informationId':'n2','title':'新药上市'},{'informationId':'n3','title':'专家讲座'}]}]"));
		NewsList a = AppHost.open(NewsList.class, new Intent().putExtra("org_id", "h1").putExtra("org_name", "一院"));
		ListView lv = list(a, R.id.swipeRefreshListView);
		AppHost.waitFor(() -> items(lv) == 2);
		// The first page is requested with pageIndex 0, sent as a string here.
		assertTrue(param(NEWS).contains("'pageIndex':'0'"));
		// the newest group is scrolled into view
		assertEquals("2024-05-02\n新药上市\n专家讲座\n", AppHost.texts(row(a, lv, 1)));
		// The view tapped belongs to the second article of that group, and the opened URL ends
		// with that article's informationId.
		row(a, lv, 1).findViewById(R.id.tv_two3).performClick();
		assertTrue(opened(NewsContentActivity.class).getStringExtra("url").endsWith("informationId=n3"));
		lv.setSelection(0);
		// \\s* absorbs the trailing whitespace left after the HTML content is rendered as text.
		assertTrue(AppHost.texts(row(a, lv, 0)).matches("2024-05-01\n义诊通知\n周六义诊\\s*"));
		row(a, lv, 0).findViewById(R.id.rl_one).performClick();
		assertTrue(opened(NewsContentActivity.class).getStringExtra("url").endsWith("informationId=n1"));
		// the card button opens the organisation
		a.findViewById(R.id.common_title_right).performClick();
		assertEquals("h1", opened(AttentionOrganiDetail.class).getStringExtra("org_id"));
	}

	@Test
	public void articlePageLoadsAndSharesItsShareAddress() throws Exception {
		String url = page("InstitutionsArticlesInfo.html");
		NewsContentActivity a = AppHost.open(NewsContentActivity.class, new Intent().putExtra("org_name", "一院").putExtra("url", url.substring(7)));
		WebView web = a.findViewById(R.id.wb);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The page bridge is registered under the name javatojs.
		assertTrue(shadowOf(web).getJavascriptInterface("javatojs") instanceof JSInterface);
		// The chrome client's title callback is called by hand, because the share text needs a
		// page title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "义诊通知");
		a.findViewById(R.id.common_title_right).performClick();
		// The share intent is wrapped in a chooser intent, and the real send intent is read from
		// EXTRA_INTENT.
		Intent share = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The title and a space come first, then the share address: a page ending in
		// InstitutionsArticlesInfo.html is shared as InstitutionsArticlesInfoForShare.html.
		assertEquals("义诊通知 " + url.replace(".html", "ForShare.html"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void webAppPageGetsDoctorAndGoesBackThroughScript() throws Exception {
		String url = page("app.html");
		// The item is built from JSON shaped like an entry of the app list reply.
		NetAppList.NetAppItem item = new Gson().fromJson(q("{'appid':'3','appname':'排班','appurl':'" + url + "'}"), NetAppList.NetAppItem.class);
		// A bare Activity serves as the context that starts the web app screen.
		AppWebActivity.toAppWebActivity(Robolectric.buildActivity(Activity.class).setup().get(), item);
		AppWebActivity a = (AppWebActivity) AppHost.next();
		WebView web = a.findViewById(R.id.wb);
		// The doctor's id and name come from the saved user and are appended as query parameters,
		// followed by type=1.
		assertEquals(url + "?doctorUid=u1&doctorName=王医生&type=1", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.layout_title).getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is passed to the page as a script call instead of closing the screen.
		assertEquals("javascript:returnBack()", shadowOf(web).getLastLoadedUrl());
		// a link to another site opens outside the app, away from the bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/x.html");
		assertEquals("http://example.com/x.html", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
		// The last loaded URL is unchanged, so the WebView itself did not load the foreign page.
		assertEquals("javascript:returnBack()", shadowOf(web).getLastLoadedUrl());
		// a page that fails to load hides itself and offers to leave
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
		assertEquals(View.GONE, web.getVisibility());
		confirm();
		assertTrue(a.isFinishing());
	}

	@Test
	public void chatLinkOpensWebPageTitledByThePage() throws Exception {
		TextView tv = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
		String url = page("act.html");
		// The text contains a web address without a scheme and an email address.
		tv.setText("活动见 " + url.substring(7) + " 或写信 a@example.com");
		MyLinkify.addLinks(tv, Linkify.WEB_URLS);
		URLSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
		// Only WEB_URLS was requested, so the email address gets no span and the one span is the
		// web address.
		assertEquals(1, spans.length);
		spans[0].onClick(tv);
		// A click while the view is not pressed starts nothing; the span acts only when the
		// TextView is pressed.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		tv.setPressed(true);
		spans[0].onClick(tv);
		WebActivity a = (WebActivity) AppHost.next();
		WebView web = a.findViewById(R.id.wb);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "义诊活动");
		// The page title reported by the chrome client becomes the screen title.
		assertEquals("义诊活动", ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());
		assertTrue(shadowOf(web).getJavascriptInterface("javatojs") instanceof JSInterface);
		// a chat link to another site gets no bridge
		WebActivity other = AppHost.open(WebActivity.class, new Intent().putExtra("url", "http://example.com/a.html"));
		assertNull(shadowOf((WebView) other.findViewById(R.id.wb)).getJavascriptInterface("javatojs"));
	}

	@Test
	public void bridgeCallsOpenWhatTheyName() throws Exception {
		server.reply(IM + "getAppInfoList", ok("'Result':[{'appid':'1','appname':'网络咨询','appintr':'在线回答患者'}]"));
		server.reply("baseinfo.DoctorServiceApi.getDoctorPrice", ok("'Result':[]"));
		WebActivity a = AppHost.open(WebActivity.class, new Intent().putExtra("url", page("act.html")));
		WebView web = a.findViewById(R.id.wb);
		JSInterface js = (JSInterface) shadowOf(web).getJavascriptInterface("javatojs");
		// Only methods annotated @JavascriptInterface are callable from page script on API 17 and
		// later.
		assertTrue(JSInterface.class.getMethod("lookContacts").isAnnotationPresent(JavascriptInterface.class));
		js.lookContacts();
		opened(RelationAddressBook.class);
		js.lookLoveLever();
		opened(MyLoveActivity.class);
		js.showImage("http://127.0.0.1/x.png");
		assertEquals("http://127.0.0.1/x.png", opened(ShowImage.class).getStringExtra("PATH"));
		js.callPhone("0571-1234");
		Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
		// ACTION_CALL dials at once, unlike the confirmed tel: view in the detail test.
		assertEquals(Intent.ACTION_CALL + " tel:0571-1234", call.getAction() + " " + call.getData());
		// The page's own URL is opened in an outside viewer, and its data string is that URL.
		js.openAppWebView(url(web));
		assertEquals(url(web), shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
		js.getUserInfo();
		// getUserInfo answers by loading a buildUserAuth script call with the saved user's ids,
		// names and phone.
		assertEquals("javascript:buildUserAuth('u1','o1','王医生','一院','13800000000')", url(web));
		// without the app list yet, it is fetched first; a service not opened shows its opening page
		js.lookNetSelect();
		// peekNextStartedActivity leaves the intent queued, so opened can still take and check it.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		assertEquals("在线回答患者", opened(WlzxOpened.class).getStringExtra("appintr"));
		assertTrue(param("baseinfo.DoctorServiceApi.getDoctorPrice").contains("'serviceId':'2'"));
		// an app that the stored list lacks still opens its page; the card app, whose address is missing, does not
		js.lookPhotoSelect();
		// As above, the start follows a reply, so the wait is needed before checking.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		opened(OpenPhoneClinic.class);
		js.lookCard("c1");
		// lookCard started nothing.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		// the page's calls come on the bridge's own thread
		Thread bridge = new Thread(() -> js.sendResult("1"));
		bridge.start();
		bridge.join();
		// Its UI work is posted to the main looper, and idle runs it; before this the popup is not
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().isShown());
		confirm();
		// Confirming the result popup finishes the web screen.
		assertTrue(a.isFinishing());
	}

	static String url(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void myOrganisationShowsCountsAndNotices() {
		// One reply carries the organisation name, the department and staff counts, and one
		// notice.
		server.reply("Auto.DoctorApi.getOrgInfo", ok("'orgName':'一院','departNum':'12','userNum':'300','Result':[{'noticeId':'t1','content':'全院大会','insertTime':'2024-05-03 10:00:00'}]"));
		MyOrganiDetail a = AppHost.open(MyOrganiDetail.class, null);
		AppHost.waitFor(() -> AppHost.texts(a.contentView).contains("全院大会"));
		// The notice time is shown as its date only, before the notice text.
		assertTrue(AppHost.texts(a.contentView).matches("(?s)一院\n.*12\n300\n.*2024-05-03\n全院大会\n"));
		assertTrue(param("Auto.DoctorApi.getOrgInfo").contains("'orgId':'o1'"));
		ListView lv = a.findViewById(R.id.lv_notify);
		// performItemClick passes the laid-out row with position 0 and id 0, as a real tap would.
		lv.performItemClick(row(a, lv, 0), 0, 0);
		// The tapped notice is passed whole as a Serializable extra.
		assertEquals("全院大会", ((NetNoticeList.Notice) shadowOf(AppHost.app()).getNextStartedActivity().getSerializableExtra("notice")).getContent());
		a.findViewById(R.id.tv_notify).performClick();
		opened(MsgNoticeList.class);
	}

	@Test
	public void failedOrEmptyRepliesShowTheirMessage() {
		// a failed reply: the network message and the retry panel; an empty list: the reminder
		server.reply(IM + "queryUserOrgList", "down");
		RelationAttention a = AppHost.open(RelationAttention.class, null);
		View error = a.findViewById(R.id.rl_error);
		AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		server.reply(IM + "queryUserOrgList", ok("'Result':[]"));
		// Tapping the error panel requests again, and the new reply is an empty list.
		error.performClick();
		// The progress view is also awaited, so the reminder's visibility is read after loading
		// ends.
		AppHost.waitFor(() -> error.getVisibility() == View.GONE && !a.findViewById(R.id.rl_pb).isShown());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_attention_reminder).getVisibility());
		// a refused follow keeps the row as it was, with the server's message
		server.reply(IM + "queryAttenOrgList", ok("'Total':'2','Result':[{'orgId':'h4','orgName':'四院','isAttention':0}]"));
		// A refused follow carries Code 20001, and its Message becomes the toast.
		server.reply(IM + "addUserOrg", q("{'Code':'20001','Message':'机构已停用'}"));
		RelationAttentionOrg b = AppHost.open(RelationAttentionOrg.class, null);
		ListView lv = list(b, R.id.lv_attention);
		AppHost.waitFor(() -> items(lv) == 1);
		row(b, lv, 0).findViewById(R.id.iv_attention).performClick();
		confirm();
		toast("机构已停用");
		// The row keeps isAttention 0, as before the tap.
		assertEquals(0, ((NetOrgAttentionList.AttentionOrg) lv.getItemAtPosition(0)).getIsAttention());
		// news: an empty page says so, a failed first page offers a retry
		server.reply(NEWS, ok("'Result':[]"));
		NewsList n = AppHost.open(NewsList.class, new Intent().putExtra("org_id", "h1").putExtra("org_name", "一院"));
		// An empty first page gives a toast instead of rows.
		toast("暂无数据");
		// A refused refresh shows the server message and the retry panel.
		server.reply(NEWS, q("{'Code':'30000','Message':'机构无资讯'}"));
		((SwipeRefreshListView) n.findViewById(R.id.swipeRefreshListView)).onHeadRefreshing();
		toast("机构无资讯");
		assertEquals(View.VISIBLE, n.findViewById(R.id.rl_error).getVisibility());
	}
}

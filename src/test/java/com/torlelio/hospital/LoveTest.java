package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.torlelio.hospital.activity.*;
import com.torlelio.hospital.widget.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Love points: level and medals, rankings, the ranking push page, the history by day. */
@RunWith(RobolectricTestRunner.class)
public class LoveTest {
	static final String MYLOVE = "Auto.DoctorApi.getDoctorMyLoveInfo", RANKINFO = "Auto.DoctorApi.getDoctorLoveRankInfo",
			RANK = "IntegralSys.LoveValueApi.getLoveRankingList_v2", WEEKLY = "Auto.DoctorApi.getLoveRankingList",
			WATER = "IntegralSys.LoveValueApi.getLoveWaterByUserId", DETAILS = "IntegralSys.LoveValueApi.queryLoveValueDetailsByUserId";
	StandInServer server;
	/**
	 * Size of the request log when the test began; requests before it are skipped by requests, so
	 * earlier traffic cannot satisfy a wait.
	 */
	int mark;
	/**
	 * Per API, how many requests sent has already handed out in this test.
	 */
	Map<String, Integer> seen = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		mark = server.requests().size();
		// The user's hospital id o1 and standard department s2 are what the hospital and
		// department ranking requests send; the department name's trailing space does not appear
		// in the asserted rank names.
		AppHost.savedUser("{userId:'u1',userName:'王医生',sex:'1',orgId:'o1',departName:'内科 ',twoStandardDeptId:'s2'}", "13800000000");
		// 250 held and 750 still needed: the asserted progress of 25 is 250 out of 1000. Of the
		// three Result1 honors the grid shows a single medal, whose honorType 7 the history test
		// then sends.
		server.reply(MYLOVE, "{Code:'10000',curLoveValue:'250',needLoveValue:'750',curLevel:'1',nextLevel:'2',curNum:'100',nextNum:'1000',loveInfoUrl:'"
				+ server.url() + "/intro',Result1:[{honorName:'爱心等级1',honorCount:'1'},{honorName:'妙手仁心',honorCount:'3',honorType:'7',honorPhoto:''},{honorName:'无',honorCount:'0'}]}");
		// Two rank kinds give the summary its two rows; the first kind's top of 22 caps the
		// department list's paging, and the second carries a URL in curRank, a row the test
		// expects to show its medal image.
		server.reply(RANKINFO, "{Code:'10000',weeks:'201624',Result:[{id:3,name:'全国',top:22,curRank:'12'},{id:2,name:'全院同事',top:50,curRank:'http://127.0.0.1:9/m.png'}]}");
	}

	/** The param of the app's next request for api in this test (waits for it). */
	JSONObject sent(String api) throws Exception {
		// merge returns the new count, so the first call for an API waits for one matching
		// request, the second for two, and so on; the n-th one is returned.
		int n = seen.merge(api, 1, Integer::sum);
		AppHost.waitFor(() -> requests(api).size() >= n);
		return new JSONObject(requests(api).get(n - 1).param());
	}

	List<StandInServer.Request> requests(String api) {
		// Keeps only requests after the mark and for this API, in the order they were recorded.
		return server.requests().stream().skip(mark).filter(r -> api.equals(r.api())).toList();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void waitToast(String text) {
		// Unlike LoginTest's clickFor, the toast shadow is not reset here, so an equal toast shown
		// earlier would also end the wait.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Ranking rows from rank from to to, in a reply of the given total. */
	static String rows(int from, int to, int total) {
		StringBuilder sb = new StringBuilder();
		// Row i has rank i and love value 1000 - i, so row 5 carries 995.
		for (int i = from; i <= to; i++)
			sb.append(",{rowIdRank:'").append(i).append("',doctorName:'医生").append(i).append("',userName:'医生").append(i)
					.append("',hosName:' 医院 ',deptName:'科室',orgName:'医院',loveValue:'").append(1000 - i).append("'}");
		// Each row begins with a comma; substring(1) drops the first one, and Math.min keeps an
		// empty range from failing, giving an empty Result. totalRow and Total both carry the
		// given total.
		return "{Code:'10000',curRanking:0,totalRow:" + total + ",Total:" + total + ",curWeekLoveValue:'88',startDate:'2016-06-13',endDate:'2016-06-19',Result:["
				+ sb.substring(Math.min(1, sb.length())) + "]}";
	}

	MyLoveActivity myLove() {
		MyLoveActivity a = AppHost.open(MyLoveActivity.class, null);
		// Ready only when both rank rows and the level text are present, because the two replies
		// may arrive in either order.
		AppHost.waitFor(() -> ((ListView) a.findViewById(R.id.lv_love_rank)).getAdapter().getCount() == 2
				&& text(a, R.id.tv_love_level_des).length() > 0);
		return a;
	}

	@Test
	public void myLoveShowsLevelMedalsAndRanks() throws Exception {
		MyLoveActivity a = myLove();
		// sent waits for each request in turn, so these lines also show that the summary asked for
		// both, with the user's id and hospital.
		assertEquals("u1", sent(MYLOVE).getString("userId"));
		assertEquals("o1", sent(RANKINFO).getString("hospitalId"));
		assertEquals("750", text(a, R.id.tv_love_level_des));
		View progress = a.findViewById(R.id.layout_progress);
		// 25 matches 250 held out of the 1000 formed by 250 held plus 750 needed.
		assertEquals(25, ((ProgressBar) progress.findViewById(R.id.pb_love_progress)).getProgress());
		assertEquals("LV.1", text(progress, R.id.tv_progress_lv_cur));
		GridView medals = (GridView) a.findViewById(R.id.gv_love_medal);
		assertEquals(1, medals.getAdapter().getCount());
		View medal = medals.getAdapter().getView(0, null, medals);
		assertEquals("妙手仁心", text(medal, R.id.tv_medal));
		assertEquals("3", text(medal, R.id.tv_medal_num));
		ListView ranks = (ListView) a.findViewById(R.id.lv_love_rank);
		View row = ranks.getAdapter().getView(0, null, ranks);
		// The scope name followed by the user's department name.
		assertEquals("全国内科", text(row, R.id.tv_rank_name));
		assertEquals("12", text(row, R.id.tv_rank_top));
		// The second rank row, whose curRank is a URL, shows its medal image.
		assertEquals(View.VISIBLE, ranks.getAdapter().getView(1, null, ranks).findViewById(R.id.iv_rank_medals).getVisibility());
		// the introduction opens the page the reply names
		a.findViewById(R.id.ll_love_intro).performClick();
		Activity intro = AppHost.next();
		assertTrue(intro instanceof LoveIntroActivity);
		assertEquals(server.url() + "/intro", shadowOf((WebView) intro.findViewById(R.id.wv_love_intro)).getLastLoadedUrl());
	}

	@Test
	public void medalOpensItsHistory() throws Exception {
		// Two honor records, newest first; the first one's mark fills the screen's mark line, and
		// only the date part of its insert time is shown.
		server.reply("baseinfo.IMApiImpl.queryDoctorHonorList", "{Code:'10000',Result:[{honorName:'妙手仁心',mark:'患者好评',insertTime:'2015-03-01 10:20:30'},{honorName:'妙手仁心',mark:'',insertTime:'2015-02-01 09:00:00'}]}");
		GridView medals = (GridView) myLove().findViewById(R.id.gv_love_medal);
		medals.getAdapter().getView(0, null, medals).performClick();
		Activity honor = AppHost.next();
		JSONObject p = sent("baseinfo.IMApiImpl.queryDoctorHonorList");
		// The tapped medal's honorType and the saved user's id select the history.
		assertEquals("7", p.getString("honorType"));
		assertEquals("u1", p.getString("userId"));
		ListView list = (ListView) honor.findViewById(R.id.lv_honor_info);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("\"妙手仁心\" 勋章", text(honor, R.id.tv_honor_info_title));
		assertEquals("患者好评", text(honor, R.id.tv_honor_info_mark));
		assertEquals("2015-03-01", text(list.getAdapter().getView(0, null, list), R.id.tv_item_honor_date));
	}

	@Test
	public void departmentRankingIsPaged() throws Exception {
		// The first page holds rows 1 to 20 of a total of 25.
		server.reply(RANK, rows(1, 20, 25));
		myLove().findViewById(R.id.ll_love_rank).performClick();
		Activity ranking = AppHost.next();
		ListView kinds = ((SwipeRefreshListView) ranking.findViewById(R.id.lv_rank_info)).getListView();
		// Four entries in the rank-kind list; entry 1 is the nationwide department kind, its name
		// ending in a colon.
		AppHost.waitFor(() -> kinds.getAdapter().getCount() == 4);
		View row = kinds.getAdapter().getView(1, null, kinds);
		assertEquals("全国内科:", text(row, R.id.tv_rank_name));
		row.findViewById(R.id.ll_rank_info).performClick();
		Activity list = AppHost.next();
		JSONObject p = sent(RANK);
		assertEquals("s2", p.getString("standardDeptID"));
		// Pages count from 0.
		assertEquals("0", p.getString("pageIndex"));
		assertEquals("全国内科", text(list, R.id.common_title_name));
		PressMoreListView lv = ((SwipeRefreshListView) list.findViewById(R.id.listview_love)).getListView();
		// 20 rows plus the load-more footer make 21 in the list's adapter.
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 21);
		assertEquals("无", text(list, R.id.tv_loverank_value));
		View fifth = lv.getAdapter().getView(4, null, lv);
		assertEquals("5", text(fifth, R.id.tv_position));
		// For the department scope the row's second line is a hospital name; the hospital scope
		// below shows the department there instead.
		assertEquals("医院", text(fifth, R.id.tv_doc_hos));
		// the next page stops at the ranking's top (22 of 25)
		server.reply(RANK, rows(21, 25, 25));
		// Clicking the footer asks for page 1. The reply's rows 21 to 25 are cut at the top of 22,
		// so only two are added and the footer is removed, leaving 22.
		lv.getFooterView().performClick();
		assertEquals("1", sent(RANK).getString("pageIndex"));
		AppHost.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(22, lv.getAdapter().getCount());
	}

	@Test
	public void hospitalAndWeeklyRankingsAskForTheirScope() throws Exception {
		server.reply(RANK, rows(1, 3, 3));
		server.reply(WEEKLY, rows(1, 12, 30));
		// ranktype 2 is the hospital scope, which sends the user's hospital id; ranktop 50 is
		// above the 3 replied rows, so all of them show.
		Activity hospital = AppHost.open(RankingListActivity.class, new Intent().putExtra("ranktype", 2).putExtra("ranktop", 50));
		assertEquals("o1", sent(RANK).getString("hospitalId"));
		PressMoreListView lv = ((SwipeRefreshListView) hospital.findViewById(R.id.listview_love)).getListView();
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("科室", text(lv.getAdapter().getView(0, null, lv), R.id.tv_doc_hos));
		// the week's ranking stops at its top, and its button goes back one week at a time
		Activity week = AppHost.open(RankingListActivity.class, new Intent().putExtra("ranktype", 1).putExtra("ranktop", 10));
		// addWeek 0 is the current week; ranktop 10 cuts the 12 replied rows down to 10.
		assertEquals(0, sent(WEEKLY).getInt("addWeek"));
		PressMoreListView wl = ((SwipeRefreshListView) week.findViewById(R.id.listview_love)).getListView();
		AppHost.waitFor(() -> wl.getAdapter().getCount() == 10);
		assertEquals("(6月13日-6月19日)", text(week, R.id.tv_loveval_date));
		assertEquals("88", text(week, R.id.tv_loveval_value));
		week.findViewById(R.id.btn_doctor_week).performClick();
		// Each press of the week button lowers addWeek by one.
		assertEquals(-1, sent(WEEKLY).getInt("addWeek"));
	}

	@Test
	public void rankingPushPageShowsTheTopTen() throws Exception {
		server.reply(WEEKLY, rows(1, 10, 30));
		// The push extras supply the title and HTML content; the content shows as plain text
		// without its tags.
		Activity a = AppHost.open(LoveRankMessageActivity.class, new Intent().putExtra("TITLE", "上周爱心榜").putExtra("CONTENT", "<p>恭喜上榜</p>"));
		assertEquals("上周爱心榜", text(a, R.id.tv_mesLove_title));
		assertEquals("恭喜上榜", text(a, R.id.tv_mesLove_content).trim());
		JSONObject p = sent(WEEKLY);
		// The push page asks for last week, addWeek -1, for the current user.
		assertEquals(-1, p.getInt("addWeek"));
		assertEquals("u1", p.getString("userId"));
		ListView lv = ((SwipeRefreshListView) a.findViewById(R.id.lv_mesLove)).getListView();
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 10);
		// Row index 2 shows the reward icon, and row index 3 reads position 4, so positions are
		// the index plus one.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_addMoney).getVisibility());
		assertEquals("4", text(lv.getAdapter().getView(3, null, lv), R.id.tv_position));
		// The last-week button opens another screen, whose request goes one week further back, to
		// -2.
		a.findViewById(R.id.btn_mesLove_lastWeek).performClick();
		AppHost.next();
		assertEquals(-2, sent(WEEKLY).getInt("addWeek"));
	}

	@Test
	public void goodDoctorsOfTheWeekStepOverTheYear() throws Exception {
		server.reply("IntegralSys.LoveValueApi.getLoveRankingList", rows(1, 3, 3));
		// Given week 201601, the screen asks for the week before, which wraps into the previous
		// year as 201553; its next button goes back to 201601.
		Activity a = AppHost.open(RankingWeekActivity.class, new Intent().putExtra(RankingWeekActivity.RANKWEEK, "201601"));
		assertEquals("201553", sent("IntegralSys.LoveValueApi.getLoveRankingList").getString("weeks"));
		ListView lv = (ListView) a.findViewById(R.id.lv_rankingweek);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("上周好医生  (6月13日-6月19日)", text(a, R.id.tv_rankingweek_date));
		assertEquals("医生2", text(lv.getAdapter().getView(1, null, lv), R.id.tv_rangingweek_doctor_name));
		a.findViewById(R.id.tv_next).performClick();
		assertEquals("201601", sent("IntegralSys.LoveValueApi.getLoveRankingList").getString("weeks"));
	}

	@Test
	public void historyByDayOpensTheDaysDetails() throws Exception {
		// One day of history with 12 points, then that day's two detail entries, 10 and 2, which
		// add up to the total of 12.
		server.reply(WATER, "{Code:'10000',Total:1,Result:[{time:'2015-06-18 00:00:00',loveValue:'12'}]}");
		server.reply(DETAILS, "{Code:'10000',loveValueTotal:'12',Result:[{type:'回复咨询',loveValue:'10'},{type:'电话门诊',loveValue:'2'}]}");
		myLove().findViewById(R.id.ll_love_last7days).performClick();
		Activity his = AppHost.next();
		assertEquals("0", sent(WATER).getString("pageIndex"));
		PressMoreListView lv = ((SwipeRefreshListView) his.findViewById(R.id.lv_love_histroy)).getListView();
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 1);
		View day = lv.getAdapter().getView(0, null, lv);
		// The day row shows month and day only and puts a plus sign before the gain.
		assertEquals("06-18", text(day, R.id.tv_his_date));
		assertEquals("+12", text(day, R.id.tv_his_love_increase));
		day.findViewById(R.id.ll_love_histroy).performClick();
		Activity info = AppHost.next();
		// The detail request sends only the date part of the day's time.
		assertEquals("2015-06-18", sent(DETAILS).getString("time"));
		ListView details = (ListView) info.findViewById(R.id.gv_love_detail);
		AppHost.waitFor(() -> details.getAdapter().getCount() == 2);
		assertEquals("06-18 一共获得12个爱心值", text(info, R.id.tv_love_his_des));
		// Detail values show with a leading space and a plus sign.
		assertEquals(" +2", text(details.getAdapter().getView(1, null, details), R.id.tv_love_detail_value));
	}

	@Test
	public void failedRepliesShowTheirMessage() throws Exception {
		// Each screen here gets a failing Code and shows the reply's Message as its toast.
		server.reply(MYLOVE, "{Code:'-1',Message:'无爱心信息'}");
		MyLoveActivity a = AppHost.open(MyLoveActivity.class, null);
		waitToast("无爱心信息");
		a.findViewById(R.id.ll_love_intro).performClick();
		// With no summary loaded, tapping the introduction shows the no-signal toast instead of
		// opening a page.
		assertEquals("暂无网络信号!", ShadowToast.getTextOfLatestToast());
		server.reply(RANK, "{Code:'-1',Message:'排名未生成'}");
		AppHost.open(RankingListActivity.class, null);
		waitToast("排名未生成");
		server.reply("baseinfo.IMApiImpl.queryDoctorHonorList", "{Code:'-1',Message:'无勋章'}");
		AppHost.open(HonorInfoActivity.class, new Intent().putExtra("honortype", "7").putExtra("userid", "u1"));
		waitToast("无勋章");
		// the history screens offer a retry on their error view
		server.reply(WATER, "{Code:'-1',Message:'无记录'}");
		Activity his = AppHost.open(LoveHistroyActivity.class, null);
		waitToast("无记录");
		// Tapping the error view retries: the two sent calls wait for the first load and for the
		// retried one.
		his.findViewById(R.id.rl_error).performClick();
		sent(WATER);
		sent(WATER);
		server.reply(DETAILS, "{Code:'-1',Message:'无详情'}");
		Activity info = AppHost.open(LoveHistroyInfoActivity.class, new Intent().putExtra("date", "2015-06-18 00:00:00"));
		waitToast("无详情");
		// After its failure the detail screen leaves its error view shown.
		assertTrue(info.findViewById(R.id.rl_error).isShown());
	}
}

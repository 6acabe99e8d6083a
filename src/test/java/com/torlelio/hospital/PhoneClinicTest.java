/*
 * Drives the phone-clinic screens under Robolectric against replies queued on the shared server,
 * then checks both the JSON each screen sent and what it showed. Each test queues its replies with
 * server.reply before opening an activity or tapping, because the screen sends its request as soon
 * as it starts. sent(...) then reads back the parameters of the last request to a method. The
 * tests cover opening the clinic at a chosen price, calling a patient back, the call records, the
 * monthly report, pausing or closing the service, and a doctor's weekly time slots.
 */
package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlelio.hospital.activity.OpenPhoneClinic;
import com.torlelio.hospital.activity.PhoneClinic;
import com.torlelio.hospital.activity.PhoneClinicMonReport;
import com.torlelio.hospital.activity.PhoneClinicRecord;
import com.torlelio.hospital.activity.PhoneServiceSetting;
import com.torlelio.hospital.activity.PhoneTimeSetting;
import com.torlelio.hospital.app.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone clinic: opening it at a price, calling patients back, records, report, settings, time slots. */
@RunWith(RobolectricTestRunner.class)
public class PhoneClinicTest extends ClinicHost {
	/**
	 * Server method names that several tests queue replies for and read requests from. Opening the
	 * clinic goes to the Auto.DoctorApi method, while closing it in serviceSettingBranches is read
	 * from a baseinfo method of the same name.
	 */
	static final String PRICES = "baseinfo.DoctorServiceApi.getUpdatePriceByLczc", OPEN = "Auto.DoctorApi.openOrCloseDoctorService",
			CALLS = "myt.NetworkConsultingMedicalApi.getDocReturnPhoneList", CALL = "myt.NetworkConsultingMedicalApi.docReturnPhone",
			STATE = "Auto.DoctorApi.getDoctorPriceAndState", SLOTS = "myt.MytDoctorOperconfidApi.getMytDoctorArraworkList",
			ADD = "myt.MytDoctorOperconfidApi.addMYTArrangeForApp";
	/**
	 * Today's date is formatted once, when the class loads, in the yyyy-MM-dd form that both the
	 * booking list and the pause request use.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Finds view id inside the i-th child of the list view that ClinicHost's list(...) returns for
	 * the id list. getChildAt counts laid-out rows, so i is a row on screen.
	 */
	static View row(Activity a, int list, int i, int id) {
		return list(a, list).getChildAt(i).findViewById(id);
	}

	@Test
	public void openClinicAtPrice() throws Exception {
		// The service offers two prices, 500 and 1000. The doctorPrice extra of 1000 matches the
		// second one, so that price is preselected.
		server.reply(PRICES, "{Code:'10000',phonePrices:'500,1000'}");
		server.reply(OPEN, "{Code:'10000'}");
		OpenPhoneClinic a = AppHost.open(OpenPhoneClinic.class, new Intent().putExtra("appintr", "电话门诊介绍").putExtra("doctorPrice", "1000"));
		// The label shows 1000 as 10.0元, so the amount is divided by 100 for display.
		waitText(a, "10.0元/次(15分钟内)");
		assertTrue(texts(a).contains("电话门诊介绍"));
		a.findViewById(R.id.btn_open).performClick();
		// Because an option is already chosen, the open request goes out at once without asking
		// for a price.
		JSONObject p = sent(OPEN);
		assertEquals("1000", p.getString("price"));
		assertEquals("1", p.getString("serviceId"));
		assertEquals("1", p.getString("openOrClose"));
		// ll_OK appears only after the open call succeeds, so the test waits for it before tapping
		// on to the time settings.
		AppHost.waitFor(() -> a.findViewById(R.id.ll_OK).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_toSetting).performClick();
		assertEquals(PhoneTimeSetting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openClinicNeedsPriceAndShowsRefusal() throws Exception {
		// Only 500 is offered here, and the doctorPrice extra of 800 matches nothing, so no option
		// starts checked.
		server.reply(PRICES, "{Code:'10000',phonePrices:'500'}");
		server.reply(OPEN, "{Code:'-1',Message:'资质未审核'}");
		// An open refused with a non-10000 Code shows the server's Message and leaves the success
		// panel hidden.
		OpenPhoneClinic a = AppHost.open(OpenPhoneClinic.class, new Intent().putExtra("doctorPrice", "800"));
		waitText(a, "5.0元/次");
		// With no option checked, the screen sends nothing and only shows a toast.
		a.findViewById(R.id.btn_open).performClick();
		assertEquals("请选择服务价格", ShadowToast.getTextOfLatestToast());
		((RadioGroup) a.findViewById(R.id.rg)).getChildAt(0).performClick();
		// The radio group's first child was clicked just above, which chose 500. That price is
		// what gets sent.
		a.findViewById(R.id.btn_open).performClick();
		assertEquals("500", sent(OPEN).getString("price"));
		waitToast("资质未审核");
		assertEquals(View.GONE, a.findViewById(R.id.ll_OK).getVisibility());
	}

	@Test
	public void callBackPatient() throws Exception {
		// The slot runs from 00:00 to 23:59 today, so the call button sees "now" inside the
		// booking and skips the out-of-slot question.
		server.reply(CALLS, "{Code:'10000',Result:[{bookenrolid:'b1',custName:'李患者',provincename:'浙江',dateWeek:'" + TODAY
				+ "',startTime:'00:00',endTime:'23:59',remark:'头痛'}]}");
		server.reply(CALL, "{Code:'10000'}");
		// A status extra of "1" means the service is on, and the check button stays hidden.
		PhoneClinic a = AppHost.open(PhoneClinic.class, new Intent().putExtra("status", "1"));
		waitText(a, "李患者");
		assertTrue(texts(a).contains("头痛"));
		assertEquals(View.GONE, a.findViewById(R.id.btn_check).getVisibility());
		row(a, R.id.listView, 0, R.id.btn_call).performClick();
		// The number box in the popup is prefilled, and the doctor may overwrite it before
		// confirming.
		assertEquals("13800000000", ((EditText) pop(R.id.et)).getText().toString());
		((EditText) pop(R.id.et)).setText("13912345678");
		pop(R.id.btn_popCertain).performClick();
		JSONObject p = sent(CALL);
		assertEquals("b1", p.getString("bookenrolid"));
		assertEquals("13912345678", p.getString("docPhone"));
		// Only after the server accepts the call back does the screen save the number under
		// RETURNPHONE and place the call.
		AppHost.waitFor(() -> "13912345678".equals(AppConfig.getString(a, "RETURNPHONE")));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone call is dialled to the number in the success path, not to the number the
		// doctor typed.
		assertEquals("tel:055501000000", call.getDataString());
		// the menu's service settings report the service state back
		a.findViewById(R.id.btn_right).performClick();
		ListView menu = (ListView) pop(R.id.pop_listView);
		// Menu item 2 opens the service settings for a result, and the status that comes back
		// drives the check button.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneServiceSetting.class.getName(), settings.getComponent().getClassName());
		// Returning status "0" from the settings makes the check button visible again, as it is
		// when the service is off.
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("status", "0"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_check).getVisibility());
	}

	@Test
	public void callOutsideSlotAsksFirstAndChecksNumber() throws Exception {
		// The booking is dated 2020-01-02, which lies in the past, so calling falls outside its
		// slot. The request to call is then refused with Code -1.
		server.reply(CALLS, "{Code:'10000',Result:[{bookenrolid:'b2',custName:'赵患者',dateWeek:'2020-01-02',startTime:'09:00',endTime:'10:00'}]}");
		server.reply(CALL, "{Code:'-1',Message:'预约已取消'}");
		// With no status extra the check button shows, just as for status "0".
		PhoneClinic a = AppHost.open(PhoneClinic.class, null);
		// The row shows the date as month-day, the weekday and the slot; 2020-01-02 appears as
		// 01-02星期四.
		waitText(a, "01-02星期四09:00 - 10:00");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_check).getVisibility());
		row(a, R.id.listView, 0, R.id.btn_call).performClick();
		assertEquals("当前未在本次预约时间段内，您是否要拨打", ((TextView) pop(R.id.tv_content)).getText().toString());
		// The first confirm answers the out-of-slot question and leads on to the number popup.
		pop(R.id.btn_popCertain).performClick();
		((EditText) pop(R.id.et)).setText("12345");
		pop(R.id.btn_popCertain).performClick();
		// A number that fails the phone-number check is rejected on the device, and no request is
		// sent.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		row(a, R.id.listView, 0, R.id.btn_call).performClick();
		// Tapping call again repeats the flow: the first confirm answers the question, and the
		// second sends the prefilled number.
		pop(R.id.btn_popCertain).performClick();
		pop(R.id.btn_popCertain).performClick();
		assertEquals("13800000000", sent(CALL).getString("docPhone"));
		waitToast("预约已取消");
		// A refused call back starts no dial activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void records() throws Exception {
		// The prices are 1599 and 500, and the rows show them as 15元 and 5元. They are divided by
		// 100 with the remainder dropped, and each row starts with the date part of insertime.
		server.reply("Auto.DoctorApi.getDoctorPhoneExtract", "{Code:'10000',Result:[{custPhone:'139****5678',price:'1599',insertime:'2024-05-02 10:00:00'},"
				+ "{custPhone:'138****0000',price:'500',insertime:'2024-05-01 09:00:00'}]}");
		PhoneClinicRecord a = AppHost.open(PhoneClinicRecord.class, null);
		waitText(a, "139****5678");
		assertTrue(texts(a).contains("2024-05-02\n139****5678\n15元\n2024-05-01\n138****0000\n5元"));
		// The record list asks for its first page with pageIndex "0".
		assertEquals("0", sent("Auto.DoctorApi.getDoctorPhoneExtract").getString("pageIndex"));
	}

	@Test
	public void monthReportLeadsToClinic() throws Exception {
		// The report comes in the CONTENT extra as JSON. Its CONTENT_HTML is loaded into the
		// WebView as data.
		PhoneClinicMonReport a = AppHost.open(PhoneClinicMonReport.class, new Intent().putExtra("CONTENT", "{TITLE:'五月',CONTENT_HTML:'<p>接听 3 次</p>'}"));
		assertEquals("<p>接听 3 次</p>", shadowOf((android.webkit.WebView) a.findViewById(R.id.wb_context)).getLastLoadDataWithBaseURL().data);
		// These replies are queued before the tap because PhoneClinic asks for the service state
		// and its bookings as soon as it opens.
		server.reply("baseinfo.DoctorServiceApi.getDoctorPrice", "{Code:'10000',Result:[{serviceId:'1',status:'0'}]}");
		server.reply(CALLS, "{Code:'10000',Result:[]}");
		a.findViewById(R.id.btn_myPhoneClinic).performClick();
		PhoneClinic c = (PhoneClinic) AppHost.next();
		// The clinic screen asks for service 1 and takes status "0" from the reply, so the check
		// button shows.
		assertEquals("1", sent("baseinfo.DoctorServiceApi.getDoctorPrice").getString("serviceId"));
		// The return value is not used; the call only confirms that the booking list was
		// requested.
		sent(CALLS);
		// An empty Result list shows the ll_nothing placeholder in place of rows.
		AppHost.waitFor(() -> c.findViewById(R.id.ll_nothing).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_check).getVisibility());
	}

	@Test
	public void pauseService() throws Exception {
		// Status 1 with pauseid '0' means running and not paused, so the screen shows 正常.
		server.reply(STATE, "{Code:'10000',status:'1',pauseid:'0',doctorPrice:'500',phonePrices:'500,1000'}");
		server.reply("myt.NetworkConsultingMedicalApi.setDcPauseWork", "{Code:'10000',Message:'已暂停'}");
		PhoneServiceSetting a = AppHost.open(PhoneServiceSetting.class, null);
		waitText(a, "正常");
		// This reply is queued before the pause is sent, so the reload after a successful pause
		// shows the paused range from 05-01 to 05-03.
		server.reply(STATE, "{Code:'10000',status:'1',pauseid:'7',startdate:'2024-05-01',enddate:'2024-05-03',doctorPrice:'500',phonePrices:'500,1000'}");
		a.findViewById(R.id.btn_change).performClick();
		((RadioGroup) pop(R.id.rg)).check(R.id.rbtn_2);
		// Choosing rbtn_2 sends a pause that starts today and ends two days later. Each day is
		// counted as 86400000 ms, and each day runs from 00:00 to 23:59.
		pop(R.id.btn_change).performClick();
		JSONObject p = sent("myt.NetworkConsultingMedicalApi.setDcPauseWork");
		assertEquals(TODAY, p.getString("startDate"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L)), p.getString("endDate"));
		assertEquals("00:00", p.getString("startTime"));
		assertEquals("23:59", p.getString("endTime"));
		// The doctor's name in the request comes from the user saved by ClinicHost.
		assertEquals("王医生", p.getString("doctorName"));
		waitText(a, "暂停中，不接受新咨询\n05-01 - 05-03");
		// On finish the screen returns the current status as a result. This is the value that
		// PhoneClinic reads back in callBackPatient.
		a.finish();
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void serviceSettingBranches() throws Exception {
		// A pauseid of 7 marks an active pause, so the change button resumes the service instead
		// of opening the pause choices.
		server.reply(STATE, "{Code:'10000',status:'1',pauseid:'7',startdate:'2024-05-01',enddate:'2024-05-03',doctorPrice:'500',phonePrices:'500,1000'}");
		server.reply("myt.NetworkConsultingMedicalApi.deleteDcPauseWork", "{Code:'10000',Message:'已恢复'}");
		server.reply("baseinfo.DoctorServiceApi.updateDoctorPrice", "{Code:'10000',Message:'价格已修改'}");
		PhoneServiceSetting a = AppHost.open(PhoneServiceSetting.class, null);
		waitText(a, "05-01 - 05-03");
		a.findViewById(R.id.btn_change).performClick();
		// The resume request names the pause by its id, taken from the state reply.
		assertEquals("7", sent("myt.NetworkConsultingMedicalApi.deleteDcPauseWork").getString("pauseWorkID"));
		waitToast("已恢复");
		((RadioGroup) a.findViewById(R.id.rg)).getChildAt(1).performClick();
		// Clicking the second price option sends 1000 straight away, with no confirm.
		assertEquals("1000", sent("baseinfo.DoctorServiceApi.updateDoctorPrice").getString("price"));
		waitToast("价格已修改");
		// closed service: the button opens it again at the chosen price; "no end" closes it
		server.reply(STATE, "{Code:'10000',status:'0',doctorPrice:'1000',phonePrices:'500,1000'}");
		// Status '0' is a closed service. It is shown as 暂停中, and the change button sends open at
		// the stored doctorPrice.
		server.reply(OPEN, "{Code:'10000'}");
		a = AppHost.open(PhoneServiceSetting.class, null);
		waitText(a, "暂停中");
		a.findViewById(R.id.btn_change).performClick();
		JSONObject p = sent(OPEN);
		assertEquals("1", p.getString("openOrClose"));
		assertEquals("1000", p.getString("price"));
		server.reply(STATE, "{Code:'10000',status:'1',doctorPrice:'1000',phonePrices:'500,1000'}");
		server.reply("baseinfo.DoctorServiceApi.openOrCloseDoctorService", "{Code:'-1',Message:'有未完成的预约'}");
		a = AppHost.open(PhoneServiceSetting.class, null);
		waitText(a, "正常");
		// With the service running and no pause, the change button opens the popup of pause
		// lengths.
		a.findViewById(R.id.btn_change).performClick();
		((RadioGroup) pop(R.id.rg)).check(R.id.rbtn_4);
		// rbtn_4 closes the service, with openOrClose "0". The server's refusal message is shown
		// as a toast.
		pop(R.id.btn_change).performClick();
		assertEquals("0", sent("baseinfo.DoctorServiceApi.openOrCloseDoctorService").getString("openOrClose"));
		waitToast("有未完成的预约");
	}

	@Test
	public void addTimeSlot() throws Exception {
		// week '1' lands in the first row, labelled 周一 in the list and 星期一 in the popup title.
		server.reply(SLOTS, "{Code:'10000',Result:[{id:'a1',begintime:'08:00',endtime:'12:00',week:'1'}]}");
		server.reply(ADD, "{Code:'10000',Message:'添加成功',Result:{arraWorkIDs:'a2,'}}");
		PhoneTimeSetting a = AppHost.open(PhoneTimeSetting.class, null);
		waitText(a, "周一\n08:00-12:00");
		row(a, R.id.listView, 0, R.id.btn_week_add).performClick();
		// The popup's two wheels pick the begin and end. Going by the asserts, 28 gives 14:00 and
		// 34 gives 17:00, so each step is half an hour from 00:00.
		assertEquals("星期一", ((TextView) pop(R.id.tv_title)).getText().toString());
		((android.widget.NumberPicker) pop(R.id.wheel1)).setValue(28);
		((android.widget.NumberPicker) pop(R.id.wheel2)).setValue(34);
		// The new slot's id comes back in arraWorkIDs, and the row then lists the two slots in
		// order.
		pop(R.id.btn_popCertain).performClick();
		JSONObject p = sent(ADD);
		assertEquals("1", p.getString("weekids"));
		assertEquals("14:00", p.getString("beginTime"));
		assertEquals("17:00", p.getString("endTime"));
		waitText(a, "08:00-12:00\n14:00-17:00");
		// Once a day holds two slots its add button turns INVISIBLE, so a day takes at most two.
		assertEquals(View.INVISIBLE, row(a, R.id.listView, 0, R.id.btn_week_add).getVisibility());
	}

	@Test
	public void timeSlotRules() throws Exception {
		// Monday already has two slots, so its add button starts hidden. Tuesday's row is index 1.
		server.reply(SLOTS, "{Code:'10000',Result:[{id:'a1',begintime:'08:00',endtime:'12:00',week:'1'},{id:'a3',begintime:'14:00',endtime:'18:00',week:'1'}]}");
		server.reply(ADD, "{Code:'-1',Message:'时间段重叠'}");
		server.reply("myt.MytDoctorOperconfidApi.modifyMYTArrange", "{Code:'10000',Message:'修改成功'}");
		server.reply("myt.MytDoctorOperconfidApi.deleteMYTArrange", "{Code:'10000',Message:'删除成功'}");
		PhoneTimeSetting a = AppHost.open(PhoneTimeSetting.class, null);
		waitText(a, "周一\n08:00-12:00\n14:00-18:00");
		assertEquals(View.INVISIBLE, row(a, R.id.listView, 0, R.id.btn_week_add).getVisibility());
		row(a, R.id.listView, 1, R.id.btn_week_add).performClick();
		((android.widget.NumberPicker) pop(R.id.wheel2)).setValue(16);
		// A wheel value of 16 is 08:00, which is not later than the start, so the popup rejects it
		// and sends nothing.
		pop(R.id.btn_popCertain).performClick();
		assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
		((android.widget.NumberPicker) pop(R.id.wheel2)).setValue(20);
		pop(R.id.btn_popCertain).performClick();
		// The value 20 (10:00) passes the local check, and the request goes out for week 2. The
		// server then refuses it as overlapping.
		assertEquals("2", sent(ADD).getString("weekids"));
		waitToast("时间段重叠");
		// btn_week_time1 edits the row's first slot. Setting the start wheel to 18 (09:00) sends a
		// modify for a1 and updates the text in place.
		row(a, R.id.listView, 0, R.id.btn_week_time1).performClick();
		((android.widget.NumberPicker) pop(R.id.wheel1)).setValue(18);
		pop(R.id.btn_popCertain).performClick();
		JSONObject p = sent("myt.MytDoctorOperconfidApi.modifyMYTArrange");
		assertEquals("a1", p.getString("arraworkid"));
		assertEquals("09:00", p.getString("beginTime"));
		waitText(a, "09:00-12:00");
		row(a, R.id.listView, 0, R.id.btn_week_time2).performClick();
		// The second slot's popup deletes a3. Leaving one slot makes the add button visible again.
		pop(R.id.btn_del).performClick();
		assertEquals("a3", sent("myt.MytDoctorOperconfidApi.deleteMYTArrange").getString("arraworkid"));
		AppHost.waitFor(() -> row(a, R.id.listView, 0, R.id.btn_week_add).getVisibility() == View.VISIBLE);
		assertFalse(texts(a).contains("14:00-18:00"));
	}
}

/*
 * Robolectric tests drive the doctor app's online consultation screens against a StandInServer.
 * Each test queues canned JSON replies under an API name with server.reply, opens an activity
 * through AppHost, taps views as a person would, and then checks the params the app sent along
 * with the texts, toasts, dialogs, popups and intents that follow. Params are read with sent(api),
 * which walks a shared mark forward through the server's request log. Because of that, within a
 * test the requests for one API must be read in the order they were made. Many expected params
 * (doctor u1, department d1) come from the user that ClinicHost.setUp saves.
 */
package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torlelio.hospital.activity.AddDep;
import com.torlelio.hospital.activity.AddDisease;
import com.torlelio.hospital.activity.ConsultDetail;
import com.torlelio.hospital.activity.InterestedDisease;
import com.torlelio.hospital.activity.ReplayMode;
import com.torlelio.hospital.activity.ReplayModeAdd;
import com.torlelio.hospital.activity.SelectedDep;
import com.torlelio.hospital.activity.ShowImage;
import com.torlelio.hospital.activity.WlzxOpened;
import com.torlelio.hospital.activity.WlzxPatient;
import com.torlelio.hospital.activity.WlzxRepled;
import com.torlelio.hospital.activity.WlzxSet;
import com.torlelio.hospital.activity.Wlzxcomplete;
import com.torlelio.hospital.bean.NetQuestionContent;
import com.torlelio.hospital.widget.Record2TextButton;
import com.torlelio.hospital.widget.SwipeRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online consultation: opening the service, settings and interests, answering questions, reply templates. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest extends ClinicHost {
	/**
	 * API names, used both to queue replies and to find what was sent. Each must equal the api
	 * string the app sends, or the reply is never matched and sent(...) waits.
	 */
	static final String LIST = "myt.NetworkConsultingMedicalApi.getDoctorConsultingListV4", THREAD = "myt.NetworkConsultingMedicalApi.getQueReplyByQuesIDV2",
			REPLY = "Auto.DoctorApi.replyQuertionDoctor", STATE = "Auto.DoctorApi.getDoctorPriceAndState", OPEN = "Auto.DoctorApi.openOrCloseDoctorService",
			SAVE = "myt.NetworkConsultingMedicalApi.saveDoctorSeachStone", INTERESTS = "Auto.DoctorApi.getInterestedByDoctor",
			MODELS = "myt.NetworkConsultingMedicalApi.getModels", UP = "myt.NetworkConsultingMedicalApi.upModels";
	/**
	 * The reply for one question thread: patient p1 with a single patient reply (userType '2').
	 * Tests add a doctor reply by replacing "}],p", which closes the replys array just before
	 * patientMess, so a second entry with userType '1' is appended. patsex '1' with province and
	 * city shows as "浙江 杭州 男".
	 */
	static final String Q = "{Code:'10000',Result:{userid:'p1',createTime:'2024-01-01 10:00:00',sourceType:'0',price:'1500',content:'头痛三天怎么办',openAuthFlag:'O',"
			+ "replys:[{userType:'2',rpType:'0',content:'医生您好',checkTime:'2024-01-01 10:00:00'}],patientMess:{patprvname:'浙江',patcityname:'杭州',patsex:'1',patbirth:'1980-01-01'},fileMess:[]}}";
	/**
	 * One row of the consultation list. quesmain_id q1 is what a click passes on as QuesID, and
	 * the province, city and sex fields give the same "浙江 杭州 男" line as the thread.
	 */
	static final String ITEM = "{quesmain_id:'q1',quesmain_content:'头痛三天',qd_docreplaycount:'0',qd_sourcetype:'0',qestatus:'0',qd_doctorgetprice:'1500',"
			+ "ask_provincename:'浙江',ask_cityname:'杭州',patient_sex:'1',waittime:'2024-01-01 10:00:00',openauthflag:'O',qd_checkstatus:'3'}";
	/** A person's long press on row i: down, held past the long-press time, up. */
	static void longPress(ListView l, int i) {
		// Child views of a ListView are the rows now laid out, so i indexes the rows on screen,
		// not the adapter.
		View row = l.getChildAt(i);
		// Centre of the row in the list's own coordinates. Touch events are dispatched to the
		// list, so top plus half the height lands inside row i.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Both events share this down time, so the list treats them as one gesture.
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for 1000 ms of clock runs past the long-press timeout before the finger lifts,
		// so the long-press handler fires rather than a click.
		AppHost.pass(1000);
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the work posted after the up event run, such as the popup the tests then look up
		// with pop().
		AppHost.pass(500);
	}

	/**
	 * Full path from the intro screen to an opened service: pick departments, confirm them, save,
	 * open, then land on the patient list.
	 */
	@Test
	public void openService() throws Exception {
		// A price of 1500 is shown as "15", the same scaling that makes settings show "15元/次".
		server.reply("baseinfo.DoctorServiceApi.getUpdatePriceByLczc", "{Code:'10000',textPrice:'1500'}");
		WlzxOpened w = AppHost.open(WlzxOpened.class, new Intent().putExtra("appintr", "网络咨询介绍"));
		waitText(w, "15\n网络咨询介绍");
		// Queued before the tap because AddDep loads the big departments, and then the first
		// group's small ones, as soon as it starts.
		server.reply("baseinfo.CommonApi.getBigDepartmentList", "{Code:'10000',Result:[{deptSn:'B1',deptName:'内科'},{deptSn:'B2',deptName:'外科'}]}");
		server.reply("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId", "{Code:'10000',Result:[{deptId:'s1',deptName:'心内科'},{deptId:'s2',deptName:'消化内科'}]}");
		w.findViewById(R.id.btn_open_wlzx).performClick();
		AddDep a = (AddDep) AppHost.next();
		waitText(a, "心内科");
		// The small departments are fetched for the first big department (B1) without any tap.
		assertEquals("B1", sent("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId").getString("deptSn"));
		// Done stays disabled until at least one department is picked.
		assertFalse(a.findViewById(R.id.common_title_right).isEnabled());
		// Row 0 is not a department. Row 1 is s1 (心内科), as the saved seachID below and the checked
		// row 1 in changeDepartments show.
		clickItem(list(a, R.id.lv_norDep), 1);
		a.findViewById(R.id.common_title_right).performClick();
		// Robolectric records started activities without creating them, so the SelectedDep started
		// by AddDep is built here from the recorded intent.
		SelectedDep s = AppHost.open(SelectedDep.class, started());
		waitText(s, "心内科");
		server.reply(SAVE, "{Code:'10000'}");
		server.reply(OPEN, "{Code:'10000'}");
		// One tap sends SAVE and then OPEN, and the OPEN reply leads to the patient list.
		s.findViewById(R.id.btn_completeOrModify).performClick();
		JSONObject p = sent(SAVE);
		assertEquals("1", p.getString("saveType"));
		// The whole stone is compared as a string, so key order and string-typed values matter.
		// seachType '2' marks a department, as in the INTERESTS query of changeDepartments.
		assertEquals("{\"seachID\":\"s1\",\"num\":\"0\",\"state\":\"1\",\"doctorUid\":\"u1\",\"seachType\":\"2\"}",
				p.getJSONArray("doctorStone").getJSONObject(0).toString());
		// serviceId '2' is the consultation service, the same value stopping the service sends in
		// settings.
		assertEquals("2", sent(OPEN).getString("serviceId"));
		Intent i = started();
		assertEquals(WlzxPatient.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("status"));
		// AddDep finishes once the service is open, so Back does not return to the picker.
		assertTrue(a.isFinishing());
	}

	/**
	 * Switching big departments reloads the small ones, and the group's "all" row toggles its
	 * checkbox and the done button.
	 */
	@Test
	public void pickAllDepartmentsOfAGroup() throws Exception {
		server.reply("baseinfo.CommonApi.getBigDepartmentList", "{Code:'10000',Result:[{deptSn:'B1',deptName:'内科'},{deptSn:'B2',deptName:'外科'}]}");
		server.reply("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId", "{Code:'10000',Result:[{deptId:'s4',deptName:'心内科'}]}");
		AddDep a = AppHost.open(AddDep.class, null);
		waitText(a, "心内科");
		// Queued before the tap, so B2's request gets this list and not the first one.
		server.reply("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId", "{Code:'10000',Result:[{deptId:'s3',deptName:'骨科'},{deptId:'s5',deptName:'胸外科'}]}");
		clickItem(list(a, R.id.lv_bigDep), 1);
		waitText(a, "胸外科");
		// Discards the first request (B1's, sent at start), because sent returns the earliest
		// unread request of that api.
		sent("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId");
		assertEquals("B2", sent("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId").getString("deptSn"));
		a.findViewById(R.id.rl_all).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.cb_all)).isChecked());
		// A second tap unticks "all" and leaves nothing picked, so done is disabled again.
		a.findViewById(R.id.rl_all).performClick();
		assertFalse(a.findViewById(R.id.common_title_right).isEnabled());
	}

	/**
	 * New-question list for an opened service (status "1"): tabs switch quesType, a row opens the
	 * thread, and the menu leads to templates.
	 */
	@Test
	public void answerQuestion() throws Exception {
		server.reply(LIST, "{Code:'10000',Total:1,Result:[" + ITEM + "]}");
		WlzxPatient w = AppHost.open(WlzxPatient.class, new Intent().putExtra("status", "1"));
		waitText(w, "头痛三天");
		assertTrue(texts(w).contains("共1条"));
		assertTrue(texts(w).contains("浙江 杭州 男"));
		// quesType '3' is the default tab here and '4' the interested tab. WlzxRepled sends '2'
		// and Wlzxcomplete '1'.
		assertEquals("3", sent(LIST).getString("quesType"));
		clickItem(list(w, R.id.listview_wlzx), 0);
		// Read without waiting, because the row click starts the thread on the main thread.
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals("q1", i.getStringExtra("QuesID"));
		// DoctorResponder true lets the thread accept replies without claiming it first (compare
		// claimQuestionFirst).
		assertTrue(i.getBooleanExtra("DoctorResponder", false));
		w.findViewById(R.id.rb_interested).performClick();
		assertEquals("4", sent(LIST).getString("quesType"));
		w.findViewById(R.id.btn_right).performClick();
		// The menu is a popup window, so its list is found through the latest popup rather than
		// the activity.
		ListView menu = (ListView) pop(R.id.pop_listView);
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		i = shadowOf(w).getNextStartedActivity();
		assertEquals(ReplayMode.class.getName(), i.getComponent().getClassName());
		// The extra keyed "10000" opens ReplayMode for managing templates. Opened without it, as
		// at the end of replyTemplates, a click returns the template instead.
		assertTrue(i.getBooleanExtra("10000", false));
	}

	/**
	 * One thread answered three ways: typed text, a picked template, and speech, plus a failed
	 * send.
	 */
	@Test
	public void replyByTextTemplateAndVoice() throws Exception {
		server.reply(THREAD, Q);
		server.reply(REPLY, "{Code:'10000'}");
		ConsultDetail c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1").putExtra("DoctorResponder", true));
		waitText(c, "医生您好");
		assertTrue(texts(c).contains("浙江 杭州 男"));
		assertEquals("q1", sent(THREAD).getString("quID"));
		// pulling down loads the older page before the shown replies
		server.reply(THREAD, Q.replace("医生您好", "三天前开始头痛"));
		((SwipeRefreshListView) c.findViewById(R.id.pull_down_view)).onHeadRefreshing();
		// Pull-down asks for pageIndex 1, the page older than the first load.
		assertEquals("1", sent(THREAD).getString("pageIndex"));
		ListView thread = list(c, R.id.pull_down_view);
		// Waits until the adapter holds four items. The older page's reply sits at position 1,
		// ahead of the reply first shown.
		AppHost.waitFor(() -> thread.getAdapter().getCount() == 4);
		assertEquals("三天前开始头痛", ((NetQuestionContent.QuestionContent.Replys) thread.getAdapter().getItem(1)).getContent());
		EditText et = (EditText) c.findViewById(R.id.message_pub_content);
		// An empty box only shows a toast and sends nothing, so the next sent(REPLY) reads the
		// "多喝水" request.
		c.findViewById(R.id.btn_send_communication).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		et.setText("多喝水");
		c.findViewById(R.id.btn_send_communication).performClick();
		JSONObject p = sent(REPLY);
		assertEquals("多喝水", p.getString("messCont"));
		// replyType '0' is text. Images send '2' in replyByImage, and userID is the patient from
		// Q.
		assertEquals("0", p.getString("replyType"));
		assertEquals("p1", p.getString("userID"));
		waitToast("回复成功");
		assertTrue(texts(c).contains("多喝水"));
		// template: the picked reply goes into the box
		c.findViewById(R.id.chat_tool_model).performClick();
		Intent pick = shadowOf(c).getNextStartedActivity();
		// REPLY_TYPE 0 is a text template. Its content replaces what was in the box, so "多喝水" is
		// gone.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("REPLY_TYPE", 0).putExtra("REPLY_CONTENT", "注意休息"));
		assertEquals("注意休息", et.getText().toString());
		// voice to text: the speech service hands its result to the button's listener
		Field f = Record2TextButton.class.getDeclaredField("recognizerDialogListener");
		f.setAccessible(true);
		((RecognizerDialogListener) f.get(c.findViewById(R.id.message_pub_footbar_record2text)))
				.onResult(new RecognizerResult("{ws:[{cw:[{w:'按时'}]},{cw:[{w:'吃药'}]}]}"), true);
		// The words of each ws entry are joined and appended to the box: "注意休息" + "按时" + "吃药".
		assertEquals("注意休息按时吃药", et.getText().toString());
		server.reply(REPLY, "{Code:'-1',Message:'问题已关闭'}");
		c.findViewById(R.id.btn_send_communication).performClick();
		sent(REPLY);
		// On a failed code the toast is a fixed text, not the server's Message.
		// doctorReplyAsTemplate, by contrast, shows the Message.
		waitToast("发送失败");
	}

	/**
	 * Without DoctorResponder, sending first asks to claim the question. Code -3000 leads to a
	 * dialog that opens the settings.
	 */
	@Test
	public void claimQuestionFirst() throws Exception {
		server.reply(THREAD, Q);
		server.reply("myt.AskDoctorQuestionApi.doctorAnswer", "{Code:'-3000'}");
		ConsultDetail c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1").putExtra("DoctorResponder", false));
		waitText(c, "医生您好");
		((EditText) c.findViewById(R.id.message_pub_content)).setText("多喝水");
		c.findViewById(R.id.btn_send_communication).performClick();
		// Confirms the claim, which sends doctorAnswer with the logged-in doctor's id and
		// department.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject p = sent("myt.AskDoctorQuestionApi.doctorAnswer");
		assertEquals("u1", p.getString("doctorID"));
		assertEquals("d1", p.getString("deptID"));
		// A second dialog appears once the -3000 reply is handled, so the test waits for it before
		// tapping.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(WlzxSet.class.getName(), started().getComponent().getClassName());
		server.reply("myt.AskDoctorQuestionApi.doctorAnswer", "{Code:'10000'}");
		server.reply(REPLY, "{Code:'10000'}");
		// Claims directly with the answer button. On success the button hides and the text still
		// in the box goes straight to REPLY.
		c.findViewById(R.id.btn_answer).performClick();
		waitToast("抢答成功，请在10分钟内完成回答");
		assertEquals(View.GONE, c.findViewById(R.id.btn_answer).getVisibility());
		c.findViewById(R.id.btn_send_communication).performClick();
		assertEquals("多喝水", sent(REPLY).getString("messCont"));
	}

	/**
	 * Image reply: pick from the gallery, preview in ShowImage, send, then upload as a file in the
	 * reply.
	 */
	@Test
	public void replyByImage() throws Exception {
		server.reply(THREAD, Q);
		server.reply(REPLY, "{Code:'10000'}");
		// Registers a handler for the gallery pick intent, so it resolves and the app starts it.
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				new android.content.pm.ResolveInfo());
		ConsultDetail c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1"));
		waitText(c, "医生您好");
		c.findViewById(R.id.message_pub_footbar_more).performClick();
		c.findViewById(R.id.chat_tool_photo).performClick();
		Intent gallery = shadowOf(c).getNextStartedActivity();
		// A real 40×30 JPEG, so the app has an image file to read from the returned uri.
		File photo = new File(AppHost.app().getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		Intent show = started();
		assertEquals(ShowImage.class.getName(), show.getComponent().getClassName());
		ShowImage s = AppHost.open(ShowImage.class, show);
		s.findViewById(R.id.btn_send).performClick();
		// ShowImage's send result is fed back to ConsultDetail, which then posts the reply.
		shadowOf(c).receiveResult(show, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		JSONObject p = sent(REPLY);
		assertEquals("2", p.getString("replyType"));
		// typeid '4' marks the image entry in fileMess, and its file field carries the picture's
		// content, which must not be empty.
		assertEquals("4", p.getJSONArray("fileMess").getJSONObject(0).getString("typeid"));
		assertFalse(p.getJSONArray("fileMess").getJSONObject(0).getString("file").isEmpty());
	}

	/**
	 * Doctor-side close, refund, and the public or private switch on a completed question.
	 */
	@Test
	public void closeRefundAndPublish() throws Exception {
		// Adds a doctor reply (userType '1'), because the close link is shown under the doctor's
		// last reply.
		server.reply(THREAD, Q.replace("}],p", "},{userType:'1',rpType:'0',content:'请多休息',checkTime:'2024-01-01 11:00:00'}],p"));
		server.reply("myt.AskDoctorQuestionApi.subDocClosedQuesV2", "{Code:'10000',Message:'已提交关闭审核'}");
		server.reply("myt.NetworkConsultingMedicalApi.returnMoneyAndClose", "{Code:'10000'}");
		server.reply("myt.NetworkConsultingMedicalApi.setOneQueOpenOrClose", "{Code:'10000'}");
		ConsultDetail c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1"));
		waitText(c, "主动结束本次咨询");
		// close: the link under the doctor's last reply
		TextView close = (TextView) c.findViewById(R.id.tv_close);
		((Spanned) close.getText()).getSpans(0, close.length(), ClickableSpan.class)[0].onClick(close);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("q1", sent("myt.AskDoctorQuestionApi.subDocClosedQuesV2").getString("queID"));
		waitToast("已提交关闭审核");
		// After a close is submitted, the input box and its tools are hidden.
		assertFalse(c.findViewById(R.id.message_pub_content).isShown() || c.findViewById(R.id.chat_tool_emotion).isShown());
		// refund
		c.findViewById(R.id.chat_tool_refund).performClick();
		pop(R.id.btn_popCertain).performClick();
		assertEquals("q1", sent("myt.NetworkConsultingMedicalApi.returnMoneyAndClose").getString("queID"));
		waitText(c, "已关闭咨询并退费给患者");
		// a completed question can be made private from its header
		c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1").putExtra("QuestionComplete", true));
		waitText(c, "请多休息");
		// The header is taken from the adapter's position 0 rather than the screen, so its view
		// exists for the test.
		View head = list(c, R.id.pull_down_view).getAdapter().getView(0, null, null);
		assertEquals("点击设置状态", ((TextView) head.findViewById(R.id.tv_tip)).getText().toString());
		head.findViewById(R.id.ll_head_right).performClick();
		assertEquals("不允许当前咨询在我的个人主页公开", ((TextView) pop(R.id.tv_content)).getText().toString());
		pop(R.id.btn_popCertain).performClick();
		// openflag 'C' makes the question private, and 'O' is the open value used in Q and ITEM.
		assertEquals("C", sent("myt.NetworkConsultingMedicalApi.setOneQueOpenOrClose").getString("openflag"));
		waitToast("操作成功");
		c.finish();
		// The new flag is returned to the caller, which Wlzxcomplete takes in
		// repliedAndCompletedLists.
		assertEquals("C", shadowOf(c).getResultIntent().getStringExtra("openAuthFlag"));
	}

	/**
	 * Replied and completed lists: their quesType, the extras a row click passes, and paging after
	 * an error.
	 */
	@Test
	public void repliedAndCompletedLists() throws Exception {
		server.reply(LIST, "{Code:'10000',Total:1,Result:[" + ITEM + "]}");
		WlzxRepled r = AppHost.open(WlzxRepled.class, null);
		waitText(r, "共1条");
		assertEquals("2", sent(LIST).getString("quesType"));
		clickItem(list(r, R.id.listview_wlzx), 0);
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals("q1", i.getStringExtra("QuesID"));
		// The default true would pass only if the extra were missing, so the extra is present and
		// false.
		assertFalse(i.getBooleanExtra("QuestionComplete", true));
		Wlzxcomplete w = AppHost.open(Wlzxcomplete.class, null);
		waitText(w, "已完成咨询共1条\n审核中");
		assertEquals("1", sent(LIST).getString("quesType"));
		clickItem(list(w, R.id.listview_wlzx), 0);
		i = shadowOf(w).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("QuestionComplete", false));
		// Feeds back a result as closeRefundAndPublish's ConsultDetail returns it, with
		// openAuthFlag 'C' for q1.
		shadowOf(w).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("QuesID", "q1").putExtra("openAuthFlag", "C"));
		// a failed next page keeps the rows and asks for the same page again
		server.reply(LIST, "{Code:'-1',Message:'服务繁忙'}");
		// Child 1 is the row after the single question, the footer that loads the next page.
		list(w, R.id.listview_wlzx).getChildAt(1).performClick();
		assertEquals("1", sent(LIST).getString("pageIndex"));
		waitText(w, "点击查看更多");
		assertTrue(texts(w).contains("头痛三天"));
		list(w, R.id.listview_wlzx).getChildAt(1).performClick();
		// The retry asks again for pageIndex 1, so the failed page was not counted as loaded.
		assertEquals("1", sent(LIST).getString("pageIndex"));
	}

	/**
	 * Settings load from STATE and each control writes through its own API. A failed write undoes
	 * the change on screen.
	 */
	@Test
	public void settings() throws Exception {
		server.reply(STATE, "{Code:'10000',status:'1',doctorPrice:'1500',dfcId:1,freeCount:'3',searchType:'1',deptName:'心内科',diseaseNames:'高血压',openflag:'O'}");
		server.reply("Auto.DoctorApi.updateDoctorFreeCountForApp", "{Code:'10000',Message:'设置成功'}");
		server.reply("baseinfo.DoctorAccountApi.updateSearchTypeByDoctorUid", "{Code:'10000',Message:'已切换'}");
		server.reply("myt.NetworkConsultingMedicalApi.setDefualOCstatus", "{Code:'-1',Message:'设置失败'}");
		server.reply(OPEN, "{Code:'10000'}");
		WlzxSet s = AppHost.open(WlzxSet.class, null);
		// doctorPrice 1500 shows as "15元/次", status '1' as "正常", and freeCount '3' as "3次".
		waitText(s, "正常\n15元/次");
		assertTrue(texts(s).contains("3次"));
		assertTrue(texts(s).contains("心内科\n高血压"));
		s.findViewById(R.id.rl_free_num).performClick();
		ListView free = (ListView) pop(R.id.free_list);
		// Row index equals the free count: row 5 sends 5 as a number and shows "5次".
		free.performItemClick(free.getChildAt(5), 5, 5);
		assertEquals(5, sent("Auto.DoctorApi.updateDoctorFreeCountForApp").getInt("freeCount"));
		waitText(s, "5次");
		s.findViewById(R.id.rl_disease).performClick();
		// Tapping the disease row switches searchType to '2' and swaps the two checkboxes.
		assertEquals("2", sent("baseinfo.DoctorAccountApi.updateSearchTypeByDoctorUid").getString("searchType"));
		AppHost.waitFor(() -> ((CheckBox) s.findViewById(R.id.cb_disease)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.cb_dep)).isChecked());
		s.findViewById(R.id.rb_close).performClick();
		assertEquals("C", sent("myt.NetworkConsultingMedicalApi.setDefualOCstatus").getString("openflag"));
		waitToast("设置失败");
		// setDefualOCstatus failed, so the close radio button is unchecked again.
		assertFalse(((android.widget.CompoundButton) s.findViewById(R.id.rb_close)).isChecked());
		s.findViewById(R.id.btn_stop_service).performClick();
		pop(R.id.btn_popCertain).performClick();
		JSONObject p = sent(OPEN);
		// Stopping sends openOrClose '0' for service '2', and the screen shows the paused state.
		assertEquals("0", p.getString("openOrClose"));
		assertEquals("2", p.getString("serviceId"));
		waitText(s, "暂停中 不接受新咨询");
		s.finish();
		// The new status goes back to the caller in the result intent.
		assertEquals("0", shadowOf(s).getResultIntent().getStringExtra("status"));
	}

	/**
	 * If STATE fails, taps that would need it neither open screens nor send requests.
	 */
	@Test
	public void settingsWithoutTheirStateIgnoreTaps() throws Exception {
		server.reply(STATE, "{Code:'-1',Message:'查询失败'}");
		WlzxSet s = AppHost.open(WlzxSet.class, null);
		waitToast("查询失败");
		s.findViewById(R.id.rl_depName).performClick();
		s.findViewById(R.id.btn_stop_service).performClick();
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	/**
	 * Modifying departments: the current ones come back checked in AddDep, and new picks add to
	 * them.
	 */
	@Test
	public void changeDepartments() throws Exception {
		server.reply(INTERESTS, "{Code:'10000',Result:[{ID:'i1',seachID:'s1',searchName:'心内科',deptSn:'B1'}]}");
		SelectedDep s = AppHost.open(SelectedDep.class, new Intent().putExtra("status", "1").putExtra("isModify", true));
		waitText(s, "心内科");
		// seachType '2' asks for departments, while InterestedDisease asks with '1'.
		assertEquals("2", sent(INTERESTS).getString("seachType"));
		server.reply("baseinfo.CommonApi.getBigDepartmentList", "{Code:'10000',Result:[{deptSn:'B1',deptName:'内科'}]}");
		server.reply("baseinfo.CommonApi.getSmallDepartmentListByBigDeptId", "{Code:'10000',Result:[{deptId:'s1',deptName:'心内科'},{deptId:'s2',deptName:'消化内科'}]}");
		s.findViewById(R.id.btn_completeOrModify).performClick();
		AddDep a = (AddDep) AppHost.next();
		waitText(a, "消化内科");
		// The saved s1 is row 1 (row 0 is not a department), so it starts checked.
		assertTrue(((CheckBox) list(a, R.id.lv_norDep).getChildAt(1).findViewById(R.id.cb)).isChecked());
		clickItem(list(a, R.id.lv_norDep), 2);
		a.findViewById(R.id.common_title_right).performClick();
		SelectedDep s2 = AppHost.open(SelectedDep.class, started());
		waitText(s2, "消化内科");
		server.reply(SAVE, "{Code:'10000'}");
		s2.findViewById(R.id.btn_completeOrModify).performClick();
		// The old s1 plus the newly picked s2 give two stones.
		assertEquals(2, sent(SAVE).getJSONArray("doctorStone").length());
		AppHost.waitFor(() -> a.isFinishing() && s2.isFinishing());
	}

	/**
	 * Interested diseases: list, search, add one and delete one.
	 */
	@Test
	public void interestedDiseases() throws Exception {
		server.reply(INTERESTS, "{Code:'10000',Result:[{ID:'i1',seachID:'d1',searchName:'高血压'}]}");
		server.reply("myt.NetworkConsultingMedicalApi.deleteDoctorSeachStone", "{Code:'10000'}");
		InterestedDisease d = AppHost.open(InterestedDisease.class, null);
		waitText(d, "高血压");
		assertEquals("1", sent(INTERESTS).getString("seachType"));
		d.findViewById(R.id.common_title_right).performClick();
		Intent add = shadowOf(d).getNextStartedActivity();
		server.reply("baseinfo.DiseaseApi.queryDiseaseList", "{Code:'10000',Result:[{diseaseId:'d1',diseaseName:'高血压'},{diseaseId:'d2',diseaseName:'低血压'},{diseaseId:'d3',diseaseName:'糖尿病'}]}");
		server.reply(SAVE, "{Code:'10000'}");
		AddDisease a = AppHost.open(AddDisease.class, add);
		sent("baseinfo.DiseaseApi.queryDiseaseList");
		// The progress cover must be gone before the search box is used.
		AppHost.waitFor(() -> a.findViewById(R.id.rl_pb).getVisibility() == View.GONE);
		((EditText) a.findViewById(R.id.et_search)).setText("血压");
		a.findViewById(R.id.btn_search).performClick();
		waitText(a, "低血压");
		assertFalse(texts(a).contains("糖尿病"));
		ListView l = list(a, R.id.listView);
		// 高血压 is already an interest, so its add button is hidden and not merely disabled.
		assertEquals(View.INVISIBLE, l.getChildAt(0).findViewById(R.id.btn_addDisease).getVisibility());
		l.getChildAt(1).findViewById(R.id.btn_addDisease).performClick();
		JSONObject p = sent(SAVE);
		// saveType '0' adds to the list here, while the department flow sends '1'.
		assertEquals("0", p.getString("saveType"));
		assertEquals("d2", p.getJSONArray("doctorStone").getJSONObject(0).getString("seachID"));
		// The added disease's button hides once the save succeeds.
		AppHost.waitFor(() -> l.getChildAt(1).findViewById(R.id.btn_addDisease).getVisibility() == View.INVISIBLE);
		list(d, R.id.listView).getChildAt(0).findViewById(R.id.btn_del).performClick();
		// Deleting sends the interest's own ID (i1), not the disease id d1.
		assertEquals("i1", sent("myt.NetworkConsultingMedicalApi.deleteDoctorSeachStone").getString("id"));
		AppHost.waitFor(() -> !texts(d).contains("高血压"));
	}

	/**
	 * Reply templates: add, edit, delete (system ones stay), and picking one for a reply.
	 */
	@Test
	public void replyTemplates() throws Exception {
		server.reply(MODELS, "{Code:'10000',Result:[{modelID:'m1',title:'问候',template:'您好，请详细描述'},{modelID:'m0',title:'系统',template:'感谢咨询',ifSystem:'1'}]}");
		ReplayMode r = AppHost.open(ReplayMode.class, new Intent().putExtra("10000", true));
		waitText(r, "问候\n您好，请详细描述");
		r.findViewById(R.id.common_title_right).performClick();
		ReplayModeAdd a = AppHost.open(ReplayModeAdd.class, shadowOf(r).getNextStartedActivity());
		((EditText) a.findViewById(R.id.replay_mode_add_edt)).setText("多喝水");
		a.findViewById(R.id.common_title_right).performClick();
		// An empty title stops the save with a toast, before any request.
		assertEquals("模版标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_title)).setText("嘱咐");
		server.reply("myt.NetworkConsultingMedicalApi.setModels", "{Code:'10000'}");
		a.findViewById(R.id.common_title_right).performClick();
		JSONObject p = sent("myt.NetworkConsultingMedicalApi.setModels");
		assertEquals("嘱咐", p.getString("title"));
		assertEquals("多喝水", p.getString("template"));
		AppHost.waitFor(a::isFinishing);
		// edit an own template
		clickItem(list(r, R.id.listview_replay), 0);
		a = AppHost.open(ReplayModeAdd.class, shadowOf(r).getNextStartedActivity());
		assertEquals("您好，请详细描述", ((EditText) a.findViewById(R.id.replay_mode_add_edt)).getText().toString());
		server.reply(UP, "{Code:'10000'}");
		a.findViewById(R.id.common_title_right).performClick();
		p = sent(UP);
		assertEquals("m1", p.getString("modelID"));
		// Editing sends UP without status. Deleting sends the same API with status '1'.
		assertFalse(p.has("status"));
		// delete: a system template stays
		longPress(list(r, R.id.listview_replay), 1);
		pop(R.id.tv_del_down).performClick();
		assertEquals("系统默认模版不支持删除", ShadowToast.getTextOfLatestToast());
		longPress(list(r, R.id.listview_replay), 0);
		// A long press must not open the editor that a click opens.
		assertNull(shadowOf(r).getNextStartedActivity());
		pop(R.id.tv_del_down).performClick();
		assertEquals("1", sent(UP).getString("status"));
		// After a delete the list reloads from MODELS.
		sent(MODELS);
		// picking a template for a reply returns it
		ReplayMode pick = AppHost.open(ReplayMode.class, null);
		waitText(pick, "问候");
		clickItem(list(pick, R.id.listview_replay), 0);
		assertEquals("您好，请详细描述", shadowOf(pick).getResultIntent().getStringExtra("REPLY_CONTENT"));
	}

	/**
	 * A doctor's reply in the thread can be saved as a template through a long press, a dialog and
	 * a title popup.
	 */
	@Test
	public void doctorReplyAsTemplate() throws Exception {
		String set = "myt.NetworkConsultingMedicalApi.setModels";
		server.reply(THREAD, Q.replace("}],p", "},{userType:'1',rpType:'0',content:'请多休息',checkTime:'2024-01-01 11:00:00'}],p"));
		ConsultDetail c = AppHost.open(ConsultDetail.class, new Intent().putExtra("QuesID", "q1"));
		waitText(c, "请多休息");
		// the thread shows its newest rows: the doctor's reply is the first on screen
		View reply = list(c, R.id.pull_down_view).getChildAt(0).findViewById(R.id.ll_content);
		assertTrue(AppHost.texts(reply).contains("请多休息"));
		// The same taps run twice, once with a success reply and once with a failure reply.
		Runnable add = () -> {
			reply.performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_model).performClick();
			((EditText) pop(R.id.et)).setText("嘱咐");
			pop(R.id.btn_popCertain).performClick();
		};
		server.reply(set, "{Code:'10000'}");
		add.run();
		JSONObject p = sent(set);
		assertEquals("请多休息", p.getString("template"));
		assertEquals("嘱咐", p.getString("title"));
		assertEquals("u1", p.getString("doctorUid"));
		// No type is sent, unlike what the template editor might send, so only the title, template
		// and doctor go up.
		assertFalse(p.has("type"));
		waitToast("添加成功");
		server.reply(set, "{Code:'-1',Message:'模版已存在'}");
		add.run();
		sent(set);
		// Here the failure toast is the server's Message, unlike the fixed "发送失败" for replies.
		waitToast("模版已存在");
	}
}

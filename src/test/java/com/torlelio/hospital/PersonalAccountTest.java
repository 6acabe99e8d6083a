/*
 * Robolectric tests for the profile, avatar, picture and account screens, using the AppHost reply
 * server with replies written as JSON with unquoted keys and single-quoted values. setUp saves a
 * user and scripts default replies for the profile, updates and account, which single tests
 * override before opening a screen. Requests are read through sent, which counts how many of each
 * API it has returned since setUp, so each call waits for and returns the next request of that API
 * in order. A child screen's result reaches its parent through back, and popup finds views in the
 * latest popup window.
 */
package com.torlelio.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.torlelio.hospital.activity.*;
import com.torlelio.hospital.bean.NetDoctorAccountInfo;
import com.torlelio.hospital.widget.*;

import java.io.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import standin.StandInServer;

/** Personal information (profile, avatar, pictures) and the account (balance, bank card, withdrawals). */
@RunWith(RobolectricTestRunner.class)
public class PersonalAccountTest {
	static final String INFO = "Auto.DoctorApi.getDoctorInfo", UPDATE = "baseinfo.DoctorInfoApi.updateDoctorInfo",
			DEPS = "baseinfo.IMApiImpl.querDepartByUserId", ACCOUNT = "baseinfo.DoctorAccountApi.getDoctorAccountInfo",
			PAY = "baseinfo.DoctorAccountApi.updateDoctorPayInfo", RECORDS = "baseinfo.DoctorServiceApi.queryDoctorExtractList_v2";
	/**
	 * server is shared through AppHost, so requests counted before setUp are excluded through
	 * mark.
	 */
	StandInServer server;
	/**
	 * mark is the number of requests already recorded when setUp ran; requests skips that many.
	 */
	int mark;
	/**
	 * For each api, the number of its requests that sent has already returned.
	 */
	Map<String, Integer> seen = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		mark = server.requests().size();
		// These saved fields show before any reply: sex '1' shows as 男, and lczcName and skill
		// fill the title and specialty.
		AppHost.savedUser("{userId:'u1',userName:'王医生',sex:'1',orgId:'o1',departId:'d1',departName:'内科',cityId:'c1',lczcName:'主任医师',skill:'高血压'}", "13800000000");
		server.reply(INFO, "{Code:'10000',intro:'从医二十年',deptCount:'2',jxzcName:'教授'}");
		server.reply(UPDATE, "{Code:'10000'}");
		// Amounts are in hundredths of a yuan: balance 12399 shows as 123元 with the fraction
		// dropped, leastMoney 10000 as 100元, realMoney 5050 as 50.5元.
		server.reply(ACCOUNT, "{Code:'10000',balance:'12399',leastMoney:'10000',payType:'2',bankName:'中国工商银行北京分行',bankCard:'6222021234567890',Result:[{insertTime:'2015-06-18',realMoney:'5050'}]}");
	}

	/** The param of the app's next request for api in this test (waits for it); key null gives all of it. */
	String sent(String api, String key) throws Exception {
		// merge counts this call, so the first call for an api gets n = 1 and reads the first
		// request, the second reads the next.
		int n = seen.merge(api, 1, Integer::sum);
		// The app sends on its own thread, so the wait lasts until the nth request of the api is
		// recorded.
		AppHost.waitFor(() -> count(api) >= n);
		String p = requests(api).get(n - 1).param();
		// With key null the whole param is returned; a missing key gives an empty string through
		// optString.
		return key == null ? p : new JSONObject(p).optString(key);
	}

	List<StandInServer.Request> requests(String api) {
		// Requests before mark are dropped first, then the rest are filtered by api in their
		// recorded order.
		return server.requests().stream().skip(mark).filter(r -> api.equals(r.api())).toList();
	}

	int count(String api) {
		return requests(api).size();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) {
		AppHost.waitFor(() -> text.equals(toast()));
	}

	/** Hands the finished child's result to the screen that started it, as Android does. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// This replays onActivityResult on the parent with the child's starting intent, result
		// code and result data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static View popup(int id) {
		PopupWindow p = shadowOf(AppHost.app()).getLatestPopupWindow();
		// With no popup shown yet, null is returned instead of throwing.
		return p == null ? null : p.getContentView().findViewById(id);
	}

	BasicInfoActivity profile() {
		BasicInfoActivity a = AppHost.open(BasicInfoActivity.class, null);
		// The intro comes only from the INFO reply, so after this wait the screen shows server
		// values.
		AppHost.waitFor(() -> text(a, R.id.basicinfo_activity_txt_mark).equals("从医二十年"));
		return a;
	}

	@Test
	public void profileShowsServerValuesAndChangesSex() throws Exception {
		BasicInfoActivity a = profile();
		assertEquals("u1", sent(INFO, "userId"));
		// The title line joins the saved lczcName with jxzcName from the INFO reply.
		assertEquals("主任医师 教授", text(a, R.id.basicinfo_activity_txt_zc));
		assertEquals("男", text(a, R.id.basicinfo_activity_txt_sex));
		a.findViewById(R.id.basicinfo_ll_sex).performClick();
		ListView list = (ListView) popup(R.id.zc_listview);
		// A row view for item 1 is built to stand as the clicked view; the second item sets sex
		// '2'.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("2", sent(UPDATE, "sex"));
		waitToast("修改性别成功");
		// The shown sex changes only after the update succeeds.
		assertEquals("女", text(a, R.id.basicinfo_activity_txt_sex));
	}

	@Test
	public void mainDepartmentChanges() throws Exception {
		// Each department carries a departUserId, which is what the main department change sends
		// as doctorSn.
		server.reply(DEPS, "{Code:'10000',Result:[{departId:'d1',departName:'内科',departUserId:'s1'},{departId:'d2',departName:'心内科',departUserId:'s2'}]}");
		server.reply("baseinfo.DoctorInfoApi.updateDoctorMainDept", "{Code:'10000'}");
		BasicInfoActivity a = profile();
		a.findViewById(R.id.ll_depart).performClick();
		Activity dep = AppHost.next();
		RadioGroup rg = (RadioGroup) dep.findViewById(R.id.rg);
		// The radio buttons are added only after the department reply arrives.
		AppHost.waitFor(() -> rg.getChildCount() == 2);
		// The first button, for the current department d1, starts checked.
		assertTrue(((RadioButton) rg.getChildAt(0)).isChecked());
		rg.getChildAt(1).performClick();
		dep.findViewById(R.id.btn_dep_comit).performClick();
		assertEquals("s2", sent("baseinfo.DoctorInfoApi.updateDoctorMainDept", "doctorSn"));
		waitToast("修改成功");
		back(a, dep);
		assertEquals("心内科\n", AppHost.texts(a.findViewById(R.id.ll_depart)));
	}

	@Test
	public void specialtyIsEdited() throws Exception {
		BasicInfoActivity a = profile();
		a.findViewById(R.id.basicinfo_ll_zhuanc).performClick();
		Activity skill = AppHost.next();
		assertEquals("高血压", text(skill, R.id.basicinfo_skill_activity_edt));
		type(skill, R.id.basicinfo_skill_activity_edt, "高血压 冠心病");
		skill.findViewById(R.id.common_title_right).performClick();
		assertEquals("高血压 冠心病", sent(UPDATE, "skill"));
		waitToast("修改专长成功");
		back(a, skill);
		assertEquals("高血压 冠心病", text(a, R.id.basicinfo_activity_txt_zhuanc));
	}

	@Test
	public void titlesAreChosen() throws Exception {
		BasicInfoActivity a = profile();
		a.findViewById(R.id.ll_zc).performClick();
		Activity zc = AppHost.next();
		// The first button of each group is checked, matching the current titles.
		assertTrue(((RadioButton) zc.findViewById(R.id.rb_yszc1)).isChecked());
		assertTrue(((RadioButton) zc.findViewById(R.id.rb_jxzc1)).isChecked());
		zc.findViewById(R.id.rb_yszc2).performClick();
		// The button number minus one is sent: rb_yszc2 sends yszc 1 and rb_jxzc3 sends jxzc 2, as
		// the assertion below shows.
		zc.findViewById(R.id.rb_jxzc3).performClick();
		// a refused reply keeps the screen open and the titles as they were
		server.reply(UPDATE, "{Code:'-1'}");
		zc.findViewById(R.id.btn_zc_comit).performClick();
		JSONObject p = new JSONObject(sent(UPDATE, null));
		assertEquals("u1 1 2", p.get("doctorUid") + " " + p.get("yszc") + " " + p.get("jxzc"));
		waitToast("修改职称失败，请重试");
		assertFalse(zc.isFinishing());
		// After the refusal, the app's user still holds the old titles.
		assertEquals("主任医师 教授", a.app.user.getLczcName() + " " + a.app.user.getJxzcName());
		server.reply(UPDATE, "{Code:'10000'}");
		zc.findViewById(R.id.btn_zc_comit).performClick();
		waitToast("修改职称成功");
		back(a, zc);
		assertEquals("副主任医师 讲师", text(a, R.id.basicinfo_activity_txt_zc));
	}

	@Test
	public void profileRulesAndFailures() throws Exception {
		// an intro not yet loaded fetches the profile again instead of opening the editor
		server.reply(INFO, "not json");
		BasicInfoActivity a = AppHost.open(BasicInfoActivity.class, null);
		// Hiding the progress view shows that the failed load has finished.
		AppHost.waitFor(() -> !a.findViewById(R.id.rl_pb).isShown());
		a.findViewById(R.id.basicinfo_ll_mark).performClick();
		// The second INFO request proves the tap fetched again instead of opening the editor.
		AppHost.waitFor(() -> count(INFO) == 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		// a rejected sex change keeps the sex shown
		server.reply(UPDATE, "{Code:'-1'}");
		a.findViewById(R.id.basicinfo_ll_sex).performClick();
		((ListView) popup(R.id.zc_listview)).performItemClick(null, 1, 1);
		waitToast("修改性别失败，请重试");
		assertEquals("男", text(a, R.id.basicinfo_activity_txt_sex));
		// an unchanged specialty sends nothing; a rejected one keeps the editor open
		Activity skill = AppHost.open(BasicInfoSkillActivity.class, null);
		skill.findViewById(R.id.common_title_right).performClick();
		// The unchanged text is caught before any request, so the toast is already there.
		assertEquals("专长并未修改", toast());
		type(skill, R.id.basicinfo_skill_activity_edt, "新专长");
		skill.findViewById(R.id.common_title_right).performClick();
		waitToast("修改专长失败，请重试");
		assertFalse(skill.isFinishing());
		// Exactly two updates were sent: the refused sex change and the refused specialty.
		assertEquals(2, count(UPDATE));
		// a failed department list shows the error view, whose tap asks again
		server.reply(DEPS, "{Code:'-1'}");
		View error = AppHost.open(BasicInfoDepActivity.class, null).findViewById(R.id.rl_error);
		AppHost.waitFor(error::isShown);
		error.performClick();
		// The second DEPS request shows that the error view's tap asked again.
		AppHost.waitFor(() -> count(DEPS) == 2);
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		server.reply("Auto.DoctorApi.upDocpicAndUpdInfo", "{Code:'10000',Message:'上传成功',photoUrl:'http://127.0.0.1/p.jpg'}");
		UploadPhotosActivity a = AppHost.open(UploadPhotosActivity.class, null);
		a.findViewById(R.id.iv_pic).performClick();
		// The dialog's photo button starts a pick for result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chat_tool_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop request that follows is built on the picked URI.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(108, 137, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		a.findViewById(R.id.btn_up).performClick();
		JSONObject p = new JSONObject(sent("Auto.DoctorApi.upDocpicAndUpdInfo", null));
		assertEquals("u1", p.getString("doctoruid"));
		// file holds the encoded image, far longer than 100 characters for a 108 by 137 bitmap.
		assertTrue(p.getString("file").length() > 100);
		waitToast("上传成功");
		assertTrue(a.isFinishing());
		// The returned photo URL is stored on the app's user.
		assertEquals("http://127.0.0.1/p.jpg", a.app.user.getPhotoUri());
	}

	@Test
	public void galleryAndCameraPicturesReachThePreview() throws Exception {
		// the gallery and the camera are installed apps; the media store knows the picked picture
		for (Intent i : new Intent[] { new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), new Intent(MediaStore.ACTION_IMAGE_CAPTURE) }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = app.activityInfo.name = "app." + i.getAction();
			// The same name is used as package and class, so the package manager resolves both the
			// pick and the capture intents.
			shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(i, app);
		}
		// The provider is registered under MediaStore's authority, so the screen's media queries
		// and calls reach MediaStoreApp.
		Robolectric.setupContentProvider(MediaStoreApp.class, MediaStore.AUTHORITY);
		File jpg = new File(AppHost.app().getFilesDir(), "pic.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A real JPEG is written so that the thumbnail step has an image to decode.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MediaStoreApp.picture = jpg.getPath();
		ChatActivity chat = AppHost.open(ChatActivity.class, new Intent().putExtra("RoomID", "u2").putExtra("RoomName", "李医生"));
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		chat.findViewById(R.id.chat_tool_photo).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		String thumb = preview(chat);
		// The thumbnail file name begins with s1_u1, which contains the saved user id u1.
		assertTrue(new File(thumb).getName().startsWith("s1_u1"));

		chat.findViewById(R.id.chat_tool_camera).performClick();
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The JPEG is moved to the path the capture intent asked for, so the file that result
		// points at exists.
		assertTrue(jpg.renameTo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())));
		// The camera result has no data; the picture is read from the EXTRA_OUTPUT path.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		// The captured picture gets a different thumbnail path than the picked one.
		assertNotEquals(thumb, preview(chat));
		// a picked file that is no picture stops with a toast
		MediaStoreApp.picture = "/sdcard/a.txt";
		chat.findViewById(R.id.chat_tool_photo).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		// A file that is not a picture stops at once with a toast, so no wait is needed.
		assertEquals("请选择图片文件！", toast());
	}

	/** The thumbnail path that the preview (ShowImage) got. */
	static String preview(Activity a) {
		// The preview starts after the thumbnail is made off the main thread, so the wait is for
		// the started intent.
		AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ShowImage.class.getName(), i.getComponent().getClassName());
		// The thumbnail file exists and is not empty.
		assertTrue(new File(i.getStringExtra("PATH")).length() > 0);
		return i.getStringExtra("PATH");
	}

	/** The device's media store: the file behind a picked picture, and the scan Android asks for before a camera writes. */
	public static class MediaStoreApp extends ContentProvider {
		/**
		 * Static because Robolectric makes the provider instance; each test sets it before a
		 * picture is picked.
		 */
		static String picture;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// call answers with a file URI for the path given in arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The single row has one value, so the projection must have exactly one column or
			// addRow throws.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { picture });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void docIntroShowsTheIntro() {
		// HTML tags are stripped, and the string "null" shows as empty text.
		assertEquals("从医二十年", text(AppHost.open(DocIntroActivity.class, new Intent().putExtra("intro", "<b>从医</b>二十年")), R.id.tv_intro));
		assertEquals("", text(AppHost.open(DocIntroActivity.class, new Intent().putExtra("intro", "null")), R.id.tv_intro));
	}

	MyAccount account() {
		MyAccount a = AppHost.open(MyAccount.class, null);
		// tv_price fills only when the account reply arrives.
		AppHost.waitFor(() -> text(a, R.id.tv_price).length() > 0);
		return a;
	}

	@Test
	public void accountShowsYuanAndSetsTheMinimum() throws Exception {
		server.reply("baseinfo.DoctorAccountApi.updateDoctorLeastMoney", "{Code:'10000',Message:'设置成功'}");
		MyAccount a = account();
		assertEquals("123元", text(a, R.id.tv_price));
		assertEquals("100元", text(a, R.id.tv_withdrawal));
		assertEquals("转账", text(a, R.id.tv_type));
		// A ten-character bank name is cut to eight characters plus an ellipsis, and the card
		// shows only its last four digits.
		assertEquals("中国工商银行北京…… ****7890", text(a, R.id.tv_card));
		// The last record shows year and month only, with 5050 hundredths as 50.5元.
		assertEquals("最后一次：2015-06 50.5元", text(a, R.id.tv_record));
		a.findViewById(R.id.rl_withdrawal).performClick();
		RadioGroup rg = (RadioGroup) popup(R.id.rg);
		// Each button's tag is an amount in hundredths; 50000 becomes 500元 after the change.
		assertTrue(((RadioButton) rg.findViewWithTag("10000")).isChecked());
		rg.findViewWithTag("50000").performClick();
		popup(R.id.btn_change).performClick();
		assertEquals("50000", sent("baseinfo.DoctorAccountApi.updateDoctorLeastMoney", "leastMoney"));
		waitToast("设置成功");
		assertEquals("500元", text(a, R.id.tv_withdrawal));
	}

	@Test
	public void cashAccountBindsABankCard() throws Exception {
		// payType '1' with empty bank fields is a cash account with no card.
		server.reply(ACCOUNT, "{Code:'10000',balance:'0',leastMoney:'10000',payType:'1',bankName:'',bankCard:'',bankAddress:'',cardOwner:''}");
		server.reply(PAY, "{Code:'10000',Message:'绑定成功'}");
		MyAccount a = account();
		assertEquals("现金\n", AppHost.texts(a.findViewById(R.id.rl_type)));
		a.findViewById(R.id.rl_card).performClick();
		// The transfer button in the card popup opens the bind form.
		popup(R.id.btn_transfer).performClick();
		Activity bind = AppHost.next();
		type(bind, R.id.et_name, "王医生");
		// The spaces and trailing space in the typed number are removed before sending.
		type(bind, R.id.et_number, "6222 0212 3456 7890 ");
		type(bind, R.id.et_bankName, "建设银行");
		type(bind, R.id.et_open, "北京分行");
		bind.findViewById(R.id.common_title_right).performClick();
		assertEquals("6222021234567890", sent(PAY, "bankCard"));
		waitToast("绑定成功");
		back(a, bind);
		assertEquals("转账", text(a, R.id.tv_type));
		// After binding, the type becomes transfer and the card line shows the new bank with the
		// last four digits.
		assertEquals("建设银行 ****7890", text(a, R.id.tv_card));
	}

	@Test
	public void withdrawalsArePaged() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 10; i++)
			rows.append(",{insertTime:'2015-0").append(i % 10).append("-01',money:'1999'}");
		// totalRow 11 with 10 rows leaves one row for the next page.
		server.reply(RECORDS, "{Code:'10000',totalRow:'11',Result:[" + rows.substring(1) + "]}");
		account().findViewById(R.id.rl_record).performClick();
		Activity a = AppHost.next();
		assertEquals("0", sent(RECORDS, "pageIndex"));
		PressMoreListView list = ((SwipeRefreshListView) a.findViewById(R.id.refreshListView)).getListView();
		AppHost.waitFor(() -> list.getAdapter().getCount() == 12); // header, 10 rows, footer
		// Position 1 is the first data row, after the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2015-01", ((TextView) row.findViewById(R.id.tv_date)).getText());
		// 1999 hundredths show as 19.99元.
		assertEquals("19.99元", ((TextView) row.findViewById(R.id.tv_price)).getText());
		server.reply(RECORDS, "{Code:'10000',totalRow:'11',Result:[{insertTime:'2014-12-01',money:'100'}]}");
		// Tapping the footer asks for the next page.
		list.getFooterView().performClick();
		assertEquals("1", sent(RECORDS, "pageIndex"));
		// Once all 11 rows are in, the footer is removed: one header plus 11 rows keeps the count
		// at 12.
		AppHost.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void accountFailures() throws Exception {
		// a rejected account reply shows its message and the error view, whose tap asks again
		server.reply(ACCOUNT, "{Code:'-1',Message:'账户不存在'}");
		MyAccount a = AppHost.open(MyAccount.class, null);
		waitToast("账户不存在");
		a.findViewById(R.id.rl_withdrawal).performClick();
		// After a failed account load, the minimum tap opens no popup.
		assertNull(popup(R.id.rg));
		a.findViewById(R.id.rl_error).performClick();
		AppHost.waitFor(() -> count(ACCOUNT) == 2);
		// an empty withdrawal list shows the empty note; a rejected one its message
		server.reply(RECORDS, "{Code:'10000',totalRow:'0',Result:[]}");
		Activity records = AppHost.open(WithdrawRecord.class, null);
		// An empty list shows the empty note instead of rows.
		AppHost.waitFor(() -> records.findViewById(R.id.ll_nothing).isShown());
		server.reply(RECORDS, "{Code:'-1',Message:'查询失败'}");
		((SwipeRefreshListView) records.findViewById(R.id.refreshListView)).onHeadRefreshing();
		waitToast("查询失败");
		// each empty bank field is named, and nothing is sent
		NetDoctorAccountInfo info = new com.google.gson.Gson().fromJson("{bankCard:''}", NetDoctorAccountInfo.class);
		Activity bind = AppHost.open(BindingBankCard.class, new Intent().putExtra("AccountInfo", info));
		String[] named = { "请填写账户名", "请填写银行卡号", "请填写银行名称", "请填写开户行" };
		int[] fields = { R.id.et_name, R.id.et_number, R.id.et_bankName };
		// Each press names the first empty field; fields fills only three, so the fourth press
		// names the bank branch field.
		for (int i = 0; i < named.length; i++) {
			bind.findViewById(R.id.common_title_right).performClick();
			assertEquals(named[i], toast());
			if (i < fields.length)
				type(bind, fields[i], "1234");
		}
		// No validation failure reached the server.
		assertEquals(0, count(PAY));
		// a save that the server refuses leaves the form, not the progress, in view
		server.reply(PAY, "{Code:'-1',Message:'卡号有误'}");
		type(bind, R.id.et_open, "北京分行");
		bind.findViewById(R.id.common_title_right).performClick();
		waitToast("卡号有误");
		// After the refusal, the progress view is hidden again and the form stays in view.
		assertFalse(bind.findViewById(R.id.rl_pb).isShown());
	}
}

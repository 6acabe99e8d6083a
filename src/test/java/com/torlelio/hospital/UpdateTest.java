/*
 * Exercises the app's update service end to end under Robolectric: the version check, the update
 * dialog, downloads from a local file server (whole APK or bsdiff patch), the install intent, and
 * the crash handler with its log. Each test queues a reply to the version method and serves the
 * APK or patch bytes from a temporary folder. It then starts the services the app asked for
 * through service(), because Robolectric does not run a started service by itself. Results are
 * read from the dialog, the notification's RemoteViews, the toast and the install intent. Setup
 * saves a user and mounts storage, and tearDown closes activities and restores the JVM's default
 * exception handler that a crash test replaces.
 */
package com.torlelio.hospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelio.hospital.activity.MainActivity;
import com.torlelio.hospital.activity.SettingActivity;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.service.UpDateService;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.Tools;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The update check, download (whole or as a patch) and install, and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The server method the update service calls to ask for the newest version. Its last request
	 * body is checked for the app name, the current version and the installed APK's md5.
	 */
	static final String VERSION = "baseinfo.IMApiImpl.getAppVersion_v2";
	/**
	 * Holds the served files and any fake installed APK. JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server, files;
	/**
	 * The default handler found before the test. It is put back in tearDown because the app and
	 * the crash test install their own.
	 */
	Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws Exception {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.server(null);
		// A second server serves the tmp/files folder to the download code. Port 0 lets the system
		// pick a free port, which port() then reports.
		files = new StandInServer(tmp.newFolder("files")).start(0);
		AppHost.savedUser(q("{'userId':'u1','orgId':'o1','userName':'王医生'}"), "13800000000");
		// Storage is marked as mounted so code that checks the storage state can write the
		// download and the log.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		files.stop();
		AppManager.getAppManager().finishAllActivity();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** JSON written with single quotes. */
	static String q(String json) {
		// Turns every single quote into a double quote, so JSON values here must not contain a
		// quote of their own.
		return json.replace('\'', '"');
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Serves bytes as the file name and gives its address. */
	String serve(String name, byte[] bytes) throws Exception {
		// The file goes into the folder the files server serves, so the returned address downloads
		// exactly these bytes.
		Files.write(new File(tmp.getRoot(), "files/" + name).toPath(), bytes);
		return "http://127.0.0.1:" + files.port() + "/" + name;
	}

	/** Holds a reply offering version 2 (renewtype 1: forced, 0: not), checked against md5 when given. */
	void version(String renewtype, String url, String md5, String incremental) {
		// The md5 field is left out of the reply when md5 is null. isIncremental "1" marks the
		// renewurl as a patch rather than a whole APK.
		server.reply(VERSION, q("{'Code':'10000','Result':[{'version':'2','verTitle':'2.0 发布','verDescp':'修复问题 ','renewtype':'" + renewtype
				+ "','renewurl':'" + url + (md5 == null ? "" : "','md5':'" + md5) + "','isIncremental':'" + incremental + "'}]}"));
	}

	static void toast(String text) {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The text of the download notification. */
	static String progress() {
		// The notification's layout is inflated from its RemoteViews so its text view can be read.
		// getNotification returns null once the notification is cancelled.
		Notification n = shadowOf(notifications()).getNotification(R.id.update_notification_id);
		return ((TextView) n.contentView.apply(AppHost.app(), null).findViewById(R.id.textView1)).getText().toString();
	}

	/** Opens the settings and taps the version row, as a doctor asks for an update. */
	SettingActivity askFromSettings() throws Exception {
		AppConfig.putInt(AppHost.app(), "last_version", 2);
		SettingActivity s = AppHost.open(SettingActivity.class, null);
		s.findViewById(R.id.setting_activity_rl_introduce).performClick();
		// The tap only asks for the update service, so service() must run it before any dialog can
		// show.
		service();
		return s;
	}

	/** Waits for the update dialog and presses one of its buttons. */
	static Dialog press(int button) {
		// The dialog is shown from the service's background work, so the helper polls for it
		// instead of expecting it at once.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		d.getWindow().findViewById(button).performClick();
		return d;
	}

	/** Waits for the APK handed to the installer and gives its file. */
	static File installed() {
		// The install intent is started from the application context after the download ends, so
		// the helper polls for it first.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The file comes from the intent's data path, so the assert reads the same bytes the
		// installer would get.
		return new File(i.getData().getPath());
	}

	static NotificationManager notifications() {
		return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void settingsUpdateDownloadsInTheBackgroundAndInstalls() throws Exception {
		byte[] apk = bytes("new apk");
		// The md5 is computed from the served file itself, so the download passes its check.
		version("0", serve("Hospital.apk", apk), FileUtil.getFileMD5(tmp.getRoot() + "/files/Hospital.apk"), "0");
		askFromSettings();
		Dialog d = press(R.id.btn_popCertain);
		assertEquals("2.0 发布", ((TextView) d.getWindow().findViewById(R.id.tv_title)).getText().toString());
		// The request names the package and reports the installed version, 1.
		assertTrue(server.lastParam(VERSION).contains(q("'appName':'com.torlelio.hospital'")) && server.lastParam(VERSION).contains(q("'version':1")));
		// At the moment the dialog is confirmed, the notification shows 0%.
		assertEquals("进度0%", progress());
		File file = installed();
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The download is saved as Hospital_ plus the offered version, here 2.
		assertEquals("Hospital_2.apk", file.getName());
		// The download notification is removed once the APK is handed over.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void mainStartOffersForcedUpdateWithProgressAndSetsTheDot() throws Exception {
		byte[] apk = bytes("new apk, forced");
		version("1", serve("Hospital.apk", apk), null, "0");
		// MainActivity relies on the service the app started at launch having already run, so that
		// queue is drained first.
		AppHost.runServices(); // the app started its own service first
		MainActivity m = AppHost.open(MainActivity.class, null);
		// The update dot stays hidden until the service finds a newer version.
		assertEquals(View.GONE, m.findViewById(R.id.v_updateTip).getVisibility());
		service();
		Dialog d = press(R.id.btn_popCertain);
		// A forced update hides the ignore box.
		assertEquals(View.GONE, d.getWindow().findViewById(R.id.cb_ignore).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.v_updateTip).getVisibility());
		assertArrayEquals(apk, Files.readAllBytes(installed().toPath()));
		// A forced download shows a progress dialog that reaches 100 before the install, and then
		// the main screen finishes.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在下载新版本", shadowOf(progress).getTitle());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertTrue(m.isFinishing());
	}

	@Test
	public void patchDownloadIsAppliedToTheInstalledApk() throws Exception {
		byte[] old = bytes("installed apk 1.0 with classes"), neu = bytes("installed apk 2.0 with more classes");
		String installed = installedApk(old);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// The patch turns the old bytes into the new ones, so the test can check that the app
		// applied it against the installed file.
		Diff.diff(old, neu, patch);
		// isIncremental "1" tells the service to download a patch and build the APK from the
		// installed one.
		version("0", serve("Hospital.patch", patch.toByteArray()), FileUtil.getFileMD5(tmp.getRoot() + "/files/Hospital.patch"), "1");
		askFromSettings();
		press(R.id.btn_popCertain);
		File file = installed();
		// A patched build is written as Hospital_new.apk, not under the version name.
		assertEquals("Hospital_new.apk", file.getName());
		assertArrayEquals(neu, Files.readAllBytes(file.toPath()));
		// The check sends the md5 of the installed APK, so the server can choose a patch made from
		// it.
		assertTrue(server.lastParam(VERSION).contains(q("'md5':'" + FileUtil.getFileMD5(installed) + "'")));
	}

	@Test
	public void failedReplyNoNewVersionAndFailedPatchOrDownloadTellWhy() throws Exception {
		// A Code other than 10000 shows the reply's Message as a toast.
		server.reply(VERSION, q("{'Code':'20000','Message':'服务器忙'}"));
		SettingActivity s = askFromSettings();
		toast("服务器忙");
		// the server's newest version is this one
		server.reply(VERSION, q("{'Code':'10000','Result':[{'version':'1','renewtype':'-1'}]}"));
		s.findViewById(R.id.setting_activity_rl_introduce).performClick();
		UpDateService u = service();
		// When the newest version equals the installed one, the service says so and stops itself.
		// The settings update dot stays hidden.
		AppHost.waitFor(() -> shadowOf(u).isStoppedBySelf());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, s.findViewById(R.id.setting_activity_updateTip).getVisibility());
		// a patch that does not fit the installed APK
		installedApk(bytes("installed apk"));
		// These bytes are not a valid patch for the installed APK, so building the new APK fails
		// with a toast and nothing is installed.
		version("0", serve("bad.patch", bytes("no patch")), null, "1");
		askFromSettings();
		press(R.id.btn_popCertain);
		toast("差异包合成失败");
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		// a download the server does not have
		version("0", serve("x", new byte[1]) + "-missing.apk", null, "0");
		askFromSettings();
		// The address points at a file the server lacks, so the download fails. Both the toast and
		// the notification text report it.
		press(R.id.btn_popCertain);
		toast("下载失败，请稍后重试");
		assertEquals("下载失败", progress());
	}

	@Test
	public void backgroundCheckOffersUpdateOnlyOnWifiAndNotIgnored() throws Exception {
		// No file is served at this address; the test only needs the dialog, not the download.
		version("0", "http://127.0.0.1:" + files.port() + "/Hospital.apk", null, "0");
		AppHost.runServices(); // the app started its own service first
		AppHost.open(MainActivity.class, null);
		UpDateService u = service();
		// Without a Wi-Fi network the background check stops without offering anything.
		AppHost.waitFor(() -> shadowOf(u).isStoppedBySelf());
		assertNull(ShadowDialog.getLatestDialog());
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// Even on Wi-Fi, a version saved as ignored is not offered.
		AppConfig.putString(AppHost.app(), "ignore_version", "2");
		// start() repeats the background check the way MainActivity launches it.
		UpDateService v = start();
		AppHost.waitFor(() -> shadowOf(v).isStoppedBySelf());
		assertNull(ShadowDialog.getLatestDialog());
		AppConfig.putString(AppHost.app(), "ignore_version", "-1");
		start();
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.getWindow().findViewById(R.id.cb_ignore)).setChecked(true);
		// Ticking the box stores the offered version as ignored at once, before any button is
		// pressed.
		assertEquals("2", AppConfig.getString(AppHost.app(), "ignore_version", "-1"));
		// Cancel closes the dialog and starts no download, so no notification appears.
		press(R.id.btn_popCancel);
		assertFalse(d.isShowing());
		assertNull(shadowOf(notifications()).getNotification(R.id.update_notification_id));
	}

	@Test
	public void oldLogDroppedCrashLoggedReportedAndPassedOn() throws Exception {
		server.reply("baseinfo.IMApiImpl.insertUserAppErrorLog", q("{'Code':'10000'}"));
		Throwable[] passed = new Throwable[1];
		// Catches what the app's crash handler passes on, since the app keeps the handler that was
		// default when it installed its own.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
		// the service starting with the app drops a log grown over 1 MB
		File log = new File(Tools.getStorageDir(AppHost.app()), "hospital_log.txt");
		// The log is made one byte over 1 MB, which is enough for the service that starts with the
		// app to delete it.
		Files.write(log.toPath(), new byte[1024 * 1024 + 1]);
		AppHost.runServices();
		Throwable crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The app's handler passes the same throwable on to the handler it replaced.
		assertEquals(crash, passed[0]);
		AppHost.waitFor(() -> server.lastParam("baseinfo.IMApiImpl.insertUserAppErrorLog") != null);
		String sent = server.lastParam("baseinfo.IMApiImpl.insertUserAppErrorLog");
		// The report carries the user's phone and the exception text.
		assertTrue(sent.contains(q("'userphone':'13800000000'")) && sent.contains("IllegalStateException: boom"));
		// The new log holds only the fresh crash, which proves the oversized one was dropped
		// first.
		assertTrue(log.length() < 10000 && Files.readString(log.toPath()).contains("IllegalStateException: boom"));
	}

	/** Creates and starts the services the app asked for, as Android does, and gives the update service. */
	@SuppressWarnings("unchecked")
	static UpDateService service() throws Exception {
		Service u = null;
		// Drains the started-service queue and builds each service by its class name with its
		// intent, running create and then startCommand as Android would.
		for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedService()) != null;) {
			Service s = Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1).get();
			// Keeps the last UpDateService it ran and ignores other services. Returns null when
			// none was started.
			u = s instanceof UpDateService ? s : u;
		}
		return (UpDateService) u;
	}

	/** A background check, as MainActivity starts it. */
	static UpDateService start() throws Exception {
		// The service is started from the application context, as a background check, with no
		// activity in the intent.
		AppHost.app().startService(new Intent(AppHost.app(), UpDateService.class));
		return service();
	}

	/**
	 * Installs the app from a file holding bytes, as the system would have (Robolectric's own
	 * sourceDir is the build's resource package, which stays untouched), and gives its path.
	 */
	String installedApk(byte[] bytes) throws Exception {
		// The bytes go in a fresh temporary file, and the package's sourceDir is pointed at it.
		// The app then reads that file as the installed APK for md5 and patching.
		File apk = tmp.newFile();
		Files.write(apk.toPath(), bytes);
		PackageManager pm = AppHost.app().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(AppHost.app().getPackageName()).applicationInfo.sourceDir = apk.getPath();
		return apk.getPath();
	}
}

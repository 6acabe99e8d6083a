package com.torlelio.hospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppStart;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.tools.CommonTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Plays the part of the Android host for the app under Robolectric: the stand-in backend, the
 * services and activities the app starts, and what a person sees on a screen.
 */
public class AppHost {
	/**
	 * One server for the whole JVM, shared by every test.
	 */
	public static StandInServer server;

	/** Starts the stand-in backend (once per JVM) and points the app's main URL at it. */
	public static StandInServer server(File dataDir) throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port.
			server = new StandInServer(dataDir).start(0);
		}
		// Set on every call, so each test points the app at the running server.
		System.setProperty("hospital.main_url", server.url());
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a doctor as a finished Login does (user file, settings), so that the start logs in. */
	public static User savedUser(String json, String account) {
		User user = new Gson().fromJson(json, User.class);
		user.setLoginId(account);
		CommonTools.userToFile(app(), user);
		AppConfig.putBoolean(app(), "AUTO_LOGIN", true);
		AppConfig.putString(app(), "DoctorAccount", account);
		AppConfig.putString(app(), "USERID", user.getUserId());
		AppConfig.putString(app(), "ORGID", user.getOrgId());
		((AppContext) app()).user = user;
		return user;
	}

	/** Starts the app from its launcher, as a person does, and returns the screen after the splash. */
	public static Activity start() {
		runServices();
		Activity screen = Robolectric.buildActivity(AppStart.class).setup().get();
		// 2.6 s of looper time lets the splash's delayed steps run.
		pass(2600);
		// Null when the splash started nothing; the splash itself is then returned.
		Activity next = next();
		runServices();
		return next == null ? screen : next;
	}

	/** Runs the main looper until the condition holds, giving background work time to finish. */
	public static void waitFor(BooleanSupplier condition) {
		// 30 s of real time, polled every 20 ms, since background threads need wall-clock time,
		// not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the given time pass on the main looper (animations, delayed posts). */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates and starts every service the app has asked for so far, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent intent;
		// Each taken intent is consumed. Services are created fresh and never destroyed.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(c, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity that the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		// Consumes the intent; null when nothing was started since the last call.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setClass overrides any target already in the intent.
		T a = Robolectric.buildActivity(c, intent == null ? new Intent(app(), c) : intent.setClass(app(), c)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The texts of the shown text views, in screen order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden view's whole subtree is skipped, as are empty texts.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}

	/** The texts of the screen after a layout pass (lists make their rows only then). */
	public static String shown(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 480 × 800 screen, so results don't depend on the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return texts(root);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File png) throws IOException {
		View root = a.getWindow().getDecorView();
		// 480 × 800 when the window has not been laid out yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

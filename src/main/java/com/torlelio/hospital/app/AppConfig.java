package com.torlelio.hospital.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. Keys are the names the callers pass.
 */
public class AppConfig {

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The logged-in user's id that Login saved under USERID; "" after logout. */
	public static String getUserId() {
		// AppContext.context must be set before this is called; "" means no user is logged in.
		return getString(AppContext.context, "USERID");
	}

	/**
	 * The guide is shown once per version: GuidePage stores the version name it was shown for under
	 * hasShowGuideVersion, so it is due again only after the version changes.
	 */
	public static boolean isNeedToGuide(Activity activity) {
		String version = "";
		try {
			// If the package cannot be found, version stays "", so any stored version name differs
			// and the guide is shown.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String shown = getSharedPreferences(activity).getString("hasShowGuideVersion", null);
		// null means the guide has never been shown.
		return shown == null || !shown.equals(version);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes before returning, on the caller's thread, so the value is stored even if
		// the process ends right after.
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		// Throws ClassCastException if the key already holds a value of another type.
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSharedPreferences(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		getSharedPreferences(context).edit().putLong(key, value).commit();
	}

	/** Unread online-consultation (网络咨询) messages, shown on the apps tab. */
	public static int getAPP_WLZS_UNREAD(Context context) {
		// 0 until a count has been stored.
		return getInt(context, "APP_WLZS_UNREAD", 0);
	}

	public static void putAPP_WLZS_UNREAD(Context context, int num) {
		putInt(context, "APP_WLZS_UNREAD", num);
	}

	/** Unread referral (转诊转送) messages, shown on the apps tab. */
	public static int getAPP_ZZZS_UNREAD(Context context) {
		return getInt(context, "APP_ZZZS_UNREAD", 0);
	}

	public static void putAPP_ZZZS_UNREAD(Context context, int num) {
		putInt(context, "APP_ZZZS_UNREAD", num);
	}
}

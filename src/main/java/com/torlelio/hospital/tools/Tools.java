package com.torlelio.hospital.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.torlelio.hospital.app.AppException;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General helpers: screen sizes, network state, times, JSON values, SQL escaping, MD5.
 */
public class Tools {

	/**
	 * True only when there is an active network and it is connected.
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Only a process named like the package counts, so other processes of the app are ignored.
	 */
	public static boolean isAppOnForeground(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return false;
		String pkg = activity.getPackageName();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (pkg.equals(p.processName) && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen width relative to a 480 px wide screen: 1 on 480, 1.5 on 720, 2.25 on 1080. */
	public static double getRate(Activity activity) {
		return getDisplayMetrics(activity).widthPixels / 480.0;
	}

	/** The activity's content view, used as the anchor of popups. */
	public static View getRootView(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Falls back to the decor view before setContentView has added a child.
		return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : activity.getWindow().getDecorView();
	}

	/** Folder for the app's own files (user file, caches, recordings, downloads), without a trailing separator. */
	public static String getStorageDir(Context context) {
		// getExternalFilesDir can return null when storage is unavailable, so the internal files
		// dir is used instead.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalFilesDir(null) : null;
		if (dir == null)
			dir = context.getFilesDir();
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The device's first non-loopback IPv4 address, or "" when it has none. */
	public static String getPsdnIp() {
		try {
			// Any failure, including a device with no interfaces, ends in "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** A time stamp used as request sequence number. */
	public static String getTime() {
		// Seventeen digits at millisecond precision, so two calls within the same millisecond give
		// the same value.
		return getTime("yyyyMMddHHmmssSSS");
	}

	public static String getTime(String format) {
		return getTime(System.currentTimeMillis(), format);
	}

	public static String getTime(long millis, String format) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(millis));
	}

	/** Milliseconds from time2 to time1, both in the given format; -1 when either does not parse. */
	public static long getTimeInterval(String time1, String time2, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			return sdf.parse(time1).getTime() - sdf.parse(time2).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** The date reformatted with the weekday after it, e.g. "2015-01-05 星期一". */
	public static String getStringData(String date, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date d = sdf.parse(date);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 for Sunday, hence the -1. The date is reformatted, so "2015-1-5"
		// with "yyyy-MM-dd" comes out as "2015-01-05".
		return sdf.format(d) + " " + week[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** True at night (22:00 to 08:00), when notifications are held back if the user asked so. */
	public static boolean isLimitTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 22 through 7 inclusive.
		return hour >= 22 || hour < 8;
	}

	/** Duration of a local audio file, shown as seconds, e.g. 5''; "" when it cannot be read. */
	public static String format(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			int ms = mp.getDuration();
			// Rounds to the nearest second with a floor of 1: 4400 ms gives 4'' and 300 ms gives
			// 1''.
			return ms < 0 ? "" : Math.max(1, (ms + 500) / 1000) + "''";
		} catch (Exception e) {
			return "";
		} finally {
			// The player is released on every path, including failures.
			mp.release();
		}
	}

	/** The file's content as Base64; an unreadable file throws AppException. */
	public static String getImageBase64(String path, Context context) throws AppException {
		try {
			// NO_WRAP gives one line with no line breaks.
			return Base64.encodeToString(readFile(new File(path)), Base64.NO_WRAP);
		} catch (IOException e) {
			throw AppException.getAppExceptionHandler(context);
		}
	}

	static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			// A read may return fewer bytes than asked, so it loops until the array is full or the
			// stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
			return data;
		} finally {
			in.close();
		}
	}

	/** The value as text; "" when the key is missing or null. */
	public static String getValue2Json(JSONObject json, String key) {
		// The isNull check makes an explicit JSON null give "" rather than the text "null".
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	/** Like getValue2Json, but also tolerates a null object. */
	public static String getValue2JsonNE(JSONObject json, String key) {
		return json == null ? "" : getValue2Json(json, key);
	}

	public static int getInt2Json(JSONObject json, String key) {
		// A missing or non-numeric value gives 0.
		return json.optInt(key, 0);
	}

	/** 0 when the text is not a number. */
	public static int parseInt(String s) {
		try {
			// Null throws inside the try and so gives 0, like non-numeric text.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Escapes a value for use inside single quotes in SQL; null becomes "". */
	public static String sqliteEscape(String s) {
		// Doubling the quote is how SQL writes a quote inside a quoted literal: it's becomes
		// it''s.
		return s == null ? "" : s.replace("'", "''");
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String string2MD5(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** Makes a list inside a scroll view as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers between them.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Makes a grid with numColumns columns as tall as all its rows. */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null)
			return;
		// Rounds up: 7 items in 3 columns make 3 rows.
		int rows = (adapter.getCount() + numColumns - 1) / numColumns;
		int height = 0;
		// Only the first cell of each row is measured, so all cells in a row are taken to be that
		// cell's height.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height + gridView.getVerticalSpacing() * Math.max(0, rows - 1);
		gridView.setLayoutParams(params);
	}

	/** Shows the QR code of content enlarged in a popup with title under it; a tap closes it. */
	public static void createPop2Tcode(View anchor, Activity activity, String content, String title) {
		// Four fifths of the screen width: 864 px on a 1080 px screen.
		int size = getDisplayMetrics(activity).widthPixels * 4 / 5;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0x99000000);
		ImageView iv = new ImageView(activity);
		iv.setBackgroundColor(Color.WHITE);
		try {
			iv.setImageBitmap(MadeQRCode.Create2DCode(content, size));
		} catch (WriterException e) {
			e.printStackTrace();
			// When encoding fails, no popup is shown.
			return;
		}
		layout.addView(iv, new LinearLayout.LayoutParams(size, size));
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(title);
		layout.addView(tv);
		// MATCH_PARENT covers the screen, so a tap anywhere reaches the layout's listener, and
		// focusable lets the back key close it.
		final PopupWindow pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so outside touches and the back key dismiss the popup on
		// older platforms.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}

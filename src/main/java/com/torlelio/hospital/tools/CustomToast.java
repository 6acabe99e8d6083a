package com.torlelio.hospital.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. A new message replaces the one still showing. Calls from other threads are
 * posted to the main thread.
 */
public class CustomToast {
	private static Toast toast;

	public static void showToast(final Context context, final String msg) {
		// A toast is shown from the main thread; a call from another thread posts the same call
		// there and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, msg);
				}
			});
			return;
		}
		// The toast still showing is cancelled, so quick messages do not queue up.
		if (toast != null)
			toast.cancel();
		// Made with the application context, so the static field does not hold an Activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/** The message for a request that failed on the network. */
	public static void showFalseToast(Context context) {
		showToast(context, "网络连接失败，请稍后重试");
	}
}

// Stand-in for the JPush SDK: no push service runs; only the stopped state is kept. A push reaches the
// app as JPush delivers it: a broadcast to the app's receiver with action ACTION_MESSAGE_RECEIVED or
// ACTION_NOTIFICATION_RECEIVED and extras EXTRA_EXTRA (the JSON extras) and "cn.jpush.android.MSG_ID".
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static volatile boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	/** The stand-in shows no notifications, so there are none to clear. */
	public static void clearAllNotifications(Context context) {
	}

	/** There is no push service to register the alias with. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	/** Answers code 0 (alias set) on the main thread, as the push service does. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		// Always answers code 0, whatever the alias or tags; the JPush service can also answer
		// with a nonzero error code.
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}
}

package com.torlelio.hospital.im;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.jpush.JpushIM;

import java.util.HashMap;
import java.util.Map;

/**
 * Which IM the app uses: the IMs by name, and the current one (JPush).
 */
public class IMSet {
	/** Icon of the message and download notifications. */
	public static final int ic_launcher = R.drawable.ic_launcher;
	public static final String JPUSH = "jpush";
	/** Whether a user is logged in, as setLoginStatus found it when the IM was initialised. */
	public static boolean isLogin = false;

	private static final Map<String, IMFactory> imMap = new HashMap<String, IMFactory>();
	private static String currentIM = JPUSH;

	public static void initIMMap() {
		imMap.put(JPUSH, new JpushIM());
	}

	public static IMFactory getCurrentIM() {
		return imMap.get(currentIM);
	}

	/** A user is logged in while Login's USERID is kept (logout clears it). */
	public static void setLoginStatus(Context context) {
		isLogin = !TextUtils.isEmpty(AppConfig.getString(context, "USERID"));
	}
}

package com.torlelio.hospital.im;

import android.content.Context;

import com.torlelio.hospital.R;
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

	private static final Map<String, IMFactory> imMap = new HashMap<String, IMFactory>();
	/**
	 * Key into imMap; it must name an IM that initIMMap put there.
	 */
	private static String currentIM = JPUSH;

	public static void initIMMap() {
		imMap.put(JPUSH, new JpushIM());
	}

	public static IMFactory getCurrentIM() {
		// null until initIMMap has run.
		return imMap.get(currentIM);
	}

	/** The current IM (JPush) depends on no login status, so there is none to keep. */
	public static void setLoginStatus(Context context) {
	}
}

// Stand-in for the iFlytek speech SDK: there is no speech service to log in to, so login does nothing
// and the listener is not called.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {
	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
	}
}

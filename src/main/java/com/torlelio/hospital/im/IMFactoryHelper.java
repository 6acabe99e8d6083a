/*
 * Lazily created singleton that forwards every call to whichever backend IMSet reports as current.
 * The first getHelper call also fills IMSet's backend map. initIM records the login status before
 * initialising the backend. startIM passes the application's user and then cancels the message
 * notification. stopIM stops the backend and drops the singleton, so the next getHelper builds a
 * new one and fills the map again.
 */
package com.torlelio.hospital.im;

import android.content.Context;

import com.torlelio.hospital.app.AppContext;

public class IMFactoryHelper {

	private static IMFactoryHelper helper;

	private IMFactoryHelper() {  }

	public static synchronized IMFactoryHelper getHelper() {
		if (helper == null) {
			helper = new IMFactoryHelper();
			IMSet.initIMMap();
		}
		return helper;
	}
	
	public void initIM(Context context) {
		IMSet.setLoginStatus(context);
		IMSet.getCurrentIM().init(context);
	}

	public void startIM(Context context) {
		AppContext app = (AppContext) context.getApplicationContext();
		IMSet.getCurrentIM().start(context, app.user);
		// 开始聊天，消除消息通知
		NotificationExtend.cancelNotification(context);
	}
	
	public void stopIM(Context context) {
		IMSet.getCurrentIM().stop(context);
		helper = null;
	}
	
	public IMSender getIMSender() {
		return IMSet.getCurrentIM().getIMSender();
	}

	public String getMainUrl() {
		return IMSet.getCurrentIM().getMainUrl();
	}
}

package com.torlelio.hospital.im;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the message notification.
 */
public class NotificationExtend {

	/** Removes the message notification; IMMessageHandler shows every message under one id. */
	public static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only this id is cancelled; notifications under other ids stay.
		manager.cancel(IMMessageHandler.NOTIFICATION_ID);
	}
}

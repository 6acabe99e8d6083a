/*
 * Receives JPush broadcasts, logs each one's extras and stores its message id and extra payload as
 * a JpushMessage row. For received notifications and custom messages it then starts the
 * IMServerMessage service.
 */
package com.torlelio.hospital.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.db.JpushMessage;
import com.torlelio.hospital.im.IMServerMessage;

/**
 * 自定义接收器
 */
public class JPush_MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppContext app = (AppContext) context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		// printBundle runs while the log text is built, so the database save happens for every
		// broadcast whatever its action.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle, app));
		bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Only these two actions start the service; other actions are just logged and stored.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()) || JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			context.startService(new Intent(context, IMServerMessage.class));
		}
	}

	// 打印所有的 intent extra 数据，并将消息保存到数据库
	private static String printBundle(Bundle bundle, AppContext app) {
		StringBuilder sb = new StringBuilder();
		JpushMessage jpush = new JpushMessage();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; all other keys
			// are read as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
			// Only the message id and extra are copied into the row; other keys appear only in the
			// log.
			if (key.equals("cn.jpush.android.MSG_ID")) {
				String msgId = bundle.getString(key);
				jpush.setMessageId(msgId);
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				String extra = bundle.getString(key);
				jpush.setExtra(extra);
			}

		}
		jpush.setDbTime();
		// The row is saved only when FinalDb is available.
		if (null != app.getFinalDb()) {
			app.getFinalDb().save(jpush);
		}
		return sb.toString();
	}
}

package com.torlelio.hospital.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.db.JpushMessage;

import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Started by JPush_MyReceiver after it has saved a push as a JpushMessage row, and by MainMessage's
 * refresh. The extras of the saved pushes not handled yet (the message JSON) go into
 * AppContext.messageJsonArray, the rows are marked handled, and IMMessageHandler is started to save
 * the messages and refresh the screens.
 */
public class IMServerMessage extends Service {
	/** Push ids queued since the app started: one push saved by several broadcasts is queued once. */
	private static final Set<String> queuedIds = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppContext app = (AppContext) getApplication();
		FinalDb db = app.getFinalDb();
		for (JpushMessage jpush : db.findAllByWhere(JpushMessage.class, "state = 0 order by id")) {
			try {
				// A push without a message id is queued every time; one with an id only on its
				// first pass, since add returns false for a repeat.
				if (jpush.getMessageId() == null || queuedIds.add(jpush.getMessageId())) {
					app.messageJsonArray.add(new JSONObject(jpush.getExtra()));
				}
			} catch (Exception e) {
				// a broadcast without a JSON extra holds no message; it is only marked
			}
			// Marked handled even when its extra is no JSON or a repeat, so the next start does
			// not read it again.
			jpush.setState(1);
			db.update(jpush);
		}
		// IMMessageHandler is started only when something is waiting in messageJsonArray.
		if (!app.messageJsonArray.isEmpty()) {
			startService(new Intent(this, IMMessageHandler.class));
		}
		// stopSelf(startId) stops only when no later start came in meanwhile; START_NOT_STICKY
		// keeps the system from restarting it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}

package com.torlelio.hospital.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlelio.hospital.tools.Tools;

/**
 * Keeps isNetOK current: ServiceApplication sets it at start, this receiver (for
 * android.net.conn.CONNECTIVITY_CHANGE) at every change of the network.
 */
public class IMNetConnectChange extends BroadcastReceiver {
	/**
	 * Static, so every reader sees the last value set; false until the first check has run.
	 */
	public static boolean isNetOK = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked again on every broadcast, whatever the change was.
		isNetOK = Tools.checkNetworkState(context);
	}
}

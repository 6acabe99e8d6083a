/*
 * Listens for incoming SMS broadcasts between startListen and stopListen, and calls
 * ISmsReceive.onSuccess(true) for each message part whose sender address starts with the given
 * number. stopListen unregisters the same receiver, so it must follow a successful startListen.
 */
package com.torlelio.hospital.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsTool {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private MyReceiver myReceiver = new MyReceiver();
	Context mContext;
	String msgAddress;
	ISmsReceive mSmsReceive;

	public SmsTool(Context context, String phoneNumber, ISmsReceive smsReceive) {
		mContext = context;
		mSmsReceive = smsReceive;
		msgAddress = phoneNumber;
	}

	public void startListen() {
		Log.d("fire", "startListen");
		if (mSmsReceive == null) {
			throw new NullPointerException("mSmsReceive接口不能为空");
		}
		// These checks run here rather than in the constructor, so a null argument fails only when
		// listening starts.
		if (msgAddress == null) {
			throw new NullPointerException("短信号码不能为空");
		}
		if (mContext == null) {
			throw new NullPointerException("context不能为空");
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED);
		mContext.registerReceiver(myReceiver, filter);
	}

	public void stopListen() {
		mContext.unregisterReceiver(myReceiver);
	}

	class MyReceiver extends BroadcastReceiver {
		String receiveMsg = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("fire", "onReceiver");
			SmsMessage[] msg = null;
			if (intent.getAction().equals(SMS_RECEIVED)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each PDU is one message part; if any part fails to parse, the whole
					// broadcast is dropped without a callback.
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					msg = new SmsMessage[pdusObj.length];
					for (int i = 0; i < pdusObj.length; i++) {
						try {
							msg[i] = SmsMessage
									.createFromPdu((byte[]) pdusObj[i]);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				}
				for (int i = 0; msg != null && i < msg.length; i++) {

					// Only the first five characters of the sender are compared, so msgAddress
					// must be exactly five characters to match; for example, sender 1234567890
					// matches 12345. Several matching parts give several callbacks.
					Log.d("fire", msg[i].getOriginatingAddress());
					// 发信号码的前5位与指定号码一致时回调
					if (msg[i].getOriginatingAddress().length() >= 5
							&& msg[i].getOriginatingAddress().substring(0, 5)
							.equals(SmsTool.this.msgAddress)) {
						mSmsReceive.onSuccess(true);
					}
				}
			}
		}
	}

	public interface ISmsReceive {
		void onSuccess(boolean isSuccess);
	}
}

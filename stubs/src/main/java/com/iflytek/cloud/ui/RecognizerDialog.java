// Stand-in for the iFlytek speech SDK: the dictation dialog. There is no microphone or recognizer, so
// the dialog only shows and closes and never calls the listener; a result reaches the app only when a
// caller hands a RecognizerResult to the app's listener itself.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

public class RecognizerDialog extends Dialog {
	public RecognizerDialog(Context context) {
		super(context);
	}

	/** Recognizer settings; nothing here reads them. */
	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
	}
}

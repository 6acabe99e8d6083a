/*
 * A button that opens a speech-dictation dialog from the iFlytek SDK when clicked, and hands the
 * recognised text to a registered listener. Each constructor runs init, which creates the dialog
 * and registers the button as its own click listener. A click calls showIatDialog under mSynObj;
 * it configures dictation and attaches recognizerDialogListener. That listener parses each result
 * with JsonParser and forwards the text to finishedListener, if one is set.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.torlelio.hospital.tools.JsonParser;

public class Record2TextButton extends Button implements View.OnClickListener {
	private RecognizerDialog iatDialog;
	private Context context;
	private OnGetRecordTextListener finishedListener;

	/**
	 * Lock held around showing the dialog on click.
	 */
	protected Object mSynObj = new Object(); // 同步锁变量

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	public Record2TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Record2TextButton(Context context) {
		super(context);
		init(context);
	}

	public Record2TextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		iatDialog = new RecognizerDialog(context);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		synchronized (mSynObj) {
			showIatDialog();
		}

	}
	
	/**
	 * 录音转文字
	 */
	public void showIatDialog() {
		// Recreates the dialog if it is missing, so this method can also be called directly.
		if (null == iatDialog) {
			iatDialog = new RecognizerDialog(context);
		}
		// Parameters and the result listener are set again before every show, so each session uses
		// the same dictation setup at 16000 Hz.
		iatDialog.setParameter("cloud_grammar", null);
		iatDialog.setParameter("domain", "iat");
		// 设置采样率
		iatDialog.setParameter("sample_rate", "16000");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
	}

	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// The isLast flag is not checked, so every result delivered by the dialog is parsed
			// and forwarded on its own.
			String text = JsonParser.parseIatResult(results.getResultString());
			if (finishedListener != null) {
				finishedListener.onGetRecordText(text);
			}
		}

		@Override
		public void onError(SpeechError error) {
		}
	};

	public void setOnGetRecordTextListener(OnGetRecordTextListener listener) {
		finishedListener = listener;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnGetRecordTextListener {
		void onGetRecordText(String text);
	}

}

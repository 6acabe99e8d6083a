/*
 * Wraps MediaRecorder for one voice clip at a time on behalf of RecordLayout. startRecording
 * builds a timestamped file path and starts the microphone recorder. The session then ends through
 * either cancelRecord, which deletes the file, or finishRecord, which enforces a 3-second minimum
 * and passes the path and duration to the listener. The recorder field is null whenever no
 * recording is running, and getAmplitude and finishRecord rely on that.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.media.MediaRecorder;

import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音类
 * 
 */

public class SoundMeter {
	private MediaRecorder recorder;
	private String mFileName = null;
	private Context context;

	private RecordLayout recordLayout;

	private OnFinishedRecordListener finishedListener;

	private long startTime;

	/**
	 * 录音最短时间（毫秒）
	 */
	private static final int MIN_INTERVAL_TIME = 3000;

	public SoundMeter(Context context, RecordLayout recordLayout) {
		this.context = context;
		this.recordLayout = recordLayout;
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		AppContext appContext = (AppContext)context.getApplicationContext();
		String dataFormat = "yyyyMMddHHmmssSSS";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat,
				Locale.CHINA);
		// The name is the storage directory, then the user id, then a millisecond timestamp, so
		// clips started at different moments get different files.
		mFileName = Tools.getStorageDir(context) + "/" + AppConfig.getUserId() + simpleDateFormat.format(new Date())+".aac";
		try {
			// The setter calls run in the order MediaRecorder requires: source, format, encoder
			// settings, output file, prepare, then start.
			recorder = new MediaRecorder();
			// 设置音频源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// 设置音频编码器
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置音频编码的位率
			recorder.setAudioEncodingBitRate(6000);
			// 设置音频采样率
			recorder.setAudioSamplingRate(8000);
			// 设置录音文件输出路径
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			// 开始录音
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			// On any failure the recorder is released and set to null, so the later finishRecord
			// returns early instead of reporting a file.
			releaseRecorder();
		} catch (Exception e) {
			CustomToast.showToast(context, "请先打开录音权限");
			releaseRecorder();
		}

	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when stop() throws, so the recorder is always released and nulled.
			releaseRecorder();
		}

	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 取消录音
	 */
	public void cancelRecord() {
		// The file is deleted before the recorder is stopped; without a path from an earlier
		// start, nothing is done.
		if (mFileName != null) {
			File file = new File(mFileName);
			file.delete();
			stopRecording();
		}
	}

	/**
	 * 录音完成，进行相关处理
	 */
	public void finishRecord() {
		// Checked before stopRecording, because stopping nulls recorder.
		boolean started = recorder != null;
		stopRecording();
		if (!started) {
			return;
		}
		long intervalTime = System.currentTimeMillis() - startTime;
		// For example, a clip that lasted 2500 ms is deleted with a toast, and the listener is not
		// called.
		if (intervalTime < MIN_INTERVAL_TIME) {
			CustomToast.showToast(context, "时间太短！");
			File file = new File(mFileName);
			file.delete();
			return;
		}

		if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFileName, intervalTime);
		}

	}

	/**
	 * 获取音量数据
	 * 
	 * @return 音量等级
	 */
	public double getAmplitude() {
		// The peak is scaled down to a small level. For example, 5400 gives 2.0, and the maximum
		// of 32767 gives about 12.1; RecordLayout caps the displayed image at its default case.
		return recorder != null ? (recorder.getMaxAmplitude() / 2700.0) : 0;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	/**
	 * 录音回调接口
	 * 
	 */
	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, long time);
	}
}

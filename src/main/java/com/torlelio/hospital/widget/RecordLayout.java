/*
 * Overlay for press-and-hold voice recording, tied to a separate trigger view that is set with
 * setTouchView. A DOWN event inside that view's on-screen rectangle is intercepted, and
 * onTouchEvent then starts recording through SoundMeter. Sliding into the upper two thirds of the
 * screen switches to the cancel state. Lifting the finger stops recording, either saving it or
 * discarding it. While recording, two handlers run: handler ticks once a second for a 60-second
 * limit, and mHandler polls volume every 300 ms to choose one of nine level images. setTouchView
 * must be called before any touch arrives, because the touch methods read touchView.
 */
package com.torlelio.hospital.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;

/**
 * 录音layout
 * 
 */
public class RecordLayout extends RelativeLayout {

	private RelativeLayout rl_recording;
	private RelativeLayout rl_cancel;
	private RelativeLayout rl_bg;

	private SoundMeter mSensor;

	private Handler mHandler = new Handler();

	private static final int POLL_INTERVAL = 300;
	private TextView tv_up;

	/**
	 * Set while the finger is in the cancel area; stop() reads it to choose between discarding and
	 * saving the recording.
	 */
	private boolean interrupt = false; // 是否要取消

	/**
	 * Seconds left before an automatic stop. It counts down from 60 and is reset in stop().
	 */
	private int record_time_s = 60;

	// 触摸开始的元素
	private View touchView;
	/** 能否捕捉到触摸事件 */
	private boolean canTouchCatch;

	private SoundMeter.OnFinishedRecordListener finishedListener;

	/** 上一次按下的时间 */
	private long lastStartTime;
	private ImageView iv_volume;

	private int screenHeight;
	private int screenWidth;

	private Context context;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				// A countdown hint appears only for the last 10 seconds; otherwise the
				// slide-up-to-cancel hint is shown.
				if (record_time_s > 0 && record_time_s <= 10
						&& tv_up != null) {
					tv_up.setText(record_time_s + "秒后将发送录音");
				} else {
					tv_up.setText("手指上滑，取消发送");
				}
				// At zero the recording is stopped and no further tick is scheduled. stop() also
				// removes pending ticks.
				if (record_time_s == 0) {
					if (mSensor != null) {
						stop();
						return;
					}
				} else {
					record_time_s--;
				}
				// Reschedules itself, so one sendEmptyMessage in start() drives the whole
				// countdown.
				handler.sendEmptyMessageDelayed(0, 1000);
				break;
			}
		}
	};

	private RecordLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();

		View view = View.inflate(context, R.layout.layout_record, null);
		rl_recording = (RelativeLayout) view.findViewById(R.id.rl_recording);
		rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
		rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		tv_up = (TextView) view.findViewById(R.id.tv_up);
		iv_volume = (ImageView) view.findViewById(R.id.iv_volume);

		mSensor = new SoundMeter(context, this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(view, params);
	}

	public void setTouchView(View touchView) {
		this.touchView = touchView;
	}

	/**
	 * 获取View全局的位置
	 */
	private Rect getLocaltion() {
		Rect rect = new Rect();
		touchView.getGlobalVisibleRect(rect);
		return rect;
	}

	/**
	 * 获取上滑取消录音的区域（屏幕上部三分之二）
	 */
	private Rect getSpaceLocaltion() {
		// Covers everything above the bottom third of the screen. For example, a height of 1920
		// gives a rectangle from y 0 to 1280.
		Rect rect = new Rect(0, 0, screenWidth, screenHeight - screenHeight/3);
		return rect;
	}

	/**
	 * @return 能够捕捉到触摸
	 */
	public boolean isCanTouchCatch() {
		return canTouchCatch;
	}

	/**
	 * 能捕捉触摸
	 */
	public void touchCatch() {
		// 一秒内不重复开始录音
		if (System.currentTimeMillis() - lastStartTime >= 1000) {
			rl_bg.setVisibility(View.VISIBLE);
			rl_recording.setVisibility(View.VISIBLE);
			rl_cancel.setVisibility(View.GONE);
			start();
			lastStartTime = System.currentTimeMillis();
			// Disabling the trigger view for the session is undone at the end of stop().
			touchView.setEnabled(false);// 录音期间禁用触摸的view
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 想要捕捉触摸事件必须先成为拦截视图
		Rect rect = getLocaltion();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		boolean isHandle = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isHandle = rect.contains(x, y);
			if (isHandle) {// 触摸点在view范围内 监听该view
				canTouchCatch = true;
			}
			break;
		default:
			isHandle = false;
			break;
		}
		return isHandle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignores gestures that were not claimed by onInterceptTouchEvent, and ignores all touches
		// while the trigger view is missing or gone.
		if (!canTouchCatch || touchView == null
				|| (touchView.getVisibility() == View.GONE)) {
			return false;
		}
		Rect rect = getSpaceLocaltion();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchCatch();
			break;

		case MotionEvent.ACTION_MOVE:
			// Cancelling depends only on where the finger currently is, so sliding back down
			// clears interrupt again.
			if (rect.contains(x, y)) {
				rl_recording.setVisibility(View.GONE);
				rl_cancel.setVisibility(View.VISIBLE);
				interrupt = true;
			} else {
				rl_recording.setVisibility(View.VISIBLE);
				rl_cancel.setVisibility(View.GONE);
				interrupt = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			stop();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture always discards the recording, and interrupt is reset afterwards
			// so the next session starts clean.
			interrupt = true;
			stop();
			interrupt = false;
			break;
		}
		return true;
	}

	/**
	 * 开始录音
	 */
	private void start() {
		mSensor.startRecording();
		handler.sendEmptyMessage(0);
		// The first volume poll happens 300 ms after the start; the countdown's first tick is
		// immediate.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * 停止录音
	 */
	private void stop() {
		handler.removeMessages(0);
		record_time_s = 60;
		System.out.println("手抬起了");
		// Flips the flag. After a touch-started session it goes back to false, so the next press
		// must be claimed in onInterceptTouchEvent again.
		canTouchCatch = !canTouchCatch;
		// 录音条显示控制
		rl_bg.setVisibility(View.GONE);

		mHandler.removeCallbacks(mPollTask);
		if (interrupt) {
			mSensor.cancelRecord();
		} else {
			// 保存录音文件
			mSensor.finishRecord();
		}
		iv_volume.setImageResource(R.drawable.record_volume1);
		touchView.setEnabled(true);// 恢复touchview的状态
	}

	/**
	 * 更新音量显示
	 * 
	 * @param signalEMA 音量等级
	 */
	private void updateDisplay(double signalEMA) {
		// The level is truncated to an integer. With an amplitude of 8100, SoundMeter returns 3.0,
		// which shows record_volume4; any level of 8 or more shows record_volume9.
		int v = (int) signalEMA;
		switch (v) {
		case 0:
			iv_volume.setImageResource(R.drawable.record_volume1);
			break;
		case 1:
			iv_volume.setImageResource(R.drawable.record_volume2);
			break;
		case 2:
			iv_volume.setImageResource(R.drawable.record_volume3);
			break;
		case 3:
			iv_volume.setImageResource(R.drawable.record_volume4);
			break;
		case 4:
			iv_volume.setImageResource(R.drawable.record_volume5);
			break;
		case 5:
			iv_volume.setImageResource(R.drawable.record_volume6);
			break;
		case 6:
			iv_volume.setImageResource(R.drawable.record_volume7);
			break;
		case 7:
			iv_volume.setImageResource(R.drawable.record_volume8);
			break;
		default:
			iv_volume.setImageResource(R.drawable.record_volume9);
			break;
		}
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
			double signalEMA = mSensor.getAmplitude();
			updateDisplay(signalEMA);
			System.out.println("===============" + signalEMA);
			// Reposts itself until stop() removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	public void setFinishedListener(
			SoundMeter.OnFinishedRecordListener finishedListener) {
		this.finishedListener = finishedListener;
		// Also passed to SoundMeter, which is the one that invokes it when a recording is kept.
		mSensor.setOnFinishedRecordListener(finishedListener);
	}

}

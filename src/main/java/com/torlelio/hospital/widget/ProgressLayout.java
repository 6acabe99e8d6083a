/*
 * Shows a level progress bar between a current-level label and a next-level label, with a text
 * cursor above the bar that displays the raw progress value. Either setProgress overload updates
 * the bar and labels, then sets reMeasure. The next onMeasure uses that flag to move the cursor
 * horizontally so it is centred over the filled end of the bar. The inflated layout must contain
 * all four views looked up in init.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.Tools;

public class ProgressLayout extends LinearLayout {

	private Context context;
	private ProgressBar pbProgress;
	private TextView tvLevelCur;
	private TextView tvLevelNext;
	private boolean reMeasure = false;
	private int cursorWidth;
	private TextView tvProgressCursor;
	/**
	 * Level treated as complete; reaching it fills the bar regardless of the other arguments.
	 */
	private int maxLevel = 8;

	private ProgressLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Inflates without a parent and then adds the view with MATCH_PARENT in both directions,
		// so the child fills this layout.
		View view = View.inflate(context, R.layout.layout_love_progress, null);
		tvLevelCur = (TextView) view.findViewById(R.id.tv_progress_lv_cur);
		tvLevelNext = (TextView) view.findViewById(R.id.tv_progress_lv_next);
		tvProgressCursor = (TextView) view
				.findViewById(R.id.tv_love_progress_cursor);
		pbProgress = (ProgressBar) view.findViewById(R.id.pb_love_progress);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}

	/**
	 * 设置进度
	 */
	public void setProgress(int curProgress, int curLevel, int nextLevel,
			int curNum, int nextNum) {
		// At the top level the labels show the last step, for example "LV.7" to "LV.8" with
		// maxLevel 8.
		if (curLevel == maxLevel) {
			pbProgress.setProgress(100);
			tvLevelCur.setText("LV." + (maxLevel - 1));
			tvLevelNext.setText("LV." + maxLevel);
		} else {
			// With zero progress, only the bar is reset and the level labels keep their previous
			// text.
			if (curProgress == 0) {
				pbProgress.setProgress(0);
			} else {
				// Scales progress against nextNum, not curNum. With a max of 100, curProgress 30
				// and nextNum 120 give 100*30/120 = 25.
				int progress = pbProgress.getMax() * curProgress / (nextNum);
				pbProgress.setProgress(progress);
				tvLevelCur.setText("LV." + curLevel);
				tvLevelNext.setText("LV." + nextLevel);
			}
		}

		tvProgressCursor.setText(curProgress + "");
		// Tells onMeasure to reposition the cursor on its next pass, since the new text can change
		// its measured width.
		reMeasure = true;
		invalidate();
	}
	/**
	 * 设置进度
	 * @param curProgress 当前进度值，满值为10000
	 */
	public void setProgress(int curProgress){
		 
		// The input is out of 10000. For example, 2500 with a bar max of 100 gives 25.
		int progress = pbProgress.getMax() * curProgress / (10000);
		pbProgress.setProgress(progress);
		tvProgressCursor.setText(curProgress + "");
		tvLevelCur.setText("LV.0");
		tvLevelNext.setText("LV.8");
		reMeasure = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (reMeasure) {
			cursorWidth = tvProgressCursor.getMeasuredWidth();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvProgressCursor
					.getLayoutParams();
			// The cursor centre is placed at the filled fraction of the bar, shifted right past
			// the current-level label plus 2dp. For example, a 400px bar at 25/100 gives 100,
			// minus half of a 40px cursor, plus a 60px label, gives 140px plus 2dp.
			params.leftMargin = pbProgress.getMeasuredWidth()
					* pbProgress.getProgress() / pbProgress.getMax()
					- cursorWidth
					/ 2
					+ tvLevelCur.getMeasuredWidth()
					+ Tools.dip2px(context, 2.0F);
			tvProgressCursor.setLayoutParams(params);
			// Cleared so that the setLayoutParams request above does not reposition the cursor
			// again on every later measure pass.
			reMeasure = false;
		}
	}
}

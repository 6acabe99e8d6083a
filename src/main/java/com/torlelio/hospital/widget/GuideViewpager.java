/*
 * ViewPager that claims every touch, so child views never receive clicks, and reports two gestures
 * on the last page to an OnMyTouchListener. Paging still works because each event is passed on to
 * ViewPager's own handling.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewpager extends ViewPager {


	public GuideViewpager(Context context) {
		super(context);
	}

	public GuideViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 盖上遮罩，不让点击下层界面
		return true;
	}

	PointF downP = new PointF();
	PointF curP = new PointF();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curP.x = event.getX();
		curP.y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				downP.x = event.getX();
				downP.y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Only on the last page: a release within 10 pixels of the press on both axes
				// counts as a tap, and a leftward release whose horizontal travel exceeds its
				// vertical travel counts as finishing. The adapter must be set by then.
				if (getCurrentItem() == getAdapter().getCount() - 1) {
					if (Math.abs(downP.x - curP.x) < 10
							&& Math.abs(downP.y - curP.y) < 10) {
						onSingleTouch();
					}

					if (downP.x - curP.x > 0
							&& Math.abs(downP.x - curP.x) > Math.abs(downP.y
									- curP.y)) {
						onFinish();
					}
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	public void onSingleTouch() {
		if (onMyTouchListener != null) {
			onMyTouchListener.onSingleTouch();
		}
	}

	public void onFinish() {
		if (onMyTouchListener != null) {
			onMyTouchListener.onFinish();
		}
	}

	private boolean ismFinish = false;

	/**
	 * 走完了整个滑动事件
	 */
	public interface OnMyTouchListener {
		void onFinish();

		void onSingleTouch();

		void onMove();
	}

	OnMyTouchListener onMyTouchListener;

	public void setOnMyTouchListener(OnMyTouchListener onMyTouchListener) {
		this.onMyTouchListener = onMyTouchListener;
	}
}

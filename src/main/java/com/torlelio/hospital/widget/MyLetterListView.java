package com.torlelio.hospital.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z side index bar: the letters are drawn evenly down the view's height, and touching or
 * sliding over one reports it to the listener once each time the letter under the finger changes.
 */
public class MyLetterListView extends View {
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Index of the letter under the finger, -1 when not touched. */
	private int choose = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLetter(String[] letters) {
		this.letters = letters;
		// The old index may be out of range for the new array.
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dims the bar while a finger is on it.
		if (choose != -1) {
			canvas.drawColor(0x40000000);
		}
		if (letters.length == 0) {
			return;
		}
		float h = getHeight() / (float) letters.length;
		// Capped at 14 sp and at 80% of a letter's band, so long lists shrink the text.
		paint.setTextSize(Math.min(h * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// The baseline sits half a text size below the band's centre, roughly centring the
			// letter.
			canvas.drawText(letters[i], x, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// For example, height 520 with 26 letters and y = 45 gives 2.25, so index 2 ("C"). A
		// finger outside the view gives an index that is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (index >= 0 && index < letters.length && index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			invalidate();
		}
		// Every touch event is consumed, so the parent never scrolls from this bar.
		return true;
	}
}

/*
 * A HorizontalScrollView that reports every scroll position change to an optional listener, after
 * the base class has handled it.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class RuleHorizontalScrollView extends HorizontalScrollView {

	private OnScrollChangedListener listener;

	public RuleHorizontalScrollView(Context context) {
		super(context);
	}

	public RuleHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RuleHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// With no listener set, scrolling behaves as in the base class.
		if(listener != null){
			listener.onScrollChanged(left, top, oldLeft, oldTop);
		}
		
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}
}

/*
 * Wraps a LayoutSearchDoc in a full-size popup that drops down under a given anchor view. The
 * popup closes itself when that layout signals back through backDismiss. Callers reach the
 * embedded layout through getLayoutSearchDoc.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torlelio.hospital.R;

public class PopSearchDoc extends PopupWindow implements LayoutSearchDoc.BackOnClickListen{
	private LayoutSearchDoc layoutSearchDoc;
	
	public PopSearchDoc(Context context) {
		super(context);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		layoutSearchDoc = new LayoutSearchDoc(context);
		layoutSearchDoc.setOnBackClickListen(this);
		setContentView(layoutSearchDoc);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_only_n));
	}
	
	public void show(View viewDropDown) {
		showAsDropDown(viewDropDown, 0, 0);
		// These are set after showing, so update() is needed to apply them to the visible window.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
	}

	@Override
	public void backDismiss() {
		dismiss();
	}

	public LayoutSearchDoc getLayoutSearchDoc() {
		return layoutSearchDoc;
	}
	

}

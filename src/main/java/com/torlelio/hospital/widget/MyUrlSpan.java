/*
 * Turns a tapped text link into a screen that opens the URL inside WebActivity instead of the
 * default handler.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.torlelio.hospital.activity.WebActivity;

/**
 * 文本中链接
 * 
 */
public class MyUrlSpan extends URLSpan {
	public MyUrlSpan(String url) {
		super(url);
	}

	public MyUrlSpan(Parcel src) {
		super(src);
	}

	@Override
	public void onClick(View widget) {
		// The click only acts while the host view reports a pressed state.
		if (widget.isPressed()) {
			Context context = widget.getContext();
			Uri uri = Uri.parse(getURL());
			Intent intent = new Intent(context,WebActivity.class);
			intent.putExtra("url", uri.toString());
			context.startActivity(intent);
		}
	}
}

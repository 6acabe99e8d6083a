package com.torlelio.hospital.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;

/**
 * SwipeRefreshListView around a PressMoreExpanableListView: same pull-down head refresh, footer
 * refresh and listener interfaces (inherited), with an expandable adapter.
 */
public class SwipeRefreshExpanableListView extends SwipeRefreshListView {

	public SwipeRefreshExpanableListView(Context context, AttributeSet attrs) {
		// The list passed in here is what makes the cast in getExpanableListView hold.
		super(context, attrs, new PressMoreExpanableListView(context));
	}

	public PressMoreExpanableListView getExpanableListView() {
		// Always a PressMoreExpanableListView, because the constructor supplies one.
		return (PressMoreExpanableListView) listView;
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getExpanableListView().setAdapter(adapter);
	}
}

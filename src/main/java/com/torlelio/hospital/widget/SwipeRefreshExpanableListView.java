package com.torlelio.hospital.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;

/**
 * SwipeRefreshListView around a PressMoreExpanableListView: same pull-down head refresh, footer
 * refresh and listener interfaces (inherited), with an expandable adapter.
 */
public class SwipeRefreshExpanableListView extends SwipeRefreshListView {

	public SwipeRefreshExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs, new PressMoreExpanableListView(context));
	}

	public PressMoreExpanableListView getExpanableListView() {
		return (PressMoreExpanableListView) listView;
	}

	private BaseExpandableListAdapter adapter;

	public void setAdapter(BaseExpandableListAdapter adapter) {
		this.adapter = adapter;
		getExpanableListView().setAdapter(adapter);
	}

	/** The completion calls redraw the expandable adapter's data too. */
	@Override
	void refreshData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.refreshData();
	}
}

/*
 * Turns taps on the list's footer into load-more requests and lets the owner switch the footer
 * between its spinner and its "more" text. The owner registers a listener, calls setLoading while
 * a page loads, and hides or removes the footer when nothing is left.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelio.hospital.R;

/**
 * A ListView whose footer loads more items when tapped, the plain-list twin of
 * PressMoreExpanableListView. The footer is added at construction, so getFooterViewsCount()
 * starts at 1.
 */
public class PressMoreListView extends ListView implements View.OnClickListener {
	private View footView, loading_layout;
	private TextView load_more_tv;
	private PressMoreExpanableListView.OnRefreshLoadingMoreListener loadMoreListener;

	public PressMoreListView(Context context) {
		super(context);
		footView = LayoutInflater.from(context).inflate(R.layout.pullview_refresh_footer, null);
		load_more_tv = (TextView) footView.findViewById(R.id.load_more_tv);
		loading_layout = footView.findViewById(R.id.loading_layout);
		footView.setOnClickListener(this);
		addFooterView(footView);
		// The footer starts in its idle state, showing the text and hiding the spinner.
		setLoading(false);
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
	}

	/** Shows the spinner while a page loads, the "more" text otherwise. */
	void setLoading(boolean loading) {
		loading_layout.setVisibility(loading ? View.VISIBLE : View.GONE);
		load_more_tv.setVisibility(loading ? View.GONE : View.VISIBLE);
		if (!loading) {
			load_more_tv.setText("点击查看更多");
		}
	}

	void setOnRefreshLoadingMoreListener(PressMoreExpanableListView.OnRefreshLoadingMoreListener l) {
		loadMoreListener = l;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, tapping the footer does nothing.
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public View getFooterView() {
		return footView;
	}

	public void setBottomIsVisiable(boolean isVisiAble) {
		// GONE hides the footer but keeps it in the list, so getFooterViewsCount() does not
		// change. Use removeFooterView() to take it out of the list.
		footView.setVisibility(isVisiAble ? View.VISIBLE : View.GONE);
	}

	public void removeFooterView() {
		removeFooterView(footView);
	}

	public void addFooterView() {
		// The count includes every footer. If any footer is already attached, including this one,
		// nothing is added, which prevents the footer from being added twice.
		if (getFooterViewsCount() == 0) {
			addFooterView(footView);
		}
	}
}

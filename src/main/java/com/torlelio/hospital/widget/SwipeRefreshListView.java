package com.torlelio.hospital.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torlelio.hospital.R;

/**
 * Pull-to-refresh list: a progress header above a PressMoreListView. Pulling down while the list
 * is at its top (or while the empty view shows) starts a head refresh; tapping the list's footer
 * starts a footer refresh. The caller ends either with onHeaderRefreshComplete /
 * onFooterRefreshComplete, which also redraw the adapter's data.
 */
public class SwipeRefreshListView extends LinearLayout {
	protected ListView listView;
	private View header, emptyView;
	private ProgressBar header_pb;
	private BaseAdapter adapter;
	private OnHeadRefreshListener headListener;
	private OnFooterRefreshListener footerListener;
	private boolean headRefreshing, footerRefreshing, empty_cancel;
	private float downY;
	private final int touchSlop, pullDistance;

	public interface OnHeadRefreshListener {
		void onHeadRefresh();
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh();
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, new PressMoreListView(context));
	}

	SwipeRefreshListView(Context context, AttributeSet attrs, ListView list) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.listview_progress_header, this, false);
		header_pb = (ProgressBar) header.findViewById(R.id.header_pb);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = list;
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		emptyView = inflater.inflate(R.layout.pullview_empty_view, this, false);
		emptyView.setVisibility(GONE);
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		PressMoreExpanableListView.OnRefreshLoadingMoreListener loadMore = new PressMoreExpanableListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onLoadMore() {
				onFooterRefreshing();
			}
		};
		if (list instanceof PressMoreListView) {
			((PressMoreListView) list).setOnRefreshLoadingMoreListener(loadMore);
		} else if (list instanceof PressMoreExpanableListView) {
			((PressMoreExpanableListView) list).setOnRefreshLoadingMoreListener(loadMore);
		}
	}

	public PressMoreListView getListView() {
		return (PressMoreListView) listView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void setOnHeadRefreshListener(OnHeadRefreshListener l) {
		headListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	/** With true, an empty list is shown as it is instead of the empty view. */
	public void setEmpty_cancel(boolean empty_cancel) {
		this.empty_cancel = empty_cancel;
	}

	/** Colours of the refresh indicator; only the first one is used by the single progress bar. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		if (header_pb != null) {
			header_pb.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorRes1)));
		}
	}

	/** Shows the header and asks the listener for fresh data; ignored while a refresh runs. */
	public void onHeadRefreshing() {
		if (headRefreshing) {
			return;
		}
		headRefreshing = true;
		header.setVisibility(VISIBLE);
		if (headListener != null) {
			headListener.onHeadRefresh();
		}
	}

	public void onHeaderRefreshComplete() {
		headRefreshing = false;
		header.setVisibility(GONE);
		refreshData();
	}

	private void onFooterRefreshing() {
		if (footerRefreshing || headRefreshing || footerListener == null) {
			return;
		}
		footerRefreshing = true;
		setFooterLoading(true);
		footerListener.onFooterRefresh();
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		setFooterLoading(false);
		refreshData();
	}

	private void setFooterLoading(boolean loading) {
		if (listView instanceof PressMoreListView) {
			((PressMoreListView) listView).setLoading(loading);
		} else if (listView instanceof PressMoreExpanableListView) {
			((PressMoreExpanableListView) listView).updateLoadMoreViewState(loading
					? PressMoreExpanableListView.DListViewLoadingMore.LV_LOADING
					: PressMoreExpanableListView.DListViewLoadingMore.LV_NORMAL);
		}
	}

	/** Callers fill the adapter's list and rely on the completion calls to redraw it. */
	void refreshData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ListAdapter a = listView.getAdapter();
		boolean empty = !empty_cancel && a != null
				&& a.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() <= 0;
		emptyView.setVisibility(empty ? VISIBLE : GONE);
		listView.setVisibility(empty ? GONE : VISIBLE);
	}

	private boolean isAtTop() {
		if (listView.getVisibility() != VISIBLE || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward drag that starts with the list at its top becomes a pull.
			return !headRefreshing && ev.getY() - downY > touchSlop && isAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!headRefreshing) {
				header.setVisibility(ev.getY() - downY >= pullDistance ? VISIBLE : GONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!headRefreshing) {
				header.setVisibility(GONE);
				if (ev.getY() - downY >= pullDistance) {
					onHeadRefreshing();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!headRefreshing) {
				header.setVisibility(GONE);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

/*
 * Extends ExpandableListView with a footer that shows either a load-more text or a loading view,
 * and asks a listener for more data when the footer is tapped. The footer is inflated and added
 * during construction. Callers then drive its look through updateLoadMoreViewState or the two
 * completion methods. Tapping the footer does not change its state itself, so any LV_LOADING
 * display has to be set by the caller.
 */
package com.torlelio.hospital.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelio.hospital.R;

public class PressMoreExpanableListView extends ExpandableListView implements View.OnClickListener{

	
    private TextView mLoadMoreTextView;
    private View mLoadingView;
    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
    private View mFootView;
	
    public PressMoreExpanableListView(Context context) {
		// Passes a null attribute set, so both constructors end in the same footer setup.
		super(context, null);
		initDragListView(context);
	}
    
    public PressMoreExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}
    
    /**
	 * 初始化刷新组件
	 */
	public void initDragListView(Context context) {
        initLoadMoreView(context);
	}

	/**
	 * 初始化加载更多的View
	 */
	private void initLoadMoreView(Context context) {
        mFootView = LayoutInflater.from(context).inflate(R.layout.pullview_refresh_footer,null);
        mFootView.findViewById(R.id.pull_to_refresh_footer);
        mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
        mLoadingView = (RelativeLayout) mFootView.findViewById(R.id.loading_layout);
        // The list itself is the footer's click listener and forwards to onClick below.
        mFootView.setOnClickListener(this);
		addFooterView(mFootView);
		// 缓存背景色设为透明
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
	}
	
	 /**
     * 底部加载完成的时候回调。
     * @param isHasData whether more data exists
     */
    public void onLoadMoreComplete(boolean isHasData){
    	// true returns the footer to the tappable load-more text; false shows the finished text.
    	if(isHasData) {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }else {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }
    
    public void onHeadRefreashComplete(boolean isHasData){
    	// Only toggles the text view and leaves the loading view and the footer's own visibility
    	// untouched.
    	if(isHasData){
    		mLoadMoreTextView.setVisibility(View.VISIBLE);
    	}else {
    		mLoadMoreTextView.setVisibility(View.GONE);
    	}
    }
	 
	/**
	 * 更新加载更多(Footer）的显示状态。
	 * @param	enumState 状态。
	 */
	public void updateLoadMoreViewState(DListViewLoadingMore enumState) {
		switch (enumState) {
			case LV_NORMAL:
				mLoadingView.setVisibility(View.GONE);
	            mLoadMoreTextView.setVisibility(View.VISIBLE);
	            mLoadMoreTextView.setText("点击查看更多");
				break;
			case LV_LOADING:
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setVisibility(View.GONE);
				break;
			// 没有数据
			case LV_OVER:
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreTextView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setText("加载完毕");
				break;
			default:
				break;
		}
	}
	
	/**
	 *  更新的枚举
	 *
	 */
	protected enum DListViewLoadingMore {
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	  /**
     * 加载更多的时候做的处理
     */
    @Override
    public void onClick(View v) {
        if (onRefreshLoadingMoreListener != null){
        	onRefreshLoadingMoreListener.onLoadMore();
        }
    }
    
    public void setOnRefreshLoadingMoreListener(OnRefreshLoadingMoreListener onRefreshLoadingMoreListener){
        this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
    }
    
    public interface OnRefreshLoadingMoreListener {
        public void onLoadMore();
    }
    
    public void setBottomIsVisiable(boolean isVisiAble) {
        // Hides the footer without removing it, so it still counts in getFooterViewsCount.
        if (isVisiAble) {
            mFootView.setVisibility(View.VISIBLE);
        } else {
            mFootView.setVisibility(View.GONE);
        }
    }

    public void removeFooterView(){
        removeFooterView(mFootView);
    }

    public void addFooterView(){
        // Re-adds the footer only when the list has no footers at all, so a second call adds no
        // duplicate. Any other footer already present also blocks it.
        if(getFooterViewsCount() == 0){
            addFooterView(mFootView);
        }
    }
}

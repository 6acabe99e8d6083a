package com.torlelio.hospital.widget;

/**
 * @描述：滚动位置变化监听
 */
public interface OnScrollChangedListener {  
	/**
	* @param l  当前水平滚动位置
	* @param t  当前垂直滚动位置
	* @param oldl  之前的水平滚动位置
	* @param oldt  之前的垂直滚动位置
	*/
    public void onScrollChanged(int l, int t, int oldl, int oldt);  
}

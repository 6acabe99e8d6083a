/*
 * Base for fragments that place their own layout inside a shared frame, which also holds a
 * progress overlay and a tap-to-retry error view. Once the activity is created it sets context, fm
 * and app, inflates the subclass layout into the content area, then calls initComponent and after
 * it registerListener. Because of that order, listeners can use the views found in initComponent.
 * showProgress, showContent and showError switch the two overlays, and startActivity is skipped
 * once the fragment is no longer added.
 */
package com.torlelio.hospital.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppContext;

public abstract class BaseFragment extends Fragment {

	protected Context context;//上下文
	protected FragmentManager fm;
	public AppContext app;
	protected LinearLayout layout_content;
	private RelativeLayout rl_pb, rl_error;//横线加载动画，点击刷新
	protected ProgressBar pb;
	protected ImageView iv_error;
	
	protected abstract int getLayout();
	protected abstract void initComponent();
	protected abstract void registerListener();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_base_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fm = getFragmentManager();
		context = getActivity();
		// The application object is cast to AppContext, so the application class must be
		// AppContext or a subclass.
		app = (AppContext) context.getApplicationContext();
		layout_content = (LinearLayout) getView().findViewById(R.id.ll_baseContent);
		rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		pb = (ProgressBar) findViewById(R.id.pb);
		rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		
		View v = LayoutInflater.from(getActivity()).inflate(getLayout(), null);
		// -1 is MATCH_PARENT for both width and height, so the subclass layout fills the content
		// area.
		layout_content.addView(v, -1, -1);
		
		initComponent();
		registerListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void showProgress(){
		// The overlay views are looked up again if still missing, and the call does nothing when
		// the layout lacks them.
		if(rl_pb == null){
			rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		}
		if(rl_error == null){
			rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		}
		if(rl_pb == null || rl_error == null){
			return;
		}
		rl_pb.setVisibility(View.VISIBLE);
		rl_error.setVisibility(View.GONE);
	}
	public void showContent(){
		if(rl_pb == null){
			rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		}
		if(rl_error == null){
			rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		}
		if(rl_pb == null || rl_error == null){
			return;
		}
		rl_pb.setVisibility(View.GONE);
		rl_error.setVisibility(View.GONE);
	}
	/**
	 * Sets the error view's top margin in pixels, then shows it through showError(Runnable).
	 */
	public void showError(int marginTop, final Runnable runnable){
		if(rl_error == null){
			rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_error.getLayoutParams();
		lp.setMargins(0, marginTop, 0, 0);
		rl_error.setLayoutParams(lp);
		showError(runnable);
	}
	
	public void showError(final Runnable runnable){
		if(rl_pb == null){
			rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		}
		if(rl_error == null){
			rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		}
		if(rl_pb == null || rl_error == null){
			return;
		}
		rl_error.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.GONE);
		// Each call replaces the click listener, so a tap on the error view runs only the most
		// recent retry.
		rl_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runnable.run();
			}
		});
	}
	
	protected boolean isProgressShowing(){
		return rl_pb != null && rl_pb.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Searches the fragment's root view, so it works only after onCreateView has returned that
	 * view.
	 */
	protected View findViewById(int viewId) {
		return getView().findViewById(viewId);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Asynchronous callbacks may call this after the fragment is detached; in that case the
		// check skips the call to the superclass.
		if(isAdded()){
			super.startActivity(intent);
		}
	}
}

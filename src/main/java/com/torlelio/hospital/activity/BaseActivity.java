/*
 * Base for the app's screens: onCreate restores or loads the logged-in user, inflates a shared
 * frame, places the subclass layout from getLayout() inside it, and then calls initComponent
 * followed by registerListener. Lifecycle hooks share the static AppContext.isOnForeground flag so
 * that a user refresh runs on return to the foreground, save the user to file on every pause, and
 * write the user and the launch intent into saved state. The frame's loading and error overlays
 * are switched by showProgress, showContent and showError, and the title-bar helpers find their
 * views by id in that frame.
 */
package com.torlelio.hospital.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.StringUtils;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.tools.UpdateUserInfo;
import com.torlelio.hospital.widget.YiHuPopview;

import java.util.List;

/**
 * Subclasses must not call setContentView themselves; their layout is added inside ll_baseContent
 * by onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {
	public SharedPreferences preferences;
	public AppContext app;
	public View contentView;
	protected LinearLayout layout_content;
	private RelativeLayout rl_pb, rl_error;
	protected ProgressBar pb, common_title_pb;
	protected TextView tv_titleTip;
	protected ImageView iv_error;
	protected YiHuPopview yiHuPopview;
	/**
	 * Copy of the launch intent, written to saved state and restored with setIntent after
	 * recreation.
	 */
	protected Intent saveIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		AppManager.getAppManager().addActivity(this);
		app = (AppContext) getApplication();
		// Saved state is used only when it holds a user; otherwise the current intent is cloned
		// into saveIntent as on a fresh start.
		if (savedInstanceState != null && savedInstanceState.getSerializable("DOCTOR_BEAN") != null) {
			if (savedInstanceState.getSerializable("DOCTOR_BEAN") != null) {
				app.user = (User) savedInstanceState.getSerializable("DOCTOR_BEAN");
			}
			if (savedInstanceState.getParcelable("SAVEINTENT") != null) {
				setIntent((Intent) savedInstanceState.getParcelable("SAVEINTENT"));
			}
		} else {
			saveIntent = (Intent) getIntent().clone();
		}

		// A user still missing after restore is read from file only when the AUTO_LOGIN preference
		// is true.
		if (app.user == null) {
			if (AppConfig.getBoolean(this, "AUTO_LOGIN")) {
				Object obj = CommonTools.fileToDoctor(this);
				if (obj != null) {
					// 加载资料
					app.user = (User) obj;
				}
			}
		}
		setContentView(R.layout.layout_base);
		preferences = AppConfig.getSharedPreferences(this);
		layout_content = (LinearLayout) findViewById(R.id.ll_baseContent);
		rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);
		pb = (ProgressBar) findViewById(R.id.pb);
		rl_error = (RelativeLayout) findViewById(R.id.rl_error);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		// The subclass layout is inflated with no parent and added at full width and height, so
		// its views can be found with findViewById from initComponent onward.
		contentView = getLayoutInflater().inflate(getLayout(), null);
		layout_content.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// This order lets initComponent set up views and data before listeners are attached, and
		// lets registerListener rely on anything initComponent prepared.
		initComponent();
		registerListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 该应用是否在运行中
		if (!AppContext.isOnForeground) {
			AppContext.isOnForeground = true;
			// The refresh needs both an in-memory user and a non-empty stored user id; the counter
			// is set to 3 before each refresh.
			if (app.user != null && !StringUtils.isEmpty(AppConfig.getUserId())) {
				UpdateUserInfo.times = 3;
				UpdateUserInfo.updataUserInfos(app);
			}
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The user is written to file on every pause so the AUTO_LOGIN path in onCreate can load
		// it later.
		if(app.user != null){
			CommonTools.userToFile(this, app.user);
		}
		
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag here arms the refresh in onResume for the next time any screen comes
		// to the front.
		if (!Tools.isAppOnForeground(this)) {
			AppContext.isOnForeground = false;
		}

	}

	/**
	 * 程序是否在后台运行（栈顶界面不属于本应用时返回true）
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked; an empty list counts as foreground and returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				Log.i("后台", topActivity.getPackageName());
				return true;
			}
		}
		Log.i("前台", "");
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are the ones onCreate reads back, and each is skipped when its
		// value is null.
		if (app.user != null) {
			outState.putSerializable("DOCTOR_BEAN", app.user);
		}
		if (saveIntent != null) {
			outState.putParcelable("SAVEINTENT", saveIntent);
		}
	}

	protected abstract int getLayout();

	/**
	 * 初始化组件
	 */
	protected abstract void initComponent();

	/**
	 * 为需要的控件注册监听器
	 */
	protected abstract void registerListener();

	public void showTitleBackButton() {
		View vBack = findViewById(R.id.common_title_return);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			vBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Unlike the no-argument version, the caller's listener replaces finish(), so any navigation
	 * is up to it.
	 */
	public void showTitleBackButton(View.OnClickListener l) {
		View vBack = findViewById(R.id.common_title_return);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			vBack.setOnClickListener(l);
		}
	}

	public void showTitleRightButton(View.OnClickListener l) {
		View vBack = findViewById(R.id.btn_right);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			vBack.setOnClickListener(l);
		}
	}

	/**
	 * The menu is built once per call and shown by the right button; showPopMenu ignores clicks
	 * while it is already open.
	 */
	protected void showPopMenuButton(String[] strs, AdapterView.OnItemClickListener l) {
		View vBack = findViewById(R.id.btn_right);
		if (vBack != null) {
			yiHuPopview = new YiHuPopview(this, strs, l);
			vBack.setVisibility(View.VISIBLE);
			vBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showPopMenu(v);
				}
			});
		}
	}

	protected void showPopMenu(View v) {
		if (yiHuPopview != null && !yiHuPopview.isShowing()) {
			// The drop-down is shifted 100dp left of the anchor; the offset is converted from dp
			// to pixels.
			yiHuPopview.showAsDropDown(v, -Tools.dip2px(this, 100), 0);
		}
	}

	protected void dismissPopMenu() {
		if (yiHuPopview != null && yiHuPopview.isShowing()) {
			yiHuPopview.dismiss();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleTxt = (TextView) findViewById(R.id.common_title_name);
		if (titleTxt != null) {
			// A null title shows as an empty string, and layouts without the title view are
			// ignored silently.
			titleTxt.setText(title == null ? "" : title);
		}
	}

	public void setTitleTip(String tip) {
		// The tip view is looked up once and cached in tv_titleTip for the other tip helpers.
		if (tv_titleTip == null) {
			tv_titleTip = (TextView) findViewById(R.id.common_title_tip);
		}
		if (tv_titleTip.getVisibility() != View.VISIBLE) {
			tv_titleTip.setVisibility(View.VISIBLE);
		}
		tv_titleTip.setText(tip);
	}
	
	public void setTitleTip(String tip, float txtSize) {
		if (tv_titleTip == null) {
			tv_titleTip = (TextView) findViewById(R.id.common_title_tip);
		}
		if (tv_titleTip.getVisibility() != View.VISIBLE) {
			tv_titleTip.setVisibility(View.VISIBLE);
		}
		tv_titleTip.setText(tip);
		tv_titleTip.setTextSize(txtSize);
	}

	public void showTitleTip() {
		if (tv_titleTip == null) {
			tv_titleTip = (TextView) findViewById(R.id.common_title_tip);
		}
		if (tv_titleTip.getVisibility() != View.VISIBLE) {
			tv_titleTip.setVisibility(View.VISIBLE);
		}
	}

	public void dismissTitleTip() {
		if (tv_titleTip == null) {
			tv_titleTip = (TextView) findViewById(R.id.common_title_tip);
		}
		if (tv_titleTip.getVisibility() == View.VISIBLE) {
			tv_titleTip.setVisibility(View.GONE);
		}
	}

	public void showTitlePb() {
		if (common_title_pb == null) {
			common_title_pb = (ProgressBar) findViewById(R.id.common_title_pb);
		}
		if (common_title_pb.getVisibility() != View.VISIBLE) {
			common_title_pb.setVisibility(View.VISIBLE);
		}
	}

	public void dismissTitlePb() {
		if (common_title_pb == null) {
			common_title_pb = (ProgressBar) findViewById(R.id.common_title_pb);
		}
		if (common_title_pb.getVisibility() != View.GONE) {
			common_title_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses common_title_right, a different view from the btn_right used by the single-listener
	 * overload and the pop menu.
	 */
	public Button showTitleRightButton(String content, View.OnClickListener l) {
		Button vRight = (Button) findViewById(R.id.common_title_right);

		vRight.setText(content);
		vRight.setVisibility(View.VISIBLE);
		vRight.setOnClickListener(l);
		return vRight;
	}

	public Button showTitleRightButton(Drawable d, View.OnClickListener l) {
		Button vRight = (Button) findViewById(R.id.common_title_right);

		vRight.setBackgroundDrawable(d);
		vRight.setVisibility(View.VISIBLE);
		vRight.setOnClickListener(l);

		// The size is converted from 25dp to pixels, but the 14 right margin is passed as raw
		// pixels.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRight.getLayoutParams();
		layoutParams.height = Tools.dip2px(this, 25);
		layoutParams.width = Tools.dip2px(this, 25);
		vRight.setPadding(0, 0, 0, 0);
		layoutParams.setMargins(0, 0, 14, 0);
		vRight.setLayoutParams(layoutParams);
		return vRight;
	}

	public Button showTitleRightButton(int drawable, View.OnClickListener l) {
		Button vRight = (Button) findViewById(R.id.common_title_right);

		vRight.setBackgroundResource(drawable);
		vRight.setVisibility(View.VISIBLE);
		vRight.setOnClickListener(l);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRight.getLayoutParams();
		layoutParams.height = Tools.dip2px(this, 25);
		vRight.setPadding(0, 0, 0, 0);
		layoutParams.width = Tools.dip2px(this, 25);
		layoutParams.setMargins(0, 0, 14, 0);
		vRight.setLayoutParams(layoutParams);
		return vRight;
	}

	public Button showTitleRightButton(int drawable, int w, int h, View.OnClickListener l) {
		Button vRight = (Button) findViewById(R.id.common_title_right);

		vRight.setBackgroundResource(drawable);
		vRight.setVisibility(View.VISIBLE);
		vRight.setOnClickListener(l);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRight.getLayoutParams();
		layoutParams.height = Tools.dip2px(this, h);
		vRight.setPadding(0, 0, 0, 0);
		layoutParams.width = Tools.dip2px(this, w);
		layoutParams.setMargins(0, 0, 14, 0);
		vRight.setLayoutParams(layoutParams);
		return vRight;
	}

	public Button showTitleRightButton(int drawable, String str, View.OnClickListener l) {
		Button vRight = (Button) findViewById(R.id.common_title_right);
		vRight.setText(str);
		vRight.setBackgroundResource(drawable);
		vRight.setVisibility(View.VISIBLE);
		vRight.setOnClickListener(l);
		// Text buttons get a fixed 30dp height, content width and 9dp horizontal padding, so the
		// drawable stretches behind the text.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRight.getLayoutParams();
		layoutParams.height = Tools.dip2px(this, 30);
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		vRight.setPadding(Tools.dip2px(this, 9), 0, Tools.dip2px(this, 9), 0);
		layoutParams.setMargins(0, 0, 14, 0);
		vRight.setLayoutParams(layoutParams);
		return vRight;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate for this instance.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * The progress and error overlays are never visible together: each of these three methods sets
	 * one and hides the other, and showContent hides both.
	 */
	public void showProgress() {
		rl_pb.setVisibility(View.VISIBLE);
		rl_error.setVisibility(View.GONE);
	}
	
	public void showContent() {
		rl_pb.setVisibility(View.GONE);
		rl_error.setVisibility(View.GONE);
	}
	
	/**
	 * Tapping the error overlay runs the given retry action, which can call showProgress again.
	 */
	public void showError(final Runnable runnable) {
		rl_error.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.GONE);
		rl_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runnable.run();
			}
		});
	}
	
	protected boolean isProgressShowing(){
		// Returns false, not an exception, when called before onCreate has found the overlay.
		return rl_pb != null && rl_pb.getVisibility() == View.VISIBLE;
	}
}

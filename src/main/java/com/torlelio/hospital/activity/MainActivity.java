package com.torlelio.hospital.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.fragment.ApplicationFragment;
import com.torlelio.hospital.fragment.MainMessage;
import com.torlelio.hospital.fragment.MainPersonal;
import com.torlelio.hospital.fragment.MainRelation;
import com.torlelio.hospital.service.UpDateService;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.MsgItemUtil;

/**
 * The main screen after login: four tabs (messages, contacts, apps, me) over one fragment
 * container. It keeps the tab badges up to date from the app's broadcasts and opens the screen a
 * tapped notification names (extra "ACTIVITYNAME"), whether the tap arrives as the
 * NotifyClickEvent broadcast or as the launch intent (extra "NOTICE") passed on by AppStart or
 * GuidePage.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final String ACTION_NUM = "com.torlelio.hospital.mainActivity.Num";
	public static final String ACTION_APP_NUM = "com.torlelio.hospital.mainActivity.AppNum";
	public static final String ACTION_UPDATE_TIP = "com.torlelio.hospital.mainActivity.AppupdateTip";
	public static final String ACTION_NOTIFY_CLICK = "com.torlelio.hospital.action.NotifyClickEvent";
	private static final String[] TITLES = { "消息", "人脉", "应用", "我的" };
	private View[] tabs;
	private TextView tv_msg, tv_num;
	private View v_updateTip;
	private int current = -1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_NUM.equals(action)) {
				showCount(tv_msg, intent.getIntExtra("num", 0));
			} else if (ACTION_APP_NUM.equals(action)) {
				showAppUnread();
			} else if (ACTION_UPDATE_TIP.equals(action)) {
				showUpdateTip();
			} else if (ACTION_NOTIFY_CLICK.equals(action)) {
				openNotice(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start follows the notification; a recreated screen was already there.
		if (savedInstanceState == null && getIntent().getBooleanExtra("NOTICE", false)) {
			openNotice(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("NOTICE", false)) {
			openNotice(intent);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initComponent() {
		tabs = new View[] { findViewById(R.id.rl_msg), findViewById(R.id.rl_relationship),
				findViewById(R.id.rl_application), findViewById(R.id.btn_personal) };
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_num = (TextView) findViewById(R.id.tv_num);
		v_updateTip = findViewById(R.id.v_updateTip);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NUM);
		filter.addAction(ACTION_APP_NUM);
		filter.addAction(ACTION_UPDATE_TIP);
		filter.addAction(ACTION_NOTIFY_CLICK);
		registerReceiver(receiver, filter, getPackageName() + ".permission.BROADCAST", null);
		switchTab(0);
		// Background update check: UpDateService only offers a found update while this screen
		// exists.
		startService(new Intent(this, UpDateService.class));
	}

	@Override
	protected void registerListener() {
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCount(tv_msg, MsgItemUtil.getUnReadNum(this));
		showAppUnread();
		showUpdateTip();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// MainMessage registers its own receiver and leaves releasing it to its owner.
		Fragment message = getSupportFragmentManager().findFragmentByTag(tag(0));
		if (message != null) {
			((MainMessage) message).unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				switchTab(i);
			}
		}
	}

	private static String tag(int index) {
		return "main_tab_" + index;
	}

	/** Shows the tab's fragment, creating it on first use, and hides the others. */
	private void switchTab(int index) {
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			Fragment f = fm.findFragmentByTag(tag(i));
			if (i == index) {
				if (f == null) {
					ft.add(R.id.fly_content, newTab(i), tag(i));
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			tabs[i].setSelected(i == index);
		}
		ft.commit();
		fm.executePendingTransactions();
		current = index;
		setTitle(TITLES[index]);
		showAppUnread();
		showUpdateTip();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new MainMessage();
		case 1:
			return new MainRelation();
		case 2:
			return new ApplicationFragment();
		default:
			return new MainPersonal();
		}
	}

	/** A count badge: hidden at 0, "99+" above 99. */
	private void showCount(TextView badge, int count) {
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	/** Unread online-consultation and referral items, on the apps tab and in its grid. */
	private void showAppUnread() {
		showCount(tv_num, AppConfig.getAPP_WLZS_UNREAD(this) + AppConfig.getAPP_ZZZS_UNREAD(this));
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag(2));
		if (f != null && f.getView() != null) {
			((ApplicationFragment) f).setAppUnRead();
		}
	}

	/** The new-version dot, on the "me" tab and on its settings row. */
	private void showUpdateTip() {
		boolean tip = CommonTools.isShowNewTip(this);
		v_updateTip.setVisibility(tip ? View.VISIBLE : View.GONE);
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag(3));
		if (f != null && f.getView() != null) {
			((MainPersonal) f).ShowUpdateTip(tip);
		}
	}

	/** Opens the notification's target screen with the notification's extras. */
	private void openNotice(Intent notice) {
		String name = notice.getStringExtra("ACTIVITYNAME");
		if (TextUtils.isEmpty(name)) {
			return;
		}
		Intent intent = new Intent(notice);
		intent.setAction(null);
		intent.removeExtra("NOTICE");
		intent.setClassName(this, name);
		intent.setFlags(0);
		startActivity(intent);
	}
}

/*
 * Settings screen for notification switches, links to message reminders, the app introduction or
 * update, the doctor agreement, and logout. Each checkbox mirrors one boolean key in preferences.
 * It is loaded in initComponent, and each change is written and announced with a toast in
 * onCheckedChanged. A broadcast receiver lives from onCreate to onDestroy and refreshes the update
 * badge through ShowUpdateTip. The static logout clears the stored login state from any Context
 * and returns to Login.
 */
package com.torlelio.hospital.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppManager;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.service.UpDateService;
import com.torlelio.hospital.tools.CommonTools;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.UpdateUserInfo;
import com.torlelio.hospital.widget.PopDialog;

/**
 *@Description 设置:通知、帐号等
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * The keys are OPEN_PUSH_TIME_LIMIT, OPEN_PUSH, OPEN_PUSH_SOUND, OPEN_VALIDATION_PUSH and
	 * OPEN_SHAKE_PUSH, in the same order as the fields.
	 */
	private CheckBox check_notify_time, check_notify, check_sound, check_verify,
			check_shake;
	/**
	 * Created on the first logout tap and reused after that.
	 */
	private PopDialog dialog;
	private View setting_activity_updateTip;
	public static final String ISNEW="ISNEW";
	private TextView setting_activity_updateremindS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action string must match the broadcast sender exactly. Registration here is paired
		// with unregisterReceiver in onDestroy.
		IntentFilter mFilterAppUpdate = new IntentFilter();
    	mFilterAppUpdate.addAction("com.torlelio.hospital.mainActivity.AppupdateTip");
    	registerReceiver(receiverNum, mFilterAppUpdate);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiverNum);
		super.onDestroy();
	}
	
	private BroadcastReceiver receiverNum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.torlelio.hospital.mainActivity.AppupdateTip".equals(action)) {//更新小红点
				ShowUpdateTip();
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.setting_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("设置");
		showTitleBackButton();
		check_notify_time = (CheckBox) findViewById(R.id.check_notify_time);
		check_notify = (CheckBox) findViewById(R.id.check_notify);
		check_sound = (CheckBox) findViewById(R.id.check_sound);
		check_verify = (CheckBox) findViewById(R.id.check_verify);
		check_shake = (CheckBox) findViewById(R.id.check_shake);
		setting_activity_updateTip=findViewById(R.id.setting_activity_updateTip);
		setting_activity_updateremindS=(TextView) findViewById(R.id.setting_activity_updateremindS);
		ShowUpdateTip();
		// Every switch defaults to on except shake. The key names must match the ones written in
		// onCheckedChanged, or a saved choice will not be restored.
		check_notify_time.setChecked(preferences.getBoolean("OPEN_PUSH_TIME_LIMIT", true));
		check_notify.setChecked(preferences.getBoolean("OPEN_PUSH", true));
		check_sound.setChecked(preferences.getBoolean("OPEN_PUSH_SOUND", true));
		check_verify.setChecked(preferences.getBoolean("OPEN_VALIDATION_PUSH", true));
		check_shake.setChecked(preferences.getBoolean("OPEN_SHAKE_PUSH", false));
	}

	@Override
	protected void registerListener() {
		findViewById(R.id.setting_activity_txt_msg_remind).setOnClickListener(this);// 消息提醒
		findViewById(R.id.setting_activity_rl_introduce).setOnClickListener(this);// 软件介绍
		findViewById(R.id.setting_activity_txt_agreement).setOnClickListener(this);// 医生协议
		findViewById(R.id.setting_activity_txt_logout).setOnClickListener(this);// 退出登录
		
		check_notify_time.setOnCheckedChangeListener(this);
		check_notify.setOnCheckedChangeListener(this);
		check_sound.setOnCheckedChangeListener(this);
		check_verify.setOnCheckedChangeListener(this);
		check_shake.setOnCheckedChangeListener(this);
	}

	/**
	 * 用户注销退出
	 * */
	public static void logout(Context context) {
		// Static and Context-based, so it can run without a SettingActivity instance. It clears
		// the push alias, user and org ids, saved account, password and auto-login flag, and stops
		// IM. Then it closes every tracked activity, deletes the doc files and opens Login last.
		UpdateUserInfo.times=0;
		NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id used here is the activity_main layout resource id; cancel only
		// removes it if it was posted with that same id.
		manager.cancel(R.layout.activity_main);
		AppConfig.putString(context, "JPUSHALIAS", "");
		AppConfig.putBoolean(context, "IS_JPUSH_RECEIVE", false);
		AppConfig.putString(context, "USERID", "");
		AppConfig.putString(context, "ORGID", "");
		IMFactoryHelper.getHelper().stopIM(context);
		AppConfig.putBoolean(context, "AUTO_LOGIN", false);// 修改自动登录
		AppConfig.putString(context, "DoctorAccount", "");
		AppConfig.putString(context, "DoctorPassward", "");
		AppManager.getAppManager().finishAllActivity();
		CommonTools.delDocFile(context);
		context.startActivity(new Intent(context, Login.class));
	}

	private void toActivity(Class<?> activity) {
		startActivity(new Intent(this, activity));
	}

	/** 注销提示dialog */
	private void showLogoutDialog() {
		if (dialog == null) {
			dialog = new PopDialog(this, "是否确定注销？", "确定", "取消",
					new PopDialog.I_ClickListener() {
						@Override
						public void btnCertain() {
							logout(SettingActivity.this);
						}
						@Override
						public void btnCancel() {

						}
					});
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_activity_txt_msg_remind:
			toActivity(PersonCenterMessageRemind.class);
			break;

		case R.id.setting_activity_rl_introduce:
			// Opening the introduction marks the new-version tip as seen. If a newer version
			// exists, UpDateService is started with IS_FRONT true; otherwise the guide page opens.
			if (CommonTools.isShowNewTip(this)) {
				AppConfig.putBoolean(this, "has_show_new_tip", true);
			}
			if(CommonTools.isNew(this)){
				Intent intent = new Intent(this,UpDateService.class);
				intent.putExtra(UpDateService.IS_FRONT, true);
				startService(intent);
			}else{
				toActivity(GuidePage.class);
			}
			break;

		case R.id.setting_activity_txt_agreement:
			toActivity(Doctoragument.class);
			break;

		case R.id.setting_activity_txt_logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean ischeck) {
		// Stays null for an unknown id, so the toast below then gets a null message.
		String str = null;
		SharedPreferences.Editor editor;
		switch (compoundbutton.getId()) {
		case R.id.check_notify:

			// commit writes the value at once, before the toast, so the setting survives even if
			// the screen closes right away.
			editor = preferences.edit();
			editor.putBoolean("OPEN_PUSH", ischeck);
			editor.commit();
			if (ischeck) {
				str = "开启了推送";
			} else {
				str = "关闭了推送";
			}
			break;
		case R.id.check_sound:
			editor = preferences.edit();
			editor.putBoolean("OPEN_PUSH_SOUND", ischeck);
			editor.commit();
			if (ischeck) {
				str = "开启了声音";
			} else {
				str = "关闭了声音";
			}
			break;
		case R.id.check_shake:
			editor = preferences.edit();
			editor.putBoolean("OPEN_SHAKE_PUSH", ischeck);
			editor.commit();
			if (ischeck) {
				str = "开启震动提醒";
			} else {
				str = "关闭震动提醒";
			}
			break;
		case R.id.check_verify:
			editor = preferences.edit();
			editor.putBoolean("OPEN_VALIDATION_PUSH", ischeck);
			editor.commit();
			if (ischeck) {
				str = "开启了'验证消息'推送通知";
			} else {
				str = "关闭了'验证消息'推送通知";
			}
			break;
		// When checked, the time limit is on and the toast says there are no reminders at night.
		case R.id.check_notify_time:
			editor = preferences.edit();
			editor.putBoolean("OPEN_PUSH_TIME_LIMIT", ischeck);
			editor.commit();
			if (ischeck) {
				str = "夜间不提醒";
			} else {
				str = "夜间提醒";
			}
			break;
		default:
			break;
		}
		CustomToast.showToast(this, str);
	}
	
	/**
	 * 判断是否显示：app更新小红点
	 */
	public void ShowUpdateTip(){
		// isNew false hides both views. isNew true always shows the remind text, and shows the red
		// dot only while isShowNewTip is still true; tapping the introduction row sets
		// has_show_new_tip.
		if(CommonTools.isNew(this)){
			if (CommonTools.isShowNewTip(this)) {
				setting_activity_updateTip.setVisibility(View.VISIBLE);
			} else {
				setting_activity_updateTip.setVisibility(View.GONE);
			}
			setting_activity_updateremindS.setVisibility(View.VISIBLE);
		}else{
			setting_activity_updateTip.setVisibility(View.GONE);
			setting_activity_updateremindS.setVisibility(View.GONE);
		}
	}
}

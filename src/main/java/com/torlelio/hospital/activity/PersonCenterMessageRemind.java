/*
 * Shows the reminder settings screen, where four check boxes mirror boolean push preferences and a
 * cache row clears stored data after the user confirms. initComponent loads each box from the
 * shared preferences object, and registerListener then attaches this activity as listener to all
 * four boxes. Each toggle writes its key back with commit and shows a toast. Clearing the cache
 * shows a progress dialog the user cannot cancel and passes the handler to DataCleanManager; a
 * message posted to that handler is what closes the dialog.
 */
package com.torlelio.hospital.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torlelio.hospital.R;
import com.torlelio.hospital.tools.CustomToast;
import com.torlelio.hospital.tools.DataCleanManager;
import com.torlelio.hospital.tools.Tools;
import com.torlelio.hospital.widget.YiHuDialog;

/**
 * 消息通知
 *
 */
public class PersonCenterMessageRemind extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Each box maps to one preference key: notify to OPEN_PUSH, sound to OPEN_PUSH_SOUND, verify
	 * to OPEN_VALIDATION_PUSH, shake to OPEN_SHAKE_PUSH.
	 */
	private CheckBox check_notify, check_sound, check_verify, check_shake;
	private final static String CLEAR_DIR = "data/data/com.torlelio.hospital/welfile";
	/**
	 * The organisation id is appended with no separator, so an id of 12 gives a path ending in
	 * "banfile12".
	 */
	private final static String CLEAR_DIR_BAN = "data/data/com.torlelio.hospital/banfile";	
	/**
	 * Set only when the user confirms clearing, and dismissed only through the handler below.
	 */
	private ProgressDialog mProDialog;
	
	@Override
	protected int getLayout() {
		return R.layout.person_center_message_remind_activity;
	}

	protected void initComponent() {
		setTitle("提醒设置");
		showTitleBackButton();
		check_notify = (CheckBox) findViewById(R.id.check_notify);
		check_sound = (CheckBox) findViewById(R.id.check_sound);
		check_verify = (CheckBox) findViewById(R.id.check_verify);
		check_shake = (CheckBox) findViewById(R.id.check_shake);
		
		// Missing keys default to on, except shake, which defaults to off. setChecked fires
		// onCheckedChanged only once listeners are attached, and registerListener attaches them.
		check_notify.setChecked(preferences.getBoolean("OPEN_PUSH", true));
		check_sound.setChecked(preferences.getBoolean("OPEN_PUSH_SOUND", true));
		check_verify.setChecked(preferences.getBoolean("OPEN_VALIDATION_PUSH", true));
		check_shake.setChecked(preferences.getBoolean("OPEN_SHAKE_PUSH", false));
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProDialog!= null) {
				mProDialog.dismiss();
			}
		}
	};
	@Override
	protected void registerListener() {
		check_notify.setOnCheckedChangeListener(this);
		check_sound.setOnCheckedChangeListener(this);
		check_verify.setOnCheckedChangeListener(this);
		check_shake.setOnCheckedChangeListener(this);
		findViewById(R.id.cache_layout).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton check, boolean checked) {
		String msg = null;
		switch (check.getId()) {
		case R.id.check_notify:
			SharedPreferences.Editor editNotify = preferences.edit();//获取编辑器  
			editNotify.putBoolean("OPEN_PUSH", checked);  
			// commit writes synchronously, so the value is stored before the toast appears.
			editNotify.commit();//提交修改
			msg = checked ? "开启了推送" : "关闭了推送";
			break;
		case R.id.check_sound:
			SharedPreferences.Editor editSound = preferences.edit();//获取编辑器  
			editSound.putBoolean("OPEN_PUSH_SOUND", checked);  
			editSound.commit();//提交修改
			msg = checked ? "开启了声音" : "关闭了声音";
			break;
		case R.id.check_shake:
			SharedPreferences.Editor editShake = preferences.edit();//获取编辑器  
			editShake.putBoolean("OPEN_SHAKE_PUSH", checked);  
			editShake.commit();//提交修改
			msg = checked ? "开启震动提醒" : "关闭震动提醒";
			break;
		case R.id.check_verify:
			SharedPreferences.Editor editVerify = preferences.edit();//获取编辑器  
			editVerify.putBoolean("OPEN_VALIDATION_PUSH", checked);  
			editVerify.commit();//提交修改
			msg = checked ? "开启了'验证消息'推送通知" : "关闭了'验证消息'推送通知";
			break;

		default:
			break;
		}
		CustomToast.showToast(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cache_layout:
			YiHuDialog.Builder alertDialog = new YiHuDialog.Builder(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("确定要清除缓存吗!");
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Indeterminate and not cancelable, so the back key does not close it; only
					// the handler message does.
					mProDialog = ProgressDialog.show(PersonCenterMessageRemind.this, null, "正在删除，请稍后...", true, false);
				
					
					// Needs app.user to be set, since its org id builds the third directory path.
					DataCleanManager.cleanApplicationData(handler,PersonCenterMessageRemind.this,Tools.getStorageDir(PersonCenterMessageRemind.this),CLEAR_DIR,CLEAR_DIR_BAN+app.user.getOrgId());
					
				}
			});
			alertDialog.setNegativeButton("取消", null);
			alertDialog.create().show();
			break;

		default:
			break;
		}
	}

}

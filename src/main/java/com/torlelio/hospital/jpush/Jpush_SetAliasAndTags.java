/*
 * Registers the user ID from the start intent's "USERID" extra as the JPush alias, retrying until
 * JPush reports success. Before each attempt it resumes stopped push and saves the alias and a
 * receive flag through AppConfig. A nonzero result re-initialises JPush and schedules another
 * attempt on the main looper; code 0 stops the service.
 */
package com.torlelio.hospital.jpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torlelio.hospital.app.AppConfig;

import java.util.Set;

/**  
 * 功能描述: 没有更新成功就一直尝试更新  
 *  
 */     
public class Jpush_SetAliasAndTags extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("intent======" + intent);
		final String aslias = intent.getStringExtra("USERID");
		setJpushAlias(aslias, Jpush_SetAliasAndTags.this);
		// If the process dies before stopSelf, the system restarts the service with the same
		// intent, so registration resumes.
		return Service.START_REDELIVER_INTENT;
	}

	private void setJpushAlias(final String aslias, final Context mContext) {
		if (JPushInterface.isPushStopped(mContext)) {
			JPushInterface.resumePush(mContext);
		}
		// The alias is saved on every attempt, before the result is known.
		AppConfig.putString(Jpush_SetAliasAndTags.this, "JPUSHALIAS", aslias);
		AppConfig.putBoolean(mContext, "IS_JPUSH_RECEIVE", true);
		JPushInterface.setAliasAndTags(mContext, aslias, null, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				switch (code) {
				case 0:
					// Code 0 is the only case that ends the retry loop.
					Jpush_SetAliasAndTags.this.stopSelf();
					break;
				default:
					JPushInterface.init(mContext);
					// The next try waits a minute, so a failing alias does not call the push
					// service again at once, over and over.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							setJpushAlias(aslias, mContext);
						}
					}, 60 * 1000);
					break;
				}
				Log.d("JPush", "JpushCode====" + code);
			}
		});
	}
}

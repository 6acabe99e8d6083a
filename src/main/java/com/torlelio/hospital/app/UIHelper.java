/*
 * Builds a crash report from the app's package name, version, device model and the signed-in
 * doctor's account, then posts it to the server through MyAfinalHttp. saveAppCrashReport gathers
 * the values into an ERR_Record and hands it to sendAppCrashReport. That method turns the record
 * into request parameters and starts the post from the main thread, passing the caller's callback
 * through.
 */
package com.torlelio.hospital.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torlelio.hospital.bean.ERR_Record;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.StringUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class UIHelper {
	/**
	 * 发送App异常崩溃报告
	 */
	public static void saveAppCrashReport(Context context, String crashReport,
										  AjaxCallBack<Result> callBack) {
		AppContext app = (AppContext) context.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		// This stays null if the package lookup fails, and the report is still sent.
		String versionName = null;
		try {
			PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The account saved in preferences comes first. Only when it is blank after trimming and a
		// user is signed in does the login id from AppContext take its place; with neither, the
		// field stays empty.
		String data = AppConfig.getSharedPreferences(context).getString("DoctorAccount","");
		if(TextUtils.isEmpty(data.trim())&&app.user!=null){
			data = StringUtils.getContent(app.user.getLoginId());
		}
		ERR_Record error = new ERR_Record("yihu", data,context.getPackageName(),versionName, Build.MODEL,crashReport);

		sendAppCrashReport(context,error,callBack);
	}

	public static void sendAppCrashReport(Context cont, final ERR_Record err_Record, final AjaxCallBack<Result> callBack) {
        // The record's authenticator is not added to these parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userphone", err_Record.getUserphone());
		params.put("appName", err_Record.getAppName());
        params.put("version",err_Record.getVersion());
        params.put("phoneType", err_Record.getPhoneType());
		params.put("errMsg",err_Record.getErrMsg());

		System.err.println("收集错误============"+err_Record.getErrMsg());

		// Posting to the main looper starts the request from the main thread, whatever thread
		// reported the crash.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyAfinalHttp.getInstance().finalPost("baseinfo.IMApiImpl.insertUserAppErrorLog",params,callBack);
			}
		});
	}

}

/*
 * Background service whose creation sets up app-wide state: it records network availability,
 * prunes log files on external storage, initializes the image loader, installs a default
 * uncaught-exception handler, starts IM and refreshes analytics online config. Two private helpers
 * handle call-log records: saveLocal writes one timestamped block for a record map to a local log
 * file, and upLocat converts a list of record maps into a JSON array and posts the upload on the
 * given handler's thread. After a successful server result, upLocat stores the upload time and
 * deletes the source file.
 */
package com.torlelio.hospital.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppException;
import com.torlelio.hospital.im.IMFactoryHelper;
import com.torlelio.hospital.im.IMNetConnectChange;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.FileUtil;
import com.torlelio.hospital.tools.ImageLoaderHelper;
import com.torlelio.hospital.tools.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class ServiceApplication extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface, so clients can only start this service, not talk to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Network state is read once into a shared static flag; this sets only its initial value.
		IMNetConnectChange.isNetOK = Tools.checkNetworkState(this);
		delHospitalLog();
		ImageLoaderHelper.initImageLoader(this);
		// Replaces the default handler for every thread in the process, so uncaught exceptions on
		// any thread reach the app's handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler(this));
		IMFactoryHelper.getHelper().initIM(this);
		MobclickAgent.updateOnlineConfig(this);
		Handler mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


	// Removes legacy log files and the current log once it exceeds 1 MB
	private void delHospitalLog() {
		try {
			// 1 MB is 1048576 bytes; only the log under the app storage dir is size-checked, while
			// the two root-level files are deleted whenever they exist.
			long maxLength = 1024 * 1024;
			// Nothing is touched unless external storage is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file_log_old = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "hospital_log.txt");
				if (file_log_old.exists())
					file_log_old.delete();
				File file_app_log = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "hospital_app_log.txt");
				if (file_app_log.exists())
					file_app_log.delete();
				File file_log = new File(Tools.getStorageDir(this)
						+ File.separator + "hospital_log.txt");
				if (file_log.exists() && file_log.length() > maxLength)
					file_log.delete();
			}
		} catch (Exception e) {
		}
	}

	private void saveLocal(Context context , boolean isFirst, HashMap<String, String> currerMap) {
		// Mutates the caller's map, adding "isFirst" as "1" or "0" so the flag shows up in the
		// logged text.
		currerMap.put("isFirst", isFirst ? "1" : "0");
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat simpleFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		// Millisecond-precision timestamp in the device's default time zone.
		String t = simpleFormat.format(new Date());
		sb.append("==========================================================\r\n");
		sb.append(t + "\r\n");
		sb.append(currerMap.toString() + "\r\n");
		sb.append("==========================================================\r\n\r\n");
		FileUtil.writeToFile(context,"hospital_chatLocal_log.txt", sb.toString());
	}



	private void upLocat(final Context context ,final Handler handler , ArrayList<HashMap<String, String>> data , final String filePath) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		JsonArray jsonArray = new JsonArray() ;
		// Each map becomes one JSON object of string properties, e.g. {"k":"v"}; property order
		// follows HashMap iteration, so it is not fixed.
		for (HashMap<String, String> nowMap : data) {
			Iterator iter = nowMap.entrySet().iterator();
			JsonObject jsonObject = new JsonObject() ;
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				jsonObject.addProperty(key , val);
			}
			jsonArray.add(jsonObject);
		}
		params.put("telLogList", jsonArray);
		// The HTTP request is started on the handler's thread rather than the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyAfinalHttp.getInstance().finalPost("Auto.DoctorApi.addTelePhoneLog", params, new AjaxCallBack<Result>() {
					@Override
					public void onSuccess(Result t) {
						// The upload time is recorded and the file deleted only on a successful
						// result; otherwise the file is kept.
						if(t.isSuccess()){
							AppConfig.putLong(context, "last_gotye_time", System.currentTimeMillis());
							File file = new File(filePath) ;
							file.delete();
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Failures only reach the base callback; no time is stored and the file
						// stays.
						super.onFailure(t, strMsg);
					}
				});
			}
		});
	}
}

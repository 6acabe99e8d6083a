/*
 * Rebuilds an updated package on a background thread and reports the outcome on the main thread.
 * startUpDate stores the context and callback, resolves packageName, then starts UpDateThread. The
 * thread copies the installed package file to oldapk_path through backupApplication, checks that
 * the patch file exists, and applies PatchUtils.patch to write newapk_path. Each outcome the
 * thread reaches is posted to handler as a message: code ERROR with a String obj, or code 0.
 * handler turns these into failure or successful.
 */
package com.torlelio.hospital.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cundong.utils.PatchUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IncrementalTool  {
	/**
	 * 合成回调
	 * */
	public interface IncrementalCallBack {
		void successful(String apkPath); 
		/**
		 * Runs on the main thread, with a message from backupApplication, the missing-patch text
		 * or the failed-patch text.
		 */
		void failure(String information);
	}
	private String oldapk_path;
	private String newapk_path;
	private String patchpath;
	private IncrementalCallBack incrementalCallBack;
	private Context context;
	/**
	 * Message code for every failure. Success uses 0, and handler ignores any other code.
	 */
	private final int ERROR=999;
	private String packageName=null;
	public IncrementalTool(String oldapk_path, String newapk_path,
			String patchpath) {
		super();
		this.oldapk_path = oldapk_path;
		this.newapk_path = newapk_path;
		this.patchpath = patchpath;
	}
	/**
	 * If the package lookup throws, the exception is only printed, the thread never starts and
	 * neither callback runs.
	 */
	public void startUpDate(Context context,IncrementalCallBack incrementalCallBack) {
		this.context=context;
		this.incrementalCallBack=incrementalCallBack;
		try {
			PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName=packageInfo.packageName;
			// Started last, so the thread sees context, callback and packageName already set.
			new UpDateThread().start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	class UpDateThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// The copy goes to oldapk_path, so the patch is applied to a copy of the currently
				// installed file rather than to whatever was at that path before.
				String result=backupApplication(oldapk_path);
				if (!result.equals("success")) {
					Message message=new Message();
					message.what=ERROR;
					message.obj=result;
					handler.sendMessage(message);
					return;
				}
				File patch=new File(patchpath);
				if (!patch.exists()) {
					Message message=new Message();
					message.what=ERROR;
					message.obj="差异包不存在";
					handler.sendMessage(message);
					return;
				}
				// Builds newapk_path from oldapk_path plus the patch. Only a return value of 0
				// reaches successful(); any other is a failed patch.
				int result_code = PatchUtils.patch(oldapk_path,newapk_path, patchpath);
				handler.sendMessage(result_code == 0 ? handler.obtainMessage(0) : handler.obtainMessage(ERROR, "差异包合成失败"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bound to the main looper, so both callbacks run on the UI thread even though the messages
	 * come from UpDateThread.
	 */
	Handler handler=new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				if (incrementalCallBack!=null) {
					incrementalCallBack.failure((String)msg.obj);
				}
				break;
			case 0:
				if (incrementalCallBack!=null) {
					incrementalCallBack.successful(newapk_path);
				}
				break;
			default:
				break;
			}
		}
		
	};




	/**
	 * Returns "success" or an error text that run passes to failure. Copies the file at the
	 * package's sourceDir to destPath in 1024-byte chunks, after deleting any existing destPath
	 * and creating its parent directories.
	 */
	private String backupApplication(String destPath) {
		String result = "success";
		if ((packageName == null)
				|| (packageName.length() == 0) || (destPath == null)
				|| (destPath.length() == 0)) {
			result = "illegal parameters";
		} else {
			FileInputStream in = null;
			FileOutputStream out = null;
			// get source path
			File sourceFile = null;
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(packageName, 0);
				sourceFile = new File(appInfo.sourceDir);
			} catch (PackageManager.NameNotFoundException e) {
				return packageName + " doesn't exist!";
			}

			if ((sourceFile != null) && (!sourceFile.exists())) {
				result = packageName + " doesn't exist!";
			} else {

				try {
					in = new FileInputStream(sourceFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return e.getMessage();
				}

				// For "/sdcard/app/old.apk" pos is 11 and the parent is "/sdcard/app". With no '/'
				// pos is -1 and no directory is made.
				int pos = destPath.lastIndexOf('/');
				File destFile = new File(destPath); 
				if (destFile != null && destFile.exists()) {
					destFile.delete();
				}
				if (pos != -1) { // path has a parent directory
					String parent = destPath.substring(0, pos);
					File parentFile = new File(parent);
					// create parent file
					parentFile.mkdirs();
				}

				byte[] buffer = new byte[1024];
				int len = -1;
				try {
					out = new FileOutputStream(destPath);
					while ((len = in.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The copy error becomes the result, but finally still closes both streams. A
					// failing close returns its own message instead.
					result = e.getMessage();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							return e.getMessage();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
							return e.getMessage();
						}
					}
				}
			}
		}

		return result;
	}

}

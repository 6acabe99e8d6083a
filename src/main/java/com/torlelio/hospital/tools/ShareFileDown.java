/*
 * Prepares local files for sharing the app. The constructor writes bundled raw resources into the
 * app's private files directory. showShareActivity makes sure a copy of the installed APK exists
 * at files/hospital.apk before opening PersonalCenterShareActivity. It finds the APK by listing
 * launcher activities, keeping those whose package matches the hard-coded package name, and
 * copying that package's sourceDir.
 */
package com.torlelio.hospital.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.torlelio.hospital.R;
import com.torlelio.hospital.activity.PersonalCenterShareActivity;
import com.torlelio.hospital.app.ServerManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShareFileDown {
	private List<ResolveInfo> mAllApps = new ArrayList<ResolveInfo>();
	private List<PackageInfo> mAllPackages = new ArrayList<PackageInfo>();
	private PackageManager packageManager = null;
	private String apkName = "com.torlelio.hospital";
	private String copyPath;
	/**
	 * Parallel arrays: fileName[i] is the output name for raw resource fileRaw[i], so both must
	 * keep the same length and order.
	 */
	private String fileName[] = {"jquerymin.js",ServerManage.htmlplist,"appdownload.png","style.css","wap.css",ServerManage.htmlDoctor};
	private int fileRaw[] = {R.raw.jquerymin,R.raw.hospital,R.raw.appdownload,R.raw.style,R.raw.wap,R.raw.doctor};
	private Context context;
	public ShareFileDown(Context context){
		this.context = context;
		copyPath = context.getFilesDir() + "/hospital.apk";
		packageManager = context.getPackageManager();
		//把raw资源写入应用文件目录
		for(int i=0;i<fileName.length;i++){
			try {
				File file = new File(context.getFilesDir(), fileName[i]);
				// Existing files are never overwritten, so a changed resource is not written while
				// an older copy remains.
				if (!file.exists()) {
					InputStream is = context.getResources().openRawResource(fileRaw[i]);
					FileOutputStream fs = context.openFileOutput(fileName[i], Context.MODE_PRIVATE);
					byte[] by = new byte[1024];
					int length;
					while ((length = is.read(by, 0, 1024)) != -1) {
						fs.write(by, 0, length);
						fs.flush();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showShareActivity(){
		File copy = new File(copyPath);
		// An existing copy skips the package scan and opens the share screen directly.
		if(copy.exists()){
			redirect();
		}else{
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			mAllApps = packageManager.queryIntentActivities(intent, 0);
			mAllPackages = packageManager.getInstalledPackages(0);
			//按显示名称排序
			Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(packageManager));
			// Every launcher entry of the matching package leads to its own copy and redirect.
			for (int i = mAllApps.size() - 1; i >= 0; i--) {
				ResolveInfo resolveInfo = mAllApps.get(i);
				String packageName = resolveInfo.activityInfo.packageName;
				if(packageName.equals(apkName)){
					Iterator<PackageInfo> iterator = mAllPackages.iterator();
					while(iterator.hasNext()){
						PackageInfo packageInfo = iterator.next();
						if(packageInfo.applicationInfo.packageName.equals(packageName)){
							Log.i("six grade", "source dir:" + packageInfo.applicationInfo.sourceDir);
							File sourceFile = new File(packageInfo.applicationInfo.sourceDir);
							copyFile(sourceFile);
						}
					}
				
				}
			}
		}
	}
	private void copyFile(File sourceFile){
		FileOutputStream fos;
		try {
			// Overwrites copyPath; the share screen opens only after both streams are closed, and
			// any I/O error skips it.
			fos = new FileOutputStream(copyPath);
			FileInputStream fis = new FileInputStream(sourceFile);
			byte[] by = new byte[1024];
			int length;
			while((length = fis.read(by))!=-1){
				fos.write(by,0,length);
				
				fos.flush();
			}
				fos.close();
				fis.close();
				redirect();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void redirect(){
		Intent intent = new Intent(context,PersonalCenterShareActivity.class);
		context.startActivity(intent);
	}

}

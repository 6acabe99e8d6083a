/*
 * Shows the installed app version and fetches that version's description from the server.
 * initComponent sets the title and back button, fills the version label from PackageInfo, then
 * calls getCurrentAppVersion. That method posts the app name and version through MyAfinalHttp. Its
 * callback shows a progress view while the request runs and puts the returned description into
 * tv_about_user. Failures are reported by toast.
 */
package com.torlelio.hospital.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.torlelio.hospital.R;
import com.torlelio.hospital.net.MyAfinalHttp;
import com.torlelio.hospital.net.Result;
import com.torlelio.hospital.tools.CustomToast;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity{
	
	private TextView about_versions;
	private TextView tv_about_user;//版本描述
	@Override
	protected int getLayout() {
		return R.layout.about_activity;
	}

	@Override
	protected void initComponent() {
		setTitle("版本介绍");
		showTitleBackButton();
		about_versions = (TextView) findViewById(R.id.about_versions);
		tv_about_user = (TextView) findViewById(R.id.tv_version_descript);
		try {
			// If the package cannot be found, the label falls back to the literal "1.0".
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			about_versions.setText(info.versionName+"");
		} catch (PackageManager.NameNotFoundException e) {
			about_versions.setText("1.0");
		}
		getCurrentAppVersion();
	}

	@Override
	protected void registerListener() {
		
	}
	/**
	 * 返回软件版本描述
	 */
	private void getCurrentAppVersion(){
		try {
			// The request sends the app_name resource with a fixed suffix appended, plus the
			// installed versionName.
			String appName  = getResources().getString(R.string.app_name)+"医生版";
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String curVersionName = info.versionName;
			HashMap<String,Object> params = new HashMap<String, Object>();
			params.put("appName", appName);
			params.put("version", curVersionName);
			// onStart shows progress. Both the success and failure paths call showContent, so the
			// progress view is cleared whatever the outcome.
			MyAfinalHttp.getInstance().finalPost("baseinfo.IMApiImpl.getCurrentAppVersion", params, new AjaxCallBack<Result>() {
				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}
				@Override
				public void onSuccess(Result t) {
					super.onSuccess(t);
					showContent();
					if(t.isSuccess()){
						//获取版本描述
						try {
							// getData must be a JSON object with a string under "Result". If
							// parsing fails, the error is only printed and the description label
							// keeps its layout text.
							JSONObject json = new JSONObject(t.getData());
							String version_describe = json.getString("Result");
							tv_about_user.setText(version_describe);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// A reply the server marks unsuccessful goes to onFailure with a null
						// Throwable, so the server's message is toasted. A transport error carries
						// a Throwable and gets the generic failure toast instead.
						onFailure(null, t.getMessage());
					}
				}
				
				@Override    
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showContent();
					if(t == null){
						CustomToast.showToast(AboutActivity.this, strMsg);
					}else{
						CustomToast.showFalseToast(AboutActivity.this);
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}

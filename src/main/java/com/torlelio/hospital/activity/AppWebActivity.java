/*
 * Shows a web app inside a WebView. toAppWebActivity starts it with an appId, a title and a url
 * built from the signed-in user's details. initComponent reads these extras, shows the title bar
 * only for appId "4", and turns on JavaScript and the "javatojs" bridge before loading.
 * registerListener wires downloads, link handling, errors and progress. The isError and
 * isProgressShow flags are shared between those callbacks and the back key.
 */
package com.torlelio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlelio.hospital.R;
import com.torlelio.hospital.app.AppConfig;
import com.torlelio.hospital.app.AppContext;
import com.torlelio.hospital.bean.JSInterface;
import com.torlelio.hospital.bean.NetAppList;
import com.torlelio.hospital.bean.User;
import com.torlelio.hospital.contant.Constant;
import com.torlelio.hospital.widget.PopDialog;

public class AppWebActivity extends BaseActivity{
	private WebView webview;
	private String url;
	private String appId;
	/** 是否发生错误 */
	private boolean isError=false;
	/** 是否已经显示加载框 */
	private boolean isProgressShow=false;
	/**
	 * For appId "4", back walks the WebView history. For other apps, back after an error clears
	 * isError and goes back or closes. Without an error it asks the page's script and keeps the
	 * activity open by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// With appId "4" and no history left, both back branches fail, so the last branch lets
		// super close the screen.
		if((keyCode == KeyEvent.KEYCODE_BACK)&& webview.canGoBack()&&"4".equals(appId)) {
			webview.goBack();
		}else if((keyCode == KeyEvent.KEYCODE_BACK)&&!"4".equals(appId)) {
			if(isError){
				isError=false;
				if(webview.canGoBack()){
					webview.goBack();	
				}else{
					result = super.onKeyDown(keyCode, event);
				}
			}else{
				webViewSelfBack();
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the Constant.APP_ZZZS_ID app resets its stored unread count to 0.
		if(Constant.APP_ZZZS_ID.equals(appId)){
			AppConfig.putAPP_ZZZS_UNREAD(this, 0);
		}
	}


	@Override
	protected int getLayout() {
		return R.layout.activity_app_web;
	}

	@Override
	protected void initComponent() {
		// The webview field assigned below must be set before registerListener uses it.
		url=getIntent().getStringExtra("url");
		appId=getIntent().getStringExtra("appId");
		showTitleBackButton();
		if("4".equals(appId)){
			findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
			setTitle(getIntent().getStringExtra("title"));
		}else{
			findViewById(R.id.layout_title).setVisibility(View.GONE);
		}
		webview=(WebView) findViewById(R.id.wb);
		WebSettings settings=webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 不使用缓存，只从网络获取数据
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The bridge is added before loadUrl so the first page can already call it.
		webview.addJavascriptInterface(new JSInterface(AppWebActivity.this, webview), "javatojs");
		webview.loadUrl(url);
	}

	@Override
	protected void registerListener() {
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
				if (url != null && url.startsWith("http://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}});
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to another site opens outside the app, away from the javatojs bridge.
				if((url.startsWith("http://")||url.startsWith("https://"))
						&& !JSInterface.openOutside(AppWebActivity.this, Uri.parse(AppWebActivity.this.url).getHost(), url)){
					view.loadUrl(url);
				}
				// Returning true stops the WebView loading anything itself, so only http(s) links
				// that openOutside declines are loaded here.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
				// Hiding the view and setting isError keeps progress 100 from showing it again,
				// and makes the back key use history instead of the page script.
				webview.setVisibility(View.GONE);
				isError=true;
				showErrorDialog("网络状况不佳");
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the loading view is replaced by content. Below 100, isProgressShow makes
				// showProgress run only once per load.
				if (newProgress == 100) {
					showContent();
					isProgressShow=false;
					if(webview.getVisibility()==View.GONE&&!isError){//加载完成且未出错时重新显示
						webview.setVisibility(View.VISIBLE);
					}
				} else {
					if(!isProgressShow){
						isProgressShow=true;
						showProgress();
					}
					
				}
				
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private void webViewSelfBack() {
		// The page must define returnBack(); it decides what back does.
		webview.loadUrl("javascript:returnBack()");
	};
	
	
	private void showErrorDialog(String tip) {
		// Confirm closes the activity; cancel leaves the dialog's result unused.
		PopDialog dialog = new PopDialog(this, tip, "确定", new PopDialog.I_ClickListener() {
			@Override
			public void btnCertain() {
				 finish();
			}
			
			@Override
			public void btnCancel() {
				
			}
		});
		dialog.show();
	}
	
	
	public static void toAppWebActivity(Activity activity, NetAppList.NetAppItem netAppItem) {
		Intent i = new Intent(activity, AppWebActivity.class);
		i.putExtra("appId", netAppItem.getAppid());
		User user=((AppContext) activity.getApplication()).user;
		if(Constant.APP_ZZZS_ID.equals(netAppItem.getAppid())){
			i.putExtra("url", getZZZS_URL(user,netAppItem.getAppurl()));
		}else{
			i.putExtra("url", netAppItem.getAppurl()+"?doctorUid="+AppConfig.getUserId()+"&doctorName="+user.getUserName()+"&type=1");
		}
		i.putExtra("title", netAppItem.getAppname());
		activity.startActivity(i);
	}
	
	
	public static String getZZZS_URL(User user,String url){
		// Fields are appended as path segments in this fixed order: uid, org_id, username,
		// org_name, login_id.
		return url+"/uid/"+AppConfig.getUserId()+"/org_id/"+user.getOrgId()+"/username/"+user.getUserName()+"/org_name/"+user.getOrgName()+"/login_id/"+user.getLoginId();
	}
	
	
}

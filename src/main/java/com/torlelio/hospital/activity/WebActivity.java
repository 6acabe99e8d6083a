package com.torlelio.hospital.activity;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.JSInterface;
import com.torlelio.hospital.im.IMFactoryHelper;

/**
 * Shows the web page given by the "url" extra (links in chat messages, pushed activity pages),
 * titled with the page's own title. Back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {
	private WebView webview;
	private ProgressBar mpb;
	private String homeHost;

	@Override
	protected int getLayout() {
		return R.layout.activity_web;
	}

	@Override
	protected void initComponent() {
		showTitleBackButton();
		webview = (WebView) findViewById(R.id.wb);
		mpb = (ProgressBar) findViewById(R.id.mpb);
		webview.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		homeHost = url == null ? null : Uri.parse(url).getHost();
		// Only the app server's own pages get the bridge, not a site that a chat link names.
		if (homeHost != null && homeHost.equalsIgnoreCase(Uri.parse(IMFactoryHelper.getHelper().getMainUrl()).getHost())) {
			webview.addJavascriptInterface(new JSInterface(this, webview), "javatojs");
		}
		webview.loadUrl(url);
	}

	@Override
	protected void registerListener() {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (JSInterface.openOutside(WebActivity.this, homeHost, url)) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mpb.setProgress(newProgress);
				mpb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

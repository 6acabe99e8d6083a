/*
 * Loads the page at the given address into a JavaScript-enabled WebView, keeping the progress view
 * up from before the load starts until the page reports full progress.
 */
package com.torlelio.hospital.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlelio.hospital.R;

/**
 * The love-points introduction: the page at the "intent_extra_url" extra that MyLoveActivity
 * passes (NetMylove.getLoveInfoUrl()).
 */
public class LoveIntroActivity extends BaseActivity {
	private WebView wv_love_intro;

	@Override
	protected int getLayout() {
		return R.layout.activity_love_intro;
	}

	@Override
	protected void initComponent() {
		setTitle("爱心介绍");
		showTitleBackButton();
		wv_love_intro = (WebView) findViewById(R.id.wv_love_intro);
		wv_love_intro.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to a browser.
		wv_love_intro.setWebViewClient(new WebViewClient());
		wv_love_intro.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress swaps the progress view for the content; partial values leave
				// it showing.
				if (newProgress == 100) {
					showContent();
				}
			}
		});
		// The progress view goes up before loadUrl, so no progress report can arrive before it.
		showProgress();
		wv_love_intro.loadUrl(getIntent().getStringExtra("intent_extra_url"));
	}

	@Override
	protected void registerListener() {
	}
}

package com.torlelio.hospital.activity;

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
import android.widget.ProgressBar;

import com.torlelio.hospital.R;
import com.torlelio.hospital.bean.JSInterface;
import com.torlelio.hospital.tools.StringUtils;

public class NewsContentActivity extends BaseActivity
{

    private WebView webview;
    private String url;
    private ProgressBar mpb;
    /**
     * Holds "title url", first from the intent title and later from the loaded page's title.
     */
    private String shareMsg = "";
    /**
     * Host of the starting URL, or null when no URL was given. openOutside receives it to decide
     * which links leave the app.
     */
    private String homeHost;
    
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key steps back through the WebView history first, and only closes the screen
		// when there is no page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
		{
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected int getLayout()
    {
        return R.layout.activity_app_web;
    }

	@Override
    protected void initComponent()
    {
    	String title = getIntent().getStringExtra("org_name");
        setTitle(title);
        url = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(url)) {
        	// An empty or null URL skips prefixing and is loaded as is.
        	if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://"+url;
			}
        }
        homeHost = StringUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        shareMsg = title + " " + url;
        webview = (WebView) findViewById(R.id.wb);
        showTitleBackButton();
        final JSInterface jsInterface = new JSInterface(this, webview);
        showTitleRightButton(R.drawable.common_title_share, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before sharing, replaces only the first "InstitutionsArticlesInfo" in the
				// message with "InstitutionsArticlesInfoForShare".
				jsInterface.share(shareMsg.replaceFirst("InstitutionsArticlesInfo", "InstitutionsArticlesInfoForShare"));
			}
		});
        mpb = (ProgressBar) findViewById(R.id.mpb);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(jsInterface, "javatojs");
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.loadUrl(url);

    }

    @Override
    protected void registerListener()
    {
        webview.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if(url!=null&&url.startsWith("http://")){
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
		        startActivity(intent);  
				}
			}
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // When openOutside returns true, the link is treated as handled and the WebView
                // stays put.
                if (JSInterface.openOutside(NewsContentActivity.this, homeHost, url)) {
                    return true;
                }
             
                // Records the new URL so a later title update and share use the page now shown.
                NewsContentActivity.this.url = url;
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view,
            		int errorCode, String description, String failingUrl) {
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            }
        });
        webview.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                mpb.setProgress(newProgress);
				// The bar disappears at 100% and reappears as soon as a later load reports lower
				// progress.
				if (newProgress == 100)
				{
					mpb.setVisibility(View.GONE);
				} else if (mpb.getVisibility() != View.VISIBLE)
				{
					mpb.setVisibility(View.VISIBLE);
				}
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
            	// Runs on each page load, pairing the new title with the URL last recorded by
            	// shouldOverrideUrlLoading or initComponent.
            	shareMsg = title + " " + NewsContentActivity.this.url;
            	super.onReceivedTitle(view, title);
            }
        });
    }

}

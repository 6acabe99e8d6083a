/*
 * Holds an Android Context and a tel string; HotSpot reads only the context.
 */
package com.web.httpddemo.webServer;

import android.content.Context;

/**
 * WebServer执行任何功能所需要的上下文
 *
 */
public class WebContext {
	public Context context;
	public String tel ;
}

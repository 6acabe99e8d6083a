// Stand-in for the WeChat SDK: the API object of WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** The API level of the installed WeChat, 0 when there is none. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}

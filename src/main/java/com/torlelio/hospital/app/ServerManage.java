/*
 * Keeps one shared object that starts and stops a Wi-Fi hotspot serving files from the app's files
 * folder. getInstanse must run first, since it sets the web root and makes a fresh hotspot name
 * and password. startServer then builds or reuses a HotSpot from the given WebContext, page path
 * and fixed port, and turns the access point on with WPA. stopServer turns it off and drops it.
 */
package com.torlelio.hospital.app;

import android.content.Context;
import android.os.Build;

import com.web.httpddemo.webServer.WebContext;
import com.web.httpddemo.webServer.WebServer;
import com.web.httpddemo.wifi.HotSpot;

import java.security.SecureRandom;
import java.util.Random;

public class ServerManage {
	
	private static ServerManage instanse;
	
	private WebContext webContext = null;

	private String webRoot;

	private String htmlPath;

	public static String htmlDoctor =  "doctor.html";
	public static String htmlplist =  "hospital.plist";
	private HotSpot hot;
	public static String hotName ;
	public static String hotPass ="";

	public static int port = 9999;

	
	public static ServerManage getInstanse(Context context){
		if(instanse==null){
			instanse = new ServerManage();
			// ShareFileDown copies the served files into the app's files folder
			instanse.webRoot = context.getFilesDir().getPath();
		}
		
		// This runs on every call, not only the first, so each call replaces the static name and
		// password, and a call between startServer and stopServer changes the values stopHot
		// passes. The name is "jkzl-", the device model and two digits, each from 0 to 8.
		hotName =  "jkzl-"+Build.MODEL +new Random().nextInt(9)
		+new Random().nextInt(9);
	     // Sixteen random letters and digits chosen with SecureRandom.
	     hotPass ="";
	     String passChars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		SecureRandom secureRandom = new SecureRandom();
		for(int i =0 ;i< 16;i++){
    		int pass = secureRandom.nextInt(passChars.length());
    		hotPass+=passChars.charAt(pass);
    	}
		return instanse;
	}
	
	public void startServer(WebContext wctx,String htmlPath,WebServer.OnInputClickListener onInputClickListener){
		this.webContext = wctx;
		this.htmlPath = htmlPath;
		startHot(webContext,onInputClickListener);
	}
	
	public void stopServer(){
		stopHot();
	}
	
	
	private void startHot(WebContext wctx,WebServer.OnInputClickListener onInputClickListener) {
		this.webContext = wctx;
		if(hot==null){
			
			// webContext and htmlPath reach the HotSpot only here, so after the first start new
			// values take effect only once stopServer has cleared hot.
			hot = new HotSpot(webContext,webRoot,htmlPath, port,onInputClickListener);
		}
		
		hot.setWifiApWithWpa(true);
		hot.setWifiApEnabled(hotName, hotPass, true);
	}
	
	private void stopHot() { 
		if(hot!=null){
			hot.setWifiApEnabled(hotName, hotPass, false); 
			hot.destroy();
			// Clearing hot lets the next startHot build a new HotSpot.
			hot=null;
		}
	}

}

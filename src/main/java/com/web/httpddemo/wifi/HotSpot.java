/*
 * Runs a Wi-Fi hotspot and serves web content over it. The hidden hotspot methods of WifiManager
 * are reached through reflection. The constructor records whether Wi-Fi was on and registers a
 * receiver for hotspot state broadcasts. Each broadcast that finds the hotspot enabled calls
 * startWebServer. startWebServer looks up a local IPv4-style address, tells the listener when it
 * changes, and starts or restarts the WebServer on that address and port. destroy must be called
 * to undo this: it switches the hotspot off, restores Wi-Fi, unregisters the receiver and stops
 * the server.
 */
package com.web.httpddemo.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.web.httpddemo.webServer.WebContext;
import com.web.httpddemo.webServer.WebServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class HotSpot {
	private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	/**
	 * Compared with getWifiApState after that method has mapped states above 10 down by 10.
	 */
	public static final int WIFI_AP_STATE_ENABLED = 3;
	private Context hotContext;
	private WifiManager wifiManager;

	private WifiReceiver wifiReceiver;
 /**
  * 是否支持wpa
  */
	private boolean wpa = true;
	/**
	 * 提供服务时wifi的状态变量。
	 */
	private boolean restoreWifiFlag = false;

	// Http服务器的根目录
	private String webRoot;
	// 服务器默认要打开的界面
	private String htmlPath;
	// 服务器端口
	private int port;
	private WebServer webServer = null;
	private WebServer.OnInputClickListener onInputClickListener;

	/**
	 * 热点
	 * 
	 * @param webContext
	 *            上下文信息
	 * @param webRoot
	 *            服务器根目录
	 * @param defaultPage
	 *            服务器默认页面
	 * @param port
	 *            服务器端口
	 * @param onInputClickListener 
	 * 			        初始化这里的时候注册该引用，并实现相应回调函数
	 */
	public HotSpot(WebContext webContext, String webRoot, String defaultPage,
			int port, WebServer.OnInputClickListener onInputClickListener) {
		this.hotContext = webContext.context;
		this.webRoot = webRoot;
		this.htmlPath = defaultPage;
		this.port = port;
		this.onInputClickListener = onInputClickListener;
		wifiManager = (WifiManager) hotContext
				.getSystemService(Context.WIFI_SERVICE);
		// Captured once here. setWifiApEnabled turns Wi-Fi off, and destroy sets it back to this
		// value.
		restoreWifiFlag = wifiManager.isWifiEnabled();

		// Registered against the caller's Context. destroy is the only place that unregisters it.
		wifiReceiver = new WifiReceiver();
		// 创建监听热点是否建立的广播接收器
		hotContext.registerReceiver(wifiReceiver, new IntentFilter(
				WIFI_AP_STATE_CHANGED_ACTION));
	}

	// 热点已开启，自动更新IP等信息
	private final class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the transition to enabled acts. Every such broadcast calls startWebServer
			// again, which restarts an existing server.
			if(action.equals(WIFI_AP_STATE_CHANGED_ACTION)){
				if(isWifiApEnabled()){
					Log.d("HTTPD", "hot start and will start web server");
					startWebServer();
				}
			}
		}
	};

	public boolean setWifiApEnabled(String SSID, String Password, boolean enable) {
		boolean result = false;
		if (enable) {
			// Client Wi-Fi is switched off before the hotspot is configured and started.
			wifiManager.setWifiEnabled(false);
			try {
				WifiConfiguration wifiConfig;
				// When a hotspot is already running, its current configuration is fetched and
				// reused, and the hotspot is switched off before the fields below are overwritten.
				if (isWifiApEnabled()) {
					Method getConfigMethod = wifiManager.getClass().getMethod(
							"getWifiApConfiguration");
					wifiConfig = (WifiConfiguration) getConfigMethod
							.invoke(wifiManager);
					Method setwifiApEnabledMethod = wifiManager.getClass()
							.getMethod("setWifiApEnabled",
									WifiConfiguration.class, boolean.class);
					setwifiApEnabledMethod.invoke(wifiManager, wifiConfig,
							false);
					setWifiApEnabled(SSID, Password, true);
				} else {
					wifiConfig = new WifiConfiguration();
				}

				// SSID and key are set whatever wpa is. With wpa false, no protocol,
				// key-management or cipher bits are added beyond open authentication.
				wifiConfig.SSID = SSID;
				wifiConfig.preSharedKey = Password;
				wifiConfig.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				// With wpa set, RSN with a pre-shared key is allowed, and TKIP and CCMP are
				// allowed for both pairwise and group ciphers.
				if( wpa ) {
					wifiConfig.allowedProtocols
							.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.CCMP);
				}
				 // Some WifiConfiguration builds carry a hidden mWifiApProfile object. When
				 // present, its SSID is copied, its key is copied only under wpa, and dhcpEnable
				 // is set to 1. A missing field throws here and is only printed, so the standard
				 // start below still runs.
				 try{
					 Field declaredField =
					 WifiConfiguration.class.getDeclaredField("mWifiApProfile");
					 
					 declaredField.setAccessible(true);
					 Object object = declaredField.get(wifiConfig);
					 declaredField.setAccessible(false);
					 if(object != null){
						 Field ssid = object.getClass().getDeclaredField("SSID");
						 ssid.setAccessible(true);
						 ssid.set(object, wifiConfig.SSID);
						 ssid.setAccessible(false);
						 
						 if( wpa ){
							 Field key =
							 object.getClass().getDeclaredField("key");
							 key.setAccessible(true);
							 key.set(object, wifiConfig.preSharedKey);
							 key.setAccessible(false);
						 }
						 
						Field dhcpEnable=object.getClass().getDeclaredField("dhcpEnable");
						dhcpEnable.setAccessible(true);
						dhcpEnable.setInt(object, 1);
						dhcpEnable.setAccessible(false);
						
						 
					 }
					
				 } catch( Exception e ){
					 e.printStackTrace();
				 }
				 			
				Method setwifiApEnabledMethod = wifiManager.getClass()
						.getMethod("setWifiApEnabled", WifiConfiguration.class,
								boolean.class);
				// The result is the Boolean returned by the hidden method. Any reflection failure
				// falls to the catch below, which leaves false.
				result = (Boolean) setwifiApEnabledMethod.invoke(wifiManager,
						wifiConfig, enable);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure of the reflective start is reported as failure, so callers see false
				// when the hotspot did not start.
				result = false;
			}

		} else {
			// Disabling reuses the current hotspot configuration and ignores SSID and Password,
			// which is why destroy can pass nulls.
			try {
				Method getConfigMethod = wifiManager.getClass().getMethod(
						"getWifiApConfiguration");
				WifiConfiguration wifiConfig = (WifiConfiguration) getConfigMethod
						.invoke(wifiManager);
				Method setwifiApEnabledMethod = wifiManager.getClass()
						.getMethod("setWifiApEnabled", WifiConfiguration.class,
								boolean.class);
				result = (Boolean) setwifiApEnabledMethod.invoke(wifiManager,
						wifiConfig, enable);
			} catch (Exception e) {
				// On failure result stays false.
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 设置Wifi热点是否使用WPA加密方式(默认true)
	 * @param type
	 */
	public void setWifiApWithWpa( boolean type){
		this.wpa = type;
	}
	
	private void restoreConfig() {
		wifiManager.setWifiEnabled(restoreWifiFlag);
	}

	private int getWifiApState() {
		int state;
		try {
			Method wifiApState = wifiManager.getClass().getMethod(
					"getWifiApState");

			// A failed reflective call yields -1, so isWifiApEnabled reports false. Example: a
			// reported 13 becomes 3, which equals WIFI_AP_STATE_ENABLED.
			state = (Integer) wifiApState.invoke(wifiManager);
			if (state > 10) {
				state -= 10;
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = -1;
		}
		return state;
	}

	private boolean isWifiApEnabled() {
		return getWifiApState() == WIFI_AP_STATE_ENABLED;
	}

	public void destroy() {
		if (isWifiApEnabled()) {
			setWifiApEnabled(null, null, false);
		}
		restoreConfig();
		// The field is nulled so a second destroy does not unregister the receiver again.
		if (wifiReceiver != null) {
			hotContext.unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		stopWebServer();
	}

	// 告诉网页本机端IP
	private String tempIp;
	/** Tries of getLocalIpAddress in this start. */
	private int ipTries;

	public void startWebServer() {
		// 通过ip地址和端口号和 需要打开的页面添加 监听
		ipTries = 0;
		String localIpAddress = getLocalIpAddress();
		// With no address after all retries, nothing is created, stopped or started.
		if (localIpAddress == null) {
			return;
		}
		if (onInputClickListener != null && !localIpAddress.equals(tempIp)) {
			tempIp = localIpAddress;
			onInputClickListener.ipChange(localIpAddress);
		}
		// The first start builds the server from htmlPath and the absolute webRoot. Later starts
		// stop that same instance and start it on the possibly new address.
		if (webServer == null) {
			Log.d("HTTPD", "http://" + localIpAddress + ":" + port);
			File wwwroot = new File(webRoot).getAbsoluteFile();
			webServer = new WebServer(htmlPath, wwwroot, false);
			webServer.setOnInputClickListener(onInputClickListener);
		} else {
			Log.d("HTTPD", "web server restart.");
			webServer.stop();
		}
		// 通过ip地址和端口号开启 监听
		webServer.start(localIpAddress, port);
	}

	public void stopWebServer() {
		// The reference is kept after stop, so a later startWebServer restarts this instance
		// rather than creating one.
		if (webServer != null) {
			webServer.stop();
			return;
		}
	}

	public String getLocalIpAddress() {
	
		try {
			// Every attempt, retries included, waits 100 ms first.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
			List<String> ips = new ArrayList<String>();
			
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
							.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Loopback and link-local addresses are skipped, while other addresses,
						// IPv6 among them, are collected.
						if (!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()) {
							ips.add(inetAddress.getHostAddress().toString());
						}
					}
				}
			} catch (SocketException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for(int i = 0;i < ips.size();i++){
				if(ips.get(i).contains("192.168")){
						return ips.get(i);
				}
			}
			// 没有地址时稍后重试, for about 3 s at most; then there is none (null)
			return ips.isEmpty()?(++ipTries < 30 ? getLocalIpAddress() : null):ips.get(0);
	}
}

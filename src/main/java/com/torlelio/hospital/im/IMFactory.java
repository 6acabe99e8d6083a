/*
 * Defines a pluggable instant-messaging backend: prepare it, start it for a user, stop it, and
 * expose its message sender and server address.
 */
package com.torlelio.hospital.im;

import android.content.Context;

import com.torlelio.hospital.bean.User;

public interface IMFactory {

	/**
	 *	启动服务
	 */
	abstract public void init(Context context);
	
	/**
	 * 	开始服务
	 */
	abstract public void start(Context context, User user);
	
	/**
	 * 	停止服务
	 */
	abstract public void stop(Context context);
	
	/**
	 * 	发送对象
	 */
	abstract public IMSender getIMSender();
	
	/**
	 * 	服务器地址
	 */
	abstract public String getMainUrl();
}

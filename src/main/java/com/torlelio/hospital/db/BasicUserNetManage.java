/*
 * Delivers contact refresh, department refresh and photo change events to every listener in the
 * shared static listListener. Each notify method posts a Runnable to the main looper, so the
 * callbacks run on the UI thread whichever thread calls the method. Each loop walks the list from
 * the end and removes null entries as it goes.
 */
package com.torlelio.hospital.db;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BasicUserNetManage {

	private BasicUserNetManage() {
	}


	/**
	 * Shared and unsynchronized. Callers add and remove listeners directly, and the notify
	 * runnables read it on the main thread.
	 */
	public static final List<BasicUserListener> listListener = new ArrayList<BasicUserListener>();

	/**
	 * Every callback is an empty default, so a subclass overrides only the events it handles.
	 */
	public static abstract class BasicUserListener {
		/** 获取新的联系人数据 */
		public void onSuccess() {
		}
		
		/** 获取新的联系人数据 */
		public void onSuccess(String deptId) {
		}
		
		public void onDeptSuccess() {
		}
		
		public void changePhotoUri(String userUid, String photoUri){
			
		}

	}

	public static void notifyUi(final String methodName) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Walking backwards keeps indexes valid after a removal. With three entries and a
				// null at index 1, removing it shifts only index 2, which has already been
				// visited.
				for (int i = listListener.size() - 1; i >= 0; i--) {
					if (null != listListener.get(i)) {
						listListener.get(i).onSuccess();
					} else {
						listListener.remove(i);
					}
				}

			}
		});

	}
	
	/**
	 * Uses the same dispatch as notifyUi, but calls onSuccess(String) with deptId.
	 */
	public static void notifyUiAddressBookByDeptid(final String deptId) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = listListener.size() - 1; i >= 0; i--) {
					if (null != listListener.get(i)) {
						listListener.get(i).onSuccess(deptId);
					} else {
						listListener.remove(i);
					}
				}

			}
		});

	}
	
	/**
	 * Uses the same dispatch, but calls onDeptSuccess on each listener.
	 */
	public static void notifyUiAddressBook(final String methodName) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = listListener.size() - 1; i >= 0; i--) {
					if (null != listListener.get(i)) {
						listListener.get(i).onDeptSuccess();
					} else {
						listListener.remove(i);
					}
				}

			}
		});

	}

	/**
	 * Passes userUid and photoUri unchanged to each listener's changePhotoUri on the main thread.
	 */
	public static void changePhotoUri(final String userUid, final String photoUri) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = listListener.size() - 1; i >= 0; i--) {
					if (null != listListener.get(i)) {
						listListener.get(i).changePhotoUri(userUid, photoUri);
					} else {
						listListener.remove(i);
					}
				}

			}
		});

	}

}

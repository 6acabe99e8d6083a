package com.torlelio.hospital.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities: BaseActivity adds itself in onCreate and leaves in onDestroy.
 */
public class AppManager {
	/**
	 * Static, so the stack is shared however many times getAppManager is called.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** The activity opened last that is still open, or null. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * Takes the activity off the stack and finishes it, unless it is already finishing or being
	 * destroyed (BaseActivity.onDestroy calls this only to take itself off).
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Removed first, so the onDestroy call that follows finish finds nothing left to remove.
		activityStack.remove(activity);
		// isDestroyed needs API 17 or later.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/** Finishes every open activity of the class. */
	public void finishActivity(Class<?> cls) {
		finishActivityWithoutSelf(cls, null);
	}

	/** Finishes the open activities of the class other than self. */
	public void finishActivityWithoutSelf(Class<?> cls, Activity self) {
		// A copy is used because finishActivity removes entries from the stack during the loop.
		for (Activity activity : copy()) {
			// Exact class match; subclasses of cls are not finished.
			if (activity != self && activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : copy()) {
			finishActivity(activity);
		}
		// Drops any entry that is still left after the loop.
		activityStack.clear();
	}

	public boolean hasActivity(Class<?> cls) {
		for (Activity activity : copy()) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Leaves the app by closing all its screens. The process itself is not killed, so the app's
	 * services may still finish their work.
	 */
	public void AppExit(Context context) {
		// context is not used.
		finishAllActivity();
	}

	private List<Activity> copy() {
		return new ArrayList<Activity>(activityStack);
	}
}

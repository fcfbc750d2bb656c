/*
 * Static registry of live activities. Adding, removing and the class lookup share one lock, and
 * isActivityExist reports whether an activity of exactly the given class is registered and not
 * finishing.
 */
package com.zalletia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前存活的 Activity 列表，BaseActivity 在创建/销毁时维护
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static synchronized boolean isActivityExist(Class<?> cls) {
		for (Activity activity : activities) {
			// Only an exact class match counts, so a subclass of cls is not found, and activities
			// already finishing are ignored.
			if (activity.getClass() == cls && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}
}

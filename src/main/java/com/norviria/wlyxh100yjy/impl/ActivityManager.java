package com.norviria.wlyxh100yjy.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the open screens: BaseActivity and BaseFramActivity add themselves when created and
 * remove themselves when destroyed.
 */
public class ActivityManager {

	private static ActivityManager activityManager;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen of exactly this class. */
	public synchronized void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() == cls) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}

	/** Finishes every open screen (logout). */
	public synchronized void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}

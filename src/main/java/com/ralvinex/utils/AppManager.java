package com.ralvinex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The account screens that "back to game" closes together.
 */
public final class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every held screen that is not already finishing and forgets them all.
	 */
	public void clear() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}

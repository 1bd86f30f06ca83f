/*
 * Static holder for the current Activity and the application Context; ConfigSave prefers the
 * Activity for file access and falls back to context, which App.onCreate sets.
 */
package com.app.attendancesolutions.Utils;

import android.app.Activity;
import android.content.Context;

public final class AttendanceSolutions {
	
	private volatile static AttendanceSolutions instance;

	private static Activity activity;

	public static Context context;

	public static void setActivity(Activity activity) {
		AttendanceSolutions.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getContext() {
		return context;
	}
	
}

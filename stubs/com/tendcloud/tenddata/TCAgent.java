package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics SDK (not served by any registry here). An analytics
 * service is not rebuilt: the calls the app makes are accepted and logged, and nothing is sent.
 */
public class TCAgent {

	private static final String TAG = "TCAgent";

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void setReportUncaughtExceptions(boolean report) {
		Log.d(TAG, "setReportUncaughtExceptions " + report);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}
}

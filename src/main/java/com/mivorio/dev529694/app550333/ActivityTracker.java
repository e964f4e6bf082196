package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls at each step. They pass the steps on to the ad managers and
 * to the analytics calls the screens do not make themselves (the screens send their own
 * setAppContext/trackScreen/startTracking), and run deferred screen starts on the main thread.
 */
public final class ActivityTracker {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private ActivityTracker() {
	}

	/** Episode screens' onCreate. */
	static void onCreate(Activity activity) {
		Analytics.syncAnalyticsOptIn(activity);
	}

	/** List screens' onCreate; contentLayout is the screen's root layout. */
	static void onCreate(Activity activity, LinearLayout contentLayout) {
		onCreate(activity);
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
		Analytics.dispatchTracking();
	}

	static void onDestroy(Activity activity) {
		Analytics.stopTracking();
	}

	static void onBackPressed(Activity activity) {
	}

	/** List screens' onRestart, while their playlist is expandable. */
	static void onRestart() {
	}

	/** Called just before post(). */
	static void prepare() {
	}

	/** Runs the action on the main thread, after the current step. */
	static void post(Activity activity, Runnable action) {
		handler.post(action);
	}

	/** Starts a screen later: runs the action on the main thread, after the current step. */
	static void launch(Activity activity, Runnable action) {
		handler.post(action);
	}

}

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
	private static final AdManager adManager = new AdManager();

	private ActivityTracker() {
	}

	/** Episode screens' onCreate. */
	static void onCreate(Activity activity) {
		Analytics.syncAnalyticsOptIn(activity);
		AdManager.dispatchCreate(activity);
	}

	/** List screens' onCreate; contentLayout, the screen's root layout, is offered to an ad network. */
	static void onCreate(Activity activity, LinearLayout contentLayout) {
		final AdNetwork network = adManager.pickNetwork();
		onCreate(activity);
		if (network != null) {
			network.showInContainer(activity, contentLayout, new AdConfig());
		}
	}

	static void onStart(Activity activity) {
		AdManager.dispatchStart(activity);
	}

	static void onResume(Activity activity) {
		AdManager.dispatchResume(activity);
		AdManager2.resumeAdapters(activity);
	}

	static void onPause(Activity activity) {
		AdManager2.pauseAdapters(activity);
	}

	static void onStop(Activity activity) {
		AdManager.checkNetworksA();
		AdManager2.refreshAdapters();
		Analytics.dispatchTracking();
	}

	static void onDestroy(Activity activity) {
		AdManager2.destroyAdapters(activity);
		Analytics.stopTracking();
	}

	static void onBackPressed(Activity activity) {
		AdManager.onFinish();
		AdManager2.finishAdapters();
	}

	/** List screens' onRestart, while their playlist is expandable. */
	static void onRestart() {
		AdManager.checkNetworksB();
		AdManager2.clearAdapters();
	}

	/** Called just before launch(): ads are enabled again for the screen to come. */
	static void prepare() {
		AdManager.resetCutOffs();
	}

	/** Starts a screen later: runs the action on the main thread, after the current step. */
	static void launch(Activity activity, Runnable action) {
		handler.post(action);
	}

}

package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the given intent from the given activity when run. Used for the deferred screen starts
 * that go through ActivityTracker.
 */
final class IntentRunnable implements Runnable {
	final Activity activity;
	private final Intent intent;

	IntentRunnable(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void run() {
		activity.startActivity(intent);
	}

}

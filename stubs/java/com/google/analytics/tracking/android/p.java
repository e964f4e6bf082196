package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 EasyTracker (ProGuard name "p"), which no registry serves.
 * Hands out the one in-memory tracker. The tracker's instance calls are on bi: a static a(Context)
 * beside an instance a(Activity) in one class would not compile for a call like p.a(activity).
 */
public final class p {

	private static final bi tracker = new bi();

	/** EasyTracker.getInstance(context). */
	public static bi a(Context context) {
		return tracker;
	}

}

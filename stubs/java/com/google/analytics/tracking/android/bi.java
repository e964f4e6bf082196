package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3 Tracker (ProGuard name "bi"), which no registry serves.
 * Sends nothing anywhere: it keeps the fields it is set, the hits it is sent and the activity
 * starts and stops it is told about, in memory.
 */
public class bi {

	/** Fields set with a(String, String), e.g. "&cd" (screen name). */
	public final Map<String, String> fields = Collections.synchronizedMap(new HashMap<String, String>());
	/** Hits sent with a(Map), each with the fields set at that time. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Class names of the activities started with a(Activity), in order. */
	public final List<String> startedActivities = Collections.synchronizedList(new ArrayList<String>());
	/** Number of activity stops, a(). */
	public int stops;

	/** Tracker.set(key, value). */
	public void a(String key, String value) {
		fields.put(key, value);
	}

	/** Tracker.send(hit). */
	public void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}

	/** EasyTracker.activityStart(activity). */
	public void a(Activity activity) {
		startedActivities.add(activity.getClass().getName());
	}

	/** EasyTracker.activityStop(). */
	public synchronized void a() {
		stops++;
	}

}

package com.mivorio.dev529694.app550333;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The secondary (LeadBolt) tracker. There is no LeadBolt library here: it keeps what it is sent in
 * memory. Reached only while Analytics' secondary tracking flag is on.
 */
final class LeadBoltTracker {

	/** Set by the analytics preference: true while the user has opted out. */
	private static volatile boolean disabled;

	Context context;
	int sessions;
	/** Screens, events and event details sent, in order. */
	final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private LeadBoltTracker() {
	}

	LeadBoltTracker(byte ignored) {
		this();
	}

	static LeadBoltTracker getInstance() {
		return SingletonHolder.instance;
	}

	static boolean isDisabled() {
		return disabled;
	}

	void setDisabled(boolean disabled) {
		LeadBoltTracker.disabled = disabled;
	}

	void setContext(Context context) {
		this.context = context;
	}

	synchronized void startSession() {
		sessions++;
	}

	void trackScreen(String screenName) {
		sent.add(screenName);
	}

	void trackEvent(String info) {
		sent.add(info);
	}

	void sendEvent(String name, String info, String value, Long count) {
		sent.add(name + "/" + info + "/" + value);
	}

}

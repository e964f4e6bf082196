package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3 MapBuilder (ProGuard name "av"), which no registry serves.
 * Builds the hit maps handed to bi.a(Map).
 */
public final class av {

	private final Map<String, String> map = new HashMap<String, String>();

	private av put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	/** MapBuilder.createAppView(). */
	public static av b() {
		return new av().put("&t", "appview");
	}

	/** MapBuilder.createEvent(category, action, label, value). */
	public static av a(String category, String action, String label, Long value) {
		return new av().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
				.put("&ev", value == null ? null : value.toString());
	}

	/** MapBuilder.build(). */
	public Map<String, String> a() {
		return new HashMap<String, String>(map);
	}

}

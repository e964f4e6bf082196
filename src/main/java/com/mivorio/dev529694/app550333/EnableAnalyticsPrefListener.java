/*
 * When the analytics checkbox changes, records the change as an event, passes the disabled state
 * to the LeadBolt tracker, and always accepts the new value.
 */
package com.mivorio.dev529694.app550333;

import android.preference.Preference;

final class EnableAnalyticsPrefListener implements Preference.OnPreferenceChangeListener {

	@Override
	final public boolean onPreferenceChange(Preference preference, Object newVal) {
		boolean disableAnalytics = !((Boolean)newVal);
		
		// The event is sent before disabling and after enabling, so it is recorded in both
		// directions.
		if (disableAnalytics) {
			Analytics.trackAdEventPair("Analytics", "Disabled in Prefs");
			com.google.analytics.tracking.android.w.a().c();
		}
		LeadBoltTracker.getInstance().setDisabled(disableAnalytics);
		if (!disableAnalytics) {
			Analytics.trackAdEventPair("Analytics", "Enabled in Prefs");
		}
		
		return true;
	}

}

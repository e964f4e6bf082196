/*
 * Preference listener that passes the inverted checkbox value to the Google Analytics opt-out
 * setting and always accepts the change.
 */
package com.mivorio.dev529694.app550333;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

final class AnalyticsOptOutListener implements Preference.OnPreferenceChangeListener {

	final SherlockPreferenceActivity activity;
	
	AnalyticsOptOutListener(SherlockPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	final public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A new value that is not a Boolean fails the cast, and a null value fails the unboxing.
		final boolean isEnabled = (Boolean)newValue;
		
		com.google.analytics.tracking.android.ap.a(activity).b(!isEnabled);
		
		return true;
	}

}

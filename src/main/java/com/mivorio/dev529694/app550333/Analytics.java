package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Entry point for analytics. Forwards screens and events to Google Analytics and,
 * when enabled, to the secondary (LeadBolt) and tertiary trackers. Also manages
 * the user's "enable_analytics" opt-out preference.
 */

public final class Analytics {
	/**
	 * Starts on, so every com.google.analytics call in this class runs unless this flag is
	 * cleared.
	 */
	private static boolean analyticsEnabled = true;

	/**
	 * Both start off, so the LeadBolt and NoOpTracker branches are skipped until these flags
	 * change.
	 */
	private static boolean secondaryTrackingEnabled = false;
	private static boolean tertiaryTrackingEnabled = false;

	/**
	 * Stays null until setAppContext() runs. While it is null, trackAdEvent() and
	 * sendTrackingEvent() send nothing.
	 */
	private static Context appContext;

	/**
	 * Start analytics tracking for the current activity.
	 * @param activity the current/active activity being started
	 */
	static void startTracking(Activity activity) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.p.a(activity).a();
		}
		if (secondaryTrackingEnabled) {
			LeadBoltTracker.getInstance().startSession();
		}
		if (tertiaryTrackingEnabled) {
			NoOpTracker tracker = NoOpTrackerHolder.instance;
		}
	}
	
	/**
	 * End analytics tracking. Only touches the tertiary tracker.
	 */
	static void stopTracking() {
		if (tertiaryTrackingEnabled) {
			NoOpTracker tracker = NoOpTrackerHolder.instance;
		}
	}
	
	/**
	 * Track the current activity with Google and the secondary tracker.
	 * @param activity the current/active activity to be tracked
	 * @param screenName the screen name passed to the secondary tracker
	 */
	static void trackScreen(Activity activity, String screenName) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.p.a(activity).a(activity);
		}
		if (secondaryTrackingEnabled) {
			LeadBoltTracker.getInstance().trackScreen(screenName);
		}
		if (tertiaryTrackingEnabled) {
			NoOpTracker tracker = NoOpTrackerHolder.instance;
		}
	}
	
	/**
	 * Stores the application context for later analytics calls.
	 * @param context stored for later use by the analytics calls
	 */
	static void setAppContext(Context context) {
		appContext = context;
		boolean enabled = analyticsEnabled;
		if (secondaryTrackingEnabled) {
			LeadBoltTracker.getInstance().setContext(context);
		}
		if (tertiaryTrackingEnabled) {
			NoOpTracker tracker = NoOpTrackerHolder.instance;
		}
	}

	/**
	 * Sends an app view for the given screen name to Google Analytics.
	 * Does nothing if Google tracking is off or no context has been set via setAppContext().
	 * @param action the screen name sent with the app view
	 */
	static void trackAdEvent(String action) {
		if (analyticsEnabled && appContext != null) {
			com.google.analytics.tracking.android.bi tracker = com.google.analytics.tracking.android.p.a(appContext);
			tracker.a("&cd", action);
			tracker.a(com.google.analytics.tracking.android.av.b().a());
		}
	}
	
	/**
	 * Passes an event to Google and the secondary tracker, then dispatches the tertiary tracker.
	 */
	static void trackAdEventPair(String action1, String action2) {
		// Each of the three steps checks its own flag, so any subset of the trackers may receive
		// the event.
		sendTrackingEvent(action1, action2, null);
		logSecondaryEvent(action1, action2, null);
		dispatchTracking();
	}
	
	/**
	 * Sends an event to Google Analytics.
	 * Does nothing if Google tracking is off or no context has been set via setAppContext().
	 * @param action1 event category
	 * @param action2 event action
	 * @param action3 optional event label
	 */
	static void sendTrackingEvent(String action1, String action2, String action3) {
		if (analyticsEnabled && appContext != null) {
			com.google.analytics.tracking.android.bi tracker = com.google.analytics.tracking.android.p.a(appContext);
			tracker.a(com.google.analytics.tracking.android.av.a(action1, action2, action3, null).a());
		}
	}
	
	/**
	 * Checks if any analytics tracking is enabled or not.
	 */
	static boolean isAnyTrackingEnabled() {
		// This is true by default because analyticsEnabled starts true. It is false only when all
		// three flags are off.
		return analyticsEnabled || secondaryTrackingEnabled || tertiaryTrackingEnabled;
	}
	
	/**
	 * Updates the current setting of analytics preference with the passed value.
	 * @param context the current context used for loading the shared preferences
	 * @param isEnabled true to enable analytics tracking, false otherwise
	 */
	static void saveAnalyticsPreference(Context context, boolean isEnabled) {
		// A null context or a null preferences object makes this a silent no-op. commit() writes
		// on the calling thread.
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				final SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("enable_analytics", isEnabled);
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Reads the analytics opt out preference to see if the user
	 * is allowing analytics tracking.
	 * @param context the context used for loading preferences
	 * @return true if analytics is currently enabled, false otherwise
	 */
	static boolean isAnalyticsEnabled(Context context) {
		// A null context or null preferences gives false. A key that was never stored gives true,
		// so a new install counts as enabled.
		boolean isEnabled = false;

		if (context != null) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				isEnabled = prefs.getBoolean("enable_analytics", true);
			}
		}
		
		return isEnabled;
	}

	/**
	 * Pushes the analytics opt out preference to Google.
	 * @param context the current context used for storing the preference with Google
	 */
	static void syncAnalyticsOptIn(Context context) {
		// Nothing is pushed when every tracker flag is off. The value passed is the inverse of the
		// stored preference.
		if (isAnyTrackingEnabled()) {
			final boolean isEnabled = isAnalyticsEnabled(context);
			com.google.analytics.tracking.android.ap.a(context).b(!isEnabled);
		}
	}
	
	/**
	 * Adds the opt out preference and the listener for watching changes to it.
	 * @param activity the current activity the preference is being used in
	 */
	static void addAnalyticsPreference(SherlockPreferenceActivity activity) {
		if (isAnyTrackingEnabled()) {
			// Nothing is added to the screen when all tracking is off. The check box is found by
			// the same "enable_analytics" key used by the preference helpers.
			activity.addPreferencesFromResource(R.xml.analytics_prefs);

			final CheckBoxPreference analytPref = (CheckBoxPreference)activity.findPreference("enable_analytics");
			if (analytPref != null) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				if (prefs != null) {
					analytPref.setOnPreferenceChangeListener(new AnalyticsOptOutListener(activity));
					if (secondaryTrackingEnabled) {
						analytPref.setOnPreferenceChangeListener(new EnableAnalyticsPrefListener());
					} else if (tertiaryTrackingEnabled) {
						analytPref.setOnPreferenceChangeListener(new GoogleAnalyticsPrefListener());
					}
				}
			}
		}
	}
	
	/**
	 * Only touches the tertiary tracker. With that flag off this does nothing.
	 */
	static void dispatchTracking() {
		if (tertiaryTrackingEnabled) {
			NoOpTracker tracker = NoOpTrackerHolder.instance;
		}
	}
	
	/**
	 * Each AdMob helper sends category "AdMob" with a fixed action through trackAdEventPair(), so
	 * the Google and LeadBolt paths both see it.
	 */
	static void trackAdMobClick() {
		Analytics.trackAdEventPair("AdMob", "Clicked");
	}

	static void trackAdMobReceived() {
		Analytics.trackAdEventPair("AdMob", "Received");
	}

	static void trackAdMobFailed() {
		Analytics.trackAdEventPair("AdMob", "Failed (Nothing Received)");
	}

	/**
	 * LeadBolt integration
	 */
	static void sendSecondaryEvent(String info) {
		// Unlike logSecondaryEvent(), this does not check LeadBoltTracker.isDisabled().
		if (secondaryTrackingEnabled) {
			LeadBoltTracker.getInstance().trackEvent(info);
		}
	}

	/**
	 * Sends only when the secondary flag is set and LeadBoltTracker.isDisabled() is false.
	 * Otherwise the event is dropped.
	 */
	static void logSecondaryEvent(String name, String info, String value) {
		if (secondaryTrackingEnabled) {
			LeadBoltTracker.getInstance();
			if (!LeadBoltTracker.isDisabled()) {
				LeadBoltTracker.getInstance().sendEvent(name, info, value, null);
			}
		}
	}

}

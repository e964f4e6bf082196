package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences screen: the play mode (stream or download first) and the analytics opt-out.
 * Both are kept in the default shared preferences.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

	private static final String PLAY_MODE_KEY = "play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		Analytics.addAnalyticsPreference(this);
	}

	/** The chosen play mode; STREAM until one is chosen. */
	static PlayMode getPlayMode(Context context) {
		final String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE_KEY, PlayMode.STREAM.name());
		return PlayMode.valueOf(mode);
	}

}

/*
 * Activity listing one podcast's episodes. When the track arrays hold nothing expandable, it
 * builds the playlist from them directly. Otherwise it starts Podcast17366_PlaylistManager to load
 * a saved JSON copy, and the manager's broadcasts either show the result or start an expansion
 * from the arrays and the feed. The receiver is registered only between onStart and onStop, so
 * broadcasts sent while the screen is stopped are missed. A row tap publishes the playlist to the
 * manager and opens the episode screen with only the index.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

/**
 * List screen of Podcast17366, in its shortest form: the playlist, built from the resource arrays or
 * loaded (and expanded from its feed) by Podcast17366_PlaylistManager, shown with PlaylistAdapter; a
 * tap opens the episode screen. It takes part in the drop-down navigation and the lifecycle hooks
 * like the other list screens.
 */
public class Podcast17366 extends SherlockListActivity {
	/**
	 * Prefix of the manager's action and broadcast names; each use appends a suffix such as
	 * "action.EXPAND" or "broadcast.PLAYLIST_LOADED", which must match the manager's own names.
	 */
	private static final String MANAGER = "com.mivorio.dev529694.app550333.Podcast17366.PlaylistManager.";
	private static final String EXTRA = "com.mivorio.dev529694.app550333.PlaylistManager.extra.";
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Stays -1 until onCreate reads this screen's navigation index; onStart selects that index in
	 * the action bar.
	 */
	private int themeId = -1;
	Playlist playlist;

	/** PLAYLIST_LOADED and PLAYLIST_EXPANDED show the manager's playlist; NOT_LOADED expands it. */
	private final BroadcastReceiver playlistManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((MANAGER + "broadcast.PLAYLIST_LOADED").equals(action) || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				// A loaded or expanded broadcast with no current playlist is ignored, leaving the
				// list unchanged.
				if (Podcast17366_PlaylistManager.getCurrentPlaylist() != null) {
					playlist = Podcast17366_PlaylistManager.getCurrentPlaylist();
					showPlaylist();
				}
			} else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				expandPlaylist();
			} else if ((MANAGER + "broadcast.ERROR").equals(action)) {
				// Only a toast is shown; the list keeps what it showed before, which may be
				// nothing.
				Toast.makeText(Podcast17366.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			}
		}
	};

	private PlaylistBuilder newPlaylist() {
		// The direct playlist and the expanded one share this name and these settings: sequential,
		// no repeat, Podcast17366_Episode as the detail screen.
		return new PlaylistBuilder(this).setName("Podcast17366/podcast_playlist_550333_529694_17366")
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity(Podcast17366_Episode.class.getName());
	}

	/** A feed in the arrays makes the manager load the saved playlist (24 h at most) or expand it. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_short);
		Analytics.setAppContext(this);
		themeId = ActionBarHelper.getActivityIndex(this);
		ActionBar ab = getSupportActionBar();
		ActionBarHelper.setupActionBar(ab, false, themeHelper.getIcon(this, "list"));
		ActionBarHelper.setupNavigation(this, ab, themeId);
		// Arrays with nothing expandable give a fixed list, built without the manager or a saved
		// file.
		if (!Playlist.isExpandable(this, R.array.Podcast17366_track_types, R.array.Podcast17366_track_files)) {
			playlist = newPlaylist().setTrackResources(this, R.array.Podcast17366_track_files, R.array.Podcast17366_track_titles,
					R.array.Podcast17366_track_descriptions, R.array.Podcast17366_track_types).build();
			showPlaylist();
		} else if (!Podcast17366_PlaylistManager.isLoadingOrExpanding(this)) {
			Intent intent = new Intent(MANAGER + "action.LOAD", null, this, Podcast17366_PlaylistManager.class);
			intent.putExtra(EXTRA + "FILENAME", "Podcast17366_playlist.json");
			// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the L suffix makes the extra a long.
			intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000);
			startService(intent);
		}
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	}

	/** Publishes a new empty playlist; the manager fills it from the arrays and the feed, and saves it. */
	void expandPlaylist() {
		Podcast17366_PlaylistManager.setCurrentPlaylist(newPlaylist().build());
		Intent intent = new Intent(MANAGER + "action.EXPAND", null, this, Podcast17366_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast17366_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast17366_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast17366_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast17366_track_types);
		intent.putExtra(EXTRA + "FILENAME", "Podcast17366_playlist.json");
		// Uses the same file name as the LOAD request in onCreate, so a saved expansion is what a
		// later load can read.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	void showPlaylist() {
		// Runs again after each loaded or expanded broadcast, building a new adapter over the
		// current playlist every time.
		setListAdapter(new PlaylistAdapter(this, playlist, null, R.layout.podcast_list_row_podcast17366));
	}

	/** The intent carries only TRACK_INDEX, so the playlist is published to the manager first. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, Podcast17366_Episode.class);
		// CLEAR_TOP reuses an episode screen already in the task and clears what is above it,
		// rather than stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The row position is the track index, e.g. the first row opens index 0.
		intent.putExtra("TRACK_INDEX", position);
		Podcast17366_PlaylistManager.setCurrentPlaylist(playlist);
		ActivityTracker.launch(this, new IntentRunnable(this, intent));
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
		filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
		filter.addAction(MANAGER + "broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Paired with unregisterReceiver in onStop; unregistering a receiver that is not
		// registered throws, so keep the two calls together.
		registerReceiver(playlistManagerReceiver, filter);
		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(playlistManagerReceiver);
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
}

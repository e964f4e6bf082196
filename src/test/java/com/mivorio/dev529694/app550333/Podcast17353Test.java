/*
 * Robolectric tests that drive the launcher activity Podcast17353 through its list, action-bar
 * drop-down, player buttons and options menu. Each test starts from start(), which mounts external
 * storage, starts FeedHost, binds services through ServiceRunner, builds the activity through its
 * full lifecycle and then runs the services the activity started, so the feed is expanded before
 * any assertion. Started services run only when ServiceRunner.runStartedServices is called, so
 * tests call it, directly or through press, after any action that starts one. They then idle the
 * main looper so posted work completes. FeedHost is stopped after every test.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launcher, Podcast17353, started as the app starts and used through its bar and menus. */
@RunWith(RobolectricTestRunner.class)
public class Podcast17353Test {
	/**
	 * Key prefix for playlist-manager extras; with "SAVE_AFTER_EXPANDING" appended it forms the
	 * key read from the refresh intent.
	 */
	private static final String EXTRA = "com.mivorio.dev529694.app550333.PlaylistManager.extra.";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Podcast17353> controller;
	private Podcast17353 screen;

	@Before
	public void start() throws Exception {
		// Storage is marked mounted before the activity is built, so its lifecycle calls during
		// setup see mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host and the service bindings come before setup, so the service starts and binds the
		// activity makes while being created find them in place.
		FeedHost.start();
		ServiceRunner.bindServices(app);
		controller = Robolectric.buildActivity(Podcast17353.class).setup();
		screen = controller.get();
		// Runs the services queued during setup; the five rows asserted below exist only after
		// this step.
		ServiceRunner.runStartedServices(app);
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	@Test
	public void startShowsTheFeedsEpisodesAndTheNavigation() {
		assertEquals(5, screen.getListAdapter().getCount());
		assertEquals("Podcast 17353 episode 3", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
		ActionBar bar = screen.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		// The drop-down holds 24 entries, as many as R.array.activity_000_classes, and the
		// launcher itself is entry 0.
		assertEquals(24, bar.getNavigationItemCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(bar.getNavigationItemCount(), screen.getResources().getStringArray(R.array.activity_000_classes).length);
		assertTrue(screen.isPlayingPlaylist());
	}

	@Test
	public void choosingAnotherPodcastInTheDropDownStartsItsListScreen() {
		screen.getSupportActionBar().setSelectedNavigationItem(1);
		// The selection is handled through posted work, so the looper must idle before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Podcast17354.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerButtonsPlayPauseStopAndStepThroughTheRows() throws Exception {
		// Every media source reports a 3000 ms duration, so the player can prepare any row.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Play with no current item leaves nothing playing; the first next then selects row 0 and
		// the second selects row 1.
		press(R.id.play);
		assertFalse(ServiceRunner.audio.isPlaying());
		press(R.id.next);
		assertEquals(screen.getListAdapter().getItem(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.next);
		assertEquals(1, screen.playlist.getCurrentIndex());
		assertEquals(screen.getListAdapter().getItem(1), ServiceRunner.audio.getCurrentItem());
		press(R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		press(R.id.prev);
		assertEquals(screen.getListAdapter().getItem(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
		// With the service's playlist cleared, the two nexts move only the screen's own playlist:
		// index 0 after prev, plus 2, gives 2.
		ServiceRunner.audio.setPlaylist(null);
		press(R.id.next);
		press(R.id.next);
		assertEquals(2, screen.playlist.getCurrentIndex());
		// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, screen.playlist.getRepeatMode());
	}

	private void press(int id) throws Exception {
		// performClick returns true only when the view has a click listener, so this also proves
		// the button is wired.
		assertTrue(screen.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshExpandsTheFeedAgain() throws Exception {
		// Earlier starts are cleared so the peek sees the intent sent by refresh.
		shadowOf(app).clearStartedServices();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		Intent expand = shadowOf(app).peekNextStartedService();
		assertEquals("com.mivorio.dev529694.app550333.Podcast17353.PlaylistManager.action.EXPAND", expand.getAction());
		assertTrue(expand.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false));
		Playlist before = screen.playlist;
		ServiceRunner.runStartedServices(app);
		// Refreshing replaces the playlist object with one that isSamePlaylist still matches, and
		// the row count stays at five.
		assertTrue(screen.playlist != before && screen.playlist.isSamePlaylist(before));
		assertEquals(5, screen.getListAdapter().getCount());
	}

	@Test
	public void repeatAndShuffleItemsChangeThePlaylistModes() {
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
		// The shuffle item reaches both the screen's playlist and the bound audio service.
		assertEquals(ShuffleMode.SHUFFLE, ServiceRunner.audio.getShuffleMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(ShuffleMode.SEQUENTIAL, screen.getShuffleMode());
	}

	@Test
	public void aboutShowsItsDialog() {
		shadowOf(screen).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about != null && about.isShowing());
	}

	@Test
	public void preferencesOpenAndThePlayModeIsReadOnReturn() throws Exception {
		shadowOf(screen).clickMenuItem(R.id.preferences);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(PodcastPreferences.class, opened).setup();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("play_mode", "DOWNLOAD").commit();
		// The restart sequence makes the activity read the stored play_mode again; the field has
		// no accessor, so it is read by reflection.
		controller.pause().stop().restart().start().resume();
		Field playbackMode = Podcast17353.class.getDeclaredField("playbackMode");
		playbackMode.setAccessible(true);
		assertEquals(PlayMode.DOWNLOAD, playbackMode.get(screen));
	}

	@Test
	public void lifecycleStepsReachAdsAndAnalytics() {
		assertTrue(com.google.analytics.tracking.android.p.a(app).startedActivities.contains(Podcast17353.class.getName()));
		// With enable_analytics stored as false, building a second screen must leave appOptOut
		// set. That screen's content layout still gets its five children, and the screen stays
		// open.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_analytics", false).commit();
		com.google.analytics.tracking.android.ap.a(app).b(false);
		Podcast17353 second = Robolectric.buildActivity(Podcast17353.class).setup().get();
		assertTrue(com.google.analytics.tracking.android.ap.a(app).appOptOut);
		LinearLayout content = (LinearLayout) second.findViewById(R.id.contentLayout);
		assertEquals(5, content.getChildCount());
		assertFalse(second.isFinishing());
	}
}

/*
 * Parameterized Robolectric tests that open four more podcast lists through the launcher's
 * drop-down and exercise their player buttons, row context menus, options menus and episode
 * screens. Setup is shared: the storage and media player shadows are set, FeedHost is started,
 * services are bound, the launcher selects drop-down entry index, and the list named by name is
 * built from the intent the launcher starts; FeedHost is stopped after each test. Several checks
 * read the list's private playlist and playlistExpandable fields by reflection and compare rows
 * with the player's current item by equality. After each action that can start a service, the test
 * runs the started services and idles the main looper before checking ServiceRunner.audio or
 * ServiceRunner.cache.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcasts 17364, 17367, 17368 and 17369: chosen in the launcher's drop-down, then their jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17364To17369Test {
	private static final String APP = "com.mivorio.dev529694.app550333.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final int index;
	private final String name;
	/**
	 * The list built in start; every row lookup, context menu, option click and reflective field
	 * read acts on it.
	 */
	private ListActivity screen;

	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		// Each row holds the drop-down index and simple class name; the runner labels each case
		// with the name.
		return Arrays.asList(new Object[][] { { 11, "Podcast17364" }, { 14, "Podcast17367" }, { 15, "Podcast17368" }, { 16, "Podcast17369" } });
	}

	public Podcasts17364To17369Test(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms duration and no preparation delay, so a seek to
		// 1500 lands halfway through.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
		// Selecting entry index makes the launcher start the list; idling lets posted work run
		// before the started intent is read.
		launcher.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		screen = (ListActivity) open(shadowOf(launcher).getNextStartedActivity(), name);
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity open(Intent intent, String className) throws Exception {
		assertEquals(APP + className, intent.getComponent().getClassName());
		// The class is loaded from the intent's own component name, already checked against APP
		// plus className, and asSubclass rejects any class that is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ServiceRunner.runStartedServices(app);
		idle();
		return activity;
	}

	private Playlist playlist() throws Exception {
		// Each call reads the field afresh, so a playlist the screen has replaced is seen by later
		// calls.
		return (Playlist) field("playlist");
	}

	private Object field(String field) throws Exception {
		// getDeclaredField looks only at fields declared by the screen's own class, not its
		// superclasses, and setAccessible lets a private field be read.
		java.lang.reflect.Field declared = screen.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		return declared.get(screen);
	}

	private AudioItem row(int i) {
		return (AudioItem) screen.getListAdapter().getItem(i);
	}

	/** The first row that can be downloaded. */
	private int remoteRow() {
		// A row counts as remote when it can be downloaded and is not a live stream.
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			if (row(i).isDownloadable() && !row(i).isLiveStream()) {
				return i;
			}
		}
		// Failing here names the missing precondition instead of letting a -1 index reach the
		// adapter.
		throw new AssertionError("no remote row");
	}

	/** Builds the row's context menu as the list does and picks the entry with that title. */
	private boolean choose(int row, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The menu is created for the list view, with menu info carrying the row as both position
		// and id.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Entries are matched by displayed title against the given string resource, and the
			// first match is selected; if none matches, false is returned and the caller's
			// assertTrue fails.
			if (item.getTitle().equals(screen.getString(title))) {
				return screen.onContextItemSelected(item);
			}
		}
		return false;
	}

	private Activity openEpisode(int row) throws Exception {
		// The row serves as both position and id, and no row view is passed.
		screen.getListView().performItemClick(null, row, row);
		idle();
		return open(shadowOf(screen).getNextStartedActivity(), name + "_Episode");
	}

	private void press(int id) throws Exception {
		// performClick returns false when the view has no click listener, so the assertion also
		// catches an unwired button.
		assertTrue(screen.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		idle();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		// The platform MenuBuilder is used here; creating then preparing the panel applies the
		// visibility set at prepare time.
		com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theDropDownOpensTheListWithItsEpisodes() throws Exception {
		assertTrue(screen.getListAdapter().getCount() >= 3);
		assertEquals(index, ((SherlockListActivity) screen).getSupportActionBar().getSelectedNavigationIndex());
		// The adapter must show exactly one row per playlist entry.
		assertEquals(playlist().size(), screen.getListAdapter().getCount());
	}

	@Test
	public void tappingARowOpensItsEpisodeAndUpLeavesIt() throws Exception {
		Activity episode = openEpisode(1);
		assertEquals(row(1).getTitle(), text(episode, R.id.title_text));
		// Row 1 is zero-based, so the episode shows it as 2 of the list's row count, e.g. "2 of 4"
		// for four rows.
		assertEquals("2 of " + screen.getListAdapter().getCount(), text(episode, R.id.track_text));
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
	}

	@Test
	public void playerButtonsPlayPauseStopAndStep() throws Exception {
		// The assertions expect play then one next to leave row 0 current, a second next to move
		// to row 1, and prev from row 1 to return to row 0.
		press(R.id.play);
		press(R.id.next);
		assertEquals(row(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.next);
		assertEquals(row(1), ServiceRunner.audio.getCurrentItem());
		press(R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		press(R.id.prev);
		assertEquals(row(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		Activity episode = openEpisode(0);
		episode.findViewById(R.id.play).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(row(0), ServiceRunner.audio.getCurrentItem());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calling the listener with fromUser true acts as a user drag; 1500 is half of the 3000 ms
		// duration set in start.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, ServiceRunner.audio.getPosition());
		episode.findViewById(R.id.pause).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPaused());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void downloadFromTheRowThenDeleteIt() throws Exception {
		int remote = remoteRow();
		String uri = row(remote).getUri();
		assertTrue(choose(remote, R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		File file = new File(ServiceRunner.cache.getPath(uri));
		// Both the file at the cache's path and the cache's own record must show the download as
		// finished.
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri));
		assertTrue(choose(remote, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
	}

	@Test
	public void cancellingARunningDownloadStopsTheDownloader() throws Exception {
		int remote = remoteRow();
		String uri = row(remote).getUri();
		assertTrue(choose(remote, R.string.audio_context_menu_download));
		// Forcing DOWNLOADING after the download entry makes the row's menu offer the cancel
		// entry; draining tasks and clearing started services leaves the cancel intent as the next
		// one.
		ServiceRunner.cache.setStatus(uri, CacheStatus.DOWNLOADING);
		ServiceRunner.awaitTasks();
		shadowOf(app).clearStartedServices();
		assertTrue(choose(remote, R.string.audio_context_menu_cancel_download));
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(APP + "FileDownloader.action.CANCEL", cancel.getAction());
		// The cancel intent must carry the row's URI under APP plus extra.FROM_URI.
		assertEquals(uri, cancel.getStringExtra(APP + "extra.FROM_URI"));
	}

	@Test
	public void episodeScreenShowsTheDownloadsProgress() throws Exception {
		int remote = remoteRow();
		Activity episode = openEpisode(remote);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		// The status text is read only after a progress broadcast has arrived.
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(row(remote).getUri()));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Activity episode = openEpisode(remoteRow());
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		idle();
		File file = new File(ServiceRunner.cache.getPath(row(remoteRow()).getUri()));
		assertTrue(file.isFile());
		assertTrue(option(episode, R.id.delete).isVisible());
		assertFalse(option(episode, R.id.download).isVisible());

		shadowOf(episode).clickMenuItem(R.id.delete);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		// Advances the main looper clock by ten seconds so delayed posts run before the file,
		// status text and menu are checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(file.exists());
		assertEquals("", text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.download).isVisible());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		int remote = remoteRow();
		assertTrue(choose(remote, R.string.audio_context_menu_download_and_play));
		ServiceRunner.runStartedServices(app);
		// The DOWNLOADED broadcast is awaited but not asserted; services are run again afterwards
		// so that playback of the local file can start.
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		// The current item must equal the remote row's item itself, not just share its URI.
		assertEquals(row(remote), ServiceRunner.audio.getCurrentItem());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		int remote = remoteRow();
		assertTrue(choose(remote, R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		// The player must be streaming while it plays, and the cache must not hold the file
		// afterwards.
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		assertFalse(ServiceRunner.cache.isDownloaded(row(remote).getUri()));
	}

	/** The live row where the list has one (its stream status is fetched), else the first row. */
	@Test
	public void trackInfoShowsALiveStreamsStatusOrTheItem() throws Exception {
		int live = -1;
		// The loop condition ends the scan at the first live row; e.g. if rows 0 and 3 are live,
		// live ends as 0, and with no live row it stays -1.
		for (int i = 0; i < screen.getListAdapter().getCount() && live == -1; i++) {
			live = row(i).isLiveStream() ? i : -1;
		}
		// A live row's dialog is awaited until its shoutcast view appears, and any other row's
		// dialog until its description view appears.
		int awaited = live != -1 ? R.id.shoutcast_text : R.id.description_text;
		// Math.max turns -1 into row 0 when no row is live.
		assertTrue(choose(Math.max(live, 0), R.string.track_info_dialog_title));
		Dialog info = null;
		// Polls for up to 500 rounds of 10 ms, about five seconds; sleeping lets background work
		// finish and idling runs the posted callbacks that fill the dialog.
		for (int i = 0; i < 500 && (info == null || info.findViewById(awaited) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		if (live != -1) {
			String separator = System.getProperty("line.separator");
			// The expected title is the row's title, two platform line separators, then a fixed
			// status line.
			assertEquals(row(live).getTitle() + separator + separator + "Live radio - Morning show", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(screen.getString(R.string.metadata_status_online)));
		} else {
			// Without a live row, the title only has to begin with row 0's title and the
			// description must match exactly.
			assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(row(0).getTitle()));
			assertEquals(row(0).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		}
	}

	@Test
	public void refreshExpandsTheFeedAgainWhereThePlaylistIsExpandable() throws Exception {
		// Without an expandable playlist, the options menu built through ActionBarSherlock's
		// onCreateOptionsMenu must have no refresh item, and the test ends there.
		if (!(Boolean) field("playlistExpandable")) {
			MenuBuilder menu = new MenuBuilder(screen);
			((SherlockListActivity) screen).onCreateOptionsMenu(menu);
			assertNull(menu.findItem(R.id.refresh));
			return;
		}
		shadowOf(app).clearStartedServices();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// peek leaves the intent queued, so runStartedServices below still runs the expand
		// request.
		Intent expand = shadowOf(app).peekNextStartedService();
		assertEquals(APP + name + ".PlaylistManager.action.EXPAND", expand.getAction());
		Playlist before = playlist();
		ServiceRunner.runStartedServices(app);
		// The playlist must be replaced by a new object that isSamePlaylist with the old one,
		// while the row count stays at the old size.
		assertTrue(playlist() != before && playlist().isSamePlaylist(before));
		assertEquals(before.size(), screen.getListAdapter().getCount());
	}

	@Test
	public void shareSendsTheEpisode() {
		assertTrue(choose(0, R.string.audio_context_menu_share));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text must contain the title followed by a space.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(row(0).getTitle() + " "));
	}

	@Test
	public void repeatShuffleAndGoingToTheCurrentTrack() throws Exception {
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		// Repeat and shuffle are set through the options menu and read back from the screen's own
		// playlist rather than from the player.
		assertEquals(ShuffleMode.SHUFFLE, playlist().getShuffleMode());
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, playlist().getRepeatMode());
		// Going to the current track while nothing plays shows the no_current_track toast.
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goingToTheCurrentTrackOpensItsEpisodeAndBackLeavesIt() throws Exception {
		// Play then next leaves row 0 current, so going to the current track must open row 0's
		// episode.
		press(R.id.play);
		press(R.id.next);
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		Activity episode = open(shadowOf(screen).getNextStartedActivity(), name + "_Episode");
		assertEquals(row(0).getTitle(), text(episode, R.id.title_text));
		episode.onBackPressed();
		assertTrue(episode.isFinishing());
	}

	@Test
	public void lifecycleStepsReachAnalytics() {
		// The screen's full class name, APP plus name, must appear in the startedActivities
		// collection reached from the application.
		assertTrue(com.google.analytics.tracking.android.p.a(app).startedActivities.contains(APP + name));
	}

	@Test
	public void aboutAndPreferences() {
		// Clicking about must show a dialog, and preferences must start PodcastPreferences.
		shadowOf(screen).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about != null && about.isShowing());
		shadowOf(screen).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

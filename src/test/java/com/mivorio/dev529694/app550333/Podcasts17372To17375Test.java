/*
 * Runs four podcast list screens through Robolectric, one run per row of screens(), each opened by
 * picking its entry in the launcher's drop-down. Before each test, start() mounts external
 * storage, gives every media source a 3000 ms length and starts the feed host. It then binds the
 * services, builds the launcher, selects the entry and builds the list screen from the intent the
 * launcher started; stopHost() shuts the host down afterwards. Helpers open context menus, episode
 * screens, player buttons and options menus. After each action, ServiceRunner.runStartedServices
 * delivers queued service intents and idle() drains the main looper, so the assertions see the
 * outcome.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import com.android.internal.view.menu.ContextMenuBuilder;

import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcasts 17372 to 17375, each chosen in the launcher's drop-down, through their list and episode screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17372To17375Test {
	/**
	 * Package prefix for class names and for broadcast and action strings: APP + "Podcast17373" is
	 * the list screen's full class name.
	 */
	private static final String APP = "com.mivorio.dev529694.app550333.";

	/** Drop-down index, list screen, rows, first row's title, a remote episode's row, the row whose track info is read. */
	@Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		// Each row fills the constructor in order and is named by its screen class. The second
		// row, for example, selects entry 18, expects Podcast17373 with 5 rows whose first title
		// is "Podcast 17373 episode 3", uses row 0 as the remote episode and row 3 for track info.
		return Arrays.asList(new Object[][] {
				{ 17, "Podcast17372", 3, "Welcome", 2, 0 },
				{ 18, "Podcast17373", 5, "Podcast 17373 episode 3", 0, 3 },
				{ 19, "Podcast17374", 3, "Episode 1", 0, 2 },
				{ 20, "Podcast17375", 3, "Welcome", 2, 0 } });
	}

	private final int index;
	private final String name;
	private final int rows;
	private final String firstTitle;
	private final int remoteRow;
	private final int infoRow;
	/**
	 * The one Application that ServiceRunner, the shadows and every helper here share.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built in start() from the launcher's intent; every test and helper drives this screen.
	 */
	private SherlockListActivity screen;

	public Podcasts17372To17375Test(int index, String name, int rows, String firstTitle, int remoteRow, int infoRow) {
		this.index = index;
		this.name = name;
		this.rows = rows;
		this.firstTitle = firstTitle;
		this.remoteRow = remoteRow;
		this.infoRow = infoRow;
	}

	@Before
	public void start() throws Exception {
		// Storage is reported as mounted before any activity or service is built, so code that
		// checks the storage state sees it available from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms length, which is why the seek bar's maximum is 3000
		// and 1500 is its midpoint.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The host and the service bindings must be in place before the launcher is built, so the
		// launcher and its services find them from onCreate on.
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		// Delivers the service intents the launcher queued while starting, before the navigation
		// changes.
		ServiceRunner.runStartedServices(app);
		// Picking the drop-down entry makes the launcher start the matching screen; idle() runs
		// the posted callback that does it.
		launcher.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		// The launcher's started intent is checked by class name and then reused, so the screen
		// receives the same extras a real launch would give it.
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(APP + name, open.getComponent().getClassName());
		// asSubclass fails at once if the named class is not a SherlockListActivity; setup() takes
		// it through create, start and resume.
		screen = Robolectric.buildActivity(Class.forName(APP + name).asSubclass(SherlockListActivity.class), open).setup().get();
		// Runs the services the new screen queued, so the adapter holds its rows before the tests
		// read it.
		ServiceRunner.runStartedServices(app);
	}

	@After
	public void stopHost() {
		// The host is stopped after each test so that the next start() can start it again.
		FeedHost.stop();
	}

	private void idle() {
		// Runs every task already queued on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AudioItem item(int row) {
		// Rows of every screen here are AudioItems; the cast fails on any other adapter item.
		return (AudioItem) screen.getListAdapter().getItem(row);
	}

	private Playlist playlist() throws Exception {
		// Reflection finds a field named playlist only if the concrete screen class declares it,
		// and the read works without setAccessible only if this package can reach that field.
		return (Playlist) screen.getClass().getDeclaredField("playlist").get(screen);
	}

	/** Builds the row's context menu as the list does and picks the entry with that title. */
	private boolean choose(int row, int title) {
		// The menu info carries the row as both position and id with no view, which is the shape
		// the list hands over on a long press.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Entries are matched by their resolved title text; if no title matches, false comes
			// back and the caller's assertTrue fails.
			if (item.getTitle().equals(screen.getString(title))) {
				return screen.onContextItemSelected(item);
			}
		}
		return false;
	}

	private Activity openEpisode(int row) throws Exception {
		// The click goes through the list's item-click path with the row as position and id;
		// idle() lets the screen start the episode activity.
		screen.getListView().performItemClick(null, row, row);
		idle();
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The episode screen's class is the list's name plus "_Episode", for example
		// Podcast17372_Episode.
		assertEquals(APP + name + "_Episode", open.getComponent().getClassName());
		Activity episode = Robolectric.buildActivity(Class.forName(APP + name + "_Episode").asSubclass(Activity.class), open).setup().get();
		ServiceRunner.runStartedServices(app);
		return episode;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void press(int id) throws Exception {
		// performClick returns true only when the view has a click listener, so a button with no
		// handler fails here.
		assertTrue(screen.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		idle();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		// The menu is created and then prepared, so visibility set in the prepare step shows in
		// the returned item; the null view is unused here.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theDropDownOpensTheListWithItsEpisodes() {
		// The row count and the first title come from the parameters and depend on the feed the
		// host serves for this screen.
		assertEquals(rows, screen.getListAdapter().getCount());
		assertEquals(firstTitle, item(0).getTitle());
		assertEquals(index, screen.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(com.google.analytics.tracking.android.p.a(app).startedActivities.contains(APP + name));
	}

	@Test
	public void tappingARowOpensItsEpisodeAndUpLeavesIt() throws Exception {
		Activity episode = openEpisode(remoteRow);
		assertEquals(item(remoteRow).getTitle(), text(episode, R.id.title_text));
		// The track line counts from 1. For remote row 2 on a 3-row screen it reads "3 of 3".
		assertEquals((remoteRow + 1) + " of " + rows, text(episode, R.id.track_text));
		// Home in the action bar works as up and finishes the episode screen.
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
	}

	@Test
	public void playerButtonsPlayPauseStopAndStep() throws Exception {
		// Play is pressed before any track has been chosen, and nothing is expected to play yet.
		press(R.id.play);
		assertFalse(ServiceRunner.audio.isPlaying());
		// The first next chooses row 0. The second moves the playlist index to 1, and the service
		// then holds row 1's item.
		press(R.id.next);
		assertEquals(item(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.next);
		assertEquals(1, playlist().getCurrentIndex());
		assertEquals(item(1), ServiceRunner.audio.getCurrentItem());
		press(R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		// Prev steps back from row 1 to row 0 while playing.
		press(R.id.prev);
		assertEquals(item(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		Activity episode = openEpisode(remoteRow);
		// The click only queues a service intent; running the started services makes the player
		// act on it.
		episode.findViewById(R.id.play).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying());
		// The service's track index matches the list row the episode screen was opened from.
		assertEquals(remoteRow, ServiceRunner.audio.getTrackIndex());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		assertEquals(3000, seekBar.getMax());
		// The listener is called directly with fromUser true, as a drag to 1500 of 3000 would call
		// it; idle() lets the seek reach the player.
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
		// The uri is read first so that the cache path checked below belongs to this row's
		// episode.
		String uri = item(remoteRow).getUri();
		assertTrue(choose(remoteRow, R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		// awaitBroadcast waits for the cache's DOWNLOADED action; a null result means it never
		// came, and the test fails.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		File file = new File(ServiceRunner.cache.getPath(uri));
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri));

		// Deleting needs no runStartedServices call; the DELETED broadcast alone marks the end,
		// after which the file is gone and a toast reports it.
		assertTrue(choose(remoteRow, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void episodeScreenShowsTheDownloadsProgress() throws Exception {
		Activity episode = openEpisode(remoteRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		// The test waits for a PROGRESS broadcast from the downloader; by then the episode's
		// status line holds some text.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(item(remoteRow).getUri()));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Activity episode = openEpisode(remoteRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		// idle() runs the screen's reaction to the broadcast before the options menu is rebuilt
		// and read.
		idle();
		File file = new File(ServiceRunner.cache.getPath(item(remoteRow).getUri()));
		assertTrue(file.isFile());
		// While the file is downloaded, Delete is shown and Download hidden; after deletion
		// Download comes back.
		assertTrue(option(episode, R.id.delete).isVisible());
		assertFalse(option(episode, R.id.download).isVisible());

		shadowOf(episode).clickMenuItem(R.id.delete);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		// The looper's clock is moved forward 10 seconds so delayed UI updates run before the
		// status line is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(file.exists());
		assertEquals("", text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.download).isVisible());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		assertTrue(choose(remoteRow, R.string.audio_context_menu_download_and_play));
		// Services run twice: once for the download, and again after DOWNLOADED for the playback
		// queued in reaction to it; this wait's result goes unchecked.
		ServiceRunner.runStartedServices(app);
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		assertEquals(remoteRow, ServiceRunner.audio.getTrackIndex());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		assertTrue(choose(remoteRow, R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		// Streaming plays the remote uri, and the cache reports it as not downloaded.
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		assertFalse(ServiceRunner.cache.isDownloaded(item(remoteRow).getUri()));
	}

	@Test
	public void trackInfoShowsTheItem() throws Exception {
		assertTrue(choose(infoRow, R.string.track_info_dialog_title));
		Dialog info = null;
		// The dialog is polled up to 500 times at 10 ms, about 5 seconds, until its description
		// view exists, since its content arrives after the menu choice.
		for (int i = 0; i < 500 && (info == null || info.findViewById(R.id.description_text) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		// The title only has to start with the item's title, so extra text may follow it.
		assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(item(infoRow).getTitle()));
		assertEquals(item(infoRow).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		// Only live-stream items have their online status in the shoutcast line.
		if (item(infoRow).getTrackType().isLiveStream()) {
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(screen.getString(R.string.metadata_status_online)));
		}
	}

	@Test
	public void shareSendsTheEpisode() {
		assertTrue(choose(remoteRow, R.string.audio_context_menu_share));
		// Share starts an ACTION_SEND activity whose text contains the episode's title.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item(remoteRow).getTitle()));
	}

	@Test
	public void repeatShuffleAndGoingToTheCurrentTrack() throws Exception {
		// The menu item sets repeat-all; pressing the repeat indicator then turns repeat off
		// again.
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, playlist().getRepeatMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(ShuffleMode.SHUFFLE, playlist().getShuffleMode());
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		// Nothing has played, so going to the current track only shows the no-current-track toast.
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndPreferences() {
		shadowOf(screen).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		// About shows a dialog at once; Preferences starts the PodcastPreferences activity.
		assertTrue(about != null && about.isShowing());
		shadowOf(screen).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshExpandsTheFeedAgain() throws Exception {
		// The earlier service starts are cleared so that peek returns the refresh's intent first.
		shadowOf(app).clearStartedServices();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// Refresh queues an EXPAND action named after the screen, for example APP +
		// "Podcast17372.PlaylistManager.action.EXPAND".
		assertEquals(APP + name + ".PlaylistManager.action.EXPAND", shadowOf(app).peekNextStartedService().getAction());
		Playlist before = playlist();
		ServiceRunner.runStartedServices(app);
		// After the expansion the screen holds a new Playlist object that isSamePlaylist still
		// matches to the old one, with the same row count.
		assertTrue(playlist() != before && playlist().isSamePlaylist(before));
		assertEquals(rows, screen.getListAdapter().getCount());
	}
}

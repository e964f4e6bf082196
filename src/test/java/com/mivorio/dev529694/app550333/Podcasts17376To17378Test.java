/*
 * Runs three more podcast list screens through Robolectric, one run per row of podcasts(), each
 * opened from the launcher's drop-down. Before each test, start() mounts external storage, gives
 * every media source a 3000 ms length, starts the feed host and binds the services. It then
 * selects the entry, drains the launcher's extra starts and builds the list screen from the first
 * one. The tests drive the context menu, the episode screen, the player buttons and the options
 * menu, running queued service intents and idling the main looper between steps. One test builds
 * the downloader service by hand and holds the host with a latch, so it can cancel a download that
 * has not finished.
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
import com.android.internal.view.menu.ContextMenuBuilder;

import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcasts 17376 to 17378, each chosen in the launcher's drop-down, and their episode screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17376To17378Test {
	/**
	 * Package prefix for class names and for broadcast and action strings.
	 */
	private static final String APP = "com.mivorio.dev529694.app550333.";
	/**
	 * The one Application that ServiceRunner, the shadows and every helper here share.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final int index;
	private final String name;
	private final int rows;
	private final String firstTitle;
	/**
	 * Row numbers used by the tests; live and asset hold -1 when the screen has no such row.
	 */
	private final int remote;
	private final int live;
	private final int asset;
	/**
	 * Held as ListActivity; the action bar is reached through a cast to SherlockListActivity.
	 */
	private ListActivity screen;

	/** Drop-down entry, number, rows, first title, a remote row, the live row and an asset row (-1: none). */
	@ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{1}")
	public static Collection<Object[]> podcasts() {
		// Each row fills the constructor in order. The second row, for example, selects entry 22
		// and opens Podcast17377 with 3 rows; its remote row is 1, its live row is 2 and it has no
		// asset row.
		return Arrays.asList(new Object[][] {
				{ 21, "17376", 5, "Podcast 17376 episode 3", 2, 3, 4 },
				{ 22, "17377", 3, "Episode 1", 1, 2, -1 },
				{ 23, "17378", 3, "Welcome", 2, -1, 0 } });
	}

	public Podcasts17376To17378Test(int index, String number, int rows, String firstTitle, int remote, int live, int asset) {
		this.index = index;
		// The screen name is built from the number, for example "Podcast17377", and is also the
		// run's label.
		this.name = "Podcast" + number;
		this.rows = rows;
		this.firstTitle = firstTitle;
		this.remote = remote;
		this.live = live;
		this.asset = asset;
	}

	@Before
	public void start() throws Exception {
		// Storage is reported as mounted before any activity or service is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms length, which sets the seek bar's maximum to 3000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The host and the service bindings come before the launcher, so they exist from its
		// onCreate on.
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
		// Picking the entry makes the launcher start the screen; idle() runs the posted callback.
		launcher.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		Intent chosen = shadowOf(launcher).getNextStartedActivity();
		// The first started intent is checked and kept; the loop below then empties the rest.
		assertEquals(APP + name, chosen.getComponent().getClassName());
		// The launcher's spinner reports the choice twice; the second start is the same screen.
		while (shadowOf(launcher).getNextStartedActivity() != null) {
		}
		// The class is loaded by name, built from the kept intent and cast to ListActivity for the
		// helpers.
		screen = (ListActivity) Robolectric.buildActivity(Class.forName(APP + name).asSubclass(Activity.class), chosen).setup().get();
		// Runs the services the new screen queued, so the adapter holds its rows before the tests
		// read it.
		ServiceRunner.runStartedServices(app);
	}

	@After
	public void stopHost() {
		// The host is stopped after each test so the next start() can start it again.
		FeedHost.stop();
	}

	private void idle() {
		// Runs every task already queued on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(int row) {
		// Adapter items are AudioItems, and the cast fails otherwise.
		return ((AudioItem) screen.getListAdapter().getItem(row)).getTitle();
	}

	private String uri(int row) {
		return ((AudioItem) screen.getListAdapter().getItem(row)).getUri();
	}

	/** Builds the row's context menu as the list does and picks the entry with that title. */
	private boolean choose(int row, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// Row serves as both position and id with no view, the shape the list passes on a long
		// press.
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Entries are matched by resolved title text; false comes back when none matches.
			if (item.getTitle().equals(screen.getString(title))) {
				return screen.onContextItemSelected(item);
			}
		}
		return false;
	}

	private Activity openEpisode(int row) throws Exception {
		// Clicks the row through the list and idles so the screen starts its episode activity.
		screen.getListView().performItemClick(null, row, row);
		idle();
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The episode screen's class is the list's name plus "_Episode".
		assertEquals(APP + name + "_Episode", open.getComponent().getClassName());
		Activity episode = Robolectric.buildActivity(Class.forName(APP + name + "_Episode").asSubclass(Activity.class), open).setup().get();
		ServiceRunner.runStartedServices(app);
		return episode;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void press(int id) throws Exception {
		// performClick is true only when a listener is set; services and the looper then run.
		assertTrue(screen.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		idle();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		// The menu is created and then prepared, so visibility set while preparing shows in the
		// returned item.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theDropDownOpensTheListWithItsEpisodes() {
		assertEquals(rows, screen.getListAdapter().getCount());
		assertEquals(firstTitle, title(0));
		// The cast to SherlockListActivity reaches the action bar, which keeps the chosen entry's
		// index.
		assertEquals(index, ((SherlockListActivity) screen).getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void tappingARowOpensItsEpisodeAndUpLeavesIt() throws Exception {
		Activity episode = openEpisode(1);
		assertEquals(title(1), text(episode, R.id.title_text));
		// Row 1 is the second track, so the line reads "2 of " plus the row count.
		assertEquals("2 of " + rows, text(episode, R.id.track_text));
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		Activity episode = openEpisode(0);
		// The click queues a service intent, and running the services starts playback of row 0.
		episode.findViewById(R.id.play).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(0, ServiceRunner.audio.getTrackIndex());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		assertEquals(3000, seekBar.getMax());
		// The listener is called directly with fromUser true for position 1500 of 3000; idle()
		// lets the seek land.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, ServiceRunner.audio.getPosition());

		episode.findViewById(R.id.pause).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPaused());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void playerButtonsPlayPauseStopAndStepThroughTheRows() throws Exception {
		press(R.id.play);
		// The first next chooses row 0 and the second row 1; prev then returns to row 0.
		press(R.id.next);
		assertEquals(screen.getListAdapter().getItem(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.next);
		assertEquals(screen.getListAdapter().getItem(1), ServiceRunner.audio.getCurrentItem());
		press(R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		press(R.id.prev);
		assertEquals(screen.getListAdapter().getItem(0), ServiceRunner.audio.getCurrentItem());
		press(R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		assertTrue(choose(remote, R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		// Streaming plays while the cache still reports the uri as not downloaded.
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		assertFalse(ServiceRunner.cache.isDownloaded(uri(remote)));
	}

	@Test
	public void downloadFromTheRowThenDeleteIt() throws Exception {
		assertTrue(choose(remote, R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		// awaitBroadcast waits for DOWNLOADED; a null result fails the test.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		File file = new File(ServiceRunner.cache.getPath(uri(remote)));
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri(remote)));

		// Delete ends with the DELETED broadcast, after which the file is gone and the toast
		// shows.
		assertTrue(choose(remote, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void episodeScreenShowsTheDownloadsProgress() throws Exception {
		Activity episode = openEpisode(remote);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		// The test waits for a PROGRESS broadcast, after which the episode's status line holds
		// some text.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(uri(remote)));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Activity episode = openEpisode(remote);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		// idle() lets the screen react to the broadcast before its options menu is rebuilt.
		idle();
		File file = new File(ServiceRunner.cache.getPath(uri(remote)));
		assertTrue(file.isFile());
		// With the file present, Delete is visible and Download hidden; after deletion Download
		// shows again.
		assertTrue(option(episode, R.id.delete).isVisible());
		assertFalse(option(episode, R.id.download).isVisible());

		shadowOf(episode).clickMenuItem(R.id.delete);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		// The looper's clock is moved forward 10 seconds so delayed UI updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(file.exists());
		assertEquals("", text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.download).isVisible());
	}

	@Test
	public void cancellingARunningDownloadFromTheEpisodeScreenLeavesNoFile() throws Exception {
		Activity episode = openEpisode(remote);
		// The host gets a one-count latch before the download is asked for; it is counted down
		// only after cancel and destroy below, so both happen while the download is still open.
		FeedHost.gate = new CountDownLatch(1);
		shadowOf(episode).clickMenuItem(R.id.download);
		// The downloader is built by hand from its queued intent so the test controls its
		// lifecycle; the first command runs with flags 0 and start id 1.
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.DOWNLOADING"));
		// Polls up to 1000 times at 10 ms until the service has set its progressListener, meaning
		// the transfer has begun.
		for (int i = 0; i < 1000 && downloader.get().progressListener == null; i++) {
			Thread.sleep(10);
		}
		shadowOf(episode).clickMenuItem(R.id.cancel_download);
		// Cancelling queues a second intent, which is handed straight to the same service with
		// start id 2.
		downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		downloader.destroy();
		FeedHost.gate.countDown();
		// An IntentService names its worker thread "IntentService[" plus its name; each match is
		// given up to 10 seconds to finish after the latch opens.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("IntentService[FileDownloader]")) {
				worker.join(10000);
			}
		}
		idle();
		// The cache must record CANCELLED and keep no file and no downloaded flag for the uri.
		assertEquals(CacheStatus.CANCELLED, ServiceRunner.cache.getStatus(uri(remote)));
		assertFalse(ServiceRunner.cache.isDownloaded(uri(remote)) || new File(ServiceRunner.cache.getPath(uri(remote))).exists());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		assertTrue(choose(remote, R.string.audio_context_menu_download_and_play));
		// Services run twice: once for the download, then again after DOWNLOADED for the playback
		// queued in reaction to it.
		ServiceRunner.runStartedServices(app);
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		ServiceRunner.runStartedServices(app);
		// Playback comes from the local file, and the track index is the remote row.
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		assertEquals(remote, ServiceRunner.audio.getTrackIndex());
	}

	@Test
	public void refreshExpandsTheFeedAgain() throws Exception {
		// The earlier service starts are cleared so that peek sees the refresh's intent.
		shadowOf(app).clearStartedServices();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		Intent expand = shadowOf(app).peekNextStartedService();
		assertEquals(APP + name + ".PlaylistManager.action.EXPAND", expand.getAction());
		// The first item is kept so that an identity check can show the adapter was refilled with
		// new objects.
		Object before = screen.getListAdapter().getItem(0);
		ServiceRunner.runStartedServices(app);
		assertEquals(rows, screen.getListAdapter().getCount());
		assertTrue(before != screen.getListAdapter().getItem(0));
	}

	/** The live row where the screen has one (its stream status is fetched), else an asset row. */
	@Test
	public void trackInfoShowsALiveStreamsStatusOrAnAssetsDescription() throws Exception {
		// Live takes priority: 17376 uses live row 3 and waits for the shoutcast view, while
		// 17378, with no live row, uses asset row 0 and the description view.
		int row = live >= 0 ? live : asset;
		int awaited = live >= 0 ? R.id.shoutcast_text : R.id.description_text;
		assertTrue(choose(row, R.string.track_info_dialog_title));
		Dialog info = null;
		// Polls up to 500 times at 10 ms, about 5 seconds, until the awaited view exists in the
		// newest dialog.
		for (int i = 0; i < 500 && (info == null || info.findViewById(awaited) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		if (live >= 0) {
			String nl = System.getProperty("line.separator");
			// For a live row the title line joins the two titles with a blank line, using the
			// platform's line separator.
			assertEquals("Live radio" + nl + nl + "Live radio - Morning show", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(screen.getString(R.string.metadata_status_online)));
		} else {
			// For an asset row the title and description must equal the item's own.
			assertEquals(title(asset), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
			assertEquals(((AudioItem) screen.getListAdapter().getItem(asset)).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		}
	}

	@Test
	public void shareSendsTheEpisode() {
		// Row 0's share intent is ACTION_SEND, and its text contains that row's title.
		assertTrue(choose(0, R.string.audio_context_menu_share));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title(0)));
	}

	@Test
	public void repeatAndShuffleItemsReachThePlayer() throws Exception {
		// Play comes first so the player service holds a playlist for the repeat and shuffle items
		// to change.
		press(R.id.play);
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, ServiceRunner.audio.getPlaylist().getRepeatMode());
		// The repeat indicator turns repeat-all back off.
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, ServiceRunner.audio.getPlaylist().getRepeatMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		// The shuffle items switch the service between SHUFFLE and SEQUENTIAL.
		assertEquals(ShuffleMode.SHUFFLE, ServiceRunner.audio.getShuffleMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(ShuffleMode.SEQUENTIAL, ServiceRunner.audio.getShuffleMode());
	}

	@Test
	public void goingToTheCurrentTrackOpensItsEpisode() throws Exception {
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		// With nothing played, going to the current track only shows the no-current-track toast.
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		press(R.id.play);
		// After play and next a current track exists, so the same item now starts its episode
		// screen.
		press(R.id.next);
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(APP + name + "_Episode", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutAndPreferencesOpen() {
		shadowOf(screen).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		// About shows a dialog at once; Preferences starts the PodcastPreferences activity.
		assertTrue(about != null && about.isShowing());
		shadowOf(screen).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesTheList() {
		// Back on the list finishes the screen.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}

/*
 * Parameterized Robolectric tests that open four podcast lists through the launcher's drop-down
 * and exercise each list, its player buttons, its row context menu, its options menu and its
 * episode screen. Setup configures the storage and media player shadows, starts FeedHost, binds
 * services, builds the launcher, selects drop-down entry index and builds the list named by name
 * from the intent the launcher starts; FeedHost is stopped after each test. Activities are built
 * by reflection from APP plus a simple class name, and episode screens are named by appending
 * _Episode to the list's name. After each click that can start a service, the test runs the
 * started services and idles the main looper. Only then does it check the player state in
 * ServiceRunner.audio or the cache state in ServiceRunner.cache.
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

import com.actionbarsherlock.app.ActionBar;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcasts 17360 to 17363, each chosen in the launcher's drop-down and used through its screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17360To17363Test {
	private static final String APP = "com.mivorio.dev529694.app550333.";

	/**
	 * Each row holds the drop-down index, simple class name and the row count the list must show;
	 * the runner labels each case with the name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			{ 7, "Podcast17360", 3 },
			{ 8, "Podcast17361", 3 },
			{ 9, "Podcast17362", 5 },
			{ 10, "Podcast17363", 3 },
		});
	}

	private final int index;
	private final String name;
	private final int rows;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The list built in start; the row helpers, the context menu and the option clicks all act on
	 * it.
	 */
	private ListActivity screen;

	public Podcasts17360To17363Test(int index, String name, int rows) {
		this.index = index;
		this.name = name;
		this.rows = rows;
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms duration and no preparation delay, which the seek
		// bar checks below rely on.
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
		// Checks that the intent targets the expected class before building it, so a wrong screen
		// fails here rather than in a later cast.
		assertEquals(APP + className, intent.getComponent().getClassName());
		// asSubclass fails at once if the loaded class is not an Activity; setup drives the
		// activity through to resume.
		Activity activity = Robolectric.buildActivity(Class.forName(APP + className).asSubclass(Activity.class), intent).setup().get();
		ServiceRunner.runStartedServices(app);
		idle();
		return activity;
	}

	private AudioItem item(int row) {
		return (AudioItem) screen.getListAdapter().getItem(row);
	}

	/** The first row that passes the test, or -1. */
	private int row(java.util.function.Predicate<AudioItem> test) {
		// Scans rows in order and stops at the first match; e.g. if rows 0 and 2 pass, 0 is
		// returned.
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			if (test.test(item(i))) {
				return i;
			}
		}
		return -1;
	}

	private int remoteRow() {
		// A row counts as remote when it can be downloaded and is not a live stream.
		return row(it -> it.isDownloadable() && !it.isLiveStream());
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void press(int id) throws Exception {
		// performClick returns false when the view has no click listener, so the assertion also
		// catches an unwired button.
		assertTrue(screen.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		idle();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Preparing after creating applies the visibility set at prepare time, so the result
		// reflects the current download state of the episode.
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theDropDownOpensTheListOfItsEpisodes() {
		assertEquals(rows, screen.getListAdapter().getCount());
		ActionBar bar = ((com.actionbarsherlock.app.SherlockListActivity) screen).getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(index, bar.getSelectedNavigationIndex());
	}

	@Test
	public void aRowOpensItsEpisodeAndUpOrBackLeavesIt() throws Exception {
		Activity episode = openEpisode(1);
		assertEquals(item(1).getTitle(), text(episode, R.id.title_text));
		// Row 1 is zero-based, so it shows as "2 of " plus rows, e.g. "2 of 5" for Podcast17362.
		assertEquals("2 of " + rows, text(episode, R.id.track_text));
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
		// A second episode, for row 0, checks that Back finishes it as well.
		Activity again = openEpisode(0);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		int row = remoteRow();
		Activity episode = openEpisode(row);
		episode.findViewById(R.id.play).performClick();
		ServiceRunner.runStartedServices(app);
		idle();
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(item(row).getUri(), ServiceRunner.audio.getCurrentItem().getUri());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// The seek bar's maximum matches the 3000 ms duration set in start, so 1500 below is its
		// midpoint.
		assertEquals(3000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, ServiceRunner.audio.getPosition());
		episode.findViewById(R.id.pause).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPaused());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void playerButtonsPlayStepPauseAndStop() throws Exception {
		// Next is pressed before play, so the row that is actually playing is looked up by URI
		// rather than assumed.
		press(R.id.next);
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		int playing = row(it -> it.getUri().equals(ServiceRunner.audio.getCurrentItem().getUri()));
		// A following row must exist so the next press has somewhere to go; e.g. with 3 rows,
		// playing may be 0 or 1.
		assertTrue(playing >= 0 && playing + 1 < rows);
		press(R.id.next);
		assertEquals(item(playing + 1).getUri(), ServiceRunner.audio.getCurrentItem().getUri());
		press(R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		press(R.id.prev);
		assertEquals(item(playing).getUri(), ServiceRunner.audio.getCurrentItem().getUri());
		press(R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
	}

	@Test
	public void rewindFromTheRowGoesBackToTheStart() throws Exception {
		press(R.id.next);
		press(R.id.play);
		int playing = row(it -> it.getUri().equals(ServiceRunner.audio.getCurrentItem().getUri()));
		// Moves playback off the start so the rewind entry has to bring the position back to 0.
		ServiceRunner.audio.seekTo(1500);
		assertTrue(choose(playing, R.string.audio_context_menu_rewind));
		ServiceRunner.runStartedServices(app);
		idle();
		assertEquals(0, ServiceRunner.audio.getPosition());
	}

	@Test
	public void downloadFromTheRowThenDeleteIt() throws Exception {
		String uri = item(remoteRow()).getUri();
		assertTrue(choose(remoteRow(), R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		File file = new File(ServiceRunner.cache.getPath(uri));
		// Both the file at the cache's path and the cache's own record must show the download as
		// finished.
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri));
		assertTrue(choose(remoteRow(), R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String uri = item(remoteRow()).getUri();
		// A download request is placed and its status forced to DOWNLOADING, so the row's menu
		// must offer the cancel entry.
		ServiceRunner.cache.requestDownload(uri, false, false);
		ServiceRunner.cache.setStatus(uri, CacheStatus.DOWNLOADING);
		// Pending tasks are drained and earlier started services cleared, so the next started
		// service is the one the cancel entry sends.
		ServiceRunner.awaitTasks();
		shadowOf(app).clearStartedServices();
		assertTrue(choose(remoteRow(), R.string.audio_context_menu_cancel_download));
		assertEquals(APP + "FileDownloader.action.CANCEL", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		// 17362 starts track 0 of the service's list when it opens; stopped, the track is loaded afresh.
		press(R.id.stop);
		assertTrue(choose(remoteRow(), R.string.audio_context_menu_download_and_play));
		ServiceRunner.runStartedServices(app);
		// The DOWNLOADED broadcast is awaited but not asserted; services are run again afterwards
		// so that playback of the local file can start.
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		assertEquals(item(remoteRow()).getUri(), ServiceRunner.audio.getCurrentItem().getUri());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		assertTrue(choose(remoteRow(), R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		// The player must be streaming while it plays, and the cache must not hold the file
		// afterwards.
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		assertFalse(ServiceRunner.cache.isDownloaded(item(remoteRow()).getUri()));
	}

	@Test
	public void episodeScreenDownloadsWithProgress() throws Exception {
		Activity episode = openEpisode(remoteRow());
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		// The status text is read only after a progress broadcast has arrived.
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(item(remoteRow()).getUri()));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		press(R.id.stop); // 17362 plays track 0 from its start, and a playing episode shows Playing
		Activity episode = openEpisode(remoteRow());
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		idle();
		File file = new File(ServiceRunner.cache.getPath(item(remoteRow()).getUri()));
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
	public void trackInfoShowsTheItem() throws Exception {
		// Prefers a live-stream row and falls back to the first asset row.
		int row = row(AudioItem::isLiveStream);
		if (row < 0) {
			row = row(AudioItem::isAsset);
		}
		assertTrue(choose(row, R.string.track_info_dialog_title));
		Dialog info = null;
		// Polls for up to 500 rounds of 10 ms, about five seconds, until the latest dialog has a
		// description view; sleeping lets background work finish and idling runs the posted
		// callbacks that fill the dialog.
		for (int i = 0; i < 500 && (info == null || info.findViewById(R.id.description_text) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		// The dialog title only has to begin with the item's title, so it may carry further text
		// after it.
		assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(item(row).getTitle()));
		assertEquals(item(row).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void shareSendsTheEpisode() {
		assertTrue(choose(0, R.string.audio_context_menu_share));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item(0).getTitle()));
		// The share item in the options menu must also start an ACTION_SEND activity.
		shadowOf(screen).clickMenuItem(R.id.share);
		assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void repeatShuffleAndTheCurrentTrack() throws Exception {
		// Before anything plays, going to the current track shows the no_current_track toast.
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		press(R.id.play);
		shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, ServiceRunner.audio.getPlaylist().getRepeatMode());
		// Tapping the repeat indicator turns ALL_TRACKS back off.
		press(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, ServiceRunner.audio.getPlaylist().getRepeatMode());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(ShuffleMode.SHUFFLE, ServiceRunner.audio.getShuffleMode());
	}

	/** Refresh expands the playlist again: 17362 from its feed, the others from their arrays. */
	@Test
	public void refreshExpandsTheFeedAgain() throws Exception {
		shadowOf(app).clearStartedServices();
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// peek leaves the intent queued, so runStartedServices below still runs the expand
		// request.
		Intent expand = shadowOf(app).peekNextStartedService();
		assertEquals(APP + name + ".PlaylistManager.action.EXPAND", expand.getAction());
		AudioItem first = item(0);
		ServiceRunner.runStartedServices(app);
		idle();
		// The first row must be a new object that is the same item, which shows the list was
		// rebuilt from the expansion without its length changing.
		assertTrue(item(0) != first && item(0).isSameItem(first));
		assertEquals(rows, screen.getListAdapter().getCount());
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

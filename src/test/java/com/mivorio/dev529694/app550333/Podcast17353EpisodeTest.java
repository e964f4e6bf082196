/*
 * Drives the Podcast17353 list screen and its Podcast17353_Episode screen from the app's start.
 * The local host serves the feed and audio, ServiceRunner binds the audio and cache services and
 * runs the services the screens start, and ShadowMediaPlayer reports 3000 ms for every source.
 * Each test begins after the list screen is set up and its started services have run, so the list
 * holds five tracks with the live stream at row 3. Rows are acted on as a user would, through a
 * built context menu, a row click or the options menu. After each action that starts a service,
 * the test runs ServiceRunner.runStartedServices and then waits for the broadcast that reports the
 * result.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcast17353's rows, their context menu and its episode screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class Podcast17353EpisodeTest {
	private static final String APP = "com.mivorio.dev529694.app550333.";
	private final Application app = RuntimeEnvironment.getApplication();
	private Podcast17353 screen;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		ServiceRunner.bindServices(app);
		screen = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the row's context menu as the list does and picks the entry with that title. */
	private boolean choose(int row, int title) {
		// The context menu is built as for a long press on the row; both the position and the id
		// in the menu info are the row number.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Entries are matched by title; if none matches, false is returned and the caller's
			// assertTrue fails.
			if (item.getTitle().equals(screen.getString(title))) {
				return screen.onContextItemSelected(item);
			}
		}
		return false;
	}

	private Podcast17353_Episode openEpisode(int row) {
		// The row click only records the start of the episode activity; that recorded intent is
		// then used to build and set up the episode screen.
		screen.getListView().performItemClick(null, row, row);
		idle();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast17353_Episode.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(Podcast17353_Episode.class, open).setup().get();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(android.app.Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Created and then prepared, so item visibility reflects the current download state as the
		// prepare step sets it.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void tappingARowOpensItsEpisodeAndUpLeavesIt() throws Exception {
		Podcast17353_Episode episode = openEpisode(1);
		ServiceRunner.runStartedServices(app);
		assertEquals("Podcast 17353 episode 2", text(episode, R.id.title_text));
		assertEquals("2 of 5", text(episode, R.id.track_text));
		assertEquals("0:02", text(episode, R.id.time_total));
		// Up, sent as android.R.id.home, finishes the episode screen.
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		Podcast17353_Episode episode = openEpisode(0);
		ServiceRunner.runStartedServices(app);
		episode.findViewById(R.id.play).performClick();
		// The play button only queues a service start; running it begins playback, and the screen
		// swaps play for pause.
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(0, ServiceRunner.audio.getTrackIndex());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// The seek bar's maximum comes from the 3000 ms the player reports.
		assertEquals(3000, seekBar.getMax());
		// Calls the listener directly with fromUser true, as a drag would, so the service seeks to
		// 1500 ms.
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
		// The URI is read first because the cache is keyed by it.
		String uri = screen.playlist.getUri(0);
		assertTrue(choose(0, R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		File file = new File(ServiceRunner.cache.getPath(uri));
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri));

		assertTrue(choose(0, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
		// Deleting from the row also shows the deleted-file toast.
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void episodeScreenShowsTheDownloadsProgress() throws Exception {
		Podcast17353_Episode episode = openEpisode(1);
		ServiceRunner.runStartedServices(app);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		// Once progress has arrived, the episode screen's status text is no longer empty.
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(screen.playlist.getUri(1)));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Podcast17353_Episode episode = openEpisode(1);
		ServiceRunner.runStartedServices(app);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		// Idling lets the screen handle DOWNLOADED, so the options built next show delete and hide
		// download.
		idle();
		File file = new File(ServiceRunner.cache.getPath(screen.playlist.getUri(1)));
		assertTrue(file.isFile());
		assertTrue(option(episode, R.id.delete).isVisible());
		assertFalse(option(episode, R.id.download).isVisible());

		shadowOf(episode).clickMenuItem(R.id.delete);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		// Ten seconds of main-looper time let the screen run whatever it posted after the
		// deletion, after which the status text is empty and download is offered again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(file.exists());
		assertEquals("", text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.download).isVisible());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		assertTrue(choose(1, R.string.audio_context_menu_download_and_play));
		ServiceRunner.runStartedServices(app);
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		// The first run performs the download; the second runs what was started after DOWNLOADED,
		// so the track plays from the local file.
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		assertEquals(1, ServiceRunner.audio.getTrackIndex());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		assertTrue(choose(2, R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		// Streaming plays row 2 without leaving a cached copy.
		assertFalse(ServiceRunner.cache.isDownloaded(screen.playlist.getUri(2)));
	}

	@Test
	public void trackInfoShowsTheItemAndALiveStreamsStatus() throws Exception {
		assertTrue(choose(3, R.string.track_info_dialog_title));
		// Waits until the dialog holds the stream's status view, which the track info adds once
		// the status page has been read from the host.
		Dialog info = awaitDialogWith(R.id.shoutcast_text);
		// The title view holds the item's title and the stream's current title, separated by a
		// blank line.
		assertEquals("Live radio" + System.getProperty("line.separator") + System.getProperty("line.separator") + "Live radio - Morning show",
				((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(screen.getString(R.string.metadata_status_online)));
		assertEquals("A live radio stream.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void trackInfoWithoutTheStreamsStatusPageShowsTheItem() throws Exception {
		// With the host stopped, the stream's status page cannot be read, so the dialog shows only
		// the plain title; the wait is on the title view instead.
		FeedHost.stop();
		assertTrue(choose(3, R.string.track_info_dialog_title));
		Dialog info = awaitDialogWith(R.id.title_text);
		assertEquals("Live radio", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	/** Waits for the latest dialog to hold the given view, as the track info fills in the background. */
	private Dialog awaitDialogWith(int viewId) throws InterruptedException {
		Dialog info = null;
		// Polls up to 500 times at 10 ms each, idling the main looper every time so the background
		// result reaches the dialog.
		for (int i = 0; i < 500 && (info == null || info.findViewById(viewId) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		return info;
	}

	@Test
	public void shareSendsTheEpisode() {
		assertTrue(choose(0, R.string.audio_context_menu_share));
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text holds the episode title, followed in parentheses by the podcast name and
		// the artist.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Podcast 17353 episode 3 (Podcast 17353, Guest 17353"));
	}

	@Test
	public void goingToTheCurrentTrackWithNothingPlayingSaysSo() {
		// Nothing has been played, so going to the current track only shows the no-current-track
		// toast.
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Parameterized Robolectric tests that run once per row of screens(). Each row gives a drop-down
 * index, the list class it opens, the expected row count, a row to download and a row for track
 * info. Setup drives the launcher as the other tests do and asserts that the started intent
 * targets APP + name. It then loads that class by name and builds it as a ListActivity. Episode
 * screens are found the same way with "_Episode" appended. Context-menu picking is split into
 * select, which only triggers the entry, and choose, which also runs started services. A test can
 * therefore alter state between the two.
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

import com.android.internal.view.menu.ContextMenuBuilder;

import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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

/** Podcasts 17354, 17356, 17357 and 17358, chosen in the launcher's drop-down, and their episode screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17354To17358Test {
	private static final String APP = "com.mivorio.dev529694.app550333.";

	/**
	 * The name pattern "{1}" labels each case by its list class name, such as Podcast17356.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static List<Object[]> screens() {
		// drop-down index, list screen, episode screen, rows, a downloadable row, a row for track info
		return Arrays.asList(new Object[][] {
			{1, "Podcast17354", 3, 0, 2},
			{3, "Podcast17356", 5, 0, 3},
			{4, "Podcast17357", 3, 0, 2},
			{5, "Podcast17358", 3, 2, 0},
		});
	}

	/**
	 * Drop-down index that opens the screen under test, also expected as the list's selected
	 * navigation index.
	 */
	private final int index;
	private final String name;
	private final int rows;
	/**
	 * Row used for downloading, streaming, sharing and opening the episode screen.
	 */
	private final int downloadRow;
	/**
	 * Row whose track-info dialog is checked.
	 */
	private final int infoRow;
	private final Application app = RuntimeEnvironment.getApplication();
	private ListActivity list;

	/**
	 * Arguments arrive in the order of each array in screens().
	 */
	public Podcasts17354To17358Test(int index, String name, int rows, int downloadRow, int infoRow) {
		this.index = index;
		this.name = name;
		this.rows = rows;
		this.downloadRow = downloadRow;
		this.infoRow = infoRow;
	}

	@Before
	public void chooseThePodcastInTheLauncher() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
		launcher.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// Guards that the drop-down index maps to the expected class before that class is loaded
		// by name.
		assertEquals(APP + name, intent.getComponent().getClassName());
		list = (ListActivity) Robolectric.buildActivity(Class.forName(APP + name).asSubclass(Activity.class), intent).setup().get();
		ServiceRunner.runStartedServices(app);
		idle();
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AudioItem row(int row) {
		return (AudioItem) list.getListAdapter().getItem(row);
	}

	/** Builds the row's context menu as the list does and picks the entry with that title. */
	private boolean choose(int row, int title) throws Exception {
		boolean handled = select(row, title);
		// Runs whatever services the selection started, such as a download or playback, before the
		// result is returned.
		ServiceRunner.runStartedServices(app);
		return handled;
	}

	private boolean select(int row, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(list.getString(title))) {
				return list.onContextItemSelected(item);
			}
		}
		return false;
	}

	private Activity openEpisode(int row) throws Exception {
		// The click uses a null view with the row as both position and id; the list answers by
		// starting the episode screen.
		list.getListView().performItemClick(null, row, row);
		idle();
		Intent open = shadowOf(list).getNextStartedActivity();
		// The episode class must be the list class name plus "_Episode"; the intent is then reused
		// to build it.
		assertEquals(APP + name + "_Episode", open.getComponent().getClassName());
		Activity episode = Robolectric.buildActivity(Class.forName(APP + name + "_Episode").asSubclass(Activity.class), open).setup().get();
		ServiceRunner.runStartedServices(app);
		idle();
		return episode;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void press(Activity activity, int id) throws Exception {
		assertTrue(activity.findViewById(id).performClick());
		ServiceRunner.runStartedServices(app);
		idle();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		// The menu is built as the window builds it, create first and then prepare, so visibility
		// set during prepare is what findItem returns. findItem yields null for an id the activity
		// does not add.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theListShowsThePodcastsEpisodes() {
		assertEquals(rows, list.getListAdapter().getCount());
		assertEquals(index, ((com.actionbarsherlock.app.SherlockListActivity) list).getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void tappingARowOpensItsEpisodeAndUpLeavesIt() throws Exception {
		Activity episode = openEpisode(downloadRow);
		assertEquals(row(downloadRow).getTitle(), text(episode, R.id.title_text));
		// The track text is one-based over the row count; for Podcast17358, row 2 of 3 gives "3 of
		// 3".
		assertEquals((downloadRow + 1) + " of " + rows, text(episode, R.id.track_text));
		// The home item finishes the screen; a second instance checks that back does the same.
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
		Activity again = openEpisode(downloadRow);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void playPauseAndSeekFromTheEpisodeScreen() throws Exception {
		Activity episode = openEpisode(downloadRow);
		press(episode, R.id.play);
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(row(downloadRow), ServiceRunner.audio.getCurrentItem());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// The bar's maximum equals the 3000 ms duration from the media info provider. A user
		// change to 1500 must seek the player to 1500 ms.
		assertEquals(3000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, ServiceRunner.audio.getPosition());
		press(episode, R.id.pause);
		assertTrue(ServiceRunner.audio.isPaused());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void playerButtonsPlayStepPauseAndStop() throws Exception {
		press(list, R.id.play);
		press(list, R.id.next);
		// Records the item after the first next; the second next must change it, and prev must
		// return to it.
		AudioItem first = ServiceRunner.audio.getCurrentItem();
		press(list, R.id.next);
		assertTrue(ServiceRunner.audio.getCurrentItem() != first);
		press(list, R.id.pause);
		assertEquals(PlayerState.Paused, ServiceRunner.audio.getPlayerState());
		press(list, R.id.prev);
		assertEquals(first, ServiceRunner.audio.getCurrentItem());
		press(list, R.id.stop);
		assertFalse(ServiceRunner.audio.isPlaying());
	}

	@Test
	public void streamPlaysWithoutDownloading() throws Exception {
		assertTrue(choose(downloadRow, R.string.audio_context_menu_stream));
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		// Streaming plays the row without creating a cache copy of it.
		assertFalse(ServiceRunner.cache.isDownloaded(row(downloadRow).getUri()));
	}

	@Test
	public void downloadFromTheRowThenDeleteIt() throws Exception {
		String uri = row(downloadRow).getUri();
		assertTrue(choose(downloadRow, R.string.audio_context_menu_download));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		// The cached file lives at the cache's path for the row's uri and must be a regular file
		// once downloaded.
		File file = new File(ServiceRunner.cache.getPath(uri));
		assertTrue(file.isFile() && ServiceRunner.cache.isDownloaded(uri));
		assertTrue(choose(downloadRow, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
	}

	@Test
	public void cancelSendsARunningDownloadsCancelToTheDownloader() throws Exception {
		String uri = row(downloadRow).getUri();
		// select is used so the download service does not run. The status is then forced to
		// DOWNLOADING so the row menu offers cancel. Finally the started services are cleared, so
		// the next one read is the cancel intent.
		assertTrue(select(downloadRow, R.string.audio_context_menu_download));
		ServiceRunner.cache.setStatus(uri, CacheStatus.DOWNLOADING);
		ServiceRunner.awaitTasks();
		shadowOf(app).clearStartedServices();
		assertTrue(select(downloadRow, R.string.audio_context_menu_cancel_download));
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(APP + "FileDownloader.action.CANCEL", cancel.getAction());
		// The cancel carries the row's uri under the FROM_URI extra.
		assertEquals(uri, cancel.getStringExtra(APP + "extra.FROM_URI"));
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception {
		shadowOf(app).clearStartedServices();
		shadowOf(list).clickMenuItem(R.id.refresh);
		assertEquals(APP + name + ".PlaylistManager.action.EXPAND", shadowOf(app).peekNextStartedService().getAction());
		// Refresh must replace the row objects, so the first row is compared by identity while the
		// count stays the same.
		Object before = list.getListAdapter().getItem(0);
		ServiceRunner.runStartedServices(app);
		idle();
		assertTrue(list.getListAdapter().getItem(0) != before);
		assertEquals(rows, list.getListAdapter().getCount());
	}

	@Test
	public void downloadAndPlayPlaysTheDownloadedFile() throws Exception {
		assertTrue(choose(downloadRow, R.string.audio_context_menu_download_and_play));
		// The broadcast result is not checked here. Running services afterwards starts playback of
		// the local file.
		ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isPlayingLocal());
		assertEquals(row(downloadRow), ServiceRunner.audio.getCurrentItem());
	}

	@Test
	public void episodeScreenDownloadsWithProgress() throws Exception {
		Activity episode = openEpisode(downloadRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		// A PROGRESS broadcast must arrive, and by then the status text must not be empty.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(row(downloadRow).getUri()));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Activity episode = openEpisode(downloadRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		idle();
		File file = new File(ServiceRunner.cache.getPath(row(downloadRow).getUri()));
		assertTrue(file.isFile());
		// Once the file exists, prepare shows delete and hides download; after deletion the
		// reverse holds and the status text is empty.
		assertTrue(option(episode, R.id.delete).isVisible());
		assertFalse(option(episode, R.id.download).isVisible());

		shadowOf(episode).clickMenuItem(R.id.delete);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		// Ten seconds of looper time are advanced so delayed updates to the episode screen run
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(file.exists());
		assertEquals("", text(episode, R.id.status_text));
		assertTrue(option(episode, R.id.download).isVisible());
	}

	@Test
	public void trackInfoShowsTheItem() throws Exception {
		AudioItem item = row(infoRow);
		assertTrue(choose(infoRow, R.string.track_info_dialog_title));
		Dialog info = null;
		for (int i = 0; i < 500 && (info == null || info.findViewById(R.id.description_text) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(item.getTitle()));
		assertEquals(item.getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		// Only live-stream rows also check the online status text.
		if (item.getTrackType().isLiveStream()) {
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(list.getString(R.string.metadata_status_online)));
		}
	}

	@Test
	public void shareSendsTheEpisode() throws Exception {
		assertTrue(choose(downloadRow, R.string.audio_context_menu_share));
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing starts an ACTION_SEND activity whose text contains the row's title.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(row(downloadRow).getTitle()));
	}

	@Test
	public void repeatShuffleAndGoingToTheCurrentTrack() throws Exception {
		press(list, R.id.play);
		press(list, R.id.next);
		shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, ServiceRunner.audio.getPlaylist().getRepeatMode());
		// After repeat_mode_all, one press of the repeat box moves ALL_TRACKS to OFF, following
		// the box's cycle.
		press(list, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, ServiceRunner.audio.getPlaylist().getRepeatMode());
		shadowOf(list).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(ShuffleMode.SHUFFLE, ServiceRunner.audio.getShuffleMode());
		shadowOf(list).clickMenuItem(R.id.goto_current_track);
		// Going to the current track opens this podcast's episode screen.
		Intent current = shadowOf(list).getNextStartedActivity();
		assertEquals(APP + name + "_Episode", current.getComponent().getClassName());
	}

	@Test
	public void aboutAndPreferences() {
		shadowOf(list).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about != null && about.isShowing());
		shadowOf(list).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Runs the same LOAD, EXPAND, SAVE and CANCEL checks against twelve generated PlaylistManager
 * classes, each looked up through reflection by podcast number. An action is delivered by invoking
 * the protected onHandleIntent directly on a created service, so it runs synchronously on the test
 * thread. Static members such as getStatus, getCurrentPlaylist and setCurrentPlaylist are reached
 * the same way. EXPAND needs a named shell playlist set first and reads its feed from the local
 * host. Every manager is given Podcast17353's resource arrays, so the expanded titles are the same
 * for each. Results are read from broadcasts, from the status and from the file in getFilesDir.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/** LOAD, EXPAND, SAVE and CANCEL through each podcast's PlaylistManager, as its list screen sends them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Extra names share one prefix across all managers, while action and broadcast names carry the
	 * podcast number in prefix.
	 */
	private static final String EXTRA = "com.mivorio.dev529694.app550333.PlaylistManager.extra.";

	/** One manager of each pair: the two of a pair are the same code. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "manager {index}")
	public static Collection<Object[]> podcasts() {
		List<Object[]> podcasts = new ArrayList<Object[]>();
		for (int n : new int[] { 17353, 17355, 17357, 17359, 17361, 17363, 17365, 17367, 17369, 17373, 17375, 17377 }) {
			podcasts.add(new Object[] { n });
		}
		return podcasts;
	}

	private final int number;
	private final String prefix;
	private final String filename;
	private final Application app = RuntimeEnvironment.getApplication();

	public PlaylistManagerTest(int number) {
		this.number = number;
		// For 17355, for example, actions become
		// com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.action.LOAD and so on.
		this.prefix = "com.mivorio.dev529694.app550333.Podcast" + number + ".PlaylistManager.";
		this.filename = "Podcast" + number + "_playlist.json";
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	private Class<?> managerClass() throws Exception {
		return Class.forName("com.mivorio.dev529694.app550333.Podcast" + number + "_PlaylistManager");
	}

	private IntentService handle(IntentService manager, String action, Intent intent) throws Exception {
		// With null, a fresh service is created; passing back an earlier one reuses its state, as
		// SAVE after EXPAND and LOAD after CANCEL need.
		if (manager == null) {
			manager = (IntentService) Robolectric.buildService(managerClass().asSubclass(IntentService.class)).create().get();
		}
		intent.setAction(prefix + "action." + action);
		// onHandleIntent is protected, so it is looked up on the concrete class and made
		// accessible before invoking.
		Method onHandleIntent = managerClass().getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, intent);
		return manager;
	}

	private Object callStatic(String name, Class<?> type, Object arg) throws Exception {
		// A null type means a no-argument static method, and arg is then ignored.
		Method method = type == null ? managerClass().getDeclaredMethod(name) : managerClass().getDeclaredMethod(name, type);
		method.setAccessible(true);
		return type == null ? method.invoke(null) : method.invoke(null, arg);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Fails plainly when nothing was broadcast, instead of indexing at -1.
		assertTrue(!sent.isEmpty());
		return sent.get(sent.size() - 1);
	}

	private Intent broadcast(String name) {
		// Returns the first matching broadcast, that is the oldest one.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((prefix + "broadcast." + name).equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("no broadcast " + name);
	}

	/** The shell the list screen hands over before EXPAND: named, with no tracks. */
	private void setShell() throws Exception {
		Playlist shell = new PlaylistBuilder(app).setName("Podcast" + number + "/podcast_playlist_550333_529694_" + number).setSource(PlaylistSource.MANUAL)
				.setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast" + number + "_Episode").build();
		callStatic("setCurrentPlaylist", Playlist.class, shell);
	}

	private Intent expandIntent(boolean save) {
		// The resource ids are Podcast17353's whichever manager runs; SAVE_AFTER_EXPANDING decides
		// whether EXPAND also writes the file in the same step.
		return new Intent().putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast17353_track_files).putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast17353_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast17353_track_descriptions).putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast17353_track_types);
	}

	private PlaylistStatus status() throws Exception {
		// getStatus is declared with a ContextWrapper parameter, so it is looked up by that exact
		// type; the Application passed is one.
		return (PlaylistStatus) callStatic("getStatus", android.content.ContextWrapper.class, app);
	}

	@Test
	public void loadOfMissingFileReportsNotFound() throws Exception {
		// Nothing has written the file in this test, so LOAD reports NOT_FOUND both in its
		// broadcast and in the status.
		handle(null, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename));
		Intent sent = broadcast("PLAYLIST_NOT_LOADED");
		assertEquals("NOT_FOUND", sent.getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.NOT_FOUND, status());
	}

	@Test
	public void expandReadsTheFeedInOrderAndSavesIt() throws Exception {
		// The host is started only where the feed must be reached; the unreachable-feed test
		// leaves it off.
		FeedHost.start();
		setShell();
		handle(null, "EXPAND", expandIntent(true));
		Playlist expanded = (Playlist) callStatic("getCurrentPlaylist", null, null);
		assertEquals(expanded.getId(), broadcast("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
		List<String> titles = new ArrayList<String>();
		for (AudioItem item : expanded.getTracks()) {
			titles.add(item.getTitle());
		}
		// Expansion gives five tracks: three episodes from the feed, then a live stream and an
		// asset, as the index checks below confirm.
		assertEquals(Arrays.asList("Podcast 17353 episode 3", "Podcast 17353 episode 2", "Podcast 17353 episode 1", "Live radio", "Welcome"), titles);
		assertEquals("http://localhost:8089/audio/episode3.wav", expanded.getUri(0));
		assertEquals("Tue, 10 Jun 2025 04:00:00 GMT", expanded.getItem(0).getPubDate());
		assertEquals(Arrays.asList("Guest 17353", "Host 17353", "Host 17353"), Arrays.asList(expanded.getItem(0).getArtist(), expanded.getItem(1).getArtist(), expanded.getItem(2).getArtist()));
		assertEquals(Arrays.asList(3, 2, 4), Arrays.asList(expanded.getItem(0).getDuration(), expanded.getItem(1).getDuration(), expanded.getItem(2).getDuration()));
		assertTrue(expanded.getItem(0).isDownloadable() && expanded.getItem(3).isLiveStream() && expanded.getItem(4).isAsset());
		assertNotNull(broadcast("PLAYLIST_SAVED"));
		assertTrue(new File(app.getFilesDir(), filename).isFile());
	}

	@Test
	public void savedPlaylistLoadsFreshAndLaterStale() throws Exception {
		FeedHost.start();
		setShell();
		// EXPAND runs without saving, then SAVE runs on the same manager instance, and the status
		// becomes SAVED.
		IntentService manager = handle(null, "EXPAND", expandIntent(false));
		Playlist expanded = (Playlist) callStatic("getCurrentPlaylist", null, null);
		handle(manager, "SAVE", new Intent().putExtra(EXTRA + "FILENAME", filename));
		assertEquals(PlaylistStatus.SAVED, status());
		// Clearing the current playlist forces the next LOAD to read the file rather than reuse
		// what is held.
		callStatic("setCurrentPlaylist", Playlist.class, null);

		handle(null, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename));
		assertEquals(prefix + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		assertEquals(PlaylistStatus.FRESH, status());
		Playlist loaded = (Playlist) callStatic("getCurrentPlaylist", null, null);
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals(expanded.getItem(1).getPubDate(), loaded.getItem(1).getPubDate());

		// Sleeping 5 ms makes the file older than the 1 ms maximum age, so this LOAD reports STALE
		// instead of FRESH.
		Thread.sleep(5);
		handle(null, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelIsReported() throws Exception {
		IntentService manager = (IntentService) Robolectric.buildService(managerClass().asSubclass(IntentService.class)).create().get();
		// CANCEL is delivered through onStartCommand, not onHandleIntent; the LOAD and EXPAND then
		// handled by the same manager report themselves cancelled.
		manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
		handle(manager, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename));
		assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		setShell();
		int before = shadowOf(app).getBroadcastIntents().size();
		handle(manager, "EXPAND", expandIntent(false));
		// EXPAND after a cancel sends exactly one broadcast: the cancellation, with nothing
		// expanded or saved.
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
	}

	@Test
	public void unreachableFeedGivesErrorExpanding() throws Exception {
		// The host is not started here, so the feed is unreachable; although saving was requested,
		// no file may be written.
		setShell();
		handle(null, "EXPAND", expandIntent(true));
		Intent sent = lastBroadcast();
		assertEquals(prefix + "broadcast.ERROR", sent.getAction());
		assertEquals("ERROR_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
		assertTrue(!new File(app.getFilesDir(), filename).exists());
	}
}

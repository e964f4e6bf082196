/*
 * Checks Playlist, AudioItem, DateParser and one manager's LOAD directly, with no services bound.
 * It covers how repeat and shuffle modes move the current index, which track arrays make a
 * playlist expandable, what makes two playlists or two items the same, that an item survives a
 * Parcel, and which date strings parse. Most tests build the same three-track playlist from
 * Podcast17358's arrays, varying only its modes.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that playback, the list screens and the managers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The three tracks: index 0 is an asset, index 1 is stored as outro.wav, and index 2 is
	 * downloadable.
	 */
	private Playlist threeTracks(RepeatMode repeat, ShuffleMode shuffle) {
		return new PlaylistBuilder(app).setName("Podcast17358/podcast_playlist_550333_529694_17358")
				.setTrackResources(app, R.array.Podcast17358_track_files, R.array.Podcast17358_track_titles, R.array.Podcast17358_track_descriptions, R.array.Podcast17358_track_types)
				.setShuffleMode(shuffle).setRepeatMode(repeat).build();
	}

	@Test
	public void repeatModeDecidesWhatFollowsTheEnds() {
		Playlist off = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
		off.setCurrentIndex(2);
		// With repeat off at the last track, a manual next stays put, an automatic next leaves no
		// current item (index -1), and previous at index 0 stays at 0.
		off.moveToNext(AdvanceMode.MANUAL);
		assertEquals(2, off.getCurrentIndex());
		off.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(-1, off.getCurrentIndex());
		assertNull(off.getCurrentItem());
		off.setCurrentIndex(0);
		off.moveToPrevious();
		assertEquals(0, off.getCurrentIndex());

		Playlist all = threeTracks(RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: an automatic next from 2 goes to 0, and previous from 0 goes
		// to 2.
		all.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(0, all.getCurrentIndex());
		all.moveToPrevious();
		assertEquals(2, all.getCurrentIndex());

		Playlist one = threeTracks(RepeatMode.ONE_TRACK, ShuffleMode.SEQUENTIAL);
		one.setCurrentIndex(1);
		// ONE_TRACK repeats only on an automatic advance; a manual next still moves from 1 to 2.
		one.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(1, one.getCurrentIndex());
		one.moveToNext(AdvanceMode.MANUAL);
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shuffleNeverPicksTheSameTrackAgain() {
		Playlist shuffled = threeTracks(RepeatMode.OFF, ShuffleMode.SHUFFLE);
		shuffled.setCurrentIndex(0);
		// Twenty manual moves, each of which must change the index and land on a valid one.
		for (int i = 0; i < 20; i++) {
			int before = shuffled.getCurrentIndex();
			shuffled.moveToNext(AdvanceMode.MANUAL);
			assertNotEquals(before, shuffled.getCurrentIndex());
			assertTrue(shuffled.isValidIndex(shuffled.getCurrentIndex()));
		}
	}

	@Test
	public void onlyAFeedEntryMakesAPlaylistExpandable() {
		// Podcast17353's arrays hold a feed entry, while Podcast17354's hold none.
		assertTrue(Playlist.isExpandable(app, R.array.Podcast17353_track_types, R.array.Podcast17353_track_files));
		assertFalse(Playlist.isExpandable(app, R.array.Podcast17354_track_types, R.array.Podcast17354_track_files));
		Playlist assets = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
		assertTrue(assets.getItem(0).isAsset() && assets.getItem(2).isDownloadable());
		assertEquals("Podcast17358/podcast_playlist_550333_529694_17358", assets.getFolder());
	}

	@Test
	public void samePlaylistMeansSameIdAndTracks() {
		Playlist a = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
		Playlist b = threeTracks(RepeatMode.ALL_TRACKS, ShuffleMode.SHUFFLE);
		assertTrue(a.isSamePlaylist(b) && !a.isSameInstance(b));
		assertFalse(a.isSamePlaylist(null));
		// Same id but only the first two tracks, so not the same playlist.
		Playlist other = new PlaylistBuilder(app).setName(a.getId()).setTracks(a.getTracks().subList(0, 2)).build();
		assertFalse(a.isSamePlaylist(other));
		// indexOfUri matches the uri as stored, here a bare file name.
		assertEquals(1, a.indexOfUri("outro.wav"));
		assertEquals(-1, a.indexOf(AudioItem.empty()));
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = threeTracks(RepeatMode.OFF, ShuffleMode.SEQUENTIAL).getItem(2);
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts where writing began.
		parcel.setDataPosition(0);
		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
		assertTrue(copy.isSameItem(item) && copy.isDownloadable());
		assertEquals(item.getTitle(), copy.getTitle());
		// Empty items are never the same, not even with each other.
		assertFalse(AudioItem.isSameItem(item, null) || AudioItem.empty().isSameItem(AudioItem.empty()));
	}

	@Test
	public void dateParserReadsFeedDatesAndRefusesOthers() {
		long expected = 1749528000000L; // 2025-06-10 04:00:00 GMT
		assertEquals(expected, DateParser.parse("Tue, 10 Jun 2025 04:00:00 GMT").getTime());
		// The same instant is read with a numeric offset and no weekday, without seconds, and in
		// ISO 8601 form with Z.
		assertEquals(expected, DateParser.parse("10 Jun 2025 06:00:00 +0200").getTime());
		assertEquals(expected, DateParser.parse("Tue, 10 Jun 2025 04:00 GMT").getTime());
		assertEquals(expected, DateParser.parse("2025-06-10T04:00:00Z").getTime());
		// A bare year still yields a date.
		assertTrue(DateParser.parse("2025") != null);
		assertNull(DateParser.parse("yesterday"));
		assertNull(DateParser.parse(null));
	}

	@Test
	public void unreadablePlaylistFileGivesErrorLoading() throws Exception {
		// Writes unparseable JSON under the name LOAD reads; mode 0 is Context.MODE_PRIVATE.
		FileOutputStream out = app.openFileOutput("Podcast17353_playlist.json", 0);
		out.write("{not json".getBytes("UTF-8"));
		out.close();
		Podcast17353_PlaylistManager manager = Robolectric.buildService(Podcast17353_PlaylistManager.class).create().get();
		// Being in the same package, the test calls onHandleIntent directly, without reflection.
		manager.onHandleIntent(new Intent("com.mivorio.dev529694.app550333.Podcast17353.PlaylistManager.action.LOAD")
				.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17353_playlist.json"));
		assertEquals(PlaylistStatus.ERROR_LOADING, Podcast17353_PlaylistManager.getStatus(app));
	}
}

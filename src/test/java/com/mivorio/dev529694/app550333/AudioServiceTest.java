/*
 * Drives AudioService through its start intents, with Robolectric's ShadowMediaPlayer standing in
 * for playback: every source reports 3000 ms, and the created players are collected in order.
 * Setup registers the cache service for bindService so the audio service reaches the same instance
 * the tests fill in, then binds the audio service and gives it a three-track playlist built from
 * resource arrays. send() delivers an action with an optional track index and seek position, then
 * idles the main looper so state and broadcasts are in place before the assertions. last() returns
 * the newest broadcast of a given name, and idleFor moves the clock so tracks progress and end.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback through AudioService as the screens drive it: bound, given a playlist, sent PLAY and the other actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String APP = "com.mivorio.dev529694.app550333.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener, one entry per MediaPlayer in creation order; the tests use it
	 * to check which source each new player got and that a resume makes no new player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private AudioCacheService cache;
	private AudioService audio;
	private Playlist playlist;

	@Before
	public void bindServices() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host's part: every source is 3 s of audio, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Any bindService for AudioCacheService now gets this cache's binder, so downloads the
		// test marks on it are seen by the audio service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		// The same player type value is sent on binding and with every track intent, and
		// STATE_CHANGED reports it back.
		audio = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class).create().get()
				.onBind(new Intent(APP + "audio.action.START").putExtra(APP + "extra.PLAYER_TYPE", 2))).getService();
		playlist = new PlaylistBuilder(app).setName("Podcast17354/podcast_playlist_550333_529694_17354")
				.setTrackResources(app, R.array.Podcast17354_track_files, R.array.Podcast17354_track_titles, R.array.Podcast17354_track_descriptions, R.array.Podcast17354_track_types)
				.build();
		audio.setPlaylist(playlist);
		audio.updatePlaylist();
	}

	private void send(String action, int track, int seekTo) {
		Intent intent = new Intent(action);
		// A negative track or seek leaves that extra out, so PAUSE, STOP, NEXT and PREVIOUS are
		// sent with no index or position.
		if (track >= 0) {
			intent.putExtra(APP + "extra.TRACK_INDEX", track).putExtra(APP + "extra.PLAYER_TYPE", 2);
		}
		if (seekTo >= 0) {
			intent.putExtra(APP + "extra.SEEK_TO", seekTo);
		}
		// Set before every command, since each test action stands for a user's tap.
		audio.setUserInitiated(true);
		audio.onStartCommand(intent, 0, 1);
		// Idling runs the work the command posted to the main thread, such as preparing the player
		// and sending broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent last(String broadcast) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans from the end so the newest match wins; after stop, for example, the STATE_CHANGED
		// found reads Stopped, not Playing.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((APP + "broadcast." + broadcast).equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no " + broadcast);
	}

	@Test
	public void playPauseResumeAndStop() {
		send(audio.getPlayAction(), 0, -1);
		assertTrue(audio.isPlaying());
		Intent state = last("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(APP + "extra.STATE"));
		assertEquals(2, state.getIntExtra(APP + "extra.PLAYER_TYPE", 0));
		assertTrue(playlist.getItem(0).isSameItem(state.getParcelableExtra(APP + "extra.CURRENT_ITEM")));
		assertEquals(DataSource.toDataSource(playlist.getUri(0)), players.get(0).getDataSource());

		// One second of playing time passes, so the paused position must be at least 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		send(audio.getPauseAction(), -1, -1);
		assertEquals(PlayerState.Paused, audio.getPlayerState());
		int paused = audio.getPosition();
		assertTrue(paused >= 1000);
		// PLAY for the paused track resumes it: there is still one player, and the position equals
		// the paused one.
		send(audio.getPlayAction(), 0, -1);
		assertTrue(audio.isPlaying());
		assertEquals(1, players.size());
		assertEquals(paused, audio.getPosition());

		send(audio.getStopAction(), -1, -1);
		assertTrue(audio.isStopped() && !audio.isActive());
		// Stop resets the position to 0 and leaves the service inactive.
		assertEquals(0, audio.getPosition());
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(APP + "extra.STATE"));
	}

	@Test
	public void nextAndPreviousMoveAsTheRepeatModeSays() {
		send(audio.getPlayAction(), 0, -1);
		send(audio.getNextAction(), -1, -1);
		assertEquals(1, audio.getTrackIndex());
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(APP + "extra.TRACK_INDEX", -1));
		// NEXT creates a second player, set to track 1's URI.
		assertEquals(DataSource.toDataSource(playlist.getUri(1)), players.get(1).getDataSource());

		send(audio.getPreviousAction(), -1, -1);
		// From track 1 the first PREVIOUS reaches 0 and the second stays at 0 while repeat is off;
		// with ALL_TRACKS, PREVIOUS from 0 wraps to 2 and NEXT from 2 wraps back to 0.
		send(audio.getPreviousAction(), -1, -1);
		assertEquals(0, audio.getTrackIndex());
		audio.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(audio.getPreviousAction(), -1, -1);
		assertEquals(2, audio.getTrackIndex());
		send(audio.getNextAction(), -1, -1);
		assertEquals(0, audio.getTrackIndex());
		assertTrue(audio.isPlaying());
	}

	@Test
	public void endOfTrackAdvancesRepeatsOrStops() {
		send(audio.getPlayAction(), 1, -1);
		// 3100 ms runs past the 3000 ms length, so track 1 ends and the service advances to track
		// 2 on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(2, audio.getTrackIndex());
		assertTrue(audio.isPlaying());

		audio.setRepeatMode(RepeatMode.ONE_TRACK);
		// With ONE_TRACK, the end of track 2 restarts track 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(2, audio.getTrackIndex());
		assertTrue(audio.isPlaying());

		audio.setRepeatMode(RepeatMode.OFF);
		// With repeat off, the end of the last track stops playback instead of wrapping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(audio.isStopped());
	}

	@Test
	public void seekMovesThePosition() {
		// A seek position sent along with PLAY makes playback start at 1500 ms.
		send(audio.getPlayAction(), 0, 1500);
		assertEquals(1500, audio.getPosition());
		audio.seekTo(2500);
		// The seek takes effect, and POSITION_CHANGED is sent, only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, audio.getPosition());
		Intent position = last("POSITION_CHANGED");
		assertEquals(2500, position.getIntExtra(APP + "extra.SEEK_POSITION", 0));
		assertEquals(playlist.getUri(0), position.getStringExtra(APP + "extra.FILE"));
	}

	@Test
	public void cachedFileAndAssetPlayLocally() throws Exception {
		String uri = playlist.getUri(1);
		// Mimics a finished download: an empty file at the cache's own path for track 1, recorded
		// and marked downloaded, so PLAY uses that file as the source instead of the URI.
		File file = new File(cache.createPath(uri));
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		cache.setPath(uri, file.getPath());
		cache.setDownloaded(uri, true);
		send(audio.getPlayAction(), 1, -1);
		assertEquals(DataSource.toDataSource(file.getPath()), players.get(0).getDataSource());
		assertTrue(audio.isPlayingLocal() && !audio.isStreaming());

		Playlist assets = new PlaylistBuilder(app).setName("Podcast17358/podcast_playlist_550333_529694_17358")
				.setTrackResources(app, R.array.Podcast17358_track_files, R.array.Podcast17358_track_titles, R.array.Podcast17358_track_descriptions, R.array.Podcast17358_track_types)
				.build();
		audio.setPlaylist(assets);
		send(audio.getPlayAction(), 0, -1);
		assertTrue(audio.isPlaying() && audio.isPlayingLocal());
		// An asset item plays locally, but its player's source is not the plain URI string.
		assertNotEquals(DataSource.toDataSource(assets.getUri(0)), players.get(1).getDataSource());

		// Track 2 of the asset playlist is downloadable and has no cached copy, so it is streamed.
		send(audio.getPlayAction(), 2, -1);
		assertTrue(audio.isStreaming());
		assertFalse(audio.isPlayingLocal());
	}
}

/*
 * Tests SetRingtoneService by calling it directly on the test thread. Each test starts from the
 * same playlist, built from resource arrays with external storage mounted. It sends one item, the
 * playlist folder and a RingtoneManager type, then takes the action of the newest broadcast as the
 * outcome. The first test writes a three-byte file as item 2's download and expects it to become
 * the default ringtone. It then expects item 0 to become the alarm under a different URI while the
 * ringtone stays the same. The second test expects an error when item 2 has no download.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Ringtone, notification and alarm sounds through SetRingtoneService, started as the list screens start it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * One prefix serves both as the start of the intent's extra keys and as the start of the
	 * broadcast actions the tests expect.
	 */
	private static final String EXTRA = "com.mivorio.dev529694.app550333.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();
	private Playlist playlist;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playlist = new PlaylistBuilder(app).setName("Podcast17358/podcast_playlist_550333_529694_17358")
				.setTrackResources(app, R.array.Podcast17358_track_files, R.array.Podcast17358_track_titles, R.array.Podcast17358_track_descriptions, R.array.Podcast17358_track_types)
				.build();
	}

	/**
	 * Calls onHandleIntent directly, so the service's broadcast has been recorded by the time it
	 * returns. The result is the action of the newest broadcast, and get throws if none was sent.
	 */
	private String set(int index, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class).putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(index))
				.putExtra(EXTRA + "AUDIO_FOLDER", playlist.getFolder()).putExtra(EXTRA + "RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void downloadedEpisodeBecomesRingtoneAndAssetBecomesAlarm() throws Exception {
		String uri = playlist.getUri(2);
		// Writes the bytes at the path AudioCacheMap gives for item 2's URI, which is where the
		// service looks for a downloaded episode.
		File download = new File(new AudioCacheMap().createPath(uri));
		download.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(download);
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		assertEquals(EXTRA + "RINGTONE_SET", set(2, RingtoneManager.TYPE_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertNotNull(ringtone);
		InputStream copy = app.getContentResolver().openInputStream(ringtone);
		// Reading the three written bytes back through the content resolver shows the ringtone URI
		// serves the download's content.
		assertEquals(3, copy.read(new byte[8]));
		copy.close();

		assertEquals(EXTRA + "RINGTONE_SET", set(0, RingtoneManager.TYPE_ALARM));
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		// The alarm must get its own URI, and setting it must leave the default ringtone as it
		// was.
		assertTrue(alarm != null && !alarm.equals(ringtone));
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void episodeNotDownloadedGivesError() {
		assertEquals(EXTRA + "ERROR", set(2, RingtoneManager.TYPE_NOTIFICATION));
	}
}

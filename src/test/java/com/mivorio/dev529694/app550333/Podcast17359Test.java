/*
 * Tests for Podcast17359 reached as a user reaches it: start() builds the launcher, runs its
 * services and selects drop-down index 6. It then builds Podcast17359 from the intent the launcher
 * started and runs that screen's services. choose() builds a row's context menu the way the list
 * does and triggers the entry whose title matches a string resource. Track-info dialogs fill in
 * later, so both tests poll for the expected view before reading it.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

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

/** Podcast17359's list, chosen in the launcher's drop-down: its row menu and track info. */
@RunWith(RobolectricTestRunner.class)
public class Podcast17359Test {
	private static final String APP = "com.mivorio.dev529694.app550333.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Row 0 is used for streaming, downloading and deleting. Rows 3 and 4 are used for the
	 * track-info dialogs.
	 */
	private final int remoteRow = 0;
	private Podcast17359 list;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 3000 ms duration for every source lets streaming playback prepare in the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
		launcher.getSupportActionBar().setSelectedNavigationItem(6);
		idle();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		// The launcher's intent is passed on unchanged, so the list starts with whatever the
		// launcher put in it.
		list = Robolectric.buildActivity(Podcast17359.class, open).setup().get();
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

	/** Podcast17359's list has the row menu: stream a row, then the live stream's track info. */
	@Test
	public void theRowMenuStreamsAndShowsTrackInfo() throws Exception {
		assertTrue(choose(remoteRow, R.string.audio_context_menu_stream));
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying() && ServiceRunner.audio.isStreaming());
		assertTrue(choose(3, R.string.track_info_dialog_title));
		Dialog info = null;
		// Polls at most 500 times with 10 ms sleeps, about five seconds, and stops once the dialog
		// has a shoutcast_text view. If it never appears, info stays null or lacks the view and
		// the reads below fail.
		for (int i = 0; i < 500 && (info == null || info.findViewById(R.id.shoutcast_text) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		// The live stream's dialog must report the online status string and the fixed description.
		assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains(list.getString(R.string.metadata_status_online)));
		assertEquals("A live radio stream.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}

	/** Podcast17359's row menu downloads a row and deletes it; an asset's track info shows its tags. */
	@Test
	public void theRowMenuDownloadsDeletesAndShowsAnAssetsTrackInfo() throws Exception {
		String uri = row(remoteRow).getUri();
		assertTrue(choose(remoteRow, R.string.audio_context_menu_download));
		ServiceRunner.runStartedServices(app);
		// A non-null result means the cache's DOWNLOADED broadcast arrived before awaitBroadcast
		// gave up.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		assertTrue(ServiceRunner.cache.isDownloaded(uri));
		// Delete needs no service run here; the test waits only for the DELETED broadcast.
		assertTrue(choose(remoteRow, R.string.audio_context_menu_delete));
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED"));
		assertFalse(ServiceRunner.cache.isDownloaded(uri));
		assertTrue(choose(4, R.string.track_info_dialog_title));
		Dialog info = null;
		for (int i = 0; i < 500 && (info == null || info.findViewById(R.id.description_text) == null); i++) {
			Thread.sleep(10);
			idle();
			info = ShadowDialog.getLatestDialog();
		}
		assertEquals(row(4).getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals(row(4).getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}

	private boolean choose(int row, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// The menu info has a null view and uses the row as both position and id;
		// onCreateContextMenu decides the entries from it.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Entries are matched by their localized title, so the test follows the string
			// resources rather than item ids.
			if (item.getTitle().equals(list.getString(title))) {
				return list.onContextItemSelected(item);
			}
		}
		// No entry with that title exists for this row, so nothing is selected.
		return false;
	}
}

/*
 * Parameterized Robolectric tests that open four podcast lists through the launcher's drop-down
 * and exercise one episode screen from each. Every case runs the same setup: the storage and media
 * player shadows are configured, FeedHost is started, services are bound, the launcher picks
 * drop-down entry index, and the list activity it starts is built from the captured intent. Each
 * test then opens an episode from a row through openEpisode and drives it with clicks or menu
 * items. After each such action it runs the services those actions started through ServiceRunner,
 * then checks the player, the cache or the views. FeedHost is stopped after each test.
 */
package com.mivorio.dev529694.app550333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Podcasts 17355, 17359, 17365 and 17366, reached from the launcher's drop-down. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Podcasts17355To17366Test {
	private static final String APP = "com.mivorio.dev529694.app550333.";

	/**
	 * Each row holds the drop-down index, list class, episode class and remote row; the runner
	 * labels each case with the list class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			{ 2, Podcast17355.class, Podcast17355_Episode.class, 2 },
			{ 6, Podcast17359.class, Podcast17359_Episode.class, 0 },
			{ 12, Podcast17365.class, Podcast17365_Episode.class, 0 },
			{ 13, Podcast17366.class, Podcast17366_Episode.class, 0 },
		});
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final int index;
	private final Class<? extends SherlockListActivity> listClass;
	private final Class<? extends Activity> episodeClass;
	/** A row holding a remote file. */
	private final int remoteRow;
	/**
	 * Built in start from the intent the launcher started; the row and episode helpers all read
	 * from its adapter.
	 */
	private SherlockListActivity list;

	public Podcasts17355To17366Test(int index, Class<? extends SherlockListActivity> listClass, Class<? extends Activity> episodeClass, int remoteRow) {
		this.index = index;
		this.listClass = listClass;
		this.episodeClass = episodeClass;
		this.remoteRow = remoteRow;
	}

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 3000 ms duration and no preparation delay, so a seek to
		// 1500 in a test lands halfway through.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		FeedHost.start();
		ServiceRunner.bindServices(app);
		Podcast17353 launcher = Robolectric.buildActivity(Podcast17353.class).setup().get();
		ServiceRunner.runStartedServices(app);
		// Selecting entry index makes the launcher start the list; idling first lets posted work
		// run before the started intent is read, and the assertion stops a wrong index from
		// building some other screen.
		launcher.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(listClass.getName(), open.getComponent().getClassName());
		list = Robolectric.buildActivity(listClass, open).setup().get();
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

	private Activity openEpisode(int row) throws Exception {
		// The row serves as both position and id, and no row view is passed.
		list.getListView().performItemClick(null, row, row);
		idle();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(episodeClass.getName(), open.getComponent().getClassName());
		Activity episode = Robolectric.buildActivity(episodeClass, open).setup().get();
		ServiceRunner.runStartedServices(app);
		return episode;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The options menu as the window builds and prepares it. */
	private MenuItem option(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Creating and then preparing the panel applies the visibility set at prepare time, so
		// each call reflects the activity's state at that moment.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	@Test
	public void theDropDownShowsTheListWhoseRowOpensItsEpisode() throws Exception {
		assertEquals(index, list.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(list.getListAdapter().getCount() >= 3);
		Activity episode = openEpisode(1);
		assertEquals(row(1).getTitle(), text(episode, R.id.title_text));
		// Row 1 is zero-based, so the episode shows it as 2 of the list's row count, e.g. "2 of 5"
		// for five rows.
		assertEquals("2 of " + list.getListAdapter().getCount(), text(episode, R.id.track_text));
		shadowOf(episode).clickMenuItem(android.R.id.home);
		assertTrue(episode.isFinishing());
	}

	@Test
	public void theEpisodePlaysSeeksAndPauses() throws Exception {
		// remoteRow comes from the parameters: row 2 for Podcast17355 and row 0 for the others.
		Activity episode = openEpisode(remoteRow);
		episode.findViewById(R.id.play).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPlaying());
		assertEquals(row(remoteRow), ServiceRunner.audio.getCurrentItem());
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calling the listener with fromUser true acts as a user drag; 1500 is half of the 3000 ms
		// duration set in start.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		idle();
		assertEquals(1500, ServiceRunner.audio.getPosition());
		episode.findViewById(R.id.pause).performClick();
		ServiceRunner.runStartedServices(app);
		assertTrue(ServiceRunner.audio.isPaused());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void theEpisodeDownloadsWithProgress() throws Exception {
		Activity episode = openEpisode(remoteRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		// The status text is read only after a progress broadcast has arrived, so by then it must
		// be non-empty.
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS"));
		assertTrue(text(episode, R.id.status_text).length() > 0);
		assertTrue(ServiceRunner.cache.isDownloaded(row(remoteRow).getUri()));
	}

	@Test
	public void episodeOptionsOfferDeleteOnceDownloaded() throws Exception {
		Activity episode = openEpisode(remoteRow);
		shadowOf(episode).clickMenuItem(R.id.download);
		ServiceRunner.runStartedServices(app);
		assertNotNull(ServiceRunner.awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED"));
		idle();
		// The cache's path for the row's URI is where the downloaded file must now be.
		File file = new File(ServiceRunner.cache.getPath(row(remoteRow).getUri()));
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
}

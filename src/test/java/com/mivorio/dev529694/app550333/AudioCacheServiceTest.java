/*
 * Exercises AudioCacheService against the local test host, started before each test and stopped
 * after it. Each test binds the service the way the screens do, selects one podcast's cache file,
 * then requests downloads and checks the broadcasts, the cache status and the file on disk. A
 * request only queues the downloader, so each request is followed by runStartedServices to perform
 * the transfer and then awaitBroadcast to read the outcome, in that order. The cancel test sets
 * the host's gate to hold an answer mid-transfer, and drives the downloader by hand so it can
 * cancel while the transfer is held.
 */
package com.mivorio.dev529694.app550333;

import static com.mivorio.dev529694.app550333.ServiceRunner.awaitBroadcast;
import static com.mivorio.dev529694.app550333.ServiceRunner.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads through AudioCacheService as the screens use it: bound, a podcast's cache selected. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of every action, broadcast and extra name the service uses; each test appends the
	 * rest of the name.
	 */
	private static final String APP = "com.mivorio.dev529694.app550333.";
	/**
	 * Served from the host's stub folder; the download test expects 4044 bytes both in the
	 * progress total and on disk.
	 */
	private static final String EPISODE = "http://localhost:8089/audio/episode1.wav";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the restart test can destroy the same service that bind() created.
	 */
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@Before
	public void bindCache() throws Exception {
		// Set before the service is created, so storage already reads as mounted when the cache
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host must be listening before any download is requested.
		FeedHost.start();
		cache = bind();
	}

	@After
	public void stopHost() {
		FeedHost.stop();
	}

	private AudioCacheService bind() throws Exception {
		// The service is only created, not started; binding is done by calling onBind directly and
		// unwrapping the ServiceBinder to reach the service instance.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		AudioCacheService service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent(APP + "AudioCache.action.START"))).getService();
		// The same cache file name is what the restart test later finds in getFilesDir and sees
		// reported in the LOADED broadcast.
		service.selectCache("Podcast17353_cache.dat");
		// Runs whatever services the binding and cache selection queued before the test makes its
		// first request.
		runStartedServices(app);
		return service;
	}

	private Intent download(String uri, boolean autoplay) throws Exception {
		// The second argument stays false in every test here; only the autoplay flag varies, and
		// it comes back on the DOWNLOADED broadcast.
		assertTrue(cache.requestDownload(uri, false, autoplay));
		// Running the queued downloader here performs the transfer, after which the DOWNLOADED
		// broadcast can be found.
		runStartedServices(app);
		return awaitBroadcast(app, APP + "AudioCache.broadcast.DOWNLOADED");
	}

	@Test
	public void downloadReportsProgressAndLandsInTheCache() throws Exception {
		Intent downloaded = download(EPISODE, true);
		assertEquals(EPISODE, downloaded.getStringExtra(APP + "extra.FROM_URI"));
		assertTrue(downloaded.getBooleanExtra(APP + "extra.AUTOPLAY", false));
		Intent progress = awaitBroadcast(app, APP + "FileDownloader.broadcast.PROGRESS");
		assertEquals(4044L, progress.getLongExtra(APP + "extra.TOTAL_BYTES", 0));
		assertEquals("DOWNLOADED", awaitBroadcast(app, APP + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(APP + "extra.STATUS"));
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(EPISODE));
		assertTrue(cache.isDownloaded(EPISODE));
		assertEquals(4044L, new File(cache.getPath(EPISODE)).length());
	}

	@Test
	public void cachedFileIsNotFetchedAgain() throws Exception {
		download(EPISODE, false);
		// Clearing the queue lets the next check prove the second request started no downloader.
		shadowOf(app).clearStartedServices();
		assertTrue(cache.requestDownload(EPISODE, false, true));
		assertNull(shadowOf(app).getNextStartedService());
		Intent already = awaitBroadcast(app, APP + "AudioCache.broadcast.ALREADY_IN_CACHE");
		assertTrue(already.getBooleanExtra(APP + "extra.AUTOPLAY", false));
		// A file already in the cache reports READY rather than DOWNLOADED.
		assertEquals(CacheStatus.READY, cache.getStatus(EPISODE));
	}

	@Test
	public void cancelMidWayLeavesNoFile() throws Exception {
		// With the gate set, the host holds its answer for up to ten seconds, so the download
		// stays in progress while the test cancels it.
		FeedHost.gate = new CountDownLatch(1);
		cache.requestDownload(EPISODE, false, false);
		Intent start = shadowOf(app).getNextStartedService();
		// The downloader is built from the queued start intent and started by hand rather than
		// through runStartedServices, so the test keeps its controller and can pass it the cancel
		// intent and destroy it.
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, start).create().startCommand(0, 1);
		assertNotNull(awaitBroadcast(app, APP + "FileDownloader.broadcast.DOWNLOADING"));
		assertEquals(CacheStatus.DOWNLOADING, cache.getStatus(EPISODE));
		// The download is under way once its listener is set; the answer is held back until then.
		for (int i = 0; i < 1000 && downloader.get().progressListener == null; i++) {
			Thread.sleep(10);
		}

		// The cancel request is queued as another start of the downloader and delivered by hand
		// below as start id 2.
		cache.cancelDownload(EPISODE);
		downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		downloader.destroy();
		// Opening the gate only after the cancel and destroy lets the held answer finish once the
		// download has already been cancelled.
		FeedHost.gate.countDown();
		// Waits up to ten seconds for the downloader's worker thread, found by its IntentService
		// thread name, so the cancelled transfer has ended before any check.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().equals("IntentService[FileDownloader]")) {
				worker.join(10000);
			}
		}
		// Runs the callbacks and broadcasts the worker posted to the main thread, so the status
		// read next reflects the cancel.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(EPISODE));
		assertFalse(new File(cache.getPath(EPISODE)).exists());
		assertFalse(cache.isDownloaded(EPISODE));
	}

	@Test
	public void deleteRemovesTheDownload() throws Exception {
		download(EPISODE, false);
		String path = cache.getPath(EPISODE);
		// deleteItem reports true and sends DELETED; the file found through the path read before
		// deletion must then be gone.
		assertTrue(cache.deleteItem(EPISODE));
		Intent deleted = awaitBroadcast(app, APP + "AudioCache.broadcast.DELETED");
		assertEquals(EPISODE, deleted.getStringExtra(APP + "extra.FROM_URI"));
		assertFalse(new File(path).exists());
		assertFalse(cache.isDownloaded(EPISODE));
	}

	@Test
	public void unreachableOrHtmlAnswerGivesErrorWithMessage() throws Exception {
		// The first address is answered by the host with Content-Type text/html; the second uses a
		// different port from the host's.
		String[] bad = { "http://localhost:8089/page.html", "http://localhost:1/episode.wav" };
		for (String uri : bad) {
			// Clearing broadcasts each round ensures the ERROR read below belongs to this uri and
			// not the previous one.
			shadowOf(app).clearBroadcastIntents();
			cache.requestDownload(uri, false, false);
			runStartedServices(app);
			Intent error = awaitBroadcast(app, APP + "AudioCache.broadcast.ERROR");
			assertEquals(uri, error.getStringExtra(APP + "extra.FROM_URI"));
			assertTrue(error.getStringExtra(APP + "extra.ERROR_MESSAGE").length() > 0);
			assertEquals(CacheStatus.ERROR, cache.getStatus(uri));
			assertFalse(cache.isDownloaded(uri));
		}
	}

	@Test
	public void cacheLoadsBackAfterTheServiceRestarts() throws Exception {
		download(EPISODE, false);
		String path = cache.getPath(EPISODE);
		// Destroying the service and running the queued services leaves the cache file in
		// getFilesDir for the next binding to read back.
		controller.destroy();
		runStartedServices(app);
		assertTrue(new File(app.getFilesDir(), "Podcast17353_cache.dat").isFile());

		// Cleared so that the LOADED broadcast found below comes from the second binding.
		shadowOf(app).clearBroadcastIntents();
		cache = bind();
		assertEquals("Podcast17353_cache.dat", awaitBroadcast(app, APP + "AudioCache.broadcast.LOADED").getStringExtra(APP + "extra.FILENAME"));
		assertTrue(cache.isDownloaded(EPISODE));
		assertEquals(path, cache.getPath(EPISODE));
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(EPISODE));
	}
}

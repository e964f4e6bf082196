package com.mivorio.dev529694.app550333;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Plays the system's part for the app's services: runs what was started and waits for broadcasts. */
final class ServiceRunner {
	static AudioCacheService cache;
	static AudioService audio;

	private ServiceRunner() {
	}

	/** Creates the two bound services and answers each bind the screens and AudioService make. */
	static void bindServices(Application app) {
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		IBinder cacheBinder = cache.onBind(new Intent());
		for (String action : new String[] { null, "com.mivorio.dev529694.app550333.AudioCache.action.START" }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, AudioCacheService.class), new ComponentName(app, AudioCacheService.class), cacheBinder);
		}
		audio = Robolectric.buildService(AudioService.class).create().get();
		IBinder audioBinder = audio.onBind(new Intent().putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2));
		for (String action : new String[] { "START", "PLAY" }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.mivorio.dev529694.app550333.audio.action." + action, null, app, AudioService.class), new ComponentName(app, AudioService.class), audioBinder);
		}
	}

	/**
	 * Runs each started IntentService's intent on this thread, hands the bound services the intents
	 * they are started with, then delivers what they broadcast.
	 */
	static void runStartedServices(Application app) throws Exception {
		Intent next;
		Intent last = null;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// Robolectric lists binds among the started services too: a bind only creates the
			// service, and an intent used to start and then to bind is started once.
			String action = next.getAction();
			boolean bindOnly = next == last || action == null || action.endsWith(".action.START");
			last = next;
			Class<?> type = Class.forName(next.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				ServiceController<? extends IntentService> service = Robolectric.buildService(type.asSubclass(IntentService.class), next).create();
				Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
				onHandleIntent.setAccessible(true);
				onHandleIntent.invoke(service.get(), next);
				// An IntentService stops itself once its intents are handled.
				service.destroy();
			} else if (bindOnly) {
				continue;
			} else if (type == AudioService.class && audio != null) {
				audio.onStartCommand(next, 0, 1);
			} else if (type == AudioCacheService.class && cache != null) {
				cache.onStartCommand(next, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits up to 10 s for the screens' cache tasks, which run one after another, to finish. */
	static void awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
	}

	/** The last broadcast of that action, waiting up to 10 s for it; null if none came. */
	static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent found = null;
			for (int k = sent.size() - 1; k >= 0 && found == null; k--) {
				if (action.equals(sent.get(k).getAction())) {
					found = sent.get(k);
				}
			}
			// Delivered to the receivers too before it is returned.
			shadowOf(Looper.getMainLooper()).idle();
			if (found != null) {
				return found;
			}
			Thread.sleep(10);
		}
		return null;
	}
}

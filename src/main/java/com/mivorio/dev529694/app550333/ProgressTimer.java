package com.mivorio.dev529694.app550333;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback every half second on the main thread while the player is paused (the episode
 * screens blink their time label with it). pause() starts it, start() stops it.
 */
public final class ProgressTimer {

	/** A callback told of each run and of the end of the runs. */
	public interface CallbackNotify {
		void notifyChanged();

		void notifyExpired();
	}

	private static final long PERIOD_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable callback;
	private final CallbackNotify notify;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.run();
			} else {
				notify.notifyChanged();
			}
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	};

	public ProgressTimer(Runnable callback) {
		this.callback = callback;
		this.notify = null;
	}

	public ProgressTimer(CallbackNotify notify) {
		this.callback = null;
		this.notify = notify;
	}

	/** The player paused: run the callback periodically. */
	public void pause() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
		running = true;
	}

	/** The player plays, stops or prepares: stop the runs. */
	public void start() {
		handler.removeCallbacks(tick);
		if (running && notify != null) {
			notify.notifyExpired();
		}
		running = false;
	}
}

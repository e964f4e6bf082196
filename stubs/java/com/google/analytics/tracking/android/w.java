package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3 GAServiceManager (ProGuard name "w"), which no registry serves.
 * Counts the dispatch requests; there is nothing to send.
 */
public final class w {

	private static final w instance = new w();

	/** Number of c() calls. */
	public int dispatches;

	/** GAServiceManager.getInstance(). */
	public static w a() {
		return instance;
	}

	/** GAServiceManager.dispatch(). */
	public synchronized void c() {
		dispatches++;
	}

}

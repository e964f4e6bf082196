/*
 * Scrolls the given ScrollView of Podcast17373's track info dialog to the vertical offset in
 * podcast.trackInfoScrollY, which the shown track-info paths reset to 0.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Podcast17373's track info dialog.
 */
final class Podcast17373_ScrollRestoreRunnable implements Runnable {
	final Podcast17373 podcast;
	final ScrollView scrollView;

	Podcast17373_ScrollRestoreRunnable(Podcast17373 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}

/*
 * Runnable that scrolls the given ScrollView vertically to Podcast17358's saved scrollY, reading
 * the value when it runs rather than when it is created.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17358's track info text to its stored offset.
 */
final class Podcast17358_ScrollRestoreRunnable implements Runnable {
	final Podcast17358 podcast;
	final ScrollView scrollView;

	Podcast17358_ScrollRestoreRunnable(Podcast17358 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.scrollY);
	}
}

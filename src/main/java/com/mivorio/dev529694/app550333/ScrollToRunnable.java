/*
 * Restores the track-info scroll position; trackInfoScrollY is read when the runnable runs, not
 * when it is built.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Podcast17368 podcast;
	private final ScrollView view;
	
	ScrollToRunnable(Podcast17368 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}
	
	public void run() {
        this.view.scrollTo(0, podcast.trackInfoScrollY);
	}

}

/*
 * Scrolls the given view to x 0 and the vertical offset trackInfoScrollY, which is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
	final ScrollView scrollView;
	final Podcast17367 podcast;

	ScrollToRunnable2(Podcast17367 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	public void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}

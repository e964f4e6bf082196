/*
 * Blinks timeCurrentView. Each run makes it visible when flag is true and invisible otherwise,
 * then inverts flag. A null view makes the run a no-op.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
	final Podcast17368 podcast;
	
	VisibilityToggleTask(Podcast17368 podcast) {
		this.podcast = podcast;
	}
	
	public final void run() {
		if (this.podcast.timeCurrentView != null) {
		    if (this.podcast.flag) {
		        this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
		    } else {
		        this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
		    }
		    this.podcast.flag = !this.podcast.flag;
		}
	}

}

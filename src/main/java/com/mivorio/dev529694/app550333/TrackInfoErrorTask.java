/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. showingTrackInfo
 * and the load task are left as they are.
 */
package com.mivorio.dev529694.app550333;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Podcast17368 podcast;
	
	TrackInfoErrorTask(Podcast17368 podcast) {
		this.podcast = podcast;
	}
	
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}

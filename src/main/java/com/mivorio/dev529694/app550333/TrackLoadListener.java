/*
 * Routes metadata for one item to the podcast's showTrackInfo. Errors are turned into an empty
 * StreamMetadata, so they take the same display path.
 */
package com.mivorio.dev529694.app550333;

final class TrackLoadListener implements PlaybackListener {
	final AudioItem item;
	final Podcast17367 podcast;

	TrackLoadListener(Podcast17367 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public void onStreamMetadata(StreamMetadata trackInfo) {
		this.podcast.showTrackInfo(this.item, trackInfo);
	}

	public void onError(String what, int extra) {
		String msg = "onError: " + extra + " for: " + what;

		// Codes -3 and -1 share one case and store what in lastMetadataHtml; other codes skip
		// straight to the empty metadata.
		switch (extra) {
		case -3:
		case -1:
			this.podcast.lastMetadataHtml = what;
		}
		onStreamMetadata(StreamMetadata.empty());
	}
}

/*
 * Passes stream metadata for one AudioItem to Podcast17368.fetchMetadata. An error is turned into
 * empty metadata, so the same path handles both outcomes.
 */
package com.mivorio.dev529694.app550333;

final class LoadCallback implements PlaybackListener {
	final Podcast17368 podcast;
	final AudioItem item;
	
	LoadCallback(Podcast17368 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void onStreamMetadata(StreamMetadata metadata) {
		Podcast17368.fetchMetadata(this.podcast, this.item, metadata);
	}

	public final void onError(String uri, int err) {
		String message = "onError: " + err + " for: " + uri;
		// For error codes -3 and -1 only, the uri is stored in lastMetadataHtml before the empty
		// result is sent on.
		switch (err) {
		case -3:
		case -1:
			this.podcast.lastMetadataHtml = uri;
			break;
		}
		onStreamMetadata(StreamMetadata.empty());
	}

}

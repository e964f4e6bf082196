package com.mivorio.dev529694.app550333;

/**
 * Receives a live stream's status for Podcast17354's track info; -1 and -3 mark the stream as having no
 * status page, so it is not asked again.
 */
final class Podcast17354_StreamMetadataListener implements PlaybackListener {
	final Podcast17354 podcast;
	final AudioItem item;

	Podcast17354_StreamMetadataListener(Podcast17354 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		podcast.postMetadata(item, metadata);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		switch (errorCode) {
			case -3:
			case -1:
				podcast.lastBad7Html = uri;
				break;
			default:
				break;
		}
		onStreamMetadata(StreamMetadata.empty());
	}
}

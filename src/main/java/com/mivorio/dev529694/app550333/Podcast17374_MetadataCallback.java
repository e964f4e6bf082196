package com.mivorio.dev529694.app550333;

/**
 * Stream metadata callback of Podcast17374's track info: hands the metadata to the screen, remembers a
 * URI whose status page could not be read.
 */
final class Podcast17374_MetadataCallback implements PlaybackListener {
	final Podcast17374 podcast;
	final AudioItem item;

	Podcast17374_MetadataCallback(Podcast17374 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		Podcast17374.postTrackInfo(podcast, item, metadata);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		switch (errorCode) {
			case -3:
			case -1:
				podcast.lastBadHtml = uri;
				break;
			default:
				break;
		}
		onStreamMetadata(StreamMetadata.empty());
	}
}

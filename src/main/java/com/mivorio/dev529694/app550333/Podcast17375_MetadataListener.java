package com.mivorio.dev529694.app550333;

/**
 * Stream metadata callback of Podcast17375's track info: hands the metadata to the screen, remembers a
 * URI whose status page could not be read.
 */
final class Podcast17375_MetadataListener implements PlaybackListener {
	final Podcast17375 podcast;
	final AudioItem item;

	Podcast17375_MetadataListener(Podcast17375 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		podcast.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		switch (errorCode) {
			case -3:
			case -1:
				podcast.lastHtml = uri;
				break;
			default:
				break;
		}
		onStreamMetadata(StreamMetadata.empty());
	}
}

package com.mivorio.dev529694.app550333;

/**
 * Stream metadata callback of Podcast17373's track info: hands the metadata to the screen, remembers a
 * URI whose status page could not be read.
 */
final class Podcast17373_MetadataCallback implements PlaybackListener {
	final Podcast17373 podcast;
	final AudioItem item;

	Podcast17373_MetadataCallback(Podcast17373 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		podcast.updateTrackInfo(item, metadata);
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

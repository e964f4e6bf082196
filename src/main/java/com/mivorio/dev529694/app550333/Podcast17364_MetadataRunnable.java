package com.mivorio.dev529694.app550333;

/**
 * Receives the stream metadata or an error for an audio item
 */
final class Podcast17364_MetadataRunnable implements PlaybackListener {
    final Podcast17364 podcast;
    final AudioItem item;

    Podcast17364_MetadataRunnable(Podcast17364 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        podcast.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String mediaId, int errorCode) {
        // Only codes -3 and -1 remember the page as a bad one.
        switch (errorCode) {
            case -3:
            case -1:
                podcast.lastBadHtml = mediaId;
                break;
            default:
                break;
        }
        onStreamMetadata(StreamMetadata.empty());
    }
}

package com.mivorio.dev529694.app550333;

/**
 * Receives a live stream's status for Podcast17378's track info; codes -1 and -3 remember the page so
 * it is not asked again.
 */
final class Podcast17378_TrackInfoCallback implements PlaybackListener {
    final Podcast17378 podcast;
    final AudioItem item;

    Podcast17378_TrackInfoCallback(Podcast17378 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        podcast.showMetadata(item, metadata);
    }

    @Override
    public final void onError(String mediaId, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                podcast.lastBad7Html = mediaId;
                break;
            default:
                break;
        }
        onStreamMetadata(StreamMetadata.empty());
    }
}

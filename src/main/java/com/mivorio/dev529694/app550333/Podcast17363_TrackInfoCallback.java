package com.mivorio.dev529694.app550333;

/**
 * Stream metadata callback of Podcast17363's track info: passes the metadata on, and remembers a
 * status page that could not be read.
 */
final class Podcast17363_TrackInfoCallback implements PlaybackListener {
    final Podcast17363 podcast;
    final AudioItem item;

    Podcast17363_TrackInfoCallback(Podcast17363 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        podcast.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String mediaId, int errorCode) {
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

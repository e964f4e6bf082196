package com.mivorio.dev529694.app550333;

/**
 * Receives the stream metadata or an error for an audio item
 */
final class Podcast17369_RingtoneInfoCallback implements PlaybackListener {
    final Podcast17369 podcast;
    final AudioItem item;

    Podcast17369_RingtoneInfoCallback(Podcast17369 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        podcast.showTrackMetadata(item, metadata);
    }

    @Override
    public final void onError(String mediaId, int errorCode) {
        // Only codes -3 and -1 remember the page as a bad one.
        switch (errorCode) {
            case -3:
            case -1:
                podcast.lastHtml = mediaId;
                break;
            default:
                break;
        }
        onStreamMetadata(StreamMetadata.empty());
    }
}

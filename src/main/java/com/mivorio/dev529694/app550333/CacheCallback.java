package com.mivorio.dev529694.app550333;

/**
 * Receives the stream metadata or an error for an audio item
 */
final class CacheCallback implements PlaybackListener {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Audio item
     */
    final AudioItem item;

    /**
     * Constructor
     *
     * @param item Audio item
     */
    CacheCallback(Podcast17353 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // Track info is built from the item together with the resolved metadata.
        podcast.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String mediaId, int errorCode) {
        String error = "onError: " + errorCode + " for: " + mediaId;

        // Only codes -3 and -1 store the media id in lastHtml; every other code is ignored.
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

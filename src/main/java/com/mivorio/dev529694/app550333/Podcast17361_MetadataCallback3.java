package com.mivorio.dev529694.app550333;

/**
 * Stream metadata callback of Podcast17361's track info: passes the metadata on, and remembers a
 * status page that could not be read.
 */
final class Podcast17361_MetadataCallback3 implements PlaybackListener {
    final Podcast17361 podcast;
    final AudioItem item;

    Podcast17361_MetadataCallback3(Podcast17361 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        podcast.showTrackInfo(item, metadata);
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

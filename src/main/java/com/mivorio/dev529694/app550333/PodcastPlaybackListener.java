/*
 * Forwards stream metadata for one item to the podcast's loadTrackInfo.
 */
package com.mivorio.dev529694.app550333;

final class PodcastPlaybackListener implements PlaybackListener {
    final Podcast17359 podcast;
    final AudioItem item;

    PodcastPlaybackListener(Podcast17359 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata response) {
        podcast.loadTrackInfo(item, response);
    }

    /**
     * Codes -3 and -1 save the html into lastBadHtml; every error then finishes with empty
     * metadata, so the info flow still completes.
     */
    @Override
    public final void onError(String html, int what) {
        final String codeString = "onError: " + what + " for: " + html;

        switch (what) {
            case -3:
            case -1:
                podcast.lastBadHtml = html;
                break;
        }
        onStreamMetadata(StreamMetadata.empty());
    }
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Starts playback of the episode in the chosen play mode
 */
final class Podcast17369_PlayClickListener implements View.OnClickListener {
    final Podcast17369_Episode episode;

    Podcast17369_PlayClickListener(Podcast17369_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.playTrack(this.episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17369");
    }
}

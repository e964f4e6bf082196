package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17376_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17376_PlayClickListener implements View.OnClickListener {
    final Podcast17376_Episode episode;

    Podcast17376_PlayClickListener(Podcast17376_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        episode.playTrack(episode.playbackSource);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17376");
    }
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Starts playback of the episode in the chosen play mode
 */
final class Podcast17368_PlayClickListener implements View.OnClickListener {
    final Podcast17368_Episode episode;

    Podcast17368_PlayClickListener(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.startPlayback(this.episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17368");
    }
}

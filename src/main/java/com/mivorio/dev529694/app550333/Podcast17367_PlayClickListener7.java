package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Starts playback of the episode in the chosen play mode
 */
final class Podcast17367_PlayClickListener7 implements View.OnClickListener {
    final Podcast17367_Episode episode;

    Podcast17367_PlayClickListener7(Podcast17367_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.playTrack(this.episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17367");
    }
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17377_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17377_PlayClickListener2 implements View.OnClickListener {
    final Podcast17377_Episode episode;

    Podcast17377_PlayClickListener2(Podcast17377_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        episode.playTrack(episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17377");
    }
}

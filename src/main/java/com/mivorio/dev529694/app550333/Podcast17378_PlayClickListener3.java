package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17378_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17378_PlayClickListener3 implements View.OnClickListener {
    final Podcast17378_Episode episode;

    Podcast17378_PlayClickListener3(Podcast17378_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        Podcast17378_Episode.playWithMode(episode, episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17378");
    }
}

/*
 * Sends a tap on the episode screen's pause button to the episode's pausePlayback.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17378_Episode.
 */
final class Podcast17378_PauseClickListener3 implements View.OnClickListener {
    final Podcast17378_Episode episode;

    Podcast17378_PauseClickListener3(Podcast17378_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

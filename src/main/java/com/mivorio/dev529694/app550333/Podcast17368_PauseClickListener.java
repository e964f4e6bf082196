/*
 * Forwards every click on its view to the held episode's pausePlayback, whichever view was
 * clicked.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pauses playback of the episode
 */
final class Podcast17368_PauseClickListener implements View.OnClickListener {
    final Podcast17368_Episode episode;

    Podcast17368_PauseClickListener(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

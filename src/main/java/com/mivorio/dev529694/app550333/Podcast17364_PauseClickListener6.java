/*
 * Forwards each click on its view to the episode's pausePlayback.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pauses playback of the episode
 */
final class Podcast17364_PauseClickListener6 implements View.OnClickListener {
    final Podcast17364_Episode episode;

    /**
     * The byte parameter is not read; only the episode is stored.
     */
    Podcast17364_PauseClickListener6(Podcast17364_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

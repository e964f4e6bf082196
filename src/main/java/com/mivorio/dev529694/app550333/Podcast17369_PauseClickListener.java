/*
 * Calls pausePlayback on the held episode for a click on any view; the byte constructor argument
 * is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pauses playback of the episode
 */
final class Podcast17369_PauseClickListener implements View.OnClickListener {
    final Podcast17369_Episode episode;

    Podcast17369_PauseClickListener(Podcast17369_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

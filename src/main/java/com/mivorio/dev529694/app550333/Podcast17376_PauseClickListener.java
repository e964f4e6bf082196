/*
 * Forwards every click to the episode's pausePlayback; the constructor's byte argument is never
 * read.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17376_Episode.
 */
final class Podcast17376_PauseClickListener implements View.OnClickListener {
    final Podcast17376_Episode episode;

    Podcast17376_PauseClickListener(Podcast17376_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

/*
 * Click handler that forwards every click, from whichever view it is set on, to
 * Podcast17377_Episode.pausePlayback.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17377_Episode.
 */
final class Podcast17377_PauseClickListener2 implements View.OnClickListener {
    final Podcast17377_Episode episode;

    Podcast17377_PauseClickListener2(Podcast17377_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

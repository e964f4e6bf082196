/*
 * Click handler that pauses the episode screen's playback; unlike the play handler, it sends no
 * tracking event.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pauses playback of the episode
 */
final class Podcast17367_PauseClickListener7 implements View.OnClickListener {
    final Podcast17367_Episode episode;

    Podcast17367_PauseClickListener7(Podcast17367_Episode episode) {
        this.episode = episode;
    }

    public void onClick(View v) {
        this.episode.pausePlayback();
    }
}

/*
 * Click handler that pauses the episode's playback.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final Podcast17359_Episode episode;

    private ControlClickListener(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ControlClickListener(Podcast17359_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}

/*
 * Click handler that plays the episode in its current playMode and then sends an analytics event.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class PlayClickListener6 implements View.OnClickListener {
    final Podcast17359_Episode episode;

    private PlayClickListener6(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    PlayClickListener6(Podcast17359_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.playTrack(episode.playMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17359");
    }
}

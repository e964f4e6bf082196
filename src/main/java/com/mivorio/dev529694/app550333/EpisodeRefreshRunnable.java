/*
 * Reloads the host target's playlist, then refreshes its cache status against it.
 */
package com.mivorio.dev529694.app550333;

final class EpisodeRefreshRunnable implements Runnable {
    final EpisodeHost host;

    EpisodeRefreshRunnable(EpisodeHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.target.reloadPlaylist();
        host.target.updateCacheStatus();
    }
}

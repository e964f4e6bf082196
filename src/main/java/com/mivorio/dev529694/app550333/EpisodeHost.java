package com.mivorio.dev529694.app550333;

/** What EpisodeRefreshRunnable refreshes: the target's playlist, then its cache status. */
final class EpisodeHost {
    Target target;

    interface Target {
        void reloadPlaylist();

        void updateCacheStatus();
    }
}

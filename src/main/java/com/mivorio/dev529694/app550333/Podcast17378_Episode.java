/*
 * Episode screen for one track of the playlist held by Podcast17378_PlaylistManager. It shows the
 * track's title, date, description and play position, and drives streaming, local playback and
 * downloads. onStart binds to AudioService and AudioCacheService and registers three receivers,
 * which call back into the package-visible and static helpers here. onStop saves the cache,
 * unbinds and unregisters everything and clears audioService and audioCache, so every method
 * checks those fields for null. currentTrack picks the item in playlist, and getCurrentUrl() turns
 * it into the URI that broadcasts and cache lookups are matched against. Buttons, the context menu
 * and the options menu end in play(), pausePlayback(), service intents or direct cache calls.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast17378_Episode extends SherlockActivity {
    /**
     * One static ThemeHelper is shared by all instances. Here it only supplies the action bar
     * icon.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private Podcast17378_Episode$AudioServiceReceiver playerReceiver;
    private Podcast17378_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast17378_Episode$AudioCacheServiceReceiver cacheReceiver;
    private ProgressTimer progressTicker;
    /**
     * Set as soon as bindService is called, before the connection reports back, so a second
     * onStart does not bind again. onStop unbinds when either this flag or serviceBound is set.
     */
    private boolean serviceBindRequested;
    boolean serviceBound;
    /**
     * Bind guard for the cache service. It works the same way as serviceBindRequested.
     */
    private boolean cacheBindRequested;
    boolean cacheBound;
    boolean cacheBoundPending;
    /**
     * -1 until onCreate resolves it through ActionBarHelper.getActivityIndex. A value of 0 or more
     * selects the action bar title and the analytics label.
     */
    int appId;
    AudioService audioService;
    AudioCacheService audioCache;
    Playlist playlist;
    SeekBar seekBar;
    /**
     * Index into playlist of the track shown, with -1 for none. It is written only by loadTrack
     * when the item exists and by onCreate from saved state. onSaveInstanceState saves it under
     * "Track".
     */
    int currentTrack;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView frostingView;
    /**
     * These four menu items stay null until onCreateOptionsMenu runs. Until then every visibility
     * update skips them.
     */
    private MenuItem goToTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled;
    ProgressBar downloadProgress;
    /**
     * STREAM until onStart reads the preference. Context item 15 plays with this mode, while item
     * 14 always streams.
     */
    PlayMode playMode;
    /**
     * Final and created in the constructor, so receivers may post delayed work on it.
     */
    final Handler handler;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * The two click listeners are swapped onto buttonsView by updatePlayButtons to match the
     * playing state.
     */
    private Podcast17378_PlayClickListener3 playClick;
    private Podcast17378_PauseClickListener3 pauseClick;
    /**
     * Static, set to true in the static initializer. When false, download entries are left out of
     * both the context menu and the options menu.
     */
    private static boolean menuEnabled;
    /**
     * Posted on the seek bar one second after updateProgress whenever the service is playing.
     */
    Runnable progressUpdater;

    /**
     * Objects that need a reference to this activity are created here, before onCreate runs. new
     * Handler() takes the looper of the constructing thread, which is the main thread for an
     * activity.
     */
    public Podcast17378_Episode() {
        this.serviceBound = false;
        this.cacheBound = false;
        this.cacheBoundPending = false;
        this.appId = -1;
        this.currentTrack = -1;
        this.shareEnabled = false;
        this.playMode = PlayMode.STREAM;
        this.handler = new Handler();
        this.playClick = new Podcast17378_PlayClickListener3(this, (byte)0);
        this.pauseClick = new Podcast17378_PauseClickListener3(this, (byte)0);
        this.audioConnection = new Podcast17378_AudioServiceConnection4(this);
        this.cacheConnection = new Podcast17378_AudioCacheServiceConnection3(this);
        this.progressTicker = new ProgressTimer(new Podcast17378_TickerCallback2(this));
        this.progressUpdater = new Podcast17378_PositionUpdater(this);
    }

    /**
     * Looks the seek bar up once and caches it. It returns null if the layout has no seekbar view.
     * onStop clears the cache, so the view is looked up again after a restart.
     */
    final SeekBar getSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Prefers the cache's status and uses defStatus only when the cache is unbound or reports
     * NONE. For example, a cache status of DOWNLOADED with default PLAYING gives DOWNLOADED, and
     * an unbound cache with default PLAYING gives PLAYING.
     */
    final CacheStatus resolveStatus(String targetId, CacheStatus defStatus) {
        CacheStatus result = CacheStatus.NONE;
        if(this.audioCache != null) {
            result = this.audioCache.getStatus(targetId);
        }

        if(result == CacheStatus.NONE) {
            result = defStatus;
        }

        return result;
    }

    /**
     * Shows the item at trackIndex. An out-of-range index, or a null playlist or item, leaves
     * currentTrack and the screen unchanged. The order matters: views first, then cached status
     * and progress, then menu visibility, and last a sync with the service's player state, which
     * may overwrite the status and position.
     */
    private void loadTrack(int trackIndex) {
        if(this.playlist != null) {
            AudioItem track = this.playlist.getItem(trackIndex);
            if(track != null) {
                this.currentTrack = trackIndex;
                String name = track.getTitle();
                String description = track.getDescription();
                String date = "";
                // If DateParser cannot parse the text, the raw pubDate string is shown. Otherwise
                // DateUtils renders the time relative to now with a minimum resolution of 60000
                // ms, one minute.
                if(track.getPubDate() != null && track.getPubDate().length() > 0) {
                    date = track.getPubDate();
                    Date parsedDate = DateParser.parse(date);
                    Date artistText = new Date();
                    if(parsedDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), artistText.getTime(), 60000L, 327680).toString();
                    }
                }

                TextView artistText1 = (TextView)this.findViewById(R.id.title_text);
                if(artistText1 != null) {
                    artistText1.setText(name);
                }

                TextView artistText2 = (TextView)this.findViewById(R.id.track_text);
                if(this.currentTrack != -1 && this.playlist != null) {
                    // The position is shown 1-based: currentTrack 0 in a 12-item playlist passes 1
                    // and 12 to the x_of_y format.
                    String artistLine = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size())});
                    if(artistText2 != null) {
                        artistText2.setText(artistLine);
                        artistText2.setVisibility(View.VISIBLE);
                    }
                } else if(artistText2 != null) {
                    artistText2.setVisibility(View.GONE);
                }

                TextView dateText = (TextView)this.findViewById(R.id.date_text);
                if(date != null && date.length() > 0) {
                    if(dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if(dateText != null) {
                    dateText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
                if(descriptionText != null) {
                    if(description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(this.getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
                View artistLine1 = this.findViewById(R.id.artist_line);
                TextView artistText3 = (TextView)this.findViewById(R.id.artist_text);
                boolean showArtist = "".length() > 0;
                if(showArtist) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistLine1 != null) {
                        artistLine1.setVisibility(View.VISIBLE);
                    }

                    if(artistText3 != null) {
                        artistText3.setText("");
                        artistText3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(artistLine1 != null) {
                        artistLine1.setVisibility(View.GONE);
                    }

                    if(artistText3 != null) {
                        artistText3.setVisibility(View.GONE);
                    }
                }

                // Shows the cached status first. The player-state branches below may replace it.
                this.refreshStatusFor(track.getUri());
                // The duration is in seconds, but the seek bar works in milliseconds: 1800 s gives
                // a max of 1,800,000. When the duration is 0, the max stays as it was.
                if(track.getDuration() > 0) {
                    this.setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
                    if(this.getSeekBar() != null) {
                        this.seekBar.setMax(track.getDuration() * 1000);
                    }
                }
                // Moves the bar only when a saved position above 0 exists, so a new track keeps
                // whatever position the bar already had.
                this.restoreProgress(track.getUri());

                this.updateGotoItem();
                this.updateMenuItems();
                if(this.audioService != null) {
                    this.updatePlayButtons(this.audioService.isPlaying());
                    PlayerState ps = this.audioService.getPlayerState();
                    // Playing and Paused are applied only when the service plays this playlist at
                    // this index. Stopped and Preparing are applied for any track. The branches
                    // mirror applyPlayerState.
                    if(ps == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                        this.updateProgress();
                        this.startTicker();
                        this.setStatus(this.resolveStatus(this.getCurrentUrl(), CacheStatus.PLAYING));
                    } else if(ps == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                        this.pauseTicker();
                        this.setStatus(CacheStatus.PAUSED);
                    } else if(ps == PlayerState.Stopped) {
                        this.resetProgress();
                        this.startTicker();
                        this.setStatus(this.resolveStatus(this.getCurrentUrl(), CacheStatus.STOPPED));
                    } else if(ps == PlayerState.Preparing) {
                        this.startTicker();
                        if(this.playlist != null) {
                            AudioItem track1 = this.playlist.getItem(this.currentTrack);
                            // Buffering is shown only for downloadable tracks that are not
                            // downloaded yet. With the cache unbound, the track counts as not
                            // downloaded.
                            if(track1 != null && track1.isDownloadable() && (this.audioCache == null || !this.audioCache.isDownloaded(track1.getUri()))) {
                                this.setStatusMessage(this.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // Sends one analytics event per track shown, labelled with the activity title for
                // appId.
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.appId) + ")", "Show Track", name);
            }
        }

    }

    /**
     * startService runs on every call, so the service keeps running beyond the binding. Binding
     * happens only while unbound, with flag 1, Context.BIND_AUTO_CREATE. When already bound, the
     * position is refreshed at once instead.
     */
    private void startAudioService(Intent i) {
        this.startService(i);
        if(!this.serviceBound) {
            this.serviceBindRequested = true;
            this.bindService(i, this.audioConnection, 1);
        } else {
            this.updateProgress();
        }

    }

    /**
     * Adds the entry only if that id is not in the menu yet, so branches that offer the same id
     * twice produce one entry. Group and order are both 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        android.view.MenuItem item2 = menu.findItem(id);
        if(item2 == null) {
            menu.add(0, id, 0, titleId);
        }

    }

    // The static helpers below let the broadcast receivers reach the private members.
    static void showTrack(Podcast17378_Episode episode, int trackIndex) {
        episode.loadTrack(trackIndex);
    }

    /**
     * The bar shows while progress is below max and is set to GONE (8) otherwise. For example, 300
     * of 1000 is visible, while 1000 of 1000 and 0 of 0 are hidden.
     */
    static void setDownloadProgress(Podcast17378_Episode episode, int progress, int max) {
        if(episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }

        if(episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
        }
    }

    static void startAudio(Podcast17378_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    /**
     * The pause button shows only for Playing. Playing refreshes the position, restarts the ticker
     * and shows the cache status with PLAYING as fallback. Paused freezes the ticker. Stopped
     * resets the bar to 0:00 with STOPPED as fallback. Any other state only changes the buttons.
     */
    static void applyPlayerState(Podcast17378_Episode episode, PlayerState state) {
        episode.updatePlayButtons(state == PlayerState.Playing);
        if(state == PlayerState.Playing) {
            episode.updateProgress();
            episode.startTicker();
            episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
        } else if(state == PlayerState.Paused) {
            episode.pauseTicker();
            episode.setStatus(CacheStatus.PAUSED);
        } else if(state == PlayerState.Stopped) {
            episode.resetProgress();
            episode.startTicker();
            episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
        } else if(state == PlayerState.Preparing) {
            episode.startTicker();
            if(episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if(item != null && item.isDownloadable() && (episode.audioCache == null || !episode.audioCache.isDownloaded(item.getUri()))) {
                    episode.setStatusMessage(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast17378_Episode episode, CacheStatus status) {
        episode.setStatus(status);
    }

    static void playWithMode(Podcast17378_Episode episode, PlayMode mode) {
        episode.play(mode);
    }

    /**
     * Needs a URL, a bound cache and a playlist, and otherwise does nothing. When the audio
     * service is bound, its current position is stored with the status. An unbound service is
     * marked with -1 and leads to a status-only write.
     */
    static void storeCacheStatus(Podcast17378_Episode episode, String url, CacheStatus status) {
        if(url != null && episode.audioCache != null && episode.playlist != null) {
            int position;
            if(episode.audioService != null) {
                position = episode.audioService.getPosition();
            } else {
                position = -1;
            }

            if(position != -1) {
                episode.audioCache.setStatusAt(url, position, status);
            } else {
                episode.audioCache.setStatus(url, status);
            }
        }
    }

    static void hideDownloadProgress(Podcast17378_Episode episode) {
        if(episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }

        if(episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    static void showPlayButton(Podcast17378_Episode episode) {
        episode.updatePlayButtons(false);
    }

    /**
     * Exactly one of play and pause is visible, using 0 for VISIBLE and 8 for GONE. The shared
     * buttons container gets the listener for the opposite action: pause while playing, play
     * otherwise.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.buttonsView.setOnClickListener(isPlaying?this.pauseClick:this.playClick);
        }

        if(this.playButton != null) {
            this.playButton.setVisibility(isPlaying?8:0);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying?0:8);
        }

    }

    /**
     * STOPPED and READY clear the status line. Any other status shows its own label.
     */
    private void setStatus(CacheStatus status) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                this.statusText.setText(status.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }

    }

    /**
     * Does nothing without a playlist and a valid currentTrack. The service gets this playlist
     * before any PLAY intent, so TRACK_INDEX refers to it. Local files and assets play at once,
     * via the else branch at the end. Downloadable remote tracks need the cache: a downloaded
     * track plays from it, STREAM mode streams it, and other modes request a download if
     * canDownload allows. Tracks that fit none of these branches start nothing here.
     */
    private void play(PlayMode playMode) {
        if(this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }

            AudioItem track = this.playlist.getItem(this.currentTrack);
            if(track != null) {
                int i;
                Intent playIntent;
                if(!track.isLocalFile() && !track.isAsset()) {
                    if(!track.isLiveStream()) {
                        if(track.isDownloadable()) {
                            if(this.audioCache != null) {
                                if(this.audioCache.isDownloaded(track.getUri())) {
                                    playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                    // The position is taken from the seek bar in milliseconds. It
                                    // is sent as SEEK_TO and also stored as the track's cached
                                    // progress, so playback resumes where the bar shows.
                                    i = this.getSeekPosition();
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", i);
                                    this.audioCache.setProgress(track.getUri(), i);
                                    // Shows STREAMING when the service is already streaming this
                                    // same item. Otherwise the downloaded file is reported as
                                    // PLAYING.
                                    if(this.audioService != null && this.isCurrent(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                        this.setStatus(CacheStatus.STREAMING);
                                    } else {
                                        this.setStatus(CacheStatus.PLAYING);
                                    }

                                    this.startAudioService(playIntent);
                                } else if(playMode == PlayMode.STREAM) {
                                    playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                    i = this.getSeekPosition();
                                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", i);
                                    this.audioCache.setProgress(track.getUri(), i);
                                    if(this.audioService != null && this.isCurrent(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                        this.setStatus(CacheStatus.PLAYING);
                                    } else {
                                        this.setStatus(CacheStatus.STREAMING);
                                    }

                                    this.startAudioService(playIntent);
                                } else if(this.canDownload(track.getUri())) {
                                    String url = track.getUri();
                                    if(url != null && url.length() > 0) {
                                        // Checks storage before requesting. Each failure shows a
                                        // toast and changes no status.
                                        if(StorageChecker.isExternalStorageAvailable()) {
                                            i = this.getSeekPosition();
                                            this.audioCache.setProgress(track.getUri(), i);
                                            if(!this.audioCache.requestDownload(url, false, true)) {
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    i = this.getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", i);
                    if(this.audioCache != null) {
                        this.audioCache.setProgress(track.getUri(), i);
                    }
                    this.setStatus(CacheStatus.PLAYING);
                    this.startAudioService(playIntent);
                }
            }
        }

    }

    /**
     * True only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. For example, NONE, ERROR and CANCELLED all allow a download.
     */
    private boolean canDownload(String targetId) {
        boolean result = false;
        if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getStatus(targetId);
            if(status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when the bound service holds the same playlist, whatever track or player state it has.
     * isPlayingCurrentTrack adds the index check.
     */
    private boolean isPlayerOnPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String targetId) {
        boolean result = false;
        if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getStatus(targetId);
            if(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Also true while paused or stopped on this track, because player state is not checked.
     * Callers add isPlaying() or isPaused() where that matters.
     */
    private boolean isPlayingCurrentTrack() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
    }

    /**
     * A null or empty id is never current, so an empty getCurrentUrl() cannot match it.
     */
    final boolean isCurrent(String targetId) {
        boolean result = false;
        if(targetId != null && targetId.length() > 0) {
            String currentUrl = this.getCurrentUrl();
            result = targetId.equals(currentUrl);
        }

        return result;
    }

    /**
     * Acts only when the service is on this playlist and track. PAUSED is written to the cache
     * before the PAUSE intent goes out, so the status is kept even if the broadcast arrives late.
     */
    final void pausePlayback() {
        if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
            if(this.audioCache != null) {
                String current = this.getCurrentUrl();
                this.audioCache.setStatus(current, CacheStatus.PAUSED);
            }

            Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            this.startService(i);
        }

    }

    /**
     * Writes free text to the status line, bypassing the CacheStatus labels used by setStatus.
     */
    final void setStatusMessage(String message) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            this.statusText.setText(message);
        }

    }

    /**
     * Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        return this.getSeekBar() != null?this.seekBar.getProgress():0;
    }

    final void refreshStatusFor(String targetId) {
        if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getStatus(targetId);
            this.setStatus(status);
        }

    }

    /**
     * Returns "" when there is no playlist or no item at currentTrack. Every comparison with it
     * requires a non-empty value on the other side.
     */
    final String getCurrentUrl() {
        AudioItem item = this.playlist != null?this.playlist.getItem(this.currentTrack):null;
        return item != null?item.getUri():"";
    }

    final void restoreProgress(String targetId) {
        if(this.audioCache != null) {
            int progress = this.audioCache.getProgress(targetId);
            if(progress > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                this.setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }

    }

    /**
     * Shows "go to current track" when the service is bound to this playlist, a track is shown,
     * and the playlist's current index differs from it. For example, playing index 3 while showing
     * 5 shows it. The menu is invalidated only when visibility actually changes.
     */
    final void updateGotoItem() {
        if(this.goToTrackItem != null) {
            boolean visibleSeen = this.goToTrackItem.isVisible();
            boolean vis1Seen = this.audioService != null && this.currentTrack != -1 && this.isPlayerOnPlaylist();
            boolean vis2Seen = this.playlist != null && this.playlist.getCurrentIndex() == this.currentTrack;
            boolean show = vis1Seen && !vis2Seen;
            if(visibleSeen != show) {
                this.goToTrackItem.setVisible(show);
                this.invalidateOptionsMenu();
            }
        }

    }

    private void setTotalTime(String time) {
        if(this.totalTimeText == null) {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeText != null) {
            this.totalTimeText.setText(time);
        }

    }

    /**
     * All three visibilities are recomputed and the menu is invalidated at most once. Download
     * needs a downloadable, not-yet-downloaded track that canDownload allows. Cancel needs
     * DOWNLOADING. Delete needs a downloaded, downloadable track.
     */
    final void updateMenuItems() {
        boolean menuUpdated = false;
        if(this.audioCache != null && this.playlist != null) {
            String currentUrl = this.getCurrentUrl();
            AudioItem currentItem = this.playlist.getItem(this.currentTrack);
            boolean downloadable = currentItem != null && currentItem.isDownloadable() && !this.audioCache.isDownloaded(currentUrl);
            if(this.downloadItem != null) {
                boolean downloadWasVisible = this.downloadItem.isVisible();
                boolean showDownload = downloadable && this.canDownload(currentUrl);
                if(downloadWasVisible != showDownload) {
                    this.downloadItem.setVisible(showDownload);
                    menuUpdated = true;
                }
            }

            if(this.cancelDownloadItem != null) {
                boolean cancelWasVisible = this.cancelDownloadItem.isVisible();
                boolean showCancel = downloadable && this.audioCache != null && this.audioCache.getStatus(currentUrl) == CacheStatus.DOWNLOADING;
                if(cancelWasVisible != showCancel) {
                    this.cancelDownloadItem.setVisible(showCancel);
                    menuUpdated = true;
                }
            }

            if(this.deleteItem != null) {
                boolean deleteWasVisible = this.deleteItem.isVisible();
                boolean showDelete = currentItem != null && currentItem.isDownloadable() && this.audioCache.isDownloaded(this.getCurrentUrl());
                if(deleteWasVisible != showDelete) {
                    this.deleteItem.setVisible(showDelete);
                    menuUpdated = true;
                }
            }
        } else {
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                menuUpdated = true;
            }

            if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                menuUpdated = true;
            }

            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                menuUpdated = true;
            }
        }

        if(menuUpdated) {
            this.invalidateOptionsMenu();
        }

    }

    final void setCurrentTime(String time) {
        if(this.currentTimeText == null) {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeText != null) {
            this.currentTimeText.setText(time);
        }

    }

    /**
     * Unlike getSeekBar, this looks up the view inline and always resets the time text to 0:00,
     * even with no seek bar.
     */
    final void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Always looks up the seek bar again rather than using the cached field. When the service is
     * not prepared or is on another track, the track's cached position or 0 is shown. Otherwise
     * max, position and total time come from the service in milliseconds. The seek listener and
     * play buttons are refreshed in both cases, while audioService is set.
     */
    final void updateProgress() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null && this.audioService != null) {
            boolean isPlaying = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
            if(!this.audioService.isPrepared() || !isPlaying) {
                AudioItem item = this.playlist != null?this.playlist.getItem(this.currentTrack):null;
                if(this.audioCache != null && item != null) {
                    int cachePos = this.audioCache.getProgress(item.getUri());
                    if(cachePos > 0) {
                        this.seekBar.setProgress(cachePos);
                        this.setCurrentTime(TimeFormatter.formatMillis(cachePos));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            } else {
                // The service's duration replaces the max set from the playlist item, so both
                // values must be in milliseconds.
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                if(position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                int duration = this.audioService.getDuration();
                if(duration > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    this.setTotalTime("0:00");
                }

                if(this.audioService.isPlaying()) {
                    // Schedules progressUpdater once, one second later, only while playing.
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            }

            this.seekBar.setOnSeekBarChangeListener(new Podcast17378_EpisodeSeekBarListener(this));
            // Shows pause only when the service is playing this playlist and track.
            this.updatePlayButtons(this.audioService.isPlaying() && isPlaying);
        }

    }

    final void pauseTicker() {
        if(this.progressTicker != null) {
            this.progressTicker.pause();
        }

    }

    /**
     * Relies on currentTimeText already having been looked up by setCurrentTime or resetProgress.
     * Before that, the ticker is not started.
     */
    final void startTicker() {
        if(this.progressTicker != null && this.currentTimeText != null) {
            this.progressTicker.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Tells ActivityTracker first, then finishes instead of calling the default back handling.
        ActivityTracker.onBackPressed(this);
        this.finish();
    }

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean result = true;
        Intent svc;
        // Ids 11 to 19 match the entries added in onCreateContextMenu. Any other id goes to the
        // superclass.
        switch(itemId) {
            // Download and play. With the cache bound, it calls the cache directly. Otherwise it
            // starts the cache service with a DOWNLOAD intent carrying AUTOPLAY true, so the
            // request works without a binding.
            case 11:
                if(this.audioCache != null) {
                    this.audioCache.requestDownload(this.getCurrentUrl(), false, true);
                } else {
                    svc = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUrl());
                    svc.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    this.startService(svc);
                }

                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17378");
                break;
            // Download only, with AUTOPLAY false, so the finished file is just marked as
            // downloaded.
            case 12:
                if(this.audioCache != null) {
                    this.audioCache.requestDownload(this.getCurrentUrl(), false, false);
                } else {
                    svc = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUrl());
                    svc.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(svc);
                }
                break;
            case 13:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUrl());
                }
                break;
            case 14:
                this.play(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17378");
                break;
            case 15:
                this.play(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17378");
                break;
            case 16:
                if(this.isPlayingCurrentTrack()) {
                    this.pausePlayback();
                }
                break;
            case 17:
                if(this.isPlayerOnPlaylist()) {
                    svc = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(svc);
                }
                break;
            case 18:
                if(this.isPlayerOnPlaylist()) {
                    // Rewinds the service and clears the saved position for the playlist's current
                    // item. The bar is zeroed only when that item is the track on screen.
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUrl());
                } else {
                    svc = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUrl());
                    this.startService(svc);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast17378);
        Analytics.setAppContext(this);
        TextView statusText = (TextView)this.findViewById(R.id.status_text);
        if(statusText != null) {
            // ColorParser may throw IllegalArgumentException. The catch keeps the layout's default
            // text color.
            try {
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignored) {
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this.playClick);
            // Registering play, pause and the container lets a long press open the menu built in
            // onCreateContextMenu.
            this.registerForContextMenu(this.playButton);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClick);
            this.registerForContextMenu(this.pauseButton);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        // Resolved once per instance, and only while still -1.
        if(this.appId == -1) {
            this.appId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17378");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if(this.appId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.appId));
            } else {
                ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        View frostingView = this.findViewById(R.id.background_frosting);
        if(frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        if(savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if(this.playlist != null && this.currentTrack != -1) {
                this.loadTrack(this.currentTrack);
            }
        }

        if(this.playlist != null && this.currentTrack == -1) {
            Intent i = this.getIntent();
            if(i != null) {
                int track = i.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17378_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(track);
            }
        }

        ActivityTracker.onCreate(this);
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this
        // screen.
        this.setVolumeControlStream(3);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if(this.audioCache != null && this.playlist != null) {
                AudioItem currentTrack = this.playlist.getItem(this.currentTrack);
                if(currentTrack == null || !currentTrack.isDownloadable() || this.audioCache.isDownloaded(this.getCurrentUrl())) {
                    if(this.audioService != null) {
                        if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if(menuEnabled && this.canDownload(this.getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if(this.isQueuedOrDownloading(this.getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String currentUrl = this.getCurrentUrl();
                    boolean showStream = true;
                    if(this.audioCache != null) {
                        CacheStatus status = this.audioCache.getStatus(currentUrl);
                        // Stream is offered only when the track is not already streaming,
                        // downloading, downloaded, playing or paused.
                        showStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    }

                    if(showStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }

                // Uses the seekBar field without a lookup, so rewind is offered only after the bar
                // has been found and moved past 0.
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if(this.audioCache.isDownloaded(this.getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retval;
        switch(id) {
            case 0:
                retval = DialogFactory.createDialog(this);
                break;
            default:
                retval = super.onCreateDialog(id);
        }

        return retval;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.goToTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if(this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String subject = this.getTitle().toString();
                    if(this.playlist != null) {
                        AudioItem nowPlaying = this.playlist.getItem(this.currentTrack);
                        if(nowPlaying != null) {
                            String dialogTitle = nowPlaying.getTitle();
                            String artistText = nowPlaying.getArtist();
                            String albumText = nowPlaying.getAlbum();
                            String dateText = nowPlaying.getPubDate();
                            boolean hasArtist = artistText != null && artistText.length() > 0;
                            boolean hasAlbum = albumText != null && albumText.length() > 0;
                            boolean hasDate = dateText != null && dateText.length() > 0;
                            // Extras go in parentheses after the title, separated by commas.
                            // Title, artist, album and a parsed date give "Title (Artist, Album,
                            // date)". Album alone gives "Title (Album)". If only a date is present
                            // and it fails to parse, the result is "Title ()".
                            if(hasArtist || hasAlbum || hasDate) {
                                dialogTitle = dialogTitle + " (";
                                Date date;
                                if(hasArtist) {
                                    dialogTitle = dialogTitle + artistText;
                                    if(hasAlbum) {
                                        dialogTitle = dialogTitle + ", " + albumText;
                                    }

                                    if(hasDate) {
                                        date = DateParser.parse(dateText);
                                        if(date != null) {
                                            dialogTitle = dialogTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if(hasAlbum) {
                                    dialogTitle = dialogTitle + albumText;
                                    if(hasDate) {
                                        date = DateParser.parse(dateText);
                                        if(date != null) {
                                            dialogTitle = dialogTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }

                                if(hasDate && !hasArtist && !hasAlbum) {
                                    date = DateParser.parse(dateText);
                                    if(date != null) {
                                        dialogTitle = dialogTitle + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }

                                dialogTitle = dialogTitle + ")";
                            }

                            // The share text is the decorated title, a space and the episode URI,
                            // wrapped by the listening_to format.
                            shareText = dialogTitle + " ";
                            shareText = shareText + nowPlaying.getUri();
                        }
                    } else {
                        // Without a playlist, the activity title is shared instead.
                        shareText = subject;
                    }

                    Intent activityTitle = new Intent("android.intent.action.SEND");
                    activityTitle.setType("text/plain");
                    activityTitle.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[]{shareText}));
                    shareActionProvider.setShareIntent(activityTitle);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Shared items from ActionBarHelper are added after this screen's own menu is inflated.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            this.setIntent(intent);
            Playlist playlist = Podcast17378_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.playlist = playlist;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if(track != -1) {
                this.loadTrack(track);
            }
        }

    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.isPlayerOnPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }
                break;
            case R.id.preferences:
                Intent intent1 = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent1);
                break;
            case R.id.download:
                if(this.audioCache != null) {
                    this.audioCache.requestDownload(this.getCurrentUrl(), false, false);
                } else {
                    Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUrl());
                    i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(i);
                }
                break;
            case R.id.cancel_download:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUrl());
                }
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    // Jumps to the playlist's current index. Toasts explain a missing current
                    // track, where the index is -1, or a missing playlist.
                    int index = this.playlist.getCurrentIndex();
                    if(index != -1) {
                        this.loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if(this.isPlayerOnPlaylist()) {
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUrl());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUrl());
                    this.startService(deleteIntent);
                }
                break;
            default:
                if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 0) {
            DialogFactory.prepareDialog(dialog);
        }

    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(this.goToTrackItem != null) {
            if(this.playlist != null && this.audioService != null) {
                boolean isAudioPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int playlistTrack = this.playlist.getCurrentIndex();
                // For example, playlist index 2 with track 2 shown hides the item, and index 2
                // with track 4 shown reveals it.
                this.goToTrackItem.setVisible(isAudioPlaylist && playlistTrack != -1 && playlistTrack != this.currentTrack);
            } else {
                this.goToTrackItem.setVisible(false);
            }
        }

        if(menuEnabled && this.audioCache != null && this.playlist != null) {
            String currentUrl = this.getCurrentUrl();
            AudioItem currentTrack = this.playlist.getItem(this.currentTrack);
            boolean show = currentTrack != null && currentTrack.isDownloadable() && !this.audioCache.isDownloaded(currentUrl);
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(show && this.canDownload(currentUrl));
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(show && this.isQueuedOrDownloading(currentUrl));
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(currentTrack != null && currentTrack.isDownloadable() && this.audioCache.isDownloaded(this.getCurrentUrl()));
            }
        } else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves currentTrack under "Track", which onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        if(this.playlist == null) {
            this.playlist = Podcast17378_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17378_PlaylistManager.getCurrentPlaylist();
        }

        if(this.playlist != null) {
            if(this.currentTrack != -1) {
                this.loadTrack(this.currentTrack);
            } else {
                Intent i = this.getIntent();
                if(i != null) {
                    int track = i.getIntExtra("TRACK_INDEX", -1);
                    if(track != -1) {
                        this.loadTrack(track);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getPlayMode(this);
        // The requested flag blocks a second bind while the first connection is still pending. The
        // START intent carries PLAYER_TYPE 2, the same type the receivers and play intents use.
        if(!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent i1 = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            i1.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            this.bindService(i1, this.audioConnection, 1);
        }

        if(!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(cacheIntent, this.cacheConnection, 1);
        }

        IntentFilter filter;
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and clears all three, so every start registers them afresh.
        if(this.playerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playerReceiver = new Podcast17378_Episode$AudioServiceReceiver(this);
            if(this.playerReceiver != null) {
                this.registerReceiver(this.playerReceiver, filter);
            }
        }

        if(this.downloadReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new Podcast17378_Episode$FileDownloaderReceiver(this);
            if(this.downloadReceiver != null) {
                this.registerReceiver(this.downloadReceiver, filter);
            }
        }

        if(this.cacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast17378_Episode$AudioCacheServiceReceiver(this);
            if(this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, filter);
            }
        }

        // updateProgress does nothing until audioService is set, so right after binding it may
        // have no effect.
        this.updateProgress();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.audioCache != null) {
            this.audioCache.saveCache("Podcast17378_cache.dat");
        } else {
            Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17378_cache.dat");
            this.startService(i);
        }

        if(this.serviceBound || this.serviceBindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
            this.audioService = null;
        }

        if(this.cacheBound || this.cacheBindRequested) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCache = null;
        }

        if(this.playerReceiver != null) {
            this.unregisterReceiver(this.playerReceiver);
            this.playerReceiver = null;
        }

        if(this.downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }

        if(this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        this.statusText = null;
        this.seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    static {
        // Download entries in both menus depend on this flag.
        menuEnabled = true;
    }
}

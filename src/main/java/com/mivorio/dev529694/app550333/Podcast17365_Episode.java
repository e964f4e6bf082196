/*
 * Shows one podcast track from the shared playlist: its text, seek bar, play and pause buttons,
 * status line and download options. It forwards the user's choices to the audio and cache
 * services. onStart takes the playlist from Podcast17365_PlaylistManager, shows the track, binds
 * both services and registers three broadcast receivers. onStop saves the cache, undoes those
 * bindings and registrations, and clears the service references, so code that uses the services
 * checks for null first. The receivers call back into the package-private fields and methods here,
 * such as trackIndex, getCurrentUri, updateStatusText and updateMenuItems. Playback starts with
 * PLAY intents sent through startAndBindService, and downloads go through the cache service or,
 * when it is not bound, through intents to it.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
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

/**
 * Displays playback controls and track information for podcasts
 */
public class Podcast17365_Episode extends SherlockActivity {
    /**
     * Shared by all instances. It supplies the list icon for the action bar in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Stays -1 until onCreate looks up this podcast's activity index. It is used for the action
     * bar title and for the tracking label in showTrack.
     */
    int podcastId = -1;

    /**
     * Index into playlist of the track on screen, where -1 means none yet. It is saved as "Track"
     * in onSaveInstanceState and read back in onCreate.
     */
    int trackIndex = -1;
    Playlist playlist;
    private boolean shareEnabled = false;

    AudioService audioService;
    private Podcast17365_Episode$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBinding marks a bind request that has been sent. Together with serviceBound, it keeps
     * onStart from binding twice and tells onStop that there is something to unbind.
     */
    private boolean serviceBinding;
    boolean serviceBound;
    AudioCacheService cacheService;
    private Podcast17365_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean cacheRegistered;
    private Podcast17365_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * STREAM until onStart reads the preference. The context menu's Play item passes this mode to
     * startPlayback.
     */
    PlayMode playerMode = PlayMode.STREAM;
    

    SeekBar seekBar;

    private TextView statusText;
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView coverImage;
    ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsContainer;

    /**
     * Created along with the activity, so runnables posted to it, such as the cache receiver's
     * delayed update, run on the thread that created the activity.
     */
    final Handler handler = new Handler();

    /**
     * These four are set in onCreateOptionsMenu and stay null until the menu exists, which every
     * updater checks.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Static and true. Both onCreateContextMenu and onPrepareOptionsMenu check it before offering
     * downloads.
     */
    private static boolean downloadEnabled = true;

    private PlayButtonClickListener playClickListener = new PlayButtonClickListener(this, (byte) 0);
    private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);

    private ServiceConnection audioConnection = new EpisodeAudioConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

    private ProgressTimer bufferingIndicator = new ProgressTimer(new EpisodeVisibilityToggle(this));

    /**
     * Resolves the seek bar lazily and keeps it. onStop clears the field, so the first call after
     * a restart finds the view again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: a track the cache marks DOWNLOADED gives DOWNLOADED. A track marked NONE, or any
     * track while the cache is unbound, gives defaultStatus.
     */
    final CacheStatus statusOrDefault(String itemUri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (this.cacheService != null) {
            status = this.cacheService.getStatus(itemUri);
        }
        return status == CacheStatus.NONE ? defaultStatus : status;
    }

    /**
     * Makes the item at index the current track and redraws every view that depends on it. When
     * the playlist is missing or getItem returns null, trackIndex and the screen stay unchanged.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = (AudioItem)playlist.getItem(index);
            if (item != null) {
                // trackIndex changes before anything else, so getCurrentUri and the helpers called
                // below already refer to the new track.
                trackIndex = index;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateSpan = "";
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date publishDate = DateParser.parse(item.getPubDate());
                    Date currentDate = new Date();
                    // Gives a relative span with minute resolution and abbreviated units. When the
                    // date can't be parsed, the raw pubDate text is shown instead.
                    if (publishDate != null) {
                        dateSpan = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else {
                        dateSpan = item.getPubDate();
                    }
                }

                TextView titleText = (TextView)this.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView)this.findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Shown positions are 1-based: index 0 in a 12-item playlist gives the
                    // arguments 1 and 12.
                    String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView)this.findViewById(R.id.date_text);
                // An empty span, which comes from a missing pubDate, hides the date line.
                if (dateSpan != null && dateSpan.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(dateSpan);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    }
                    else {
                        descriptionText.setText(this.getString(R.string.no_description));
                    }
                }

                TextView artistHeadingText = (TextView)this.findViewById(R.id.artist_heading);
                View artistLine = this.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.findViewById(R.id.artist_text);
                String artistName = "";
                if (artistName.length() > 0) {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // The status comes from the cache first. The player-state block below may then
                // replace it.
                refreshStatus(item.getUri());

                // The duration is in seconds. For example, 1800 gives a total text from
                // formatSeconds and a seek bar maximum of 1,800,000, matching the millisecond
                // positions the audio service reports.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // A saved position is restored before the audio-service block, which can overwrite
                // it with the live position.
                updateProgressFromCache(item.getUri());
                updateGotoMenuItem();
                updateMenuItems();

                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    // Playing and Paused apply only when the service plays this same playlist and
                    // track. Stopped and Preparing are applied to whatever track is shown.
                    if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
                        updateSeekBar();
                        showPlaybackTime();
                        updateStatusText(statusOrDefault(this.getCurrentUri(), CacheStatus.PLAYING));
                    }
                    else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
                        hideBufferingIndicator();
                        updateStatusText(CacheStatus.PAUSED);
                    }
                    else if (state == PlayerState.Stopped) {
                        resetSeekBar();
                        showPlaybackTime();
                        updateStatusText(statusOrDefault(this.getCurrentUri(), CacheStatus.STOPPED));
                    }
                    else if (state == PlayerState.Preparing) {
                        showPlaybackTime();
                        // Show a buffering message while a track that is not downloaded is being prepared
                        if (playlist != null) {
                            AudioItem currentItem = (AudioItem)playlist.getItem(trackIndex);
                            if (currentItem != null && currentItem.isDownloadable()) {
                                if (cacheService == null || !cacheService.isDownloaded(currentItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // The label joins the podcast title with the shown track's title.
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, podcastId) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService runs on every call, so the service is started and not only bound. Binding
     * happens once; when already bound, the seek bar is refreshed right away.
     */
    void startAndBindService(Intent intent) {
        startService(intent);
        if (!this.serviceBound) {
            this.serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Adds an item by id only once, so rebuilding the context menu never lists a choice twice.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int resId) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, resId);
        }
    }

    void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the status line instead of showing a label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            }
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Chooses how to play the shown track. Local files and assets play directly. Downloadable
     * items that are not live play from the cache when downloaded, stream in STREAM mode, and are
     * otherwise queued for download. Nothing happens without a playlist or with an invalid
     * trackIndex, and no other kind of item has a branch here.
     */
    void startPlayback(PlayMode playMode) {
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            // The PLAY intent carries only a track index, so when the service is bound it receives
            // the playlist first.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }

            AudioItem mediaItem = (AudioItem) playlist.getItem(trackIndex);
            if (mediaItem != null) {
                if (mediaItem.isLocalFile() || mediaItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    // The seek bar position, in ms, becomes the start point and is also stored as
                    // the track's progress, so a later restore agrees with it.
                    int seek = getSeekPosition();
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seek);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(mediaItem.getUri(), seek);
                    }
                    updateStatusText(CacheStatus.PLAYING);
                    startAndBindService(intent);
                } else if (!mediaItem.isLiveStream() && mediaItem.isDownloadable()) {
                    // How the item is played depends on whether it has been downloaded and on the play mode.
                    if (cacheService != null) {
                        if (cacheService.isDownloaded(mediaItem.getUri())) {
                            // Already downloaded: play the cached file
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seek = getSeekPosition();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seek);
                            this.cacheService.setProgress(mediaItem.getUri(), seek);
                            // If the service is already streaming this same track, the status says
                            // STREAMING even though a cached copy exists.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                updateStatusText(CacheStatus.STREAMING);
                            } else {
                                updateStatusText(CacheStatus.PLAYING);
                            }
                            startAndBindService(intent);
                        } else if (playMode == PlayMode.STREAM) {
                            // Stream directly
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seek = getSeekPosition();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seek);
                            this.cacheService.setProgress(mediaItem.getUri(), seek);
                            // The reverse case: if the service already plays this track locally,
                            // the status says PLAYING rather than STREAMING.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
                                updateStatusText(CacheStatus.PLAYING);
                            }
                            else {
                                updateStatusText(CacheStatus.STREAMING);
                            }
                            startAndBindService(intent);
                        } else if (canDownload(mediaItem.getUri())) {
                            // Download the file, then play it from the cache.
                            String itemUri = mediaItem.getUri();
                            if (itemUri != null && itemUri.length() > 0) {
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    this.cacheService.setProgress(mediaItem.getUri(), getSeekPosition());
                                    // The third argument matches what the download-and-play
                                    // context item passes, and that item's intent fallback sets
                                    // AUTOPLAY true. Playback then starts when the cache receiver
                                    // gets the finished-download broadcast with autoplay.
                                    if (!this.cacheService.requestDownload(itemUri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Every path for a downloadable item needs the cache service, so an
                        // unbound cache only shows an error.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. A tap on the button area goes to
     * pauseClickListener while playing and to playClickListener otherwise.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.buttonsContainer == null) {
            this.buttonsContainer = findViewById(R.id.buttons);
        }

        if (this.buttonsContainer != null) {
            this.buttonsContainer.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Allowed only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. For example, CANCELLED or ERROR can be downloaded again.
     */
    private boolean canDownload(String itemUri) {
        boolean downloadable = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(itemUri);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    /**
     * True whenever the audio service holds the same playlist, whatever track it is on.
     * isCurrentTrackActive adds the track index check.
     */
    private boolean isCurrentTrackPlaying() {
        boolean isPlaying = false;
        if (this.audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return isPlaying;
    }

    /**
     * Drives the cancel choices, and is false while the cache is unbound.
     */
    private boolean isQueuedOrDownloading(String itemUri) {
        boolean isProcessing = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(itemUri);
            isProcessing = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return isProcessing;
    }

    /**
     * True only with a bound service that holds this playlist at the shown index. Callers rely on
     * this to know audioService is non-null.
     */
    private boolean isCurrentTrackActive() {
        boolean isActive = false;
        if (audioService != null) {
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                isActive = audioService.getTrackIndex() == trackIndex;
            }
        }
        return isActive;
    }

    /**
     * A null or empty URI is never current, so the "" that getCurrentUri returns with no track
     * shown cannot match.
     */
    final boolean isCurrentTrack(String itemUri) {
        boolean isCurrent = itemUri != null && itemUri.length() > 0;
        if (itemUri != null && itemUri.length() > 0) {
            if (!itemUri.equals(getCurrentUri())) {
                isCurrent = false;
            }
        }
        return isCurrent;
    }

    /**
     * Pauses only when the service plays this playlist at the shown index. The PAUSED status goes
     * into the cache before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (this.audioService != null) {
            if (playlist != null) {
                boolean shouldPause = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    int playingTrackIndex = audioService.getTrackIndex();
                    if (playingTrackIndex == trackIndex) {
                        shouldPause = true;
                    }
                }
                if (shouldPause) {
                    if (this.cacheService != null) {
                        this.cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
                    }
                    startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
                }
            }
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when the seek bar is missing, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    final void refreshStatus(String itemUri) {
        if (cacheService != null) {
            updateStatusText(cacheService.getStatus(itemUri));
        }
    }

    /**
     * Returns "" when there is no playlist or no item at trackIndex. Otherwise it returns the URI
     * of the item at trackIndex.
     */
    final String getCurrentUri() {
        String itemUri = "";
        if (playlist != null) {
            AudioItem mediaItem = (AudioItem)playlist.getItem(trackIndex);
            if (mediaItem != null) {
                itemUri = mediaItem.getUri();
            }
        }
        return itemUri;
    }

    /**
     * Only positive saved progress is applied, so 0 or a missing entry leaves the seek bar as it
     * is.
     */
    final void updateProgressFromCache(String itemUri) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(itemUri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Visible when the service holds this playlist and the playlist's current track differs from
     * the shown one. The menu is invalidated only when the visibility actually flips.
     */
    final void updateGotoMenuItem() {
        if (gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            boolean shouldBeVisible = false;
            if (this.audioService != null && trackIndex != -1) {
                if (this.isCurrentTrackPlaying()) {
                    if (playlist == null || playlist.getCurrentIndex() != trackIndex) {
                        shouldBeVisible = true;
                    }
                }
            }
            if (isVisible != shouldBeVisible) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Brings the download, cancel and delete items in line with the shown track's cache state, and
     * invalidates the menu once if any of them changed. Without a cache service or a playlist, all
     * three are hidden.
     */
    final void updateMenuItems() {
        boolean contextMenuChanged = false;
        if (cacheService != null&& playlist != null) {
            boolean isCached = true;
            String itemUri = getCurrentUri();
            AudioItem mediaItem = (AudioItem)playlist.getItem(trackIndex);
            // isCached ends up true only for a cacheable item that is not downloaded yet. The
            // download and cancel items depend on that flag.
            if (mediaItem == null || !mediaItem.isDownloadable() || cacheService.isDownloaded(itemUri)) {
                isCached = false;
            }
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = false;
                if (isCached) {
                    boolean canDownload = canDownload(itemUri);
                    shouldBeVisible = canDownload;
                }
                if (isVisible != shouldBeVisible) {
                    contextMenuChanged = true;
                    downloadItem.setVisible(shouldBeVisible);
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = false;
                if (isCached) {
                    // Here cancel follows DOWNLOADING only, while onPrepareOptionsMenu also shows
                    // it for QUEUED.
                    boolean downloading = (cacheService != null && cacheService.getStatus(itemUri) == CacheStatus.DOWNLOADING);
                    shouldBeVisible = downloading;
                }
                if (isVisible != shouldBeVisible) {
                    contextMenuChanged = true;
                    cancelDownloadItem.setVisible(shouldBeVisible);
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean shouldBeVisible = false;
                if (mediaItem != null && mediaItem.isDownloadable()) {
                    // Delete depends only on the item being downloadable and downloaded, not on
                    // isCached.
                    boolean cached = cacheService.isDownloaded(getCurrentUri());
                    shouldBeVisible = cached;
                }
                if (isVisible != shouldBeVisible) {
                    contextMenuChanged = true;
                    deleteItem.setVisible(shouldBeVisible);
                }
            }
        }
        else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    contextMenuChanged = true;
                    downloadItem.setVisible(false);
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    contextMenuChanged = true;
                    cancelDownloadItem.setVisible(false);
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    contextMenuChanged = true;
                    deleteItem.setVisible(false);
                }
            }
        }
        if (contextMenuChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Also resolves the seek bar if onStop cleared it, and resets the time text even when the bar
     * is missing.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again. With a prepared service on this track, it copies the
     * live duration and position in ms. Otherwise it restores saved progress from the cache, or 0.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isCurrentTrack = false;
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                int playingTrackIndex = audioService.getTrackIndex();
                if (playingTrackIndex == trackIndex) {
                    isCurrentTrack = true;
                }
            }
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                }
                else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedules seekUpdater once, 1000 ms later, and only while playing. Any
                    // further ticks are up to that runnable.
                    seekBar.postDelayed(seekUpdater, 1000); // Update every second
                }
            }
            else {
                AudioItem mediaItem = null;
                if (playlist != null) {
                    mediaItem = (AudioItem)playlist.getItem(trackIndex);
                }
                if (cacheService != null && mediaItem != null) {
                    int savedModifier = cacheService.getProgress(mediaItem.getUri());
                    if (savedModifier > 0) {
                        seekBar.setProgress(savedModifier);
                        setCurrentTime(TimeFormatter.formatMillis(savedModifier));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener is attached on each call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
            // Pause is shown only when the service is playing and it plays this track.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }

    Runnable seekUpdater = new Podcast17365_SeekBarUpdater(this);

    final void hideBufferingIndicator() {
        if (bufferingIndicator != null) {
            bufferingIndicator.start();
        }
    }

    /**
     * Does nothing until currentTimeText is set, which happens the first time setCurrentTime runs.
     */
    final void showPlaybackTime() {
        if (bufferingIndicator != null && currentTimeText != null) {
            bufferingIndicator.pause();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        // Ids 11 to 19 match the items added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 11:
                if (cacheService != null) {
                    // With the service bound, the request goes to it directly. Otherwise a
                    // DOWNLOAD intent with AUTOPLAY true starts the service to do the same work.
                    cacheService.requestDownload(getCurrentUri(), false, true);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17365");
                break;
            case 12:
                if (cacheService != null) {
                    cacheService.requestDownload(getCurrentUri(), false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case 14:
                startPlayback(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17365");
                break;
            case 15:
                // Play uses the preferred mode read in onStart, while item 14 always streams.
                startPlayback(playerMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17365");
                break;
            case 16:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            case 17:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case 18:
                if (isCurrentTrackPlaying()) {
                    // Rewind clears the stored progress of the playlist's current item. The seek
                    // bar is reset only when that track is the one shown.
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem mediaItem = (AudioItem)playlist.getCurrentItem();
                            if (mediaItem != null) {
                                cacheService.setProgress(mediaItem.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;
            case 19:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUri());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17365);

        Analytics.setAppContext(this);

        TextView statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
            // An invalid colour string is ignored, and the layout's own colour stays.
            try {
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e) {
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            this.playButton.setOnClickListener(playClickListener);
            // Long presses on these views open the menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            this.pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsContainer == null) {
            buttonsContainer = this.findViewById(R.id.buttons);
        }
        if (buttonsContainer != null) {
            registerForContextMenu(buttonsContainer);
        }
        if (podcastId == -1) {
            podcastId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17365");
        }

        // Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if (podcastId >= 0) {
                String title = ActionBarHelper.getActivityTitle(this, podcastId);
                ActionBarHelper.setTitle(actionBar, title);
            }
            else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        // Frosting
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // An ARGB value with alpha 0x7f, so the grey is about half transparent.
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Load track
        if (savedInstanceState != null) {
            // Only the index is restored here. While playlist is still null, showTrack is left to
            // onStart, which loads the playlist.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
            }
        }
        // The launching intent picks the track only when a playlist is already present and no
        // index was restored. The playlist is then reloaded from the manager before the track is
        // shown.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int playThis = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast17365_PlaylistManager.getCurrentPlaylist();
                showTrack(playThis);
            }
        }

        ActivityTracker.onCreate(this);

        // Control volume using the hardware keys.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the context menu from the shown track's state. Without a bound cache service or a
     * playlist, only the header is set. A downloadable track not yet downloaded gets the download,
     * cancel and stream choices, and other tracks get play, pause and stop.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null) {
                AudioItem mediaItem = (AudioItem)playlist.getItem(trackIndex);
                if (mediaItem != null && mediaItem.isDownloadable() && !cacheService.isDownloaded(getCurrentUri())) {
                    // This file is not downloaded yet.
                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    if (canStream(getCurrentUri())) {
                        addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrackActive is true only with a bound service, so audioService is
                    // non-null whenever isPlaying runs here.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                    // In this branch audioService is null, so isCurrentTrackActive is false and
                    // Play is added without isPlaying being called.
                    addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                }
                // This reads the stored seekBar field, so Rewind is offered only once the bar has
                // been resolved and has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (cacheService.isDownloaded(getCurrentUri())) {
                    addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 is built and refreshed through DialogFactory, and other ids go to the base
     * class.
     */
    @Override
    protected Dialog onCreateDialog(int dialogType) {
        Dialog dialog;
        switch (dialogType) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(dialogType);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references let updateMenuItems and updateGotoMenuItem change the items later
        // without the menu.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {

            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                // Fetch and store ShareActionProvider
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    // The shared text is the title, optional details in parentheses, then the URI.
                    // For example, artist A, album B and a parseable date give "title (A, B, date)
                    // uri", and album B alone gives "title (B) uri".
                    String message = "";
                    String appName = this.getTitle().toString();
                    if (playlist != null) {
                        AudioItem item2 = (AudioItem)playlist.getItem(trackIndex);
                        if (item2 != null) {

                            String title = item2.getTitle();
                            String artist = item2.getArtist();
                            String album = item2.getAlbum();
                            String pubDate = item2.getPubDate();

                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasAlbum = (album != null && album.length() > 0);
                            boolean hasPubDate = (pubDate != null && pubDate.length() > 0);

                            if (hasArtist || hasAlbum || hasPubDate) {

                                String mediaDetails = title + " (";
                                if (hasArtist) {
                                    mediaDetails += artist;
                                    if (hasAlbum) {
                                        mediaDetails += ", " + album;
                                    }

                                    if (hasPubDate) {
                                        Date publishDate = DateParser.parse(pubDate);
                                        if (publishDate != null) {
                                            mediaDetails += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    mediaDetails += album;

                                    if (hasPubDate) {
                                        Date publishDate = DateParser.parse(pubDate);
                                        if (publishDate != null) {
                                            mediaDetails += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    Date publishDate = DateParser.parse(pubDate);
                                    if (publishDate != null) {
                                        mediaDetails += DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                mediaDetails += ")";
                                title = mediaDetails;
                            }

                            message = title + " " + item2.getUri();
                        }
                    }
                    else {
                        // Without a playlist, the activity title is shared instead.
                        message = appName;
                    }

                    // Create an intent
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    intent.setType("text/plain");

                    // listening_to receives the message as its single format argument.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, new Object[]{message}));

                    // Pass intent to ShareActionProvider
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            // With sharing off, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Drops the drawables and the view reference once the screen is destroyed.
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            // Keeps the old playlist when the manager has none. A missing TRACK_INDEX leaves the
            // shown track as it is.
            Playlist currentPlaylist = Podcast17365_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.playlist = currentPlaylist;
            }
            int playThis = intent.getIntExtra("TRACK_INDEX", -1);
            if (playThis != -1) {
                showTrack(playThis);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            }

            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }

            case R.id.download:
                if (cacheService != null) {
                    cacheService.requestDownload(getCurrentUri(), false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;

            // Jumps to the playlist's current track, or shows a toast saying why it can't.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        showTrack(currentTrackIndex);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem mediaItem = (AudioItem)playlist.getCurrentItem();
                            if (mediaItem != null) {
                                cacheService.setProgress(mediaItem.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUri());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;

            default:
                // Items that ActionBarHelper doesn't handle fall through to the base class.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0: {
                DialogFactory.prepareDialog(dialog);
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, which invalidateOptionsMenu in the update methods
        // triggers, so visibility here is recomputed from scratch.
        if (gotoCurrentTrackItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentTrackItem.setVisible(false);
            }
            else {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                // Example: a current index of 3 while index 5 is shown makes the item visible. A
                // current index of 5, or of -1, hides it.
                gotoCurrentTrackItem.setVisible(isPlaying && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
            }
        }
        // Uses the same rules as updateMenuItems, set straight into visibility, but cancel covers
        // QUEUED as well as DOWNLOADING here.
        if (downloadEnabled && cacheService != null && playlist != null) {
            boolean isCached = true;
            String itemUri = getCurrentUri();
            AudioItem mediaItem = (AudioItem)playlist.getItem(trackIndex);
            if (mediaItem == null || !mediaItem.isDownloadable() || cacheService.isDownloaded(itemUri)) {
                isCached = false;
            }

            if (downloadItem != null) {
                downloadItem.setVisible(isCached && canDownload(itemUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isCached && isQueuedOrDownloading(itemUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(mediaItem != null && mediaItem.isDownloadable() && cacheService.isDownloaded(getCurrentUri()));
            }
        }
        else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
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
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the shown track.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        // Loads the shared playlist only when none is set, so a playlist set by onNewIntent stays.
        if (playlist == null) {
            playlist = Podcast17365_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast17365_PlaylistManager.getCurrentPlaylist();
        }
        // A kept trackIndex wins over the TRACK_INDEX of the launching intent.
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int playThis = intent.getIntExtra("TRACK_INDEX", -1);
                    if (playThis != -1) {
                        showTrack(playThis);
                    }
                }
            }
        }

        // Reread on every start, so a preference changed on the preferences screen applies after
        // returning.
        playerMode = PodcastPreferences.getPlayMode(this);

        // bindService is asynchronous, so the binding flag marks the request until the connection
        // reports back.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
            // PLAYER_TYPE 2 is the value that every PLAY intent here also uses.
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // A receiver is registered only while its reference is null. onStop unregisters and clears
        // it, so each start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17365_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            fileDownloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            fileDownloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            fileDownloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17365_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheServiceFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            cacheServiceFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            cacheServiceFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheServiceFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            cacheServiceFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            cacheServiceFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17365_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheServiceFilter);
            }
        }

        // Uses whatever services are already bound. Since it needs audioService, it does nothing
        // until one is.
        updateSeekBar();

        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves under the file name that the cache receiver's LOADED branch watches. Without a
        // bound service, a SAVE_CACHE intent asks the service to do the save.
        if (cacheService != null) {
            cacheService.saveCache("Podcast17365_cache.dat");
        }
        else {
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17365_cache.dat");
            startService(intent);
        }

        // Unbinds while a bind is still pending as well as when bound, then clears the flags and
        // the reference so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clearing these makes the views be looked up again after a restart.
        statusText = null;
        seekBar = null;
        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }

    /**
     * Offered only with a bound cache and a status other than STREAMING, DOWNLOADING, DOWNLOADED,
     * PLAYING or PAUSED.
     */
    private boolean canStream(String itemUri) {
        boolean streamable = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(itemUri);
            if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
                streamable = true;
            }
        }
        return streamable;
    }

}

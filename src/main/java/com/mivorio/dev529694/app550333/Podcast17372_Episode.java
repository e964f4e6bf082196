/*
 * Activity that shows one episode of the current podcast playlist and lets the user play, pause,
 * stream, download, cancel and delete it. onStart takes the playlist from
 * Podcast17372_PlaylistManager, shows the track, binds AudioService and AudioCacheService and
 * registers three broadcast receivers; onStop saves the cache file, unbinds and unregisters them.
 * Playback requests leave through playWithMode and startAudio as PLAY intents, and service
 * broadcasts return through the receivers, which call the package-private helpers here.
 * currentTrack, the index of the shown item, drives nearly every lookup.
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

public class Podcast17372_Episode extends SherlockActivity
{
    /**
     * Bound audio service or null; onStop clears it, and code here checks for null before calling
     * into it.
     */
    AudioService audioService;
    Playlist playlist;
    /**
     * The bound flags mark a live binding; the BindRequested flags are set before bindService, so
     * onStop unbinds even if the connection has not reported yet and onStart does not bind twice.
     */
    boolean audioBound;
    boolean cacheBound;
    /**
     * Looked up lazily by this class and the receivers; stays null if the layout has no
     * download_progress view.
     */
    ProgressBar downloadProgress;
    private TextView statusText;
    private TextView totalTimeView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean cacheStarted;
    private boolean audioBindRequested;
    private boolean cacheBindRequested;
    private View buttons;
    /**
     * Bound cache service or null; cleared in onStop after the cache is saved.
     */
    AudioCacheService cacheService;
    private Podcast17372_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17372_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast17372_Episode$AudioCacheServiceReceiver cacheReceiver;
    private ImageView albumArt;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * -1 until onCreate resolves the activity index used for the action bar title and analytics
     * labels.
     */
    int themeId = -1;
    /**
     * Playlist index of the displayed item, -1 when none; saved under "Track" and restored in
     * onCreate.
     */
    int currentTrack = -1;
    /**
     * Static switch: when false, onPrepareOptionsMenu hides the download items and the context
     * menu omits both download entries.
     */
    private static boolean cacheEnabled = true;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of filling its intent.
     */
    private boolean shareEnabled = false;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Mode used by the context menu Play entry; replaced from PodcastPreferences on every onStart.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Main-thread handler the cache receiver uses to post its delayed task after a delete.
     */
    final Handler handler = new Handler();
    /**
     * Held as fields so setPlayButtons can swap these same instances onto the buttons row as
     * playback starts and stops.
     */
    private Podcast17372_PlayClickListener playClickListener = new Podcast17372_PlayClickListener(this, (byte) 0);
    private Podcast17372_PauseClickListener pauseClickListener = new Podcast17372_PauseClickListener(this, (byte) 0);
    private ServiceConnection audioConnection = new Podcast17372_Episode_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Podcast17372_CacheServiceConnection(this);
    private ProgressTimer progressTimer = new ProgressTimer(new Podcast17372_ProgressTick(this));
    /**
     * Posted on the seek bar one second after updatePlayback finds the service playing this track.
     */
    Runnable positionUpdater = new Podcast17372_PositionUpdater(this);

    /**
     * Looks up the seek bar once and caches it; onStop clears the field so the next call looks it
     * up again.
     */
    final SeekBar getSeekBar()
    {
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        return this.seekBar;
    }

    /**
     * Cache status for url, falling back to defaultStatus when no cache is bound or the cache
     * reports NONE. Example: DOWNLOADED stays DOWNLOADED, while NONE with default PLAYING gives
     * PLAYING.
     */
    final CacheStatus statusOrDefault(String url, CacheStatus defaultStatus)
    {
        CacheStatus result = this.cacheService != null ? this.cacheService.getStatus(url) : CacheStatus.NONE;
        return result != CacheStatus.NONE ? result : defaultStatus;
    }

    /**
     * Displays playlist item index and makes it current; an index with no item leaves currentTrack
     * and every view unchanged. Fills title, position, date and description, restores saved
     * progress and duration, refreshes menus, then mirrors the audio service's state when one is
     * bound.
     */
    private void showTrack(int index)
    {
        if (this.playlist != null)
        {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null)
            {
                // currentTrack changes only once an item exists, so getCurrentUrl and the helpers
                // called below all read this item.
                this.currentTrack = index;
                String trackName = audioItem.getTitle();
                String description = audioItem.getDescription();
                String dateStr = audioItem.getPubDate();
                String artistName = "";
                String dateText = "";

                if (dateStr != null && dateStr.length() > 0)
                {
                    // A date DateParser can read is shown relative to now; an unreadable one is
                    // shown as the raw string.
                    Date date = DateParser.parse(dateStr);
                    Date now = new Date();
                    if (date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 327680).toString();
                    } else {
                        dateText = audioItem.getPubDate();
                    }
                }
                TextView view = (TextView)findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(trackName);
                }
                if ((this.currentTrack != -1) && (this.playlist != null))
                {
                    // Positions are shown 1-based: index 0 of a 5-item playlist fills the x_of_y
                    // string with 1 and 5.
                    String trackText = getString(R.string.x_of_y, new Object[] { Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size()) });
                    view = (TextView)findViewById(R.id.track_text);
                    if (view != null)
                    {
                        view.setText(trackText);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    view = (TextView)findViewById(R.id.track_text);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                view = (TextView)findViewById(R.id.date_text);
                if ((dateText != null) && (dateText.length() > 0))
                {
                    if (view != null)
                    {
                        view.setText(dateText);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else if (view != null) {
                    view.setVisibility(View.GONE);
                }
                view = (TextView)findViewById(R.id.description_text);
                if (view != null)
                {
                    if (description != null) {
                        view.setText(description);
                    } else {
                        // A null description falls back to the no_description string; an empty one
                        // is shown as empty.
                        view.setText(getString(R.string.no_description));
                    }
                }

                TextView heading = (TextView)findViewById(R.id.artist_heading);
                View line = findViewById(R.id.artist_line);
                view = (TextView)findViewById(R.id.artist_text);
                if (artistName.length() > 0)
                {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null)
                    {
                        view.setText(artistName);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                // Status text comes from the cache service first; the player-state handling below
                // may overwrite it.
                refreshStatus(audioItem.getUri());
                // The item's duration is in seconds (formatted by formatSeconds) while the seek
                // bar works in milliseconds: 90 seconds gives a max of 90000. A duration of 0
                // leaves the previous total and max in place.
                if (audioItem.getDuration() > 0)
                {
                    String duration = TimeFormatter.formatSeconds(audioItem.getDuration());
                    setTotalTime(duration);
                    if (getSeekBar() != null) {
                        this.seekBar.setMax(1000 * audioItem.getDuration());
                    }
                }
                // Restores the position saved in the cache for this URI when it is above zero.
                updateProgress(audioItem.getUri());
                updateGotoItem();
                updateDownloadItems();
                if (this.audioService != null)
                {
                    setPlayButtons(this.audioService.isPlaying());
                    PlayerState state = this.audioService.getPlayerState();
                    // Playing and Paused are mirrored only if the service plays this playlist at
                    // this index; Stopped is applied whatever the service holds. These are
                    // applyPlayerState's steps with the extra match check.
                    if (state == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack)
                    {
                        updatePlayback();
                        startProgressTimer();
                        setStatus(statusOrDefault(getCurrentUrl(), CacheStatus.PLAYING));
                    }
                    else if (state == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack)
                    {
                        stopProgressTimer();

                        setStatus(CacheStatus.PAUSED);
                    }
                    else if (state == PlayerState.Stopped)
                    {
                        resetSeekBar();
                        startProgressTimer();

                        setStatus(statusOrDefault(getCurrentUrl(), CacheStatus.STOPPED));
                    }
                    else if (state == PlayerState.Preparing)
                    {
                        startProgressTimer();
                        if (this.playlist != null)
                        {
                            AudioItem item = this.playlist.getItem(this.currentTrack);
                            // Buffering is shown only for a downloadable item not yet in the
                            // cache; otherwise the status from refreshStatus stays.
                            if ((item != null) && (item.isDownloadable())) {
                                if ((this.cacheService == null) || (!this.cacheService.isDownloaded(item.getUri()))) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.themeId) + ")", "Show Track", trackName);
            }
        }
    }

    /**
     * Starts AudioService first so it keeps running once onStop unbinds, then binds with the same
     * intent if not yet bound; when already bound, the screen is refreshed at once through
     * updatePlayback.
     */
    private void startAudio(Intent playIntent)
    {
        startService(playIntent);
        if (!audioBound)
        {
            this.audioBindRequested = true;
            bindService(playIntent, this.audioConnection, 1);
        }
        else
        {
            updatePlayback();
        }
    }

    /**
     * Adds an entry only when the menu has no item with that id, so asking twice for one id adds
     * it once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title)
    {
        android.view.MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(0, id, 0, title);
        }
    }

    // Accessors used by the receiver and listener classes.
    static void displayTrack(Podcast17372_Episode episode, int index)
    {
        episode.showTrack(index);
    }

    /**
     * Sets max and progress and hides the bar once progress reaches max; for example 300 of 1000
     * shows it.
     */
    static void updateDownloadProgress(Podcast17372_Episode episode, int progress, int max)
    {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
        }
        if (episode.downloadProgress != null)
        {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void sendPlayIntent(Podcast17372_Episode episode, Intent playIntent)
    {
        episode.startAudio(playIntent);
    }

    /**
     * Applies a reported PlayerState: Playing syncs the seek bar, starts the timer and shows the
     * cache status or PLAYING; Paused stops the timer; Stopped resets to 0:00 and shows the cache
     * status or STOPPED, which setStatus renders as empty; Preparing may show buffering.
     */
    static void applyPlayerState(Podcast17372_Episode episode, PlayerState state)
    {
        episode.setPlayButtons(state == PlayerState.Playing);
        if (state == PlayerState.Playing)
        {
            episode.updatePlayback();
            episode.startProgressTimer();
            episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheStatus.PLAYING));
        }
        else if (state == PlayerState.Paused)
        {
            episode.stopProgressTimer();
            episode.setStatus(CacheStatus.PAUSED);
        }
        else if (state == PlayerState.Stopped)
        {
            episode.resetSeekBar();
            episode.startProgressTimer();
            episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheStatus.STOPPED));
        }
        else if (state == PlayerState.Preparing)
        {
            episode.startProgressTimer();
            if (episode.playlist != null)
            {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if ((item != null) && (item.isDownloadable())) {
                    if ((episode.cacheService == null) || (!episode.cacheService.isDownloaded(item.getUri()))) {
                        episode.setStatusText(episode.getString(R.string.buffering));
                    }
                }
            }
        }
    }

    static void showStatus(Podcast17372_Episode episode, CacheStatus status)
    {
        episode.setStatus(status);
    }

    static void startPlayback(Podcast17372_Episode episode, PlayMode mode)
    {
        episode.playWithMode(mode);
    }

    /**
     * Stores status for url in the cache, with the current audio position when a service reports
     * one; position -1 or no audio service stores the status alone. Nothing happens without a url,
     * a cache service or a playlist.
     */
    static void storeCacheStatus(Podcast17372_Episode episode, String url, CacheStatus status)
    {
        if ((url != null) && (episode.cacheService != null) && (episode.playlist != null))
        {
            int position;
            if (episode.audioService != null) {
                position = episode.audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                episode.cacheService.setStatusAt(url, position, status);
            } else {
                episode.cacheService.setStatus(url, status);
            }
        }
    }

    /**
     * STOPPED and READY clear the text; any other status shows its label from getLabel.
     */
    private void setStatus(CacheStatus status)
    {
        if (this.statusText == null) {
            this.statusText = ((TextView)findViewById(R.id.status_text));
        }
        if (this.statusText != null) {
            if ((status != CacheStatus.STOPPED) && (status != CacheStatus.READY)) {
                this.statusText.setText(status.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }
    }

    /**
     * Plays the displayed item. Local files and assets play directly; other downloadable, non-live
     * items need the cache service: a cached copy plays, STREAM mode plays from the network,
     * otherwise a download with autoplay is requested if canDownload allows. Each PLAY intent
     * carries the track index, player type 2 and the seek bar position, which is also saved as the
     * item's progress.
     */
    private void playWithMode(PlayMode playMode)
    {
        if ((this.playlist != null) && (this.playlist.isValidIndex(this.currentTrack)))
        {
            if (this.audioService != null)
            {
                // The service gets this playlist first, so the TRACK_INDEX in the intent refers to
                // this playlist's items.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null)
            {
                if ((audioItem.isLocalFile()) || (audioItem.isAsset()))
                {
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);

                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

                    // Resumes from the seek bar position in milliseconds; 0 when no seek bar
                    // exists.
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(audioItem.getUri(), seekPosition);
                    }
                    setStatus(CacheStatus.PLAYING);
                    startAudio(playIntent);
                }
                else if ((!audioItem.isLiveStream()) && (audioItem.isDownloadable())) {
                    if (this.cacheService != null)
                    {
                        if (this.cacheService.isDownloaded(audioItem.getUri()))
                        {
                            Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);

                            this.cacheService.setProgress(audioItem.getUri(), seekPosition);
                            // Shows STREAMING when the service is already streaming this same
                            // item, otherwise PLAYING.
                            if ((this.audioService != null) && (isCurrentItem(this.audioService.getCurrentItem().getUri())) && (this.audioService.isStreaming())) {
                                setStatus(CacheStatus.STREAMING);
                            } else {
                                setStatus(CacheStatus.PLAYING);
                            }
                            startAudio(playIntent);
                        }
                        else if (playMode == PlayMode.STREAM)
                        {
                            Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                            this.cacheService.setProgress(audioItem.getUri(), seekPosition);
                            // Mirror case: PLAYING if the service already plays this item from a
                            // local file, otherwise STREAMING.
                            if ((this.audioService != null) && (isCurrentItem(this.audioService.getCurrentItem().getUri())) && (this.audioService.isPlayingLocal())) {
                                setStatus(CacheStatus.PLAYING);
                            } else {
                                setStatus(CacheStatus.STREAMING);
                            }
                            startAudio(playIntent);
                        }
                        else if (canDownload(audioItem.getUri()))
                        {
                            String fromUri = audioItem.getUri();
                            if ((fromUri != null) && (fromUri.length() > 0))
                            {
                                // A download needs external storage; without it a toast explains
                                // and nothing is queued.
                                if (StorageChecker.isExternalStorageAvailable())
                                {
                                    this.cacheService.setProgress(audioItem.getUri(), getSeekPosition());
                                    // Same arguments as the download-and-play context entry (id
                                    // 11), whose fallback intent sets AUTOPLAY true; a false
                                    // return shows a toast.
                                    if (!this.cacheService.requestDownload(fromUri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause, and points the buttons row at the listener for the
     * opposite action: pause while playing, play otherwise.
     */
    private void setPlayButtons(boolean isPlaying)
    {
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.buttons == null) {
            this.buttons = findViewById(R.id.buttons);
        }
        if (this.buttons != null) {
            this.buttons.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with a cache service and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; for example NONE, PAUSED or ERROR allow a new download.
     */
    private boolean canDownload(String fromUri)
    {
        boolean result = false;
        if (this.cacheService != null)
        {
            CacheStatus status = this.cacheService.getStatus(fromUri);
            result = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        }
        return result;
    }

    /**
     * True when the bound service holds this screen's playlist, whatever track it is on.
     */
    private boolean isPlayingPlaylist()
    {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }

    /**
     * QUEUED counts as downloading, so the cancel entry is offered before the transfer starts.
     */
    private boolean isDownloading(String url)
    {
        boolean downloading = false;
        if (this.cacheService != null)
        {
            CacheStatus status = this.cacheService.getStatus(url);
            downloading = (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
        }
        return downloading;
    }

    static void hideDownloadProgress(Podcast17372_Episode episode)
    {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Like isPlayingPlaylist, but also requires the service's track index to equal currentTrack.
     */
    private boolean isCurrentTrackPlaying()
    {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrack);
    }

    /**
     * False for a null or empty url, so broadcasts without a file never match the displayed track.
     */
    final boolean isCurrentItem(String url)
    {
        boolean result = false;
        if ((url != null) && (url.length() > 0))
        {
            String currentUrl = getCurrentUrl();
            result = url.equals(currentUrl);
        }
        return result;
    }

    /**
     * Pauses only when the service is on this exact track; the cache records PAUSED before the
     * PAUSE intent is sent.
     */
    final void pauseTrack()
    {
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrack))
        {
            if (this.cacheService != null) {
                this.cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    final void setStatusText(String text)
    {
        if (this.statusText == null) {
            this.statusText = ((TextView)findViewById(R.id.status_text));
        }
        if (this.statusText != null) {
            this.statusText.setText(text);
        }
    }

    /**
     * Seek bar progress in milliseconds, or 0 without a seek bar.
     */
    private int getSeekPosition()
    {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = this.seekBar.getProgress();
        }
        return seekPosition;
    }

    final void refreshStatus(String url)
    {
        if (this.cacheService != null)
        {
            CacheStatus status = this.cacheService.getStatus(url);
            setStatus(status);
        }
    }

    /**
     * URI of the displayed item, or an empty string when there is no playlist or no item at
     * currentTrack.
     */
    final String getCurrentUrl()
    {
        String url = "";
        if (this.playlist != null)
        {
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null) {
                url = audioItem.getUri();
            }
        }
        return url;
    }

    /**
     * Only a saved progress above zero moves the bar, so a missing entry keeps the current
     * position.
     */
    final void updateProgress(String fromUri)
    {
        if (this.cacheService != null)
        {
            int progress = this.cacheService.getProgress(fromUri);
            if ((progress > 0) && (getSeekBar() != null))
            {
                this.seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
    }

    /**
     * Shows go-to-current when the service plays this playlist but its current index differs from
     * the displayed track, such as playing 2 while showing 4; invalidateOptionsMenu runs only on
     * an actual change.
     */
    final void updateGotoItem()
    {
        if (this.gotoCurrentItem != null)
        {
            boolean currentVisible = this.gotoCurrentItem.isVisible();
            boolean newVisible = (this.audioService != null) && (this.currentTrack != -1) && (isPlayingPlaylist()) && (((this.playlist == null) || (this.playlist.getCurrentIndex() != this.currentTrack)));
            if (currentVisible != newVisible)
            {
                this.gotoCurrentItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeString)
    {
        if (this.totalTimeView == null) {
            this.totalTimeView = ((TextView)findViewById(R.id.time_total));
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeString);
        }
    }

    /**
     * Recomputes the three download items from cache state: download when downloadable, not cached
     * and canDownload allows; cancel while DOWNLOADING; delete when cached. Without a cache
     * service or playlist all three are hidden. The menu is invalidated only when a visibility
     * changed, so repeated progress broadcasts do not rebuild it.
     */
    final void updateDownloadItems()
    {
        boolean changed = false;
        if ((this.cacheService != null) && (this.playlist != null))
        {
            String url = getCurrentUrl();
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            // isDownloadable already excludes cached files, so download and cancel can never show
            // together with delete.
            boolean isDownloadable = (audioItem != null) && (audioItem.isDownloadable()) && (!this.cacheService.isDownloaded(url));
            if (this.downloadItem != null)
            {
                boolean currentVisible = this.downloadItem.isVisible();
                boolean newVisible = (isDownloadable) && (canDownload(url));
                if (currentVisible != newVisible)
                {
                    this.downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (this.cancelDownloadItem != null)
            {
                boolean currentVisible = this.cancelDownloadItem.isVisible();
                boolean newVisible = (isDownloadable) && ((this.cacheService != null) && (this.cacheService.getStatus(url) == CacheStatus.DOWNLOADING));
                if (currentVisible != newVisible)
                {
                    this.cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (this.deleteItem != null)
            {
                boolean currentVisible = this.deleteItem.isVisible();
                boolean newVisible = (audioItem != null) && (audioItem.isDownloadable()) && ((this.cacheService.isDownloaded(getCurrentUrl())));
                if (currentVisible != newVisible)
                {
                    this.deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        }
        else
        {
            if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
            {
                this.downloadItem.setVisible(false);
                changed = true;
            }
            if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible()))
            {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
            {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeString)
    {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }
    }

    /**
     * Puts the bar at 0 and the time text at 0:00 without touching the service.
     */
    final void resetSeekBar()
    {
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Syncs seek bar, times and buttons with the service, looking up the seek bar again each call.
     * If the service is prepared on this playlist and track, its duration and position in
     * milliseconds are used; otherwise the position saved in the cache is shown. A new seek bar
     * listener is attached on every call.
     */
    final void updatePlayback()
    {
        this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if ((this.seekBar != null) && (this.audioService != null))
        {
            boolean currentTrackLoaded = false;
            if ((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrack)) {
                currentTrackLoaded = true;
            }
            if ((this.audioService.isPrepared()) && (currentTrackLoaded))
            {
                // Service duration in milliseconds replaces the item-based max set in showTrack.
                this.seekBar.setMax(this.audioService.getDuration());

                int progress = this.audioService.getPosition();
                if (progress > 0)
                {
                    this.seekBar.setProgress(progress);

                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
                else
                {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, positionUpdater runs one second later to advance the bar.
                    this.seekBar.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else
            {
                AudioItem audioItem = null;
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(this.currentTrack);
                }
                if ((this.cacheService != null) && (audioItem != null))
                {
                    int progress = this.cacheService.getProgress(audioItem.getUri());
                    if (progress > 0)
                    {
                        this.seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }
            }
            this.seekBar.setOnSeekBarChangeListener(new Podcast17372_SeekBarListener(this));
            // Pause is shown only when the service is playing this very track.
            setPlayButtons((this.audioService.isPlaying()) && (currentTrackLoaded));
        }
    }

    final void stopProgressTimer()
    {
        if (this.progressTimer != null) {
            this.progressTimer.pause();
        }
    }

    /**
     * Needs currentTimeView, which is set only after setCurrentTime first looked it up; before
     * then the timer is not started.
     */
    final void startProgressTimer()
    {
        if ((this.progressTimer != null) && (this.currentTimeView != null))
        {
            this.progressTimer.start();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void showPlayButton(Podcast17372_Episode episode)
    {
        episode.setPlayButtons(false);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel,
     * 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Without a bound cache service,
     * download and delete fall back to intents sent to AudioCacheService.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case 11:
                if (this.cacheService != null)
                {
                    this.cacheService.requestDownload(getCurrentUrl(), false, true);
                }
                else
                {
                    Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17372");
                break;
            case 14:
                playWithMode(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17372");
                break;
            case 15:
                // Play uses the mode read from preferences in onStart.
                playWithMode(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17372");
                break;
            case 13:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case 12:
                if (this.cacheService != null)
                {
                    this.cacheService.requestDownload(getCurrentUrl(), false, false);
                }
                else
                {
                    Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case 16:
                if (isCurrentTrackPlaying()) {
                    pauseTrack();
                }
                break;
            case 17:
                if (isPlayingPlaylist())
                {
                    Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);

                    startService(stopIntent);
                }
                break;

            case 18:
                if (isPlayingPlaylist())
                {
                    // Rewind seeks the service to 0 and clears the progress stored for the
                    // playlist's current item; the bar resets only when that is also the displayed
                    // track.
                    this.audioService.seekTo(0);
                    if ((this.cacheService != null) && (this.playlist != null))
                    {
                        AudioItem item2 = this.playlist.getCurrentItem();
                        if (item2 != null) {
                            this.cacheService.setProgress(item2.getUri(), 0);
                        }
                    }
                    if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                    deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                    startService(deleteIntent);
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17372);

        Analytics.setAppContext(this);

        TextView statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null)
        {
            // parseColor failures are swallowed, leaving the layout's color.
            try
            {
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ignore) {}
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this.playClickListener);
            // Long-press on play, pause or the buttons row opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttons == null) {
            this.buttons = findViewById(R.id.buttons);
        }
        if (this.buttons != null) {
            registerForContextMenu(this.buttons);
        }
        // Resolved once; a negative index makes the title fall back to app_name.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17372");
        }
        ActionBar am = getSupportActionBar();
        if (am != null)
        {
            ActionBarHelper.setupActionBar(am, true, themeHelper.getIcon(this, "list"));
            if (this.themeId >= 0) {
                ActionBarHelper.setTitle(am, ActionBarHelper.getActivityTitle(this, this.themeId));
            } else {
                ActionBarHelper.setTitle(am, getString(R.string.app_name));
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        if (savedInstanceState != null)
        {
            // Restores the index saved under "Track"; showTrack runs here only if a playlist is
            // already set, and onStart shows the track otherwise.
            this.currentTrack = savedInstanceState.getInt("Track");
            if ((this.playlist != null) && (this.currentTrack != -1)) {
                showTrack(this.currentTrack);
            }
        }
        if ((this.playlist != null) && (this.currentTrack == -1))
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17372_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        ActivityTracker.onCreate(this);

        setVolumeControlStream(3);
    }

    /**
     * Builds the long-press menu from cache and player state; nothing is added without both a
     * cache service and a playlist. Items not yet cached get download, cancel and stream entries,
     * others get play, pause and stop. Rewind appears once the bar is past 0, and delete when the
     * file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            AudioItem item;
            if ((this.cacheService != null) && (this.playlist != null))
            {
                item = this.playlist.getItem(this.currentTrack);
                if ((item != null) && (item.isDownloadable()) && (!this.cacheService.isDownloaded(getCurrentUrl())))
                {
                    if ((cacheEnabled) && (canDownload(getCurrentUrl()))) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    }
                    if ((cacheEnabled) && (canDownload(getCurrentUrl()))) {
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    String url = getCurrentUrl();
                    // Stream is offered only when the item is not already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean streamable = (this.cacheService != null) && (this.cacheService.getStatus(url) != CacheStatus.STREAMING) && (this.cacheService.getStatus(url) != CacheStatus.DOWNLOADING) && (this.cacheService.getStatus(url) != CacheStatus.DOWNLOADED) && (this.cacheService.getStatus(url) != CacheStatus.PLAYING) && (this.cacheService.getStatus(url) != CacheStatus.PAUSED);
                    if (streamable) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (this.audioService != null)
                {
                    if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying()))
                {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (this.cacheService.isDownloaded(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 comes from DialogFactory and is prepared again in onPrepareDialog each time it
     * is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.createDialog(this);

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Keeps references to these items so updateGotoItem, updateDownloadItems and
        // onPrepareOptionsMenu can toggle them later without a menu lookup.
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
                if (share != null)
                {
                    share.setShareHistoryFileName("share_history.xml");
                    String statusText = "";
                    String title = getTitle().toString();
                    String dateStr = "";
                    if (this.playlist != null)
                    {
                        AudioItem item2 = this.playlist.getItem(this.currentTrack);
                        if (item2 != null)
                        {
                            title = item2.getTitle();
                            String artist = item2.getArtist();
                            String album = item2.getAlbum();
                            dateStr = item2.getPubDate();

                            boolean artistAvailable = (artist != null) && (artist.length() > 0);
                            boolean albumAvailable = (album != null) && (album.length() > 0);
                            boolean dateAvailable = (dateStr != null) && (dateStr.length() > 0);
                            // Example: title T, artist A, album B and a readable date give "T (A,
                            // B, date)" followed by a space and the item URI; with none of the
                            // three only the title is used. A date DateParser cannot read is left
                            // out.
                            if (artistAvailable || albumAvailable || dateAvailable)
                            {
                                StringBuilder b = new StringBuilder(title).append(" (");
                                if (artistAvailable)
                                {
                                    b.append(artist);
                                    if (albumAvailable) {
                                        b.append(", " + album);
                                    }
                                    if (dateAvailable)
                                    {
                                        Date date = DateParser.parse(dateStr);
                                        if (date != null) {
                                            b.append(", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                        }
                                    }
                                }
                                else if (albumAvailable)
                                {
                                    b.append(album);
                                    if (dateAvailable)
                                    {
                                        Date date = DateParser.parse(dateStr);
                                        if (date != null) {
                                            b.append(", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                        }
                                    }
                                }
                                else if (dateAvailable)
                                {
                                    Date date = DateParser.parse(dateStr);
                                    if (date != null) {
                                        b.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                    }
                                }
                                b.append(")");
                                title = b.toString();
                            }

                            statusText = title + " ";
                            String shareUrl = item2.getUri();
                            statusText = statusText + shareUrl;
                        }
                    }
                    else
                    {
                        // Without a playlist the activity title is shared; with a playlist but no
                        // item at currentTrack the text stays empty.
                        statusText = title;
                    }
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] { statusText }));
                    share.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.albumArt != null)
        {
            this.albumArt.setImageDrawable(null);
            this.albumArt.setBackgroundDrawable(null);
            this.albumArt = null;
        }
    }

    /**
     * Keeps the old playlist if the manager has none, and redraws only for a TRACK_INDEX other
     * than -1.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);

            Playlist playlist = Podcast17372_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;
        switch (menuItem.getItemId())
        {
            // Jumps to the playlist's current index, or shows a toast when it is -1 or no playlist
            // is set.
            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    int current = this.playlist.getCurrentIndex();
                    if (current != -1) {
                        showTrack(current);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if (isPlayingPlaylist())
                {
                    Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);

                    startService(stopIntent);
                }
                break;
            case R.id.download:
                if (this.cacheService != null)
                {
                    // Downloads from the options menu never autoplay: false, false here and
                    // AUTOPLAY false in the fallback intent.
                    this.cacheService.requestDownload(getCurrentUrl(), false, false);
                }
                else
                {
                    Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());

                    downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                    deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                    startService(deleteIntent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.rewind:
                // Same rewind steps as context entry 18.
                if (isPlayingPlaylist())
                {
                    this.audioService.seekTo(0);
                    if ((this.cacheService != null) && (this.playlist != null))
                    {
                        AudioItem item2 = this.playlist.getCurrentItem();
                        if (item2 != null) {
                            this.cacheService.setProgress(item2.getUri(), 0);
                        }
                    }
                    if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            default:
                if (!ActionBarHelper.handleMenuItem(this, menuItem)) {
                    result = super.onOptionsItemSelected(menuItem);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Visibility is recomputed on every menu preparation. Goto shows when the service holds this
     * playlist and its current index is set and differs from currentTrack; the download items
     * follow updateDownloadItems, except that cancel also shows while QUEUED and all three hide
     * when cacheEnabled is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (this.gotoCurrentItem != null)
        {
            if ((this.playlist != null) && (this.audioService != null))
            {
                boolean isThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int current = this.playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible((isThisPlaylist) && (current != -1) && (current != this.currentTrack));
            }
            else
            {
                this.gotoCurrentItem.setVisible(false);
            }
        }
        if ((cacheEnabled) && (this.cacheService != null) && (this.playlist != null))
        {
            String url = getCurrentUrl();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean isDownloadable = (item != null) && (item.isDownloadable()) && (!this.cacheService.isDownloaded(url));
            if (this.downloadItem != null)
            {
                boolean newVisible = (isDownloadable) && (canDownload(url));
                this.downloadItem.setVisible(newVisible);
            }
            if (this.cancelDownloadItem != null)
            {
                boolean newVisible = (isDownloadable) && (isDownloading(url));
                this.cancelDownloadItem.setVisible(newVisible);
            }
            if (this.deleteItem != null)
            {
                boolean newVisible = (item != null) && (item.isDownloadable()) && (this.cacheService.isDownloaded(getCurrentUrl()));
                this.deleteItem.setVisible(newVisible);
            }
        }
        else
        {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityTracker.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // "Track" is read back in onCreate.
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        // The playlist is taken from the manager only when none is set, so one installed by
        // onNewIntent is kept.
        if (this.playlist == null)
        {
            this.playlist = Podcast17372_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17372_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null)
        {
            // A track restored from saved state takes precedence over the intent's TRACK_INDEX.
            if (this.currentTrack != -1)
            {
                showTrack(this.currentTrack);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        this.playMode = PodcastPreferences.getPlayMode(this);
        // Bindings and receivers are each guarded by a flag or null check, so a repeated onStart
        // before onStop neither binds nor registers twice.
        if ((!this.audioBound) && (!this.audioBindRequested))
        {
            this.audioBindRequested = true;

            Intent startIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);

            // Player type 2 is the value this screen puts in PLAY intents and checks in
            // STATE_CHANGED broadcasts.
            startIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

            bindService(startIntent, this.audioConnection, 1);
        }
        if ((!this.cacheBound) && (!this.cacheBindRequested))
        {
            this.cacheBindRequested = true;

            Intent startIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            bindService(startIntent, this.cacheConnection, 1);
        }
        if (this.audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");

            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");

            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Podcast17372_Episode$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.downloadReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");

            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");

            filter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new Podcast17372_Episode$FileDownloaderReceiver(this);
            if (this.downloadReceiver != null) {
                registerReceiver(this.downloadReceiver, filter);
            }
        }
        if (this.cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");

            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");

            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");

            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast17372_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                registerReceiver(this.cacheReceiver, filter);
            }
        }
        // On a fresh start audioService is still null here, since onStop cleared it, so this call
        // only looks up the seek bar.
        updatePlayback();

        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The cache is saved to Podcast17372_cache.dat while cacheService is still set, before
        // unbinding clears it; the name matches the LOADED check in AudioCacheServiceReceiver.
        if (this.cacheService != null)
        {
            this.cacheService.saveCache("Podcast17372_cache.dat");
        }
        else
        {
            Intent saveIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);

            saveIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17372_cache.dat");
            startService(saveIntent);
        }
        if ((this.audioBound) || (this.audioBindRequested))
        {
            // Unbinding also runs when only a request was made, and both flags reset so the next
            // onStart binds again.
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheBound || this.cacheBindRequested)
        {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }
        if (this.audioReceiver != null)
        {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.downloadReceiver != null)
        {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        if (this.cacheReceiver != null)
        {
            unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // Cached views are dropped so the next lookups find them again.
        this.statusText = null;
        this.seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }
}

/*
 * Episode detail screen for one podcast playlist. It shows the selected track's title, position,
 * date, description and times, and drives playback, streaming and downloading through two bound
 * services: the audio service and the audio cache service. onStart loads the shared current
 * playlist, redraws the track, binds both services and registers three broadcast receivers. onStop
 * saves the cache file, unbinds, unregisters and clears view references, so the service fields are
 * null outside the started period and every use checks them. currentTrack indexes the playlist for
 * every URI lookup; showTrack sets it and redraws. When the cache service is not bound, download
 * and delete requests go out as service intents instead.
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

public class Podcast17369_Episode extends SherlockActivity {
    /**
     * Shared by all instances; supplies the "list" icon for the action bar.
     */
    private static ThemeHelper styleHelper;
    /**
     * Always true here. It gates the download entries in the context menu and the whole
     * download/cancel/delete block in onPrepareOptionsMenu.
     */
    private static boolean contextMenuEnabled;

    static {
        Podcast17369_Episode.styleHelper = new ThemeHelper();
        Podcast17369_Episode.contextMenuEnabled = true;
    }

    /**
     * Each bound flag pairs with a binding flag that is set when bindService is called. This stops
     * onStart from binding twice and lets onStop unbind before the connection has reported.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Menu items captured in onCreateOptionsMenu; they stay null until the menu exists, which is
     * why each use checks them.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Index into playlist, -1 meaning none; saved as "Track" in the instance state.
     */
    int currentTrack;
    private ImageView backgroundFrosting;
    private TextView statusText;
    Playlist playlist;
    AudioService audioService;
    /**
     * -1 until looked up in onCreate. A negative result makes the action bar fall back to the app
     * name.
     */
    int iconResId;
    private boolean shareEnabled;
    /**
     * Starts as STREAM and is re-read from preferences in every onStart; menu entry 15 plays with
     * it.
     */
    PlayMode playMode;
    /**
     * Posts the delayed status reset scheduled by the cache receiver.
     */
    final Handler handler;
    private Podcast17369_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17369_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17369_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast17369_PlayClickListener playClickListener;
    private Podcast17369_PauseClickListener pauseClickListener;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    AudioCacheService cacheService;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    TextView currentTimeText;
    private TextView totalTimeText;
    SeekBar seekBar;
    /**
     * Found lazily by the download receivers and hidden when a download ends.
     */
    ProgressBar downloadProgress;
    private ProgressTimer bufferingAnimator;
    /**
     * Posted on the seek bar one second ahead while audio plays, from updateProgress.
     */
    Runnable positionUpdater;
    boolean stateFlag;

    /**
     * Listeners, connections and the ticker are built once per instance around this screen. The
     * same connection objects are then reused for every bind and unbind, and unbindService needs
     * the object that was bound.
     */
    public Podcast17369_Episode() {
        super();
        this.iconResId = -1;
        this.currentTrack = -1;
        this.shareEnabled = false;
        this.playMode = PlayMode.STREAM;
        this.handler = new Handler();
        this.playClickListener = new Podcast17369_PlayClickListener(this, (byte) 0);
        this.pauseClickListener = new Podcast17369_PauseClickListener(this, (byte) 0);
        this.audioServiceConnection = new Podcast17369_AudioServiceConnection(this);
        this.cacheServiceConnection = new Podcast17369_AudioCacheServiceConnection(this);
        this.bufferingAnimator = new ProgressTimer(new Podcast17369_BufferingAnimatorListener(this));
        this.positionUpdater = new Podcast17369_PositionUpdater(this);
    }

    /**
     * The findItem check keeps an id from being added twice when several views share this context
     * menu.
     */
    private static void addMenuItem(final ContextMenu contextMenu, final int itemId, final int titleRes) {
        if (contextMenu.findItem(itemId) == null) {
            contextMenu.add(0, itemId, 0, titleRes);
        }
    }

    /**
     * True when an audio service is bound and holds the same playlist as this screen. It does not
     * check the track index or whether audio is playing; isCurrentTrackActive adds the track test.
     */
    private boolean isCurrentTrackPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * False while the cache service is unbound. Otherwise true for any status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, e.g. NONE, CANCELLED, ERROR or PAUSED.
     */
    private boolean isDownloadable(final String s) {
        if (this.cacheService == null) {
            return false;
        }
        final CacheStatus status = this.cacheService.getStatus(s);
        return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    /**
     * False while the cache service is unbound; otherwise true only for QUEUED or DOWNLOADING.
     */
    private boolean isQueuedOrDownloading(final String s) {
        if (this.cacheService == null) {
            return false;
        }
        final CacheStatus status = this.cacheService.getStatus(s);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Does nothing without a playlist or a valid currentTrack. A bound audio service is first
     * handed this playlist and marked user-initiated. Local and asset items play at once, and live
     * streams do nothing here. A downloadable item plays from the cache if stored there, plays
     * over the network in STREAM mode, or else is queued for download. If the cache service is
     * unbound, a toast is shown.
     */
    void playTrack(final PlayMode playMode) {
        if (this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            if (item != null) {
                // Items that need no caching are played right away.
                if (item.isLocalFile() || item.isAsset()) {
                    final Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    // The start offset comes from the seek bar and is also stored as the item's
                    // saved progress, so a later visit resumes there.
                    final int seekPosition = this.getSeekPosition();
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(item.getUri(), seekPosition);
                    }
                    this.updateStatus(CacheStatus.PLAYING);
                    this.startAudioService(intent);
                }
                else if (!item.isLiveStream()) {
                    // Remote items play from the cache, stream, or get downloaded first.
                    if (item.isDownloadable()) {
                        if (this.cacheService != null) {
                            if (this.cacheService.isDownloaded(item.getUri())) {
                                final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent2.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                intent2.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                final int seekPosition2 = this.getSeekPosition();
                                intent2.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition2);
                                this.cacheService.setProgress(item.getUri(), seekPosition2);
                                // Status is STREAMING when the service is already streaming this
                                // same track; otherwise PLAYING.
                                if (this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                    this.updateStatus(CacheStatus.STREAMING);
                                }
                                else {
                                    this.updateStatus(CacheStatus.PLAYING);
                                }
                                this.startAudioService(intent2);
                            }
                            else if (playMode == PlayMode.STREAM) {
                                final Intent intent3 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent3.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                intent3.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                final int seekPosition3 = this.getSeekPosition();
                                intent3.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition3);
                                this.cacheService.setProgress(item.getUri(), seekPosition3);
                                // Reverse of the cached case: PLAYING when the service already
                                // plays this track locally, otherwise STREAMING.
                                if (this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                    this.updateStatus(CacheStatus.PLAYING);
                                }
                                else {
                                    this.updateStatus(CacheStatus.STREAMING);
                                }
                                this.startAudioService(intent3);
                            }
                            else if (this.isDownloadable(item.getUri())) {
                                final String uri = item.getUri();
                                if (uri != null && uri.length() > 0) {
                                    // A download needs external storage; without it the user sees
                                    // a toast and nothing is queued.
                                    if (StorageChecker.isExternalStorageAvailable()) {
                                        // The seek position is stored before the request so
                                        // playback after the download can start from it.
                                        this.cacheService.setProgress(item.getUri(), this.getSeekPosition());
                                        // Same arguments as the download-and-play context entry; a
                                        // false return means the request was not accepted.
                                        if (!this.cacheService.requestDownload(uri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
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
    }

    /**
     * Lazy lookup of the total-time label; the text is dropped if the layout lacks it.
     */
    private void setTotalTime(final String s) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(s);
        }
    }

    /**
     * Ignored when there is no playlist or the index resolves to no item. currentTrack changes
     * only after an item is found, so a bad index keeps the old track.
     */
    void showTrack(final int currentTrack) {
        if (this.playlist != null) {
            final AudioItem item = this.playlist.getItem(currentTrack);
            if (item != null) {
                this.currentTrack = currentTrack;
                final String title = item.getTitle();
                final String description = item.getDescription();
                String dateText;
                // A parsed date becomes a relative span at one-minute resolution (60000 ms). An
                // unparsable one is shown raw, and an empty one hides the date view.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    final Date pubDate = DateParser.parse(item.getPubDate());
                    final Date now = new Date();
                    if (pubDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), 60000L, 327680).toString();
                    }
                    else {
                        dateText = item.getPubDate();
                    }
                }
                else {
                    dateText = "";
                }
                final TextView textView = (TextView) this.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                final TextView textView2 = (TextView) this.findViewById(R.id.track_text);
                if (this.currentTrack != -1 && this.playlist != null) {
                    // Shown 1-based: currentTrack 0 in a 12-item playlist gives the arguments 1
                    // and 12.
                    final String string2 = this.getString(R.string.x_of_y, new Object[] { this.currentTrack + 1, this.playlist.size() });
                    if (textView2 != null) {
                        textView2.setText(string2);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else if (textView2 != null) {
                    textView2.setVisibility(View.GONE);
                }
                final TextView textView3 = (TextView) this.findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (textView3 != null) {
                        textView3.setText(dateText);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
                final TextView textView4 = (TextView) this.findViewById(R.id.description_text);
                if (textView4 != null) {
                    if (description != null) {
                        textView4.setText(description);
                    }
                    else {
                        textView4.setText(this.getString(R.string.no_description));
                    }
                }
                final TextView textView5 = (TextView) this.findViewById(R.id.artist_heading);
                final View viewById = this.findViewById(R.id.artist_line);
                final TextView textView6 = (TextView) this.findViewById(R.id.artist_text);
                if ("".length() > 0) {
                    if (textView5 != null) {
                        textView5.setVisibility(View.VISIBLE);
                    }
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText("");
                        textView6.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
                // Status comes from the cache first, so the playback branches below can override
                // it.
                this.updateCacheStatus(item.getUri());
                // Duration is in seconds and the seek bar works in milliseconds, so 1800 s gives a
                // max of 1800000.
                if (item.getDuration() > 0) {
                    this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (this.getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // A positive saved position then replaces whatever the seek bar held.
                this.updateSavedPosition(item.getUri());
                this.updateGotoItem();
                this.updateOptionsMenu();
                // Same handling as AudioServiceReceiver, but driven by the service's current
                // state. Playing and Paused apply only when the service holds this playlist and
                // track; Stopped and Preparing apply whatever it holds.
                if (this.audioService != null) {
                    this.setPlayingButtons(this.audioService.isPlaying());
                    final PlayerState state = this.audioService.getPlayerState();
                    if (state == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                        this.updateProgress();
                        this.startTicker();
                        this.updateStatus(this.statusOrDefault(this.getCurrentUri(), CacheStatus.PLAYING));
                    }
                    else if (state == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                        this.stopTicker();
                        this.updateStatus(CacheStatus.PAUSED);
                    }
                    else if (state == PlayerState.Stopped) {
                        this.resetSeekBar();
                        this.startTicker();
                        this.updateStatus(this.statusOrDefault(this.getCurrentUri(), CacheStatus.STOPPED));
                    }
                    else if (state == PlayerState.Preparing) {
                        this.startTicker();
                        if (this.playlist != null) {
                            final AudioItem preparingItem = this.playlist.getItem(this.currentTrack);
                            if (preparingItem != null && preparingItem.isDownloadable() && (this.cacheService == null || !this.cacheService.isDownloaded(preparingItem.getUri()))) {
                                this.setStatusMessage(this.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The analytics category carries the activity title looked up with iconResId.
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.iconResId) + ")", "Show Track", title);
            }
        }
    }

    /**
     * Returns the cache status unless it is NONE or the cache service is unbound; then the
     * fallback is used. E.g. cached STREAMING stays STREAMING, and NONE with fallback PLAYING
     * gives PLAYING.
     */
    final CacheStatus statusOrDefault(final String s, final CacheStatus cacheStatus) {
        CacheStatus cacheStatus2;
        if (this.cacheService != null) {
            cacheStatus2 = this.cacheService.getStatus(s);
        }
        else {
            cacheStatus2 = CacheStatus.NONE;
        }
        if (cacheStatus2 == CacheStatus.NONE) {
            return cacheStatus;
        }
        return cacheStatus2;
    }

    /**
     * Always starts the service. It binds only when no binding has completed; an already bound
     * service just refreshes the seek bar and times.
     */
    void startAudioService(final Intent intent) {
        this.startService(intent);
        if (!this.audioServiceBound) {
            this.audioServiceBinding = true;
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        else {
            this.updateProgress();
        }
    }

    /**
     * Acts only when the service holds this playlist and track. The cache gets PAUSED before the
     * PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (this.audioService == null || this.playlist == null || (!this.playlist.isSamePlaylist(this.audioService.getPlaylist()) || this.audioService.getTrackIndex() != this.currentTrack)) {
            return;
        }
        if (this.cacheService != null) {
            this.cacheService.setStatus(this.getCurrentUri(), CacheStatus.PAUSED);
        }
        this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
    }

    /**
     * Lazy lookup shared with updateStatus; onStop clears the field so it is found again after
     * restart.
     */
    final void setStatusMessage(final String s) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(s);
        }
    }

    /**
     * Playing shows the pause button and hides play, and the reverse when not playing. The button
     * container's click then pauses or plays to match.
     */
    void setPlayingButtons(final boolean playing) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            View.OnClickListener onClickListener;
            if (playing) {
                onClickListener = this.pauseClickListener;
            }
            else {
                onClickListener = this.playClickListener;
            }
            this.buttonsView.setOnClickListener(onClickListener);
        }
        if (this.playButton != null) {
            int visibility;
            if (playing) {
                // 8 and 0 are View.GONE and View.VISIBLE.
                visibility = 8;
            }
            else {
                visibility = 0;
            }
            this.playButton.setVisibility(visibility);
        }
        if (this.pauseButton != null) {
            int visibility2;
            if (playing) {
                visibility2 = 0;
            }
            else {
                visibility2 = 8;
            }
            this.pauseButton.setVisibility(visibility2);
        }
    }

    /**
     * Returns "" without a playlist, or when currentTrack does not resolve to an item.
     */
    final String getCurrentUri() {
        if (this.playlist != null) {
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            if (item != null) {
                return item.getUri();
            }
        }
        return "";
    }

    /**
     * No-op while the cache service is unbound, leaving the status text unchanged.
     */
    final void updateCacheStatus(final String s) {
        if (this.cacheService != null) {
            this.updateStatus(this.cacheService.getStatus(s));
        }
    }

    /**
     * Callers check this result and then use the seekBar field directly, which the lookup has
     * filled.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * 0 without a seek bar; otherwise the bar's progress, in milliseconds given the max set in
     * showTrack.
     */
    private int getSeekPosition() {
        int progress = 0;
        if (this.getSeekBar() != null) {
            progress = this.seekBar.getProgress();
        }
        return progress;
    }

    /**
     * Stricter than isCurrentTrackPlaying: the service must also be on the track index shown here.
     */
    private boolean isCurrentTrackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
    }

    final void setCurrentTime(final String s) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(s);
        }
    }

    /**
     * Null and empty names never match, so the "" from getCurrentUri with no track matches
     * nothing.
     */
    final boolean isCurrentTrack(final String s) {
        return s != null && s.length() > 0 && s.equals(this.getCurrentUri());
    }

    final void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Pauses the ticker; startTicker resumes it.
     */
    final void stopTicker() {
        if (this.bufferingAnimator != null) {
            this.bufferingAnimator.pause();
        }
    }

    /**
     * Always re-looks up the seek bar. When the service is prepared on this playlist and track,
     * position and duration come from it. Otherwise the saved progress from the cache is shown.
     */
    final void updateProgress() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            final boolean isActive = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
            if (this.audioService.isPrepared() && isActive) {
                this.seekBar.setMax(this.audioService.getDuration());
                final int position = this.audioService.getPosition();
                // Position 0 or negative shows "0:00".
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                final int duration = this.audioService.getDuration();
                if (duration > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(duration));
                }
                else {
                    this.setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, positionUpdater is posted one second ahead, which repeats the
                    // refresh.
                    this.seekBar.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                AudioItem item;
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.currentTrack);
                }
                else {
                    item = null;
                }
                // Without a live player for this track, the last saved position for the item is
                // shown, e.g. 65000 ms becomes the bar value and formatted time.
                if (this.cacheService != null && item != null) {
                    final int progress = this.cacheService.getProgress(item.getUri());
                    if (progress > 0) {
                        this.seekBar.setProgress(progress);
                        this.setCurrentTime(TimeFormatter.formatMillis(progress));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
            }
            // A fresh seek listener is installed on each refresh.
            this.seekBar.setOnSeekBarChangeListener(new Podcast17369_SeekBarListener(this));
            boolean playing = false;
            if (this.audioService.isPlaying()) {
                if (isActive) {
                    playing = true;
                }
            }
            this.setPlayingButtons(playing);
        }
    }

    /**
     * Only a positive saved position is applied; 0 leaves the seek bar as it was.
     */
    final void updateSavedPosition(final String s) {
        if (this.cacheService != null) {
            final int progress = this.cacheService.getProgress(s);
            if (progress > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                this.setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
    }

    /**
     * Starts only once currentTimeText has been found, which setCurrentTime does lazily; before
     * that it does nothing.
     */
    final void startTicker() {
        if (this.bufferingAnimator != null && this.currentTimeText != null) {
            this.bufferingAnimator.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * STOPPED and READY blank the status line; every other status shows its label.
     */
    void updateStatus(final CacheStatus cacheStatus) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                this.statusText.setText("");
            }
            else {
                this.statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * The item shows when a bound service holds this playlist and the playlist's current index
     * differs from the shown track, e.g. current 3 while showing 5. The menu is invalidated only
     * when visibility flips.
     */
    final void updateGotoItem() {
        if (this.gotoCurrentTrackItem != null) {
            final boolean visible = this.gotoCurrentTrackItem.isVisible();
            boolean flag = false;
            if (this.audioService != null) {
                final int currentTrack = this.currentTrack;
                flag = false;
                if (currentTrack != -1) {
                    final boolean currentTrackPlaying = this.isCurrentTrackPlaying();
                    flag = false;
                    if (currentTrackPlaying) {
                        final Playlist playlist = this.playlist;
                        flag = false;
                        if (playlist != null) {
                            final Playlist playlist2 = this.playlist;
                            final AudioService audioService = this.audioService;
                            flag = (this.playlist.getCurrentIndex() != this.currentTrack);
                        }
                    }
                }
            }
            if (visible != flag) {
                this.gotoCurrentTrackItem.setVisible(flag);
                this.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete items and invalidates the menu only if one of
     * them changed. With no cache service or no playlist, all three are hidden.
     */
    final void updateOptionsMenu() {
        boolean visible = true;
        boolean changed = false;
        if (this.cacheService == null || this.playlist == null) {
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }
        else {
            final String currentUri = this.getCurrentUri();
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            // True for a downloadable item not yet in the cache; download and cancel are offered
            // only in this case.
            final boolean notCached = item != null && item.isDownloadable() && !this.cacheService.isDownloaded(currentUri);
            if (this.downloadItem != null) {
                final boolean visible2 = this.downloadItem.isVisible();
                int showDownload = 0;
                if (notCached) {
                    final boolean downloadable = this.isDownloadable(currentUri);
                    showDownload = 0;
                    if (downloadable) {
                        showDownload = 1;
                    }
                }
                if (visible2 != (showDownload != 0)) {
                    this.downloadItem.setVisible(showDownload != 0);
                    changed = true;
                }
            }
            if (this.cancelDownloadItem != null) {
                final boolean visible3 = this.cancelDownloadItem.isVisible();
                int showCancel = 0;
                if (notCached) {
                    // Here cancel shows only for DOWNLOADING, while onPrepareOptionsMenu also
                    // shows it for QUEUED.
                    final boolean downloading = this.cacheService.getStatus(currentUri) == CacheStatus.DOWNLOADING;
                    showCancel = 0;
                    if (downloading) {
                        showCancel = 1;
                    }
                }
                if (visible3 != (showCancel != 0)) {
                    this.cancelDownloadItem.setVisible(showCancel != 0);
                    changed = true;
                }
            }
            if (this.deleteItem != null) {
                final boolean visible4 = this.deleteItem.isVisible();
                int showDelete;
                // Delete is wanted for a downloadable item that is already cached.
                if (item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri())) {
                    showDelete = (visible ? 1 : 0);
                }
                else {
                    showDelete = 0;
                }
                // Equal current and wanted visibility clears the flag, so nothing is set. A hidden
                // item with a cached episode becomes visible and marks the menu changed.
                if (visible4 == (showDelete != 0)) {
                    visible = false;
                }
                if (visible) {
                    this.deleteItem.setVisible(showDelete != 0);
                    changed = visible;
                }
            }
        }
        // Invalidating makes the menu run onPrepareOptionsMenu again, which recomputes the same
        // items.
        if (changed) {
            this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the activity finishes.
        ActivityTracker.onBackPressed(this);
        this.finish();
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        // Ids 11 to 19 are the entries added in onCreateContextMenu: download and play, download,
        // cancel, stream, play, pause, stop, rewind and delete.
        switch (menuItem.getItemId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 11: {
                // A bound cache service is called directly. Otherwise a DOWNLOAD intent starts the
                // service with AUTOPLAY true, matching the true third argument.
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(this.getCurrentUri(), false, true);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17369");
                return true;
            }
            case 12: {
                // Download only: the direct call passes false as its last argument, and the
                // fallback intent carries AUTOPLAY false.
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(this.getCurrentUri(), false, false);
                }
                else {
                    final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(intent2);
                }
                return true;
            }
            case 13: {
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }
                return true;
            }
            case 14: {
                this.playTrack(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17369");
                return true;
            }
            case 15: {
                // Plays with the preferred mode, which may download first instead of streaming.
                this.playTrack(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17369");
                return true;
            }
            case 16: {
                if (this.isCurrentTrackActive()) {
                    this.pausePlayback();
                }
                return true;
            }
            case 17: {
                if (this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                return true;
            }
            case 18: {
                // The service seeks to 0, and the saved progress of the playlist's current item is
                // reset. The bar resets only when this screen shows the active track.
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        final AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null) {
                            this.cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case 19: {
                // Delete goes through the bound service or, if unbound, a DELETE intent for the
                // current URI.
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentUri());
                }
                else {
                    final Intent intent3 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent3.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent3);
                }
                return true;
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.podcast_episode_podcast17369);
        Analytics.setAppContext(this);
        final TextView textView = (TextView) this.findViewById(R.id.status_text);
        if (textView != null) {
            try {
                // An IllegalArgumentException from the parse is swallowed, leaving the layout's
                // own text color.
                textView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex) {}
        }
        // Play, pause and the button container all get context menus, so a long press opens the
        // entries built in onCreateContextMenu.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }
        // The activity index is looked up by name only while unset.
        if (this.iconResId == -1) {
            this.iconResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17369");
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, true, Podcast17369_Episode.styleHelper.getIcon(this, "list"));
            if (this.iconResId >= 0) {
                ActionBarHelper.setTitle(supportActionBar, ActionBarHelper.getActivityTitle(this, this.iconResId));
            }
            else {
                ActionBarHelper.setTitle(supportActionBar, this.getString(R.string.app_name));
            }
        }
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        if (bundle != null) {
            // Restores the saved track index; the track is drawn here only if a playlist is
            // already loaded, otherwise onStart draws it.
            this.currentTrack = bundle.getInt("Track");
            if (this.playlist != null && this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
        }
        // When a playlist exists but no track is set, the launching intent's TRACK_INDEX picks the
        // track, with -1 if the extra is missing.
        if (this.playlist != null && this.currentTrack == -1) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17369_PlaylistManager.getCurrentPlaylist();
                this.showTrack(intExtra);
            }
        }
        ActivityTracker.onCreate(this);
        this.setVolumeControlStream(3);
    }

    /**
     * Entries are added only while both the cache service and a playlist are present. An uncached
     * downloadable item offers download, cancel, stream, pause and stop. Any other item offers
     * play, pause and stop. Rewind and delete follow in both cases.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if (contextMenu != null) {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.cacheService != null && this.playlist != null) {
                final AudioItem item = this.playlist.getItem(this.currentTrack);
                if (item != null && item.isDownloadable() && !this.cacheService.isDownloaded(this.getCurrentUri())) {
                    if (Podcast17369_Episode.contextMenuEnabled && this.isDownloadable(this.getCurrentUri())) {
                        addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                    }
                    if (this.isQueuedOrDownloading(this.getCurrentUri())) {
                        addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    final String currentUri = this.getCurrentUri();
                    boolean canStream = false;
                    if (this.cacheService != null) {
                        final CacheStatus status = this.cacheService.getStatus(currentUri);
                        canStream = false;
                        if (status != CacheStatus.STREAMING) {
                            // Stream is offered for any status except STREAMING, DOWNLOADING,
                            // DOWNLOADED, PLAYING and PAUSED, e.g. NONE, QUEUED or ERROR.
                            canStream = (status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
                        }
                    }
                    if (canStream) {
                        addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                    }
                    if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (this.audioService != null) {
                    if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                    }
                    if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }
                // The seekBar field may be null after onStop, in which case rewind is not offered.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
                }
                if (this.cacheService.isDownloaded(this.getCurrentUri())) {
                    addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 0: {
                // Dialog id 0 is built by DialogFactory and refreshed in onPrepareDialog.
                return DialogFactory.createDialog(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The menu item references are captured on each inflate for updateOptionsMenu,
        // updateGotoItem and onPrepareOptionsMenu to adjust.
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    final String activityTitle = this.getTitle().toString();
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                        if (audioItem != null) {
                            String text = audioItem.getTitle();
                            final String author = audioItem.getArtist();
                            final String album = audioItem.getAlbum();
                            final String pubDate = audioItem.getPubDate();
                            final boolean hasAuthor = author != null && author.length() > 0;
                            final boolean hasAlbum = album != null && album.length() > 0;
                            final boolean hasDate = pubDate != null && pubDate.length() > 0;
                            // Details go in parentheses in the order author, album, date. E.g.
                            // author "A", no album and a parseable date give "Title (A, <short
                            // date>)" before the URI is appended.
                            if (hasAuthor || hasAlbum || hasDate) {
                                String details = text + " (";
                                if (hasAuthor) {
                                    details = details + author;
                                    if (hasAlbum) {
                                        details = details + ", " + album;
                                    }
                                    if (hasDate) {
                                        final Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else if (hasAlbum) {
                                    details = details + album;
                                    if (hasDate) {
                                        final Date date2 = DateParser.parse(pubDate);
                                        if (date2 != null) {
                                            details = details + ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else if (hasDate) {
                                    final Date date3 = DateParser.parse(pubDate);
                                    if (date3 != null) {
                                        details = details + DateUtils.formatDateTime(this, date3.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                text = details + ")";
                            }
                            // The item's URI is appended after a space. Without a playlist the
                            // activity title is shared; with a playlist but no item the text stays
                            // empty.
                            shareText = (text + " ") + audioItem.getUri();
                        }
                    }
                    else {
                        shareText = activityTitle;
                    }
                    // Plain-text SEND intent whose text is the listening_to format filled with
                    // shareText.
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[] { shareText }));
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else {
            // With sharing off, the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }
        // Helper items are added after the inflated ones, before the superclass call.
        ActionBarHelper.addMenuItems(supportMenuInflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Drops the frosting view's drawables when that reference is set.
        if (this.backgroundFrosting != null) {
            this.backgroundFrosting.setImageDrawable(null);
            this.backgroundFrosting.setBackgroundDrawable(null);
            this.backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
            // The new intent replaces the stored one, so later reads of TRACK_INDEX see it.
            this.setIntent(intent);
            final Playlist currentPlaylist = Podcast17369_PlaylistManager.getCurrentPlaylist();
            // A null result keeps the current playlist; a missing TRACK_INDEX leaves the shown
            // track.
            if (currentPlaylist != null) {
                this.playlist = currentPlaylist;
            }
            final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
            if (intExtra != -1) {
                this.showTrack(intExtra);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                // Unhandled ids go to ActionBarHelper first, then to the superclass.
                return ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
            }
            case R.id.download: {
                if (this.cacheService != null) {
                    // The menu download never autoplays, unlike context entry 11.
                    this.cacheService.requestDownload(this.getCurrentUri(), false, false);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }
                return true;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            }
            case R.id.stop: {
                if (this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                return true;
            }
            case R.id.goto_current_track: {
                // Jumps to the playlist's current index, or shows a toast when there is none (-1)
                // or no playlist is loaded.
                if (this.playlist != null) {
                    final int currentIndex = this.playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        this.showTrack(currentIndex);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.rewind: {
                // Same rewind steps as context entry 18.
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        final AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null) {
                            this.cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case R.id.delete: {
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentUri());
                }
                else {
                    final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent2);
                }
                return true;
            }
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0: {
                DialogFactory.prepareDialog(dialog);
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The go-to item shows only when the service holds this playlist and its current index is
        // set and differs from the shown track. updateGotoItem does not check for -1.
        if (this.gotoCurrentTrackItem != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentIndex = this.playlist.getCurrentIndex();
                this.gotoCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != this.currentTrack);
            }
            else {
                this.gotoCurrentTrackItem.setVisible(false);
            }
        }
        // Requires the static flag as well as both the cache service and a playlist; otherwise
        // download, cancel and delete are hidden.
        if (Podcast17369_Episode.contextMenuEnabled && this.cacheService != null && this.playlist != null) {
            final String currentUri = this.getCurrentUri();
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            final boolean notCached = item != null && item.isDownloadable() && !this.cacheService.isDownloaded(currentUri);
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(notCached && this.isDownloadable(currentUri));
            }
            if (this.cancelDownloadItem != null) {
                // Cancel shows for QUEUED as well as DOWNLOADING here.
                this.cancelDownloadItem.setVisible(notCached && this.isQueuedOrDownloading(currentUri));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri()));
            }
        }
        else {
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
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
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
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under "Track" and read back in onCreate.
        bundle.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        // The playlist is taken from the manager only when none is loaded; one set by onNewIntent
        // is kept.
        if (this.playlist == null) {
            this.playlist = Podcast17369_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17369_PlaylistManager.getCurrentPlaylist();
            final Playlist playlist = this.playlist;
        }
        if (this.playlist != null) {
            // A current track set from saved state wins over the intent's TRACK_INDEX.
            if (this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
            else {
                final Intent intent = this.getIntent();
                if (intent != null) {
                    final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
                    if (intExtra != -1) {
                        this.showTrack(intExtra);
                    }
                }
            }
        }
        // Re-read on each start, so preference changes apply on return from the preferences
        // screen.
        this.playMode = PodcastPreferences.getPlayMode(this);
        // The binding flag stops a second bind while one is pending; onStop clears both flags.
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            // START intent with player type 2, the type AudioServiceReceiver accepts.
            final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent2.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            this.bindService(intent2, this.audioServiceConnection, 1);
        }
        if (!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            this.bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), this.cacheServiceConnection, 1);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls them, so every start registers a fresh set.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast17369_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast17369_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, intentFilter2);
            }
        }
        if (this.cacheReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast17369_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, intentFilter3);
            }
        }
        // bindService connects asynchronously, so on a fresh start audioService is usually still
        // null and this only looks up the seek bar.
        this.updateProgress();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.cacheService != null) {
            // Saved under the file name that the cache receiver's LOADED branch matches; a
            // SAVE_CACHE intent is sent instead when the service is unbound.
            this.cacheService.saveCache("Podcast17369_cache.dat");
        }
        else {
            final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17369_cache.dat");
            this.startService(intent);
        }
        // Unbinds when bound or merely binding, then clears the flags and nulls the service so
        // other code treats it as absent.
        if (this.audioServiceBound || this.audioServiceBinding) {
            this.unbindService(this.audioServiceConnection);
            this.audioServiceBinding = false;
            this.audioServiceBound = false;
            this.audioService = null;
        }
        if (this.cacheServiceBound || this.cacheServiceBinding) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBinding = false;
            this.cacheServiceBound = false;
            this.cacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // Cleared so setStatusMessage, updateStatus and getSeekBar look the views up again after
        // restart.
        this.statusText = null;
        this.seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }
}

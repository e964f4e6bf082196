/*
 * Activity that shows one episode of a playlist and controls its playback and download. onStart
 * binds an audio playback service and an audio cache service and registers three broadcast
 * receivers that write back into this class's package-visible fields; onStop asks the cache to
 * save to a file and then undoes the bindings and registrations. currentTrack indexes the
 * playlist, and loadTrack fills title, date, description, duration and saved position before
 * syncing buttons, status and menus with the service state. Play requests go through
 * playCurrentTrack, which picks playing from cache, streaming or downloading first, and then
 * through startAudioService.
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

public class Podcast17373_Episode extends SherlockActivity {

    /**
     * Set to false to disable caching (that is, downloading files).
     */
    private static boolean cacheEnabled = true;

    /**
     * Playlist shared with the receivers; filled from Podcast17373_PlaylistManager in onStart when
     * null and replaced in onNewIntent when the manager has one.
     */
    Playlist playlist;
    /**
     * Index of the shown item in playlist, -1 before any track is loaded; saved under "Track" in
     * onSaveInstanceState and read back in onCreate.
     */
    int currentTrack = -1;

    /**
     * The three receivers are non-null only between registration in onStart and unregistration in
     * onStop, and the null checks keep onStart from registering a second instance.
     */
    private Podcast17373_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast17373_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17373_Episode$AudioServiceReceiver audioReceiver;
    TextView timeCurrent;
    SeekBar seekBar;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private TextView statusText;
    private TextView timeTotal;
    /**
     * Null whenever the playback service is not bound; onStop clears it, and the receivers and
     * menus test it before use.
     */
    AudioService audioService;
    boolean audioBound;
    boolean cacheServiceBound;
    /**
     * Set as soon as bindService is called, so neither onStart nor startAudioService issues a
     * second bind while the first is pending; onStop unbinds when either this or audioBound is
     * set.
     */
    private boolean audioBindRequested;

    /**
     * Id looked up for this activity, used for the action bar title.
     * -1 until it has been looked up in onCreate().
     */
    int iconResId = -1;

    /**
     * Download progress bar.
     */
    ProgressBar downloadProgress;
    /**
     * Created with the activity; the cache receiver posts its delayed status-clearing runnable
     * here.
     */
    final Handler handler = new Handler();

    // Menu items.
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Enable/disable "Share" menu item.
     */
    private boolean showShareMenu = false;

    boolean cacheLoaded;
    /**
     * Same role as audioBindRequested, for the cache service binding.
     */
    private boolean cacheBindRequested;
    AudioCacheService cacheService;
    /**
     * Refreshed from PodcastPreferences in every onStart and used by the context menu's
     * play-with-preferred-mode entry.
     */
    PlayMode streamMode = PlayMode.STREAM;

    private Podcast17373_PlayClickListener13 playClickListener = new Podcast17373_PlayClickListener13(this, (byte) 0);
    private Podcast17373_PauseClickListener12 pauseClickListener = new Podcast17373_PauseClickListener12(this, (byte) 0);

    /**
     * Timer started by resumeProgressUpdates and paused by pauseProgressUpdates.
     */
    private ProgressTimer progressDisplay = new ProgressTimer(new Podcast17373_ProgressListener2(this));

    private ServiceConnection audioConnection = new Podcast17373_AudioServiceConnection19(this);
    private ServiceConnection cacheConnection = new Podcast17373_CacheServiceConnection10(this);
    /**
     * Posted on the seek bar one second after updateSeekBar finds the bound player playing this
     * track.
     */
    Runnable progressRunnable = new Podcast17373_ProgressRunnable2(this);

    private ImageView backgroundFrosting;

    /*
     * Allow direct access to SeekBar.
     */
    final SeekBar getSeekBar() {
        // The view is looked up only when the field is null; onStop nulls it so the lookup runs
        // again after a restart.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns the cache's status for the URI unless it is NONE, treating an unbound cache as NONE.
     * For example, a file the cache reports as DOWNLOADED shows DOWNLOADED even when PLAYING is
     * the fallback.
     */
    final CacheStatus resolveStatus(String uri,
        CacheStatus fallback) {
        CacheStatus cacheStatus;
        if (cacheService != null) {
            cacheStatus = cacheService.getStatus(uri);
        } else {
            cacheStatus = CacheStatus.NONE;
        }
        if (cacheStatus != CacheStatus.NONE) {
            return cacheStatus;
        }
        return fallback;
    }

    /**
     * Does nothing when there is no playlist or getItem returns null, leaving currentTrack as it
     * was; otherwise currentTrack is set first because getCurrentUrl, the track counter and the
     * status checks below read it.
     */
    void loadTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrack = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String date = "";
                if (item.getPubDate() != null
                    && item.getPubDate().length() > 0) {
                    // A parsed date is shown relative to now at minute resolution with abbreviated
                    // units; a string DateParser cannot parse is shown as it came.
                    Date date2 = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (date2 != null) {
                        date = DateUtils.getRelativeTimeSpanString(
                            date2.getTime(),
                            now.getTime(),
                            DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE
                                | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getPubDate();
                    }
                }

                // Set the text of the title.
                TextView textView = (TextView)findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }

                // Set the "Track X of Y" text.
                textView = (TextView)findViewById(R.id.track_text);
                // The counter is one-based: index 0 in a 12-item playlist passes 1 and 12 to the
                // x_of_y string.
                if (currentTrack != -1
                    && playlist != null) {
                    String trackText = getString(
                        R.string.x_of_y,
                        Integer.valueOf(currentTrack + 1),
                        Integer.valueOf(playlist.size()));
                    if (textView != null) {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    // Make track counter invisible.
                    textView.setVisibility(View.GONE);
                }

                // Set the text of the date.
                textView = (TextView)findViewById(R.id.date_text);
                if (date != null
                    && date.length() > 0) {
                    if (textView != null) {
                        textView.setText(date);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    // Date is null or empty, so make label invisible.
                    textView.setVisibility(View.GONE);
                }

                // Set the text of the description.
                textView = (TextView)findViewById(R.id.description_text);
                if (textView != null) {
                    if (description != null) {
                        textView.setText(description);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                // No artist text is used here, so the artist section stays hidden.
                boolean showArtist = false;
                TextView heading = (TextView) findViewById(R.id.artist_heading);
                View line = findViewById(R.id.artist_line);
                TextView text = (TextView)findViewById(R.id.artist_text);
                String artist = "";
                if (artist != null && artist.length() > 0) {
                    showArtist = true;
                }
                if (showArtist) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(artist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Status comes from the cache and is left untouched while the cache service is
                // unbound.
                updateStatusForFile(item.getUri());

                // Show duration from metadata, if we have it.
                if (item.getDuration() > 0) {
                    // Item duration is in seconds while the seek bar works in milliseconds, so 180
                    // seconds gives a maximum of 180000, matching positions reported by the player
                    // and cache.
                    setTotalTime(TimeFormatter.formatSeconds(
                        item.getDuration()));
                    if (getSeekBar() != null) {
                        // Show value immediately, in case user clicks
                        // play button before audio player has started.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // A saved cache position greater than 0 replaces the seek bar position set so far.
                updateCachedProgress(item.getUri());

                updateGotoItem();
                updateDownloadItems();

                // Playing and Paused are applied only when the service holds this playlist at
                // currentTrack; Stopped and Preparing are applied whichever track the service
                // holds.
                if (audioService != null) {
                    updatePlayPauseButtons(
                        audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
                        updateSeekBar();
                        resumeProgressUpdates();
                        setStatusText(resolveStatus(
                            getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
                        pauseProgressUpdates();
                        setStatusText(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        resumeProgressUpdates();
                        setStatusText(resolveStatus(
                            getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        resumeProgressUpdates();
                        // Don't show "Buffering..." when playing from cache.
                        if (playlist != null) {
                            AudioItem currentItem =
                                playlist.getItem(currentTrack);
                            if (currentItem != null) {
                                if (currentItem.isDownloadable()) {
                                    if (cacheService == null
                                        || !cacheService.isDownloaded(
                                            currentItem.getUri())) {
                                        setStatusMessage(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }
                }

                // The analytics category includes the activity title found through iconResId from
                // onCreate.
                String activityTitle = ActionBarHelper.getActivityTitle(
                    this, iconResId);
                Analytics.sendTrackingEvent(
                    "Podcast (" + activityTitle + ")",
                    "Show Track",
                    title);
            }
        }
    }

    /**
     * The service is started so it keeps running apart from the binding, then bound with the same
     * intent unless already bound; once bound, only the seek bar is refreshed from the live
     * player.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Already bound, just update seek bar.
            updateSeekBar();
        }
    }

    /**
     * Adds an entry only if its id is not already present, so overlapping conditions in
     * onCreateContextMenu cannot add it twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the line, and any other status shows status.getLabel(this), so
     * status must be non-null for those other cases. The view is looked up lazily because onStop
     * clears the field.
     */
    void setStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED
                    || status == CacheStatus.READY) {
                // Hide status line.
                statusText.setText("");
            } else {
                String statusLine = status.getLabel(this);
                statusText.setText(statusLine);
            }
        }
    }

    /**
     * Acts only when a playlist exists and currentTrack is a valid index in it. A bound playback
     * service first gets the playlist and is marked user-initiated, then local files and assets
     * play directly while downloadable, non-live remote items go through the cache rules below.
     */
    void playCurrentTrack(PlayMode mode) {
        if (playlist != null) {
            if (playlist.isValidIndex(currentTrack)) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    audioService.setUserInitiated(true);
                }
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null) {
                    // For a cacheable track, we have four possible
                    // scenarios based on two boolean conditions:
                    //
                    // 1. The file is in the cache.
                    // 2. The PlayMode is STREAM, meaning that the file
                    // is streamed if it's not in the cache. If it's not
                    // in the cache and the PlayMode is not STREAM then
                    // download it and play it.
                    //
                    // 1 2  Result
                    // N N  Download then play.
                    // Y N  Play from cache.
                    // N Y  Stream to player.
                    // Y Y  Play from cache.
                    //
                    if (!item.isLocalFile()
                        && !item.isAsset()) {
                        // Remote items that are live streams or not downloadable do not enter this
                        // branch.
                        if (!item.isLiveStream()
                            && item.isDownloadable()) {
                            if (cacheService != null) {
                                if (cacheService.isDownloaded(item.getUri())) {
                                    // Already downloaded, play from cache.
                                    Intent serviceIntent = new Intent(
                                        "com.mivorio.dev529694.app550333.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                    serviceIntent.putExtra(
                                        "com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                                        (int)currentTrack);
                                    serviceIntent.putExtra(
                                        "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                                        2);
                                    // The seek bar position is both sent as SEEK_TO and stored as
                                    // the cache's progress, so playback resumes where the bar
                                    // shows and the resume point survives.
                                    int seekPos = getSeekPosition();
                                    serviceIntent.putExtra(
                                        "com.mivorio.dev529694.app550333.extra.SEEK_TO",
                                        seekPos);
                                    cacheService.setProgress(
                                        item.getUri(), seekPos);
                                    // Status text.
                                    if (audioService != null
                                        && isCurrentTrack(
                                            audioService.getCurrentItem().getUri())
                                        && audioService.isStreaming()) {
                                        // STREAMING is kept only if the service is already
                                        // streaming this same track; a cached start otherwise
                                        // shows PLAYING.
                                        setStatusText(CacheStatus.STREAMING);
                                    } else {
                                        setStatusText(CacheStatus.PLAYING);
                                    }
                                    startAudioService(serviceIntent);
                                } else {
                                    // Not cached: STREAM mode plays through the service without
                                    // caching; any other mode downloads first.
                                    if (mode == PlayMode.STREAM) {
                                        // Not downloaded, stream it.
                                        // Use AudioService, won't cache the file.
                                        Intent serviceIntent = new Intent(
                                            "com.mivorio.dev529694.app550333.audio.action.PLAY",
                                            null,
                                            getApplicationContext(),
                                            AudioService.class);
                                        serviceIntent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                                            (int)currentTrack);
                                        serviceIntent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                                            2);
                                        int seekPos = getSeekPosition();
                                        serviceIntent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.SEEK_TO",
                                            seekPos);
                                        cacheService.setProgress(
                                            item.getUri(), seekPos);
                                        // Status text.
                                        if (audioService != null
                                                && isCurrentTrack(
                                                    audioService.getCurrentItem().getUri())
                                                && audioService.isPlayingLocal()) {
                                            setStatusText(CacheStatus.PLAYING);
                                        } else {
                                            setStatusText(CacheStatus.STREAMING);
                                        }
                                        startAudioService(serviceIntent);
                                    } else {
                                        // A download starts only when canDownload allows it, with
                                        // the same requestDownload arguments as the
                                        // download-and-play context entry; if it is already
                                        // queued, downloading, downloaded or playing, nothing
                                        // happens.
                                        if (canDownload(item.getUri())) {
                                            // Download, then play when done.
                                            String uri = item.getUri();
                                            if (uri != null && uri.length() > 0) {
                                                // Downloads need external storage; without it a
                                                // toast is shown and neither progress nor a request
                                                // is sent to the cache.
                                                if (StorageChecker.isExternalStorageAvailable()) {
                                                    // Externally mounted.
                                                    cacheService.setProgress(
                                                        item.getUri(),
                                                        getSeekPosition());
                                                    // A false return from requestDownload is reported as
                                                    // a toast, and the progress stored above stays in
                                                    // the cache.
                                                    if (!cacheService.requestDownload(
                                                            uri, false, true)) {
                                                        Toast.makeText(
                                                            this,
                                                            R.string.error_unable_to_start_download,
                                                            Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(
                                                        this,
                                                        R.string.error_external_storage_not_available,
                                                        Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With the cache service unbound, cacheable remote items are not
                                // played at all, even in STREAM mode.
                                Toast.makeText(
                                    this,
                                    R.string.error_unable_to_access_cache,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Play directly through AudioService, without caching.
                        Intent serviceIntent = new Intent(
                            "com.mivorio.dev529694.app550333.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                        serviceIntent.putExtra(
                            "com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                            (int)currentTrack);
                        serviceIntent.putExtra(
                            "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                            2);
                        int seekPos = getSeekPosition();
                        serviceIntent.putExtra(
                            "com.mivorio.dev529694.app550333.extra.SEEK_TO",
                            seekPos);
                        // Progress is recorded only when the cache is bound, but direct playback
                        // goes ahead either way.
                        if (cacheService != null) {
                            cacheService.setProgress(
                                item.getUri(), seekPos);
                        }
                        setStatusText(CacheStatus.PLAYING);
                        startAudioService(serviceIntent);
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible, and the click listener on the container is swapped
     * so tapping the button area does the opposite of the current state.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            // Attach the listener that's appropriate to the current playback
            // mode.
            buttonsView.setOnClickListener(
                isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False while the cache is unbound; otherwise true unless the status is QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING, so NONE, PAUSED, CANCELLED or ERROR allow a new download.
     */
    private boolean canDownload(String uri) {
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(uri);
            return status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED
                && status != CacheStatus.PLAYING;
        }
        return false;
    }

    /**
     * True when the bound service holds this same playlist, whichever track it is on.
     */
    private boolean isServiceOnPlaylist() {
        if (audioService != null
            && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * False while the cache is unbound; otherwise true only for QUEUED or DOWNLOADING.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(uri);
            result = status == CacheStatus.QUEUED
                    || status == CacheStatus.DOWNLOADING;
        }
        return result;
    }

    /**
     * True when the bound service holds this playlist at currentTrack, whatever its play state;
     * callers combine it with isPlaying() or isPaused() to tell playing from paused.
     */
    private boolean isCurrentTrackPlaying() {
        if (audioService != null
            && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == currentTrack) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty URI never matches, so an empty result from getCurrentUrl() cannot count as a
     * match.
     */
    final boolean isCurrentTrack(String uri) {
        if (uri != null
                && uri.length() > 0) {
            if (uri.equals(getCurrentUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache entry is marked PAUSED before the PAUSE intent is sent, and only when the service
     * is on the shown track, so pausing never affects another track.
     */
    final void pausePlayback() {
        if (isCurrentTrackPlaying()) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUrl(),
                    CacheStatus.PAUSED);
            }
            Intent serviceIntent = new Intent(
                "com.mivorio.dev529694.app550333.audio.action.PAUSE",
                null,
                getApplicationContext(),
                AudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Writes free text, unlike setStatusText which shows a CacheStatus label; the view is looked
     * up lazily.
     */
    final void setStatusMessage(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Seek bar progress in milliseconds, or 0 when the bar cannot be found.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    final void updateStatusForFile(String uri) {
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(uri);
            setStatusText(status);
        }
    }

    /**
     * Returns "" when there is no playlist or no item at currentTrack.
     */
    final String getCurrentUrl() {
        // Reads the item at currentTrack, so it reflects the last successful loadTrack.
        if (playlist != null) {
            AudioItem item = playlist.getItem(
                currentTrack);
            if (item != null) {
                return item.getUri();
            }
        }
        return "";
    }

    /**
     * Update progress time and seekbar position to what's
     * in cache for this URL.
     */
    final void updateCachedProgress(String uri) {
        // Only positive saved positions are applied, so 0 or a missing entry leaves the bar where
        // it is.
        if (cacheService != null) {
            int progress = cacheService.getProgress(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * The goto entry is visible when the service is bound and on this playlist, a track is shown,
     * and the playlist's current index differs from currentTrack, e.g. showing index 2 while index
     * 5 plays. The menu is invalidated only when visibility actually changes.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean newVisible = (audioService != null
                    && currentTrack != -1
                    && isServiceOnPlaylist()
                    && (playlist == null
                        || playlist.getCurrentIndex() != currentTrack));
            if (visible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(timeText);
        }
    }

    /**
     * Brings the download, cancel and delete entries in line with the cache state and calls
     * invalidateOptionsMenu once if any of them changed.
     */
    final void updateDownloadItems() {
        boolean changed = false;
        if (cacheService != null
            && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(
                currentTrack);
            // Downloadable but not yet in the cache; download and cancel are offered only for such
            // items.
            boolean isPodcast = (item != null
                && item.isDownloadable()
                && !cacheService.isDownloaded(uri));
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean newVisible = (isPodcast
                    && canDownload(uri));
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel is shown only while the status is DOWNLOADING.
                boolean newVisible = (isPodcast
                    && cacheService != null
                    && cacheService.getStatus(uri)
                        == CacheStatus.DOWNLOADING);
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete is shown for a downloadable item the cache already holds.
                boolean newVisible = (item != null && item.isDownloadable()
                    && cacheService.isDownloaded(getCurrentUrl()));
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        } else {
            // Without a bound cache or a playlist all three entries are hidden.
            if (downloadItem != null
                && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null
                && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null
                && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeText) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(timeText);
        }
    }

    /**
     * Puts the bar and time label back to zero without touching the cache's saved position.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void updateSeekBar() {
        // The seek bar is always looked up again here, even when the field is set.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Without a bound playback service nothing is changed, including the listener and
            // buttons.
            if (audioService != null) {
                boolean sameItem = false;
                if (playlist != null && audioService != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (audioService.getTrackIndex() == currentTrack) {
                            sameItem = true;
                        }
                    }
                }
                // Live values are used only when the player is prepared and on this playlist at
                // currentTrack; otherwise the position saved in the cache is shown.
                if (audioService.isPrepared() && sameItem) {
                    seekBar.setMax(audioService.getDuration());
                    int position = audioService.getPosition();
                    // Positions of 0 or below show 0 and "0:00" instead of a negative time.
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        // Set progress to 0 rather than getting
                        // position less than zero.
                        seekBar.setProgress(0);
                        // Set current time to 0:00 rather than 0:-1
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTotalTime(TimeFormatter.formatMillis(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, progressRunnable is scheduled one second later; each call
                        // to this method posts another one.
                        long delay = 1000;
                        seekBar.postDelayed(progressRunnable, delay);
                    }
                } else {
                    // Use the position saved in the cache.
                    AudioItem currentItem = null;
                    if (playlist != null) {
                        currentItem = playlist.getItem(currentTrack);
                    }
                    if (cacheService != null
                            && currentItem != null) {
                        int progress = cacheService.getProgress(
                            currentItem.getUri());
                        if (progress > 0) {
                            // Have a saved position, show it.
                            seekBar.setProgress(progress);
                            setCurrentTime(TimeFormatter.formatMillis(progress));
                        } else {
                            // No saved position, start at the beginning.
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        // No cache service, start at the beginning.
                        seekBar.setProgress(0);
                    }
                }

                // Attach seek bar change listener.
                SeekBar.OnSeekBarChangeListener seekListener =
                    new Podcast17373_SeekListener5(
                        this);
                // A new listener replaces the previous one on every call.
                seekBar.setOnSeekBarChangeListener(seekListener);

                // Pause is shown only when the service is playing and holds the same item as the
                // screen.
                boolean playing = audioService.isPlaying();
                playing = playing && sameItem;
                updatePlayPauseButtons(playing);
            }
        }
    }

    /**
     * Stops progress display updates without resetting the shown position.
     */
    final void pauseProgressUpdates() {
        if (progressDisplay != null) {
            progressDisplay.pause();
        }
    }

    /**
     * The timer starts only once timeCurrent has been looked up, which setCurrentTime does on its
     * first call.
     */
    final void resumeProgressUpdates() {
        if (progressDisplay != null
            && timeCurrent != null) {
            progressDisplay.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Handles context entries 11 to 19 added by onCreateContextMenu; ids it does not know go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            // Download and autoplay: with the cache bound, the request goes straight to it;
            // otherwise a DOWNLOAD intent with AUTOPLAY true starts the service, so the cache
            // receiver plays the file once it is downloaded.
            case 11: {
                // Add to cache, add metadata, and play when downloaded.
                if (cacheService != null) {
                    cacheService.requestDownload(
                        getCurrentUrl(), false, true);
                } else {
                    Intent cacheIntent = new Intent(
                        "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.FROM_URI",
                        getCurrentUrl());
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                        true);
                    startService(cacheIntent);
                }
                Analytics.sendTrackingEvent(
                    "Podcast Episode", "Play", "Podcast17373");
                return true;
            }
            // Download only: same two paths with autoplay false.
            case 12: {
                // Add to cache, add metadata only.
                if (cacheService != null) {
                    cacheService.requestDownload(
                        getCurrentUrl(), false, false);
                } else {
                    Intent cacheIntent = new Intent(
                        "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.FROM_URI",
                        getCurrentUrl());
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                        false);
                    startService(cacheIntent);
                }
                return true;
            }
            // Cancel is only possible while the cache is bound; otherwise the selection is
            // accepted and ignored.
            case 13: {
                if (cacheService != null) {
                    cacheService.cancelDownload(
                        getCurrentUrl());
                }
                return true;
            }
            // Entry 14 always streams, ignoring the preferred mode, while entry 15 uses
            // streamMode.
            case 14: {
                playCurrentTrack(
                    PlayMode.STREAM);
                Analytics.sendTrackingEvent(
                    "Podcast Episode", "Play", "Podcast17373");
                return true;
            }
            case 15: {
                // Play with preferred mode.
                playCurrentTrack(streamMode);
                Analytics.sendTrackingEvent(
                    "Podcast Episode", "Play", "Podcast17373");
                return true;
            }
            case 16: {
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            }
            case 17: {
                if (isServiceOnPlaylist()) {
                    Intent stopIntent = new Intent(
                        "com.mivorio.dev529694.app550333.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                    startService(stopIntent);
                }
                return true;
            }
            // Rewind seeks the service to 0 and zeroes the saved progress of the playlist's
            // current item, which may differ from the shown track; the seek bar is reset only when
            // the shown track is the one the service holds.
            case 18: {
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem currentItem =
                                playlist.getCurrentItem();
                            if (currentItem != null) {
                                cacheService.setProgress(currentItem.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            }
            // Delete goes to the bound cache, or as a DELETE intent when unbound; the DELETED
            // broadcast then updates the status.
            case 19: {
                if (cacheService != null) {
                    cacheService.deleteItem(
                        getCurrentUrl());
                } else {
                    Intent intent = new Intent(
                        "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the layout, button listeners, context menus and action bar; binding, receivers and
     * track loading happen in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast17373);

        Analytics.setAppContext(this);

        TextView textView = (TextView)findViewById(R.id.status_text);
        if (textView != null) {
            // An IllegalArgumentException from ColorParser leaves the view's default text color.
            try {
                int color = ColorParser.parseColor("#bebebe");
                textView.setTextColor(color);
            } catch (IllegalArgumentException ex) {
                // Ignore.
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons for context menus lets a long press open the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Look up this activity's id once, for the action bar title.
        if (iconResId == -1) {
            // The activity index is looked up once and used for the action bar title and
            // analytics; a negative index makes the title fall back to app_name.
            iconResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17373");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(
                actionBar, true, themeHelper.getIcon(this, "list"));
            if (iconResId >= 0) {
                ActionBarHelper.setTitle(
                    actionBar,
                    ActionBarHelper.getActivityTitle(this, iconResId));
            } else {
                ActionBarHelper.setTitle(
                    actionBar,
                    getString(R.string.app_name));
            }
        }

        View lowerFrost = findViewById(R.id.background_frosting);
        if (lowerFrost != null) {
            // 50% opaque.
            lowerFrost.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            // Restoring currentTrack here lets onStart reload the same track through
            // loadTrack(currentTrack).
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null
                && currentTrack != -1) {
                loadTrack(currentTrack);
            }
        }
        if (playlist != null
            && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast17373_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }

        ActivityTracker.onCreate(this);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Entries are added only when the cache is bound and a playlist is loaded; ids 11 to 19 are
     * handled in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null
                && playlist != null) {
                AudioItem item = playlist.getItem(
                    currentTrack);
                boolean isPodcast = (item != null
                    && item.isDownloadable()
                    && !cacheService.isDownloaded(getCurrentUrl()));
                // For a downloadable item not yet cached, download, cancel, stream, pause and stop
                // are offered depending on cache status and player state.
                if (isPodcast) {
                    if (cacheEnabled
                        && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11,
                            R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12,
                            R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13,
                            R.string.audio_context_menu_cancel_download);
                    }
                    String uri = getCurrentUrl();
                    boolean showStream = false;
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getStatus(uri);
                        // Streaming is offered only when the status is none of STREAMING,
                        // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
                        showStream = status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING
                                && status != CacheStatus.PAUSED;
                    }
                    if (showStream) {
                        addMenuItem(menu, 14,
                            R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackPlaying()
                        && audioService.isPlaying()) {
                        addMenuItem(menu, 16,
                            R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying()
                        && (audioService.isPlaying()
                        || audioService.isPaused())) {
                        addMenuItem(menu, 17,
                            R.string.audio_context_menu_stop);
                    }
                } else {
                    // Cached or non-downloadable items get play in the preferred mode unless
                    // already playing, plus pause and stop when the service holds this track.
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying()
                            || !audioService.isPlaying()) {
                            addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackPlaying()
                            && audioService.isPlaying()) {
                            addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying()
                            && (audioService.isPlaying()
                            || audioService.isPaused())) {
                            addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                        }
                    } else {
                        // With no service bound, isCurrentTrackPlaying() is false, so only the
                        // play entry is added.
                        if (!isCurrentTrackPlaying()
                            || !audioService.isPlaying()) {
                            addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                        }
                    }
                }
                // Rewind appears only when the seek bar shows a position above 0.
                if (seekBar != null) {
                    if (seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18,
                            R.string.audio_context_menu_rewind);
                    }
                }
                if (cacheService.isDownloaded(getCurrentUrl())) {
                    addMenuItem(menu, 19,
                        R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog 0 is built by DialogFactory and prepared again in onPrepareDialog before each
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case (0): {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // References to the four entries are kept so updateGotoItem, updateDownloadItems and
        // onPrepareOptionsMenu can show or hide them later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing off the share entry is removed; with it on, the share text is built once,
        // when the menu is created.
        if (showShareMenu) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // Get access to the ActionProvider.
                ShareActionProvider provider = (ShareActionProvider)menuItem
                    .getActionProvider();
                if (provider != null) {
                    // Attach an intent to this ShareActionProvider.
                    String filename = "share_history.xml";
                    provider.setShareHistoryFileName(filename);
                    String subject = "";
                    String appName = getTitle().toString();
                    if (playlist != null) {
                        AudioItem item =
                            playlist.getItem(currentTrack);
                        if (item != null) {
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getPubDate();
                            boolean showArtist = false;
                            boolean showAlbum = false;
                            boolean showDate = false;
                            if (artist != null
                                    && artist.length() > 0) {
                                showArtist = true;
                            }
                            if (album != null
                                    && album.length() > 0) {
                                showAlbum = true;
                            }
                            if (date != null
                                    && date.length() > 0) {
                                showDate = true;
                            }
                            // The subject takes the form title (artist, album, date) uri, leaving
                            // out empty parts and a date that cannot be parsed; for example title
                            // "Ep 1" with artist "A" and no album or date becomes "Ep 1 (A) "
                            // followed by the URI.
                            if (showArtist || showAlbum || showDate) {
                                title += " (";
                                // Artist?
                                if (showArtist) {
                                    title += artist;
                                    if (showAlbum) {
                                        title += ", " + album;
                                    }
                                    if (showDate) {
                                        Date formattedDate =
                                            DateParser.parse(date);
                                        if (formattedDate != null) {
                                            title += ", "
                                                + DateUtils.formatDateTime(this,
                                                    formattedDate.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (showAlbum) {
                                    // No artist, but album.
                                    title += album;
                                    if (showDate) {
                                        Date formattedDate =
                                            DateParser.parse(date);
                                        if (formattedDate != null) {
                                            title += ", "
                                                + DateUtils.formatDateTime(this,
                                                    formattedDate.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                        | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (showDate) {
                                    // Only the date.
                                    Date formattedDate =
                                        DateParser.parse(date);
                                    if (formattedDate != null) {
                                        title += DateUtils.formatDateTime(this,
                                            formattedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }
                            title += " " + item.getUri();
                            subject = title;
                        }
                    } else {
                        // Without a playlist the activity title is shared; with a playlist but no
                        // item at currentTrack, the subject stays empty.
                        subject = appName;
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, subject));
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            // Remove Share icon.
            menu.removeItem(R.id.share);
        }

        // The helper adds its own shared entries after this screen's menu is inflated.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Drops the view's drawables so its images are not kept after the activity is destroyed.
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            // The playlist is replaced only when the manager has one; otherwise the current one is
            // kept.
            Playlist newList = Podcast17373_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                playlist = newList;
            }
            int trackIndex =
                intent.getIntExtra("TRACK_INDEX",
                    -1);
            // A new intent without TRACK_INDEX keeps the shown track.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    /**
     * Returns false only when none of the cases, ActionBarHelper and the superclass handles the
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case (R.id.stop): {
                if (isServiceOnPlaylist()) {
                    Intent stopIntent = new Intent(
                        "com.mivorio.dev529694.app550333.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            case (R.id.preferences): {
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            // The options-menu download never autoplays; it matches context entry 12.
            case (R.id.download): {
                // Add to cache, add metadata only.
                if (cacheService != null) {
                    cacheService.requestDownload(
                        getCurrentUrl(), false, false);
                } else {
                    Intent cacheIntent = new Intent(
                        "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.FROM_URI",
                        getCurrentUrl());
                    cacheIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                        false);
                    startService(cacheIntent);
                }
                break;
            }
            case (R.id.cancel_download): {
                if (cacheService != null) {
                    cacheService.cancelDownload(
                        getCurrentUrl());
                }
                break;
            }
            case (R.id.goto_current_track): {
                if (playlist != null) {
                    // Jumps to the track the playlist marks as current; -1 means none and is
                    // reported with a toast.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    } else {
                        Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Same rewind logic as context entry 18.
            case (R.id.rewind): {
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem itemToRewind =
                                playlist.getCurrentItem();
                            if (itemToRewind != null) {
                                cacheService.setProgress(
                                    itemToRewind.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;
            }
            case (R.id.delete): {
                if (cacheService != null) {
                    cacheService.deleteItem(
                        getCurrentUrl());
                } else {
                    Intent intent = new Intent(
                        "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            }
            default: {
                // Check to see if ActionBar should handle it,
                // then see if our super class should handle it.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    if (!super.onOptionsItemSelected(item)) {
                        // Item doesn't appear to be handled.
                        handled = false;
                    }
                }
                break;
            }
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

    /**
     * Recomputes visibility each time the menu is shown, so the entries also follow changes that
     * did not invalidate the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto entry needs the bound service on this playlist and a current index that is
        // neither -1 nor the shown track.
        if (gotoTrackItem != null) {
            if (playlist != null
                && audioService != null) {
                boolean visible = playlist.isSamePlaylist(audioService.getPlaylist());
                int newPosition = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(visible
                    && newPosition != -1
                    && newPosition != currentTrack);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // Caching disabled, an unbound cache or no playlist hides all three download entries.
        if (cacheEnabled
            && cacheService != null
            && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(
                currentTrack);
            boolean isPodcast = (item != null
                && item.isDownloadable()
                && !cacheService.isDownloaded(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(isPodcast && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                // Cancel is offered here for QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(isPodcast && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable()
                    && cacheService.isDownloaded(getCurrentUrl()));
            }
        } else {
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
        // currentTrack is stored after the superclass has saved its state; -1 is stored when no
        // track was loaded.
        outState.putInt("Track", currentTrack);
    }

    /**
     * Reloads the shown track, refreshes the play mode, binds both services, registers the three
     * receivers and refreshes the seek bar, in that order.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        if (playlist == null) {
            playlist = Podcast17373_PlaylistManager.getCurrentPlaylist();
            Playlist list = Podcast17373_PlaylistManager.getCurrentPlaylist();
            playlist = list;
        }

        if (playlist != null) {
            // If a track was already shown, show it again.
            if (currentTrack != -1) {
                // A track already shown, or restored in onCreate, takes precedence over the
                // intent's TRACK_INDEX.
                loadTrack(currentTrack);
            } else {
                // Otherwise, show the track passed in the intent, if any.
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        streamMode = PodcastPreferences.getPlayMode(this);

        // The playback service is only bound here, not started; it is started when
        // playCurrentTrack or startAudioService sends an intent.
        if (!audioBound) {
            if (!audioBindRequested) {
                audioBindRequested = true;
                Intent intent = new Intent(
                    "com.mivorio.dev529694.app550333.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
                intent.putExtra(
                    "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                    2);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            if (!cacheBindRequested) {
                cacheBindRequested = true;
                Intent intent = new Intent(
                    "com.mivorio.dev529694.app550333.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
                bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioReceiver == null) {
            // Receive updates when audio state changes.
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            // Each filter also needs CATEGORY_DEFAULT, so broadcasts must carry that category to
            // be delivered.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast17373_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17373_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17373_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // Until the service connections deliver the services, audioService is null and this call
        // changes nothing.
        updateSeekBar();

        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved before unbinding because the bound cacheService reference is cleared
        // below; when unbound, the save is sent as a SAVE_CACHE intent with the same file name.
        if (cacheService != null) {
            String cacheSaveFilename = "Podcast17373_cache.dat";
            cacheService.saveCache(cacheSaveFilename);
        } else {
            Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE",
                null,
                getApplicationContext(),
                AudioCacheService.class);
            String filename = "Podcast17373_cache.dat";
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", filename);
            startService(intent);
        }

        // Flags and service references are reset so the next onStart binds again.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        // Receivers are unregistered so no broadcast touches the views while the activity is
        // stopped.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cached views are dropped, so they are looked up again after a restart.
        statusText = null;
        seekBar = null;

        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }
}

/*
 * Shows one podcast episode from a shared playlist and drives its playback through AudioService
 * and its download through AudioCacheService. onStart fetches the playlist from
 * Podcast17356_PlaylistManager, shows the track, binds both services and registers the three
 * broadcast receivers. onStop saves the cache, unbinds both services, unregisters the receivers
 * and nulls their references, so onStart can rebuild everything. The receivers and service
 * connections call the package-private fields and methods directly, and cacheService and
 * audioService may be null at any moment, so most methods test them first. currentTrack is the
 * shown index, which can differ from the playlist's current index that the service plays.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast17356_Episode extends SherlockActivity
{
    /**
     * Ids for context-menu entries, matched in onContextItemSelected; the options menu uses its
     * own resource ids instead.
     */
    private static final int MENU_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ID_DOWNLOAD = 12;
    private static final int MENU_ID_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ID_STREAM = 14;
    private static final int MENU_ID_PLAY = 15;
    private static final int MENU_ID_PAUSE = 16;
    private static final int MENU_ID_STOP = 17;
    private static final int MENU_ID_REWIND = 18;
    private static final int MENU_ID_DELETE_DOWNLOAD = 19;

    /**
     * Static and shared by every instance; when false, the download entries are left out of the
     * context menu and hidden in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Bound cache service, cleared in onStop; when null, requests are sent to the cache service as
     * intents instead of direct calls.
     */
    AudioCacheService cacheService;
    private Podcast17356_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean active;
    Playlist playlist;

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looked up lazily by the download receivers and this class, then cached, so it can stay null
     * until first needed.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * serviceConnecting is set before bindService so that onStart and startAudioService do not
     * bind twice while a connection is pending; onStop clears both flags.
     */
    boolean serviceBound;
    private boolean serviceConnecting;
    AudioService audioService;
    private Podcast17356_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17356_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    boolean cacheServiceBound;
    private boolean cacheConnecting;

    /**
     * -1 until onCreate resolves the activity index; a negative index makes the action bar use the
     * app name as title.
     */
    int themeIndex = -1;
    /**
     * Index of the shown track, -1 when none. It is saved under "Track" and compared with the
     * playlist's current index to decide what the service broadcasts refer to.
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;
    /**
     * Replaced from PodcastPreferences in every onStart and used by the PLAY context entry.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created when the activity is constructed, so posted tasks such as the status-clearing one
     * run on that thread.
     */
    final Handler handler = new Handler();

    private Podcast17356_PlayClickListener4 playClickListener = new Podcast17356_PlayClickListener4(this, (byte) 0);
    private Podcast17356_PauseClickListener4 pauseClickListener = new Podcast17356_PauseClickListener4(this, (byte) 0);
    private ServiceConnection audioConnection = new Podcast17356_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Podcast17356_AudioCacheServiceConnection(this);
    private ProgressTimer progressTimer = new ProgressTimer(new Podcast17356_TimerCallback(this));
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable positionUpdater = new Podcast17356_PositionUpdater2(this);

    /**
     * Caches the seek bar lookup. Callers test the return value and then use the seekBar field,
     * which this call has just filled.
     */
    final SeekBar getSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    // Cache status of the url, or the fallback when the cache knows nothing about it
    final CacheStatus resolveStatus(String url, CacheStatus fallback)
    {
        CacheStatus status;
        if (cacheService != null)
        {
            status = cacheService.getStatus(url);
        }
        else
        {
            status = CacheStatus.NONE;
        }
        // For example, if the cache reports DOWNLOADED while the fallback is PLAYING, DOWNLOADED
        // is shown; with no cache service bound, the fallback is always returned.
        return status == CacheStatus.NONE ? fallback : status;
    }

    /**
     * Fills every episode view from the playlist item at trackIndex and then syncs the status,
     * seek bar and buttons with the services. When the playlist is missing or the index yields no
     * item, nothing changes, not even currentTrack.
     */
    void showTrack(int trackIndex)
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                // Set first because getCurrentFile, resolveStatus and the menu updates below all
                // read currentTrack.
                currentTrack = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateText;
                if (item.getPubDate() != null && item.getPubDate().length() > 0)
                {
                    Date date = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (date != null)
                    {
                        // Relative phrases use a minimum resolution of 60000 ms (one minute),
                        // measured against the current time.
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680)
                                .toString();
                    }
                    else
                    {
                        // A date that DateParser cannot read is shown as the raw text from the
                        // feed.
                        dateText = item.getPubDate();
                    }
                }
                else
                {
                    dateText = "";
                }
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null)
                {
                    titleView.setText(title);
                }
                TextView trackView = (TextView) findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null)
                {
                    // The position is shown 1-based: index 0 in a 12-item playlist gives the
                    // arguments 1 and 12 for the x_of_y string.
                    String trackText = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1),
                            Integer.valueOf(playlist.size()));
                    if (trackView != null)
                    {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else if (trackView != null)
                {
                    trackView.setVisibility(View.GONE);
                }
                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0)
                {
                    if (dateView != null)
                    {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else if (dateView != null)
                {
                    dateView.setVisibility(View.GONE);
                }
                TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null)
                {
                    if (description != null)
                    {
                        descriptionView.setText(description);
                    }
                    else
                    {
                        // A null description shows the no_description string instead of leaving
                        // old text from a previous track.
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView) findViewById(R.id.artist_text);
                if ("".length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null)
                    {
                        artistView.setText("");
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null)
                    {
                        artistView.setVisibility(View.GONE);
                    }
                }
                // The status label is set only when the cache service is bound; before that, the
                // label stays as it was.
                updateStatus(item.getUri());
                if (item.getDuration() > 0)
                {
                    setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null)
                    {
                        // Item durations are in seconds and the seek bar works in milliseconds, so
                        // 1800 s gives a max of 1,800,000.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // Puts the seek bar at the position saved in the cache for this URI, when it is
                // positive.
                restoreProgress(item.getUri());
                updateGotoMenuItem();
                updateMenuItems();
                // Syncs the screen with a bound service. The Playing and Paused branches require
                // the same playlist and track, while Stopped and Preparing act on the service
                // state alone.
                if (audioService != null)
                {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
                    {
                        updateSeekBar();
                        stopProgressTimer();
                        setStatusText(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
                    }
                    else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
                    {
                        startProgressTimer();
                        setStatusText(CacheStatus.PAUSED);
                    }
                    else if (state == PlayerState.Stopped)
                    {
                        resetProgress();
                        stopProgressTimer();
                        setStatusText(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
                    }
                    else if (state == PlayerState.Preparing)
                    {
                        stopProgressTimer();
                        if (playlist != null)
                        {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            if (currentItem != null && currentItem.isDownloadable()
                                    && (cacheService == null || !cacheService.isDownloaded(currentItem.getUri())))
                            {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    /**
     * startService runs before bindService so the service keeps running as a started service even
     * after onStop unbinds it. When already bound, only the seek bar is refreshed.
     */
    void startAudioService(Intent startIntent)
    {
        startService(startIntent);
        if (!serviceBound)
        {
            serviceConnecting = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            updateSeekBar();
        }
    }

    /**
     * The same ContextMenu object may already contain the id, so the entry is added only when
     * findItem finds none.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
    {
        if (menu.findItem(itemId) == null)
        {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
        }
    }

    /**
     * Looks up and caches the status view. STOPPED and READY show an empty label; every other
     * status shows the label from getLabel.
     */
    void setStatusText(CacheStatus status)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY)
            {
                statusText.setText(status.getLabel(this));
            }
            else
            {
                statusText.setText("");
            }
        }
    }

    /**
     * Local files and assets are played straight away. For remote items that are downloadable and
     * not live, a cached copy is played from the cache, STREAM mode streams, and otherwise a
     * download is requested. Remote live or non-downloadable items lead to no action here.
     */
    void startPlayback(PlayMode mode)
    {
        if (playlist != null && playlist.isValidIndex(currentTrack))
        {
            if (audioService != null)
            {
                // The service gets this playlist before any PLAY intent, so that the TRACK_INDEX
                // extra refers to the same list.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setUserInitiated(true);
            }

            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null)
            {
                if (!currentItem.isLocalFile() && !currentItem.isAsset())
                {
                    if (!currentItem.isLiveStream() && currentItem.isDownloadable())
                    {
                        if (cacheService != null)
                        {
                            if (cacheService.isDownloaded(currentItem.getUri()))
                            {
                                Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                // The seek bar's millisecond position becomes both the SEEK_TO
                                // extra and the progress saved in the cache, so playback resumes
                                // where the bar shows.
                                int seekTo = getSeekPosition();
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(currentItem.getUri(), seekTo);
                                // If the service is already streaming this track, the label stays
                                // STREAMING even though a cached copy now exists.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
                                        && audioService.isStreaming())
                                {
                                    setStatusText(CacheStatus.STREAMING);
                                }
                                else
                                {
                                    setStatusText(CacheStatus.PLAYING);
                                }
                                startAudioService(serviceIntent);
                            }
                            else if (mode == PlayMode.STREAM)
                            {
                                Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(currentItem.getUri(), seekTo);
                                // The reverse case of the one above: a track the service already
                                // plays locally keeps the PLAYING label.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
                                        && audioService.isPlayingLocal())
                                {
                                    setStatusText(CacheStatus.PLAYING);
                                }
                                else
                                {
                                    setStatusText(CacheStatus.STREAMING);
                                }
                                startAudioService(serviceIntent);
                            }
                            else if (canDownload(currentItem.getUri()))
                            {
                                String url = currentItem.getUri();
                                if (url != null && url.length() > 0)
                                {
                                    if (StorageChecker.isExternalStorageAvailable())
                                    {
                                        cacheService.setProgress(currentItem.getUri(), getSeekPosition());
                                        // The trailing true matches the AUTOPLAY=true extra used
                                        // by the download-and-play path, so playback starts when
                                        // the cache reports the file as downloaded.
                                        if (!cacheService.requestDownload(url, false, true))
                                        {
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
                        else
                        {
                            // Reached only when a cache lookup is needed but the cache service is
                            // not bound yet.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                    serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                    if (cacheService != null)
                    {
                        // Local items still store their start position when the cache service is
                        // bound.
                        cacheService.setProgress(currentItem.getUri(), seekTo);
                    }
                    setStatusText(CacheStatus.PLAYING);
                    startAudioService(serviceIntent);
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause and points the buttons container's click listener to the
     * matching action; views that are not found are skipped.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null)
        {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null)
        {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false without a bound cache service, and also when the status is QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING.
     */
    private boolean canDownload(String itemUrl)
    {
        boolean canDownload = false;
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(itemUrl);
            if (status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING)
            {
                canDownload = true;
            }
        }
        return canDownload;
    }

    /**
     * Checks only that the service holds the shown playlist, whatever track it is on;
     * isCurrentTrackActive adds the track index test.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * QUEUED or DOWNLOADING counts as pending; without a bound cache service the result is false.
     */
    private boolean isPending(String itemUrl)
    {
        boolean pending = false;
        if (cacheService != null)
        {
            CacheStatus status = cacheService.getStatus(itemUrl);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
            {
                pending = true;
            }
        }
        return pending;
    }

    private boolean isCurrentTrackActive()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == currentTrack;
    }

    /**
     * Null and empty URLs never match, so the empty string from getCurrentFile cannot make an
     * unknown broadcast look current.
     */
    final boolean isCurrentTrack(String itemUrl)
    {
        return itemUrl != null && itemUrl.length() > 0 && itemUrl.equals(getCurrentFile());
    }

    /**
     * The PAUSED status is written to the cache before the PAUSE intent is sent, and only when the
     * service is on this exact track.
     */
    final void pausePlayback()
    {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == currentTrack)
        {
            if (cacheService != null)
            {
                cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(),
                    AudioService.class));
        }
    }

    final void setStatusMessage(String message)
    {
        if (statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * Returns 0 when the seek bar view is missing, so playback then starts from the beginning.
     */
    private int getSeekPosition()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void updateStatus(String url)
    {
        if (cacheService != null)
        {
            setStatusText(cacheService.getStatus(url));
        }
    }

    /**
     * Url of the shown track, or an empty string when there is no playlist or no item at
     * currentTrack.
     */
    final String getCurrentFile()
    {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        // The empty string is the no-track value that every URL comparison in these receivers
        // rejects.
        return item != null ? item.getUri() : "";
    }

    /**
     * Only a positive saved position changes the bar, so a track with no saved progress keeps the
     * bar's current value.
     */
    final void restoreProgress(String url)
    {
        if (cacheService != null)
        {
            int progress = cacheService.getProgress(url);
            if (progress > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(progress);
                setCurrentTimeText(TimeFormatter.formatMillis(progress));
            }
        }
    }

    /**
     * The item is visible only with a bound service on the shown playlist, a shown track, and a
     * playing index different from the shown one. For example, playing 3 while showing 5 makes it
     * visible. The menu is invalidated only when the visibility actually changes.
     */
    final void updateGotoMenuItem()
    {
        boolean visible = true;
        if (gotoTrackItem != null)
        {
            boolean wasVisible = gotoTrackItem.isVisible();
            if (audioService == null || currentTrack == -1 || !isPlayingCurrentTrack()
                    || (playlist != null && playlist.getCurrentIndex() == currentTrack))
            {
                visible = false;
            }
            if (wasVisible != visible)
            {
                gotoTrackItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text)
    {
        if (totalTimeText == null)
        {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
        {
            totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes the download, cancel and delete items from the cache state of the shown file, and
     * calls invalidateOptionsMenu only if any visibility changed. Without a cache service or
     * playlist, all three are hidden.
     */
    final void updateMenuItems()
    {
        boolean changed;
        if (cacheService != null && playlist != null)
        {
            String url = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            // true only for a downloadable item whose file is not yet cached; download and cancel
            // both depend on it.
            boolean notDownloaded = item != null && item.isDownloadable() && !cacheService.isDownloaded(url);
            changed = false;
            if (downloadItem != null)
            {
                boolean wasVisible = downloadItem.isVisible();
                boolean visible = notDownloaded && canDownload(url);
                if (wasVisible != visible)
                {
                    downloadItem.setVisible(visible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null)
            {
                boolean wasVisible = cancelDownloadItem.isVisible();
                // Only DOWNLOADING counts here, while onPrepareOptionsMenu uses isPending, which
                // also counts QUEUED.
                boolean visible = notDownloaded && cacheService != null
                        && cacheService.getStatus(url) == CacheStatus.DOWNLOADING;
                if (wasVisible != visible)
                {
                    cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }
            if (deleteItem != null)
            {
                boolean wasVisible = deleteItem.isVisible();
                boolean visible = item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentFile());
                if (wasVisible != visible)
                {
                    deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        }
        else
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                changed = true;
            }
            else
            {
                changed = false;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed)
        {
            invalidateOptionsMenu();
        }
    }

    /**
     * Looks up and caches the current-time view; nothing is written when the layout lacks it.
     */
    final void setCurrentTimeText(String text)
    {
        if (currentTimeText == null)
        {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setText(text);
        }
    }

    /**
     * Moves the bar to 0 and writes "0:00", using the same lazy seek bar lookup as getSeekBar.
     */
    final void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Fetches the seek bar view again on every call. When the service is prepared on the shown
     * track, the bar follows the service's duration and position; otherwise it shows the cache's
     * saved progress for the shown item. Nothing happens without a bound service.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null)
        {
            boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.getTrackIndex() == currentTrack;
            // For example, a prepared service at 90,000 ms of 1,800,000 gives max 1,800,000,
            // progress 90,000 and time texts from formatMillis.
            if (audioService.isPrepared() && isCurrent)
            {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0)
                {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                }
                else
                {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    // While playing, positionUpdater is scheduled one second later to keep the bar
                    // moving.
                    seekBar.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                AudioItem item;
                if (playlist != null)
                {
                    item = playlist.getItem(currentTrack);
                }
                else
                {
                    item = null;
                }
                if (cacheService != null && item != null)
                {
                    int progress = cacheService.getProgress(item.getUri());
                    if (progress > 0)
                    {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.formatMillis(progress));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
            }
            // A new listener is attached each time, replacing the previous one, and the buttons
            // show pause only when this track is the one playing.
            seekBar.setOnSeekBarChangeListener(new Podcast17356_SeekPositionListener(this));
            updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
        }
    }

    /**
     * Calls pause() on the ProgressTimer; the Paused state handlers call this method.
     */
    final void startProgressTimer()
    {
        if (progressTimer != null)
        {
            progressTimer.pause();
        }
    }

    /**
     * Calls start() on the ProgressTimer and shows the current time text. It does nothing until
     * setCurrentTimeText has cached that view.
     */
    final void stopProgressTimer()
    {
        if (progressTimer != null && currentTimeText != null)
        {
            progressTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Each entry uses the bound cache service directly when there is one. Otherwise it sends an
     * intent that starts AudioCacheService with the same request, so the action still happens
     * before binding completes.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = true;
        switch (menuItem.getItemId())
        {
            case MENU_ID_DOWNLOAD_AND_PLAY:
                if (cacheService != null)
                {
                    // The trailing true asks for playback after the download, matching the
                    // AUTOPLAY=true extra sent when no cache service is bound.
                    cacheService.requestDownload(getCurrentFile(), false, true);
                }
                else
                {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17356");
                break;
            case MENU_ID_DOWNLOAD:
            {
                if (cacheService != null)
                {
                    cacheService.requestDownload(getCurrentFile(), false, false);
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(intent);
                break;
            }
            case MENU_ID_CANCEL_DOWNLOAD:
                if (cacheService != null)
                {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case MENU_ID_STREAM:
                startPlayback(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17356");
                break;
            case MENU_ID_PLAY:
                startPlayback(playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17356");
                break;
            case MENU_ID_PAUSE:
                // Pausing is sent only when the service is on this exact track, not merely on this
                // playlist.
                if (isCurrentTrackActive())
                {
                    pausePlayback();
                }
                break;
            case MENU_ID_STOP:
                if (isPlayingCurrentTrack())
                {
                    startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                break;
            case MENU_ID_REWIND:
                if (isPlayingCurrentTrack())
                {
                    // The rewind resets the service, then the saved progress of the playlist's
                    // current (playing) item, and moves the bar only when that item is the shown
                    // one.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null)
                    {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null)
                        {
                            cacheService.setProgress(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case MENU_ID_DELETE_DOWNLOAD:
            {
                if (cacheService != null)
                {
                    cacheService.deleteItem(getCurrentFile());
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                startService(intent);
                break;
            }
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.podcast_episode_podcast17356);
        Analytics.setAppContext(this);
        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null)
        {
            try
            {
                // If ColorParser rejects the colour with IllegalArgumentException, the layout's
                // own text colour stays.
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e)
            {
                // keep the default text colour
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }
        if (themeIndex == -1)
        {
            // Resolved only once; the index selects the action bar title and the analytics label
            // in showTrack.
            themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17356");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if (themeIndex >= 0)
            {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeIndex));
            }
            else
            {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7f333333);
        }
        if (bundle != null)
        {
            // The restored index is kept even though no playlist is loaded yet; onStart later
            // shows it, because it shows currentTrack whenever it is not -1.
            currentTrack = bundle.getInt("Track");
            if (playlist != null && currentTrack != -1)
            {
                showTrack(currentTrack);
            }
        }
        if (playlist != null && currentTrack == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // The index comes from the TRACK_INDEX extra of the launching intent, and the
                // playlist is taken from Podcast17356_PlaylistManager just before it is shown.
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast17356_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        ActivityTracker.onCreate(this);
        setVolumeControlStream(3);
    }

    /**
     * The menu is filled only while the cache service is bound and a playlist is loaded. A
     * downloadable, uncached item gets download, cancel, stream, pause and stop entries as its
     * state allows; any other item gets play, pause and stop. Rewind and delete are added in both
     * cases when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null)
            {
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isDownloadable() && !cacheService.isDownloaded(getCurrentFile()))
                {
                    if (downloadEnabled && canDownload(getCurrentFile()))
                    {
                        addMenuItem(menu, MENU_ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_ID_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    if (isPending(getCurrentFile()))
                    {
                        addMenuItem(menu, MENU_ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }
                    String url = getCurrentFile();
                    boolean canStream = false;
                    if (cacheService != null)
                    {
                        CacheStatus status = cacheService.getStatus(url);
                        // Streaming is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused.
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
                                && status != CacheStatus.PAUSED;
                    }
                    if (canStream)
                    {
                        addMenuItem(menu, MENU_ID_STREAM, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_ID_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, MENU_ID_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null)
                {
                    if (!isCurrentTrackActive() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_ID_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying())
                    {
                        addMenuItem(menu, MENU_ID_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, MENU_ID_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else if (!isCurrentTrackActive() || !audioService.isPlaying())
                {
                    addMenuItem(menu, MENU_ID_PLAY, R.string.audio_context_menu_play);
                }
                // Rewind is offered whenever the bar is past 0, whichever track the service is on.
                if (seekBar != null && seekBar.getProgress() > 0)
                {
                    addMenuItem(menu, MENU_ID_REWIND, R.string.audio_context_menu_rewind);
                }
                if (cacheService.isDownloaded(getCurrentFile()))
                {
                    addMenuItem(menu, MENU_ID_DELETE_DOWNLOAD, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // Dialog id 0 is built by DialogFactory, and onPrepareDialog refreshes it through
            // DialogFactory each time it is shown.
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These items are cached for updateGotoMenuItem, updateMenuItems and onPrepareOptionsMenu;
        // before this runs they are null and those methods skip them.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                // The share text is built only when the menu is created, so it describes the track
                // shown at that time.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String activityTitle = getTitle().toString();
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null)
                        {
                            String text = item.getTitle();
                            String author = item.getArtist();
                            String category = item.getAlbum();
                            String date = item.getPubDate();
                            boolean hasAuthor = author != null && author.length() > 0;
                            boolean hasCategory = category != null && category.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;
                            // The details in brackets list author, category and formatted date,
                            // leaving out missing parts. For example, title T with author A and
                            // date D becomes "T (A, D)", followed by a space and the URL.
                            if (hasAuthor || hasCategory || hasDate)
                            {
                                String details = text + " (";
                                if (hasAuthor)
                                {
                                    details = details + author;
                                    if (hasCategory)
                                    {
                                        details = details + ", " + category;
                                    }
                                    if (hasDate)
                                    {
                                        // A date that DateParser cannot read is dropped from the
                                        // details, not shown raw.
                                        Date parsedDate = DateParser.parse(date);
                                        if (parsedDate != null)
                                        {
                                            details = details + ", "
                                                    + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else if (hasCategory)
                                {
                                    details = details + category;
                                    if (hasDate)
                                    {
                                        Date parsedDate = DateParser.parse(date);
                                        if (parsedDate != null)
                                        {
                                            details = details + ", "
                                                    + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                else if (hasDate)
                                {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                    {
                                        details = details + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                text = details + ")";
                            }
                            shareText = text + " " + item.getUri();
                        }
                    }
                    else
                    {
                        // Without a playlist, the activity title alone is shared.
                        shareText = activityTitle;
                    }
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareText));
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuInflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Drops the background image's drawables so the view no longer holds them after
        // destruction.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Adopts the shared playlist when the manager has one, and shows the requested track only when
     * the extra is present. Otherwise the old playlist and track stay.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);
            Playlist sharedPlaylist = Podcast17356_PlaylistManager.getCurrentPlaylist();
            if (sharedPlaylist != null)
            {
                playlist = sharedPlaylist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
            {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = true;
        switch (menuItem.getItemId())
        {
            case R.id.stop:
                if (isPlayingCurrentTrack())
                {
                    startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
            {
                if (cacheService != null)
                {
                    cacheService.requestDownload(getCurrentFile(), false, false);
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(intent);
                break;
            }
            case R.id.cancel_download:
                if (cacheService != null)
                {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    // -1 means the playlist has no current track, which is reported with a toast
                    // instead of changing the shown track.
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                    {
                        showTrack(currentIndex);
                        break;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            case R.id.rewind:
                if (isPlayingCurrentTrack())
                {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null)
                    {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null)
                        {
                            cacheService.setProgress(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.delete:
            {
                if (cacheService != null)
                {
                    cacheService.deleteItem(getCurrentFile());
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                startService(intent);
                break;
            }
            default:
                // Unknown items go to ActionBarHelper first and then to the superclass; the method
                // returns false only when neither handles them.
                if (!ActionBarHelper.handleMenuItem(this, menuItem) && !super.onOptionsItemSelected(menuItem))
                {
                    handled = false;
                }
                break;
        }
        return handled;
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
        if (id == 0)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Recomputes visibility on every preparation. The goto item is shown when the service holds
     * this playlist and its current index is set and differs from the shown track. The download
     * items follow the cache state, or are all hidden when downloads are off or the cache service
     * or playlist is missing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoTrackItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(playing && currentIndex != -1 && currentIndex != currentTrack);
            }
            else
            {
                gotoTrackItem.setVisible(false);
            }
        }
        if (downloadEnabled && cacheService != null && playlist != null)
        {
            String url = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            boolean notDownloaded = item != null && item.isDownloadable() && !cacheService.isDownloaded(url);
            if (downloadItem != null)
            {
                downloadItem.setVisible(notDownloaded && canDownload(url));
            }
            if (cancelDownloadItem != null)
            {
                // Unlike updateMenuItems, cancel is offered for QUEUED as well as DOWNLOADING
                // files here.
                cancelDownloadItem.setVisible(notDownloaded && isPending(url));
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentFile()));
            }
        }
        else
        {
            if (downloadItem != null)
            {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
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
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Saved after the superclass call; onCreate reads it back under the same "Track" key.
        bundle.putInt("Track", currentTrack);
    }

    /**
     * Loads the playlist and shows the saved or requested track, reads the play mode, binds both
     * services unless bound or connecting, and registers each receiver that onStop cleared. It
     * ends by syncing the seek bar, which does nothing until the audio service connects.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        if (playlist == null)
        {
            playlist = Podcast17356_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast17356_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null)
        {
            // A track kept from before the stop, or restored in onCreate, has priority over the
            // launching intent's TRACK_INDEX.
            if (currentTrack != -1)
            {
                showTrack(currentTrack);
            }
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                    {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !serviceConnecting)
        {
            serviceConnecting = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            // The start intent carries player type 2, the value the receivers filter state
            // broadcasts on.
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheConnecting)
        {
            cacheConnecting = true;
            bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and nulls the field, so registration never doubles.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Podcast17356_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast17356_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
            {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Podcast17356_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
            {
                registerReceiver(cacheReceiver, filter);
            }
        }
        updateSeekBar();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop()
    {
        // The cache is saved under the file name that the LOADED branch of the cache receiver
        // compares against, through an intent when the service is not bound.
        super.onStop();
        if (cacheService != null)
        {
            cacheService.saveCache("Podcast17356_cache.dat");
        }
        else
        {
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17356_cache.dat");
            startService(intent);
        }
        // Unbinding also covers a connection still in progress, because bindService was already
        // called for it.
        if (serviceBound || serviceConnecting)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceConnecting = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheConnecting)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheConnecting = false;
            cacheService = null;
        }
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null)
        {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // These cached views are dropped so the next lookup finds them again; the other cached
        // views are kept.
        statusText = null;
        seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }
}

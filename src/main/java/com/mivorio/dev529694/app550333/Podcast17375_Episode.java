/*
 * Shows one podcast episode from the shared playlist, with controls to play, pause, stop, rewind,
 * stream, download, cancel and delete it. onStart loads the playlist and track, binds the audio
 * service and the audio cache service, and registers three broadcast receivers. onStop saves the
 * cache, unbinds both services, unregisters the receivers and drops cached views, so between those
 * calls every service field may be null. The shown track is the index currentTrack, and
 * getCurrentFile() turns it into the URL that keys cache status, stored progress and broadcast
 * matching. User actions go through startPlayback or cache requests. Results come back as
 * broadcasts that the receivers turn into calls on updateDownloadItems, showStatus and the seek
 * bar helpers.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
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

public class Podcast17375_Episode extends SherlockActivity
{
    /**
     * Shared by all instances; only used to pick the action bar icon in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * audioServiceBinding is raised just before bindService. Together with audioServiceBound it
     * keeps onStart from binding a second time, and onStop clears both after unbinding.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    /**
     * Bound service instance. It is null before a connection supplies it and again after onStop,
     * so every caller checks it first.
     */
    AudioService audioService;
    private Podcast17375_Episode$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Bound cache service. It is null while unbound, and callers then either skip the action or
     * fall back to starting the service with an intent.
     */
    AudioCacheService audioCache;
    private Podcast17375_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17375_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private boolean shareEnabled = false;
    /**
     * Shared playlist taken from Podcast17375_PlaylistManager in onStart and onNewIntent;
     * currentTrack indexes into it.
     */
    Playlist playlist;
    /**
     * Index of the shown track, with -1 meaning none. It is saved under "Track" in
     * onSaveInstanceState.
     */
    int currentTrack = -1;
    /**
     * Starts as STREAM and is replaced from the preferences on every onStart. The plain Play
     * context item passes it to startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created with the activity and used by the cache receiver to post delayed work.
     */
    final Handler handler = new Handler();
    private Podcast17375_PlayClickListener15 playClickListener = new Podcast17375_PlayClickListener15(this, (byte)0);
    private Podcast17375_PauseClickListener14 pauseClickListener = new Podcast17375_PauseClickListener14(this, (byte)0);
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private TextView statusText;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    ProgressBar downloadProgress;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Index of this activity in the action bar helper's list. It stays -1 until onCreate looks it
     * up, and a negative value makes onCreate fall back to the app name as title.
     */
    int titleResId = -1;
    boolean cacheReady;
    private ServiceConnection audioConnection = new Podcast17375_AudioServiceConnection22(this);
    private ServiceConnection cacheConnection = new Podcast17375_CacheServiceConnection11(this);
    private ProgressTimer progressTicker = new ProgressTimer(new Podcast17375_TickerCallback3(this));
    Runnable progressRunnable = new Podcast17375_ProgressRunnable3(this);
    /**
     * Static switch that gates the download entries in both the context menu and the options menu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Looks the seek bar up once and caches it. onStop clears the field, so the view is looked up
     * again after a restart.
     */
    final SeekBar getSeekBar()
    {
        if (this.seekBar == null)
        {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Prefers the status the cache holds for the file. Example: the cache says DOWNLOADED, so
     * DOWNLOADED is returned; the cache says NONE or is unbound, so defaultStatus such as PLAYING
     * is returned.
     */
    final CacheStatus resolveStatus(String fileName, CacheStatus defaultStatus)
    {
        CacheStatus status;
        if (this.audioCache != null)
        {
            status = this.audioCache.getStatus(fileName);
        }
        else
        {
            status = CacheStatus.NONE;
        }

        return status == CacheStatus.NONE ? defaultStatus : status;
    }

    /**
     * Makes trackIndex the shown track and fills every view for it. An index for which the
     * playlist has no item leaves currentTrack and the views unchanged. After the text views, it
     * restores status, duration and stored progress from the cache, refreshes both menu helpers
     * and, when the service is bound, mirrors the player's state for this track.
     */
    void loadTrack(int trackIndex)
    {
        if (this.playlist != null)
        {
            AudioItem currentItem = this.playlist.getItem(trackIndex);
            if (currentItem != null)
            {
                this.currentTrack = trackIndex;
                String songName = currentItem.getTitle();
                String songDesc = currentItem.getDescription();
                String songArtist = "";
                String dateText = "";
                // A parseable publication date is shown relative to now, with minute resolution
                // and abbreviated month and relative words. An unparseable one is shown as the raw
                // string, and a missing one hides the date view.
                if (currentItem.getPubDate() != null && currentItem.getPubDate().length() > 0)
                {
                    Date relDate = DateParser.parse(currentItem.getPubDate());
                    Date now = new Date();
                    if (relDate != null)
                    {
                        dateText = DateUtils.getRelativeTimeSpanString(relDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else
                    {
                        dateText = currentItem.getPubDate();
                    }
                }

                TextView titleTextView = (TextView)this.findViewById(R.id.title_text);
                if (titleTextView != null)
                {
                    titleTextView.setText(songName);
                }

                TextView indexTextView = (TextView)this.findViewById(R.id.track_text);
                if (this.currentTrack != -1 && this.playlist != null)
                {
                    // The label is 1-based. For example, currentTrack 0 in a 12-item playlist
                    // passes 1 and 12 to the x_of_y resource.
                    String temp = this.getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
                    if (indexTextView != null)
                    {
                        indexTextView.setText(temp);
                        indexTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if (indexTextView != null)
                {
                    indexTextView.setVisibility(View.GONE);
                }

                TextView dateTextView = (TextView)this.findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0)
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if (dateTextView != null)
                {
                    dateTextView.setVisibility(View.GONE);
                }

                TextView descTextView = (TextView)this.findViewById(R.id.description_text);
                if (descTextView != null)
                {
                    // A null description falls back to the no_description string, so the view
                    // never keeps the text of the previous track.
                    if (songDesc != null)
                    {
                        descTextView.setText(songDesc);
                    }
                    else
                    {
                        descTextView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeadingTextView = (TextView)this.findViewById(R.id.artist_heading);
                View artistLineView = this.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)this.findViewById(R.id.artist_text);

                if (songArtist.length() > 0)
                {
                    if (artistHeadingTextView != null)
                    {
                        artistHeadingTextView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null)
                    {
                        artistTextView.setText(songArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingTextView != null)
                    {
                        artistHeadingTextView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null)
                    {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Shows the cache's status for the track URL. Nothing changes while the cache is
                // unbound.
                this.updateStatus(currentItem.getUri());
                // The item duration is in seconds and the seek bar works in milliseconds. For
                // example, 1800 s gives a max of 1,800,000. A duration of 0 or less leaves the
                // previous max and total time in place.
                if (currentItem.getDuration() > 0)
                {
                    this.setTotalTime(TimeFormatter.formatSeconds(currentItem.getDuration()));
                    if (this.getSeekBar() != null)
                    {
                        this.seekBar.setMax(currentItem.getDuration() * 1000);
                    }
                }
                // Restores the stored resume position. Only positive values are applied, so a
                // track never played keeps whatever the seek bar showed.
                this.updateProgressFor(currentItem.getUri());

                this.updateGotoItem();
                this.updateDownloadItems();
                if (this.audioService != null)
                {
                    this.updatePlayButtons(this.audioService.isPlaying());
                }

                // Playing and Paused are mirrored only when the service holds the same playlist
                // and this track index. Stopped and Preparing are applied whatever track the
                // service is on.
                if (this.audioService != null)
                {
                    PlayerState currentState = this.audioService.getPlayerState();
                    if (currentState == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack)
                    {
                        this.updateSeekBar();
                        this.stopProgressTicker();
                        this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.PLAYING));
                    }
                    else if (currentState == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack)
                    {
                        this.startProgressTicker();
                        this.showStatus(CacheStatus.PAUSED);
                    }
                    else if (currentState == PlayerState.Stopped)
                    {
                        this.resetProgress();
                        this.stopProgressTicker();
                        this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.STOPPED));
                    }
                    else if (currentState == PlayerState.Preparing)
                    {
                        this.stopProgressTicker();
                        if (this.playlist != null)
                        {
                            AudioItem track = this.playlist.getItem(this.currentTrack);
                            if (track != null && track.isDownloadable())
                            {
                                if (this.audioCache == null || !this.audioCache.isDownloaded(track.getUri()))
                                {
                                    this.showStatusText(this.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // The tracking category embeds the activity title found through titleResId, and
                // the label is the episode title.
                Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.titleResId) + ")", "Show Track", songName);
            }
        }
    }

    /**
     * Starts the service with the intent and binds to it if not yet bound. When already bound,
     * bindService is not called, so the seek bar is refreshed right away instead.
     */
    void startAudioService(Intent audioServiceIntent)
    {
        this.startService(audioServiceIntent);
        if (!this.audioServiceBound)
        {
            this.audioServiceBinding = true;
            this.bindService(audioServiceIntent, this.audioConnection, BIND_AUTO_CREATE);
        }
        else
        {
            this.updateSeekBar();
        }
    }

    /**
     * Adds an item only when its id is not yet in the menu, so the same id is never added twice
     * while the context menu is built.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
    {
        if (menu.findItem(itemId) == null)
        {
            menu.add(0, itemId, 0, titleId);
        }
    }

    /**
     * The view is looked up lazily and re-found after onStop clears it. STOPPED and READY both
     * show an empty line; every other status shows its own label.
     */
    void showStatus(CacheStatus status)
    {
        if (this.statusText == null)
        {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (this.statusText != null)
        {
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY)
            {
                this.statusText.setText(status.getLabel(this));
            }
            else
            {
                this.statusText.setText("");
            }
        }
    }

    /**
     * Picks how to play the shown track. Local files and assets are played directly. A remote,
     * downloadable, non-live track is played from the cache if downloaded, streamed in STREAM
     * mode, or otherwise queued for download. A remote track that is live or not downloadable
     * takes no branch here. Nothing happens when the index is not valid for the playlist.
     */
    void startPlayback(PlayMode mode)
    {
        if (this.playlist != null && this.playlist.isValidIndex(this.currentTrack))
        {
            if (this.audioService != null)
            {
                // The service is given this playlist before any PLAY intent, so the TRACK_INDEX
                // extra refers to this list.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }

            AudioItem track = this.playlist.getItem(this.currentTrack);
            if (track != null)
            {
                if (!track.isLocalFile() && !track.isAsset())
                {
                    if (!track.isLiveStream() && track.isDownloadable())
                    {
                        if (this.audioCache != null)
                        {
                            if (this.audioCache.isDownloaded(track.getUri()))
                            {
                                Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", (Uri) null, this.getApplicationContext(), AudioService.class);
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                // The seek bar position, in milliseconds, becomes the SEEK_TO
                                // resume point and is also stored in the cache as progress. It is
                                // 0 when there is no seek bar.
                                int seekPosition = this.getPlaybackProgress();
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                                this.audioCache.setProgress(track.getUri(), seekPosition);
                                // If the service is already on this file and streaming it, the
                                // label stays STREAMING even though a downloaded copy exists.
                                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming())
                                {
                                    this.showStatus(CacheStatus.STREAMING);
                                }
                                else
                                {
                                    this.showStatus(CacheStatus.PLAYING);
                                }

                                this.startAudioService(audioServiceIntent);
                            }
                            else if (mode == PlayMode.STREAM)
                            {
                                // Streaming uses the same PLAY intent as the downloaded case. The
                                // label is PLAYING only if the service is already playing this
                                // file locally.
                                Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", (Uri) null, this.getApplicationContext(), AudioService.class);
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                                int seekPosition = this.getPlaybackProgress();
                                audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                                this.audioCache.setProgress(track.getUri(), seekPosition);
                                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal())
                                {
                                    this.showStatus(CacheStatus.PLAYING);
                                }
                                else
                                {
                                    this.showStatus(CacheStatus.STREAMING);
                                }

                                this.startAudioService(audioServiceIntent);
                            }
                            else if (this.canDownload(track.getUri()))
                            {
                                // Outside STREAM mode, an undownloaded track is queued only when
                                // canDownload allows it, that is, when it is not already queued,
                                // downloading, downloaded or playing. Otherwise nothing is
                                // started.
                                String streamFromUri = track.getUri();
                                if (streamFromUri != null && streamFromUri.length() > 0)
                                {
                                    // The storage check runs first. On failure a toast is shown
                                    // and no progress is stored.
                                    if (StorageChecker.isExternalStorageAvailable())
                                    {
                                        this.audioCache.setProgress(track.getUri(), this.getPlaybackProgress());
                                        // Uses the same arguments as the download-and-play context
                                        // item. A false return from the cache is reported with a
                                        // toast.
                                        if (!this.audioCache.requestDownload(streamFromUri, false, true))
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
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    // Local files and assets skip the cache checks entirely. Progress is still
                    // stored when the cache is bound.
                    Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", (Uri) null, this.getApplicationContext(), AudioService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    int seekPosition = this.getPlaybackProgress();
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
                    if (this.audioCache != null)
                    {
                        this.audioCache.setProgress(track.getUri(), seekPosition);
                    }
                    this.showStatus(CacheStatus.PLAYING);
                    this.startAudioService(audioServiceIntent);
                }
            }
        }
    }

    /**
     * Lazily finds the play button, pause button and button area. A tap on the whole area pauses
     * while playing and plays otherwise, because its click listener is swapped along with the
     * visible button.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        if (this.playButton == null)
        {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.buttonsView == null)
        {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null)
        {
            this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
        }

        if (this.playButton != null)
        {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null)
        {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when the cache is unbound or the status is QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. Any other status returns true, for example NONE, PAUSED, CANCELLED or ERROR.
     */
    private boolean canDownload(String fileName)
    {
        boolean retVal = false;
        if (this.audioCache != null)
        {
            CacheStatus status = this.audioCache.getStatus(fileName);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING)
            {
                retVal = false;
            }
            else
            {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Only checks that the service holds this playlist. Neither the track index nor the player
     * state is compared.
     */
    private boolean isCurrentPlaying()
    {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * False while the cache is unbound. Otherwise true only for QUEUED or DOWNLOADING.
     */
    private boolean isQueuedOrDownloading(String fileName)
    {
        boolean retVal = false;
        if (this.audioCache != null)
        {
            CacheStatus status = this.audioCache.getStatus(fileName);
            retVal = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }

        return retVal;
    }

    /**
     * Stricter than isCurrentPlaying: the service's track index must also equal the shown track.
     */
    private boolean isCurrentServiceTrack()
    {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
    }

    /**
     * Null and empty names never match, which keeps broadcasts without a file from matching the ""
     * returned when no track is shown.
     */
    final boolean isCurrentFile(String fileName)
    {
        return fileName != null && fileName.length() > 0 && fileName.equals(this.getCurrentFile());
    }

    final void pausePlayback()
    {
        if (this.audioService != null && this.playlist != null)
        {
            // Pause applies only when the service holds this playlist and this track. Otherwise
            // the call does nothing.
            boolean currentService = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
            if (currentService)
            {
                if (this.audioCache != null)
                {
                    // PAUSED is written to the cache before the PAUSE intent is sent, so the
                    // stored status changes even if the service reports later.
                    this.audioCache.setStatus(this.getCurrentFile(), CacheStatus.PAUSED);
                }

                this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", (Uri) null, this.getApplicationContext(), AudioService.class));
            }
        }
    }

    /**
     * Shares the lazily cached status view with showStatus and writes any text, including
     * formatted progress and error messages.
     */
    final void showStatusText(String statusDescription)
    {
        if (this.statusText == null)
        {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (this.statusText != null)
        {
            this.statusText.setText(statusDescription);
        }
    }

    /**
     * Seek bar position in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getPlaybackProgress()
    {
        int seekPosition = 0;
        if (this.getSeekBar() != null)
        {
            seekPosition = this.seekBar.getProgress();
        }

        return seekPosition;
    }

    /**
     * Leaves the status line untouched while the cache is unbound.
     */
    final void updateStatus(String fileName)
    {
        if (this.audioCache != null)
        {
            this.showStatus(this.audioCache.getStatus(fileName));
        }
    }

    /**
     * The track URL, used as the key for cache status, stored progress and broadcast matching. It
     * is empty when no playlist is set or it has no item at currentTrack.
     */
    final String getCurrentFile()
    {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Only positive stored positions are shown, so 0 or a missing entry leaves the seek bar and
     * time text as they were.
     */
    final void updateProgressFor(String fileName)
    {
        if (this.audioCache != null)
        {
            int seekPosition = this.audioCache.getProgress(fileName);
            if (seekPosition > 0 && this.getSeekBar() != null)
            {
                this.seekBar.setProgress(seekPosition);
                this.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
            }
        }
    }

    final void updateGotoItem()
    {
        if (this.gotoTrackItem != null)
        {
            boolean oldVisible = this.gotoTrackItem.isVisible();
            // Visible only while the service is bound, a track is shown, the service holds this
            // playlist and its current index differs from the shown track. For example, the
            // playlist at 4 while track 1 is shown makes it visible. The menu is invalidated only
            // when visibility actually changes.
            boolean newVisible = this.audioService != null && this.currentTrack != -1 && this.isCurrentPlaying() && (this.playlist == null || this.playlist.getCurrentIndex() != this.currentTrack);
            if (oldVisible != newVisible)
            {
                this.gotoTrackItem.setVisible(newVisible);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String text)
    {
        if (this.totalTimeText == null)
        {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeText != null)
        {
            this.totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes the Download, Cancel and Delete items for the shown track. invalidateOptionsMenu
     * is called only when at least one item changed, which avoids rebuilding the menu on every
     * progress broadcast.
     */
    final void updateDownloadItems()
    {
        boolean changed = false;
        if (this.audioCache != null && this.playlist != null)
        {
            String fileName = this.getCurrentFile();
            AudioItem currentItem = this.playlist.getItem(this.currentTrack);
            // Download and Cancel are only possible for a downloadable item that the cache does
            // not yet report as downloaded.
            boolean mayDownload = currentItem != null && currentItem.isDownloadable() && !this.audioCache.isDownloaded(fileName);
            boolean downloadAllowed;
            if (this.downloadItem != null)
            {
                boolean oldVisible = this.downloadItem.isVisible();
                downloadAllowed = mayDownload && this.canDownload(fileName);
                if (oldVisible != downloadAllowed)
                {
                    this.downloadItem.setVisible(downloadAllowed);
                    changed = true;
                }
            }

            if (this.cancelDownloadItem != null)
            {
                boolean oldVisible = this.cancelDownloadItem.isVisible();
                // Here Cancel requires the status DOWNLOADING.
                boolean isDownloading = this.audioCache != null && this.audioCache.getStatus(fileName) == CacheStatus.DOWNLOADING;
                boolean cancelVisible = mayDownload && isDownloading;
                if (oldVisible != cancelVisible)
                {
                    this.cancelDownloadItem.setVisible(cancelVisible);
                    changed = true;
                }
            }

            if (this.deleteItem != null)
            {
                boolean oldVisible = this.deleteItem.isVisible();
                // Delete is offered only for a downloadable item that the cache reports as
                // downloaded.
                boolean deleteVisible = currentItem != null && currentItem.isDownloadable() && this.audioCache.isDownloaded(this.getCurrentFile());
                if (oldVisible != deleteVisible)
                {
                    this.deleteItem.setVisible(deleteVisible);
                    changed = true;
                }
            }
        }
        else
        {
            // Without a cache or a playlist, all three items are hidden. Changes are again counted
            // so the menu is only invalidated when something was visible.
            if (this.downloadItem != null && this.downloadItem.isVisible())
            {
                this.downloadItem.setVisible(false);
                changed = true;
            }

            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
            {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if (this.deleteItem != null && this.deleteItem.isVisible())
            {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed)
        {
            this.invalidateOptionsMenu();
        }
    }

    /**
     * Looks the time view up lazily. stopProgressTicker depends on this field having been set.
     */
    final void setCurrentTime(String text)
    {
        if (this.currentTimeText == null)
        {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeText != null)
        {
            this.currentTimeText.setText(text);
        }
    }

    /**
     * Clears the seek bar and time to 0:00 without touching the stored progress in the cache.
     */
    final void resetProgress()
    {
        if (this.seekBar == null)
        {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null)
        {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Always re-finds the seek bar and does nothing while the service is unbound. With a prepared
     * player on this track, max, position and total time come from the service. Otherwise the
     * stored cache progress is shown, or 0. Each call installs a new seek listener and sets the
     * buttons to playing only for this track.
     */
    final void updateSeekBar()
    {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null)
        {
            // Shadows the currentTrack field: this boolean is true only when the service is on
            // this playlist and index.
            boolean currentTrack = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
            if (this.audioService.isPrepared() && currentTrack)
            {
                // The service's duration is used directly as the max, in milliseconds, matching
                // formatMillis and the positions from POSITION_CHANGED.
                this.seekBar.setMax(this.audioService.getDuration());
                int seekPosition = this.audioService.getPosition();
                if (seekPosition > 0)
                {
                    this.seekBar.setProgress(seekPosition);
                    this.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                else
                {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                // The duration value is reused for the total time label. 0 or less shows 0:00.
                seekPosition = this.audioService.getDuration();
                if (seekPosition > 0)
                {
                    this.setTotalTime(TimeFormatter.formatMillis(seekPosition));
                }
                else
                {
                    this.setTotalTime("0:00");
                }

                // progressRunnable is posted on the seek bar one second later only while the
                // player is playing.
                if (this.audioService.isPlaying())
                {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            }
            else
            {
                // With no prepared player for this track, the resume point comes from the cache's
                // stored progress. This is the same value that POSITION_CHANGED and startPlayback
                // write.
                AudioItem currentItem = null;
                if (this.playlist != null)
                {
                    currentItem = this.playlist.getItem(this.currentTrack);
                }

                if (this.audioCache != null && currentItem != null)
                {
                    int seekPosition = this.audioCache.getProgress(currentItem.getUri());
                    if (seekPosition > 0)
                    {
                        this.seekBar.setProgress(seekPosition);
                        this.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }
            }

            this.seekBar.setOnSeekBarChangeListener(new Podcast17375_SeekListener6(this));
            this.updatePlayButtons(this.audioService.isPlaying() && currentTrack);
        }
    }

    final void startProgressTicker()
    {
        if (this.progressTicker != null)
        {
            this.progressTicker.pause();
        }
    }

    final void stopProgressTicker()
    {
        // Does nothing until setCurrentTime has looked up the time view, and it makes that view
        // visible.
        if (this.progressTicker != null && this.currentTimeText != null)
        {
            this.progressTicker.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tracker hears about the back press before the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        this.finish();
    }

    /**
     * Ids 11 to 19 are the ones onCreateContextMenu adds. A bound cache is called directly.
     * Otherwise download and delete fall back to intents that start the cache service, while
     * cancel is skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean retVal = true;
        Intent audioServiceIntent;
        switch (item.getItemId())
        {
            // Download and play: the last argument true pairs with the AUTOPLAY true extra in the
            // unbound fallback.
            case 11:
                if (this.audioCache != null)
                {
                    this.audioCache.requestDownload(getCurrentFile(), false, true);
                }
                else
                {
                    audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentFile());
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    this.startService(audioServiceIntent);
                }

                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17375");
                break;
            // Download only: the same request with autoplay off.
            case 12:
                if (this.audioCache != null)
                {
                    this.audioCache.requestDownload(getCurrentFile(), false, false);
                }
                else
                {
                    audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentFile());
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(audioServiceIntent);
                }
                break;
            case 13:
                if (this.audioCache != null)
                {
                    this.audioCache.cancelDownload(getCurrentFile());
                }
                break;
            // Stream ignores the preference and always passes STREAM.
            case 14:
                this.startPlayback(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17375");
                break;
            // Play uses the play mode read from the preferences in onStart.
            case 15:
                this.startPlayback(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17375");
                break;
            case 16:
                if (this.isCurrentServiceTrack())
                {
                    this.pausePlayback();
                }
                break;
            // Stop is sent whenever the service holds this playlist, even if it is on another
            // track.
            case 17:
                if (this.isCurrentPlaying())
                {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", (Uri) null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case 18:
            {
                if (this.isCurrentPlaying())
                {
                    // Seeks the service to 0. The stored progress is reset for the playlist's
                    // current item, and the shown seek bar is reset only when the service is on
                    // the shown track.
                    this.audioService.seekTo(0);
                    if (this.audioCache != null && this.playlist != null)
                    {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null)
                        {
                            this.audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isCurrentServiceTrack())
                    {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            }

            case 19:
                if (this.audioCache != null)
                {
                    this.audioCache.deleteItem(getCurrentFile());
                }
                else
                {
                    audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentFile());
                    this.startService(audioServiceIntent);
                }
                break;
            default:
                // Ids this screen does not handle go to the superclass, whose result is returned.
                retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    /**
     * Sets up the layout, the status text color, the play and pause listeners, the context menus
     * and the action bar title. It then restores the saved track index. Loading the playlist and
     * binding services happen later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast17375);
        Analytics.setAppContext(this);
        // A color that fails to parse throws IllegalArgumentException. The exception is swallowed,
        // so the status text keeps its layout color.
        TextView titleTextView = (TextView)this.findViewById(R.id.status_text);
        if (titleTextView != null)
        {
            try
            {
                titleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex)
            {
            }
        }

        // The play and pause buttons and the button area all open the same context menu on long
        // press.
        if (this.playButton == null)
        {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null)
        {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null)
        {
            this.registerForContextMenu(this.buttonsView);
        }

        // The index is looked up from this activity's name only while the field still holds -1.
        if (this.titleResId == -1)
        {
            this.titleResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17375");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            // A negative index means the lookup found nothing, so the app name is used as the
            // title.
            if (titleResId >= 0)
            {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.titleResId));
            }
            else
            {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostedGlass = this.findViewById(R.id.background_frosting);
        if (frostedGlass != null)
        {
            frostedGlass.setBackgroundColor(0x7f333333);
        }

        // The index saved under "Track" in onSaveInstanceState is restored here. onStart then
        // loads it because currentTrack is no longer -1.
        if (savedInstanceState != null)
        {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.currentTrack != -1)
            {
                this.loadTrack(this.currentTrack);
            }
        }

        if (this.playlist != null && this.currentTrack == -1)
        {
            Intent startIntent = this.getIntent();
            if (startIntent != null)
            {
                int startIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17375_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(startIndex);
            }
        }

        ActivityTracker.onCreate(this);
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the long-press menu from the current cache, playlist and service state. Without a
     * bound cache or a playlist, only the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // There are three cases. A downloadable track not yet downloaded gets download,
            // cancel, stream, pause and stop entries. Otherwise, with the service bound, it gets
            // play, pause and stop. Without the service, it gets play only.
            if (this.audioCache != null && this.playlist != null)
            {
                AudioItem currentItem = this.playlist.getItem(this.currentTrack);
                // This branch covers downloadable items that are not yet in the cache.
                if (currentItem != null && currentItem.isDownloadable() && !this.audioCache.isDownloaded(this.getCurrentFile()))
                {
                    if (downloadEnabled && this.canDownload(getCurrentFile()))
                    {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    // Cancel is offered for QUEUED as well as DOWNLOADING.
                    if (this.isQueuedOrDownloading(this.getCurrentFile()))
                    {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    boolean streamable = false;
                    String filePath = this.getCurrentFile();
                    if (this.audioCache != null)
                    {
                        CacheStatus fileStatus = this.audioCache.getStatus(filePath);
                        // Stream is offered unless the file is STREAMING, DOWNLOADING, DOWNLOADED,
                        // PLAYING or PAUSED. A QUEUED file can still be streamed.
                        streamable = fileStatus != CacheStatus.STREAMING && fileStatus != CacheStatus.DOWNLOADING && fileStatus != CacheStatus.DOWNLOADED && fileStatus != CacheStatus.PLAYING && fileStatus != CacheStatus.PAUSED;
                    }

                    if (streamable)
                    {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    // Pause appears only while this exact track is playing. Stop also appears when
                    // it is paused.
                    if (this.isCurrentServiceTrack() && this.audioService.isPlaying())
                    {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isCurrentServiceTrack() && (this.audioService.isPlaying() || this.audioService.isPaused()))
                    {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (this.audioService != null)
                {
                    // Play is hidden only while the service is playing this exact track.
                    boolean showPlay = true;
                    if (this.isCurrentServiceTrack() && this.audioService.isPlaying())
                    {
                        showPlay = false;
                    }

                    if (showPlay)
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    if (this.isCurrentServiceTrack() && this.audioService.isPlaying())
                    {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isCurrentServiceTrack() && (this.audioService.isPlaying() || this.audioService.isPaused()))
                    {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else
                {
                    // With no service bound, isCurrentServiceTrack is false, so Play is always
                    // added here.
                    boolean showPlay = true;
                    if (this.isCurrentServiceTrack() && this.audioService.isPlaying())
                    {
                        showPlay = false;
                    }

                    if (showPlay)
                    {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }

                // Rewind uses the cached seek bar field and appears only when its position is past
                // 0.
                if (this.seekBar != null && this.seekBar.getProgress() > 0)
                {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete is offered whenever the cache reports the file as downloaded, in any of
                // the three cases.
                if (this.audioCache.isDownloaded(this.getCurrentFile()))
                {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }

        }
    }

    /**
     * Dialog id 0 is built and later prepared by DialogFactory. Other ids go to the superclass.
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

    /**
     * Inflates the options menu and keeps references to four items so the other methods can change
     * their visibility later. The share item is set up only when shareEnabled is true and is
     * otherwise removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These fields are null until the menu is first created, which is why every visibility
        // helper checks them.
        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        // The share text has the form title, optional parenthesised details, a space and the URL.
        // Example: title "Ep 1", artist "A", no album and a parseable date give "Ep 1 (A, <date>)
        // " followed by the URL.
        if (this.shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String actionTitle = this.getTitle().toString();
                    if (this.playlist != null)
                    {
                        AudioItem currentItem = this.playlist.getItem(this.currentTrack);
                        if (currentItem != null)
                        {
                            String title = currentItem.getTitle();
                            String artist = currentItem.getArtist();
                            String author = currentItem.getAlbum();
                            String date = currentItem.getPubDate();
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAuthor = author != null && author.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;
                            // Artist comes first when present, followed by album and date. Without
                            // an artist the album leads, followed by the date.
                            if (hasArtist || hasAuthor || hasDate)
                            {
                                title += " (";
                                if (!hasArtist)
                                {
                                    if (hasAuthor)
                                    {
                                        title += author;
                                        if (hasDate)
                                        {
                                            Date d = DateParser.parse(date);
                                            if (d != null)
                                            {
                                                title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    title += artist;
                                    if (hasAuthor)
                                    {
                                        title += ", " + author;
                                    }

                                    if (hasDate)
                                    {
                                        Date d = DateParser.parse(date);
                                        if (d != null)
                                        {
                                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }

                                // With only a date, it is put in the parentheses without a leading
                                // comma. An unparseable date leaves "Title ()".
                                if (hasDate && !hasArtist && !hasAuthor)
                                {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                    {
                                        title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                title += ")";
                            }

                            // Without a playlist, the activity title is shared instead.
                            title += " ";
                            shareText += title + currentItem.getUri();
                        }
                    }
                    else
                    {
                        shareText = actionTitle;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, shareText));
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            // With sharing off, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }

        // ActionBarHelper adds its own items after this screen's items.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tracker hears about the destroy before the superclass. The background view's images are
     * then dropped and its reference cleared.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.backgroundView != null)
        {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }

    /**
     * A new intent replaces the stored one so later getIntent calls see it. The playlist is
     * refreshed only if the manager has one, and a track is loaded only when TRACK_INDEX is
     * present.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast17375_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                this.playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
            {
                this.loadTrack(trackIndex);
            }
        }
    }

    /**
     * Mirrors the context menu actions for the options menu. Download here never autoplays, and
     * stop and rewind require the service to hold this playlist.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean retVal = true;
        switch (item.getItemId())
        {
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // The same path as context item 12: a direct cache request, or an intent with AUTOPLAY
            // false when the cache is unbound.
            case R.id.download:
                if (this.audioCache != null)
                {
                    this.audioCache.requestDownload(getCurrentFile(), false, false);
                }
                else
                {
                    Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentFile());
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    this.startService(audioServiceIntent);
                }
                break;
            case R.id.cancel_download:
                if (this.audioCache != null)
                {
                    this.audioCache.cancelDownload(getCurrentFile());
                }
                break;
            // Jumps to the playlist's current index. An index of -1 means nothing is current, and
            // a toast is shown instead.
            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    int playingTrack = this.playlist.getCurrentIndex();
                    if (playingTrack != -1)
                    {
                        this.loadTrack(playingTrack);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Same rewind steps as context item 18.
            case R.id.rewind:
                if (this.isCurrentPlaying())
                {
                    this.audioService.seekTo(0);
                    if (this.audioCache != null && this.playlist != null)
                    {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null)
                        {
                            this.audioCache.setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isCurrentServiceTrack())
                    {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (this.audioCache != null)
                {
                    this.audioCache.deleteItem(getCurrentFile());
                }
                else
                {
                    Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentFile());
                    this.startService(audioServiceIntent);
                }
                break;
            case R.id.stop:
                if (this.isCurrentPlaying())
                {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", (Uri) null, this.getApplicationContext(), AudioService.class));
                }
                break;
            default:
                // Unknown ids are offered to ActionBarHelper first. Only unhandled ones reach the
                // superclass.
                if (!ActionBarHelper.handleMenuItem(this, item))
                {
                    retVal = super.onOptionsItemSelected(item);
                }
                break;
        }

        return retVal;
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
        switch (id)
        {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Recomputes every item each time the menu is prepared, unlike updateDownloadItems, which only
     * acts on changes. Here Cancel also shows for QUEUED through isQueuedOrDownloading.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        if (this.gotoTrackItem != null)
        {
            if (this.playlist != null && this.audioService != null)
            {
                boolean serviceRunning = this.isCurrentPlaying();
                int playingTrackIndex = this.playlist.getCurrentIndex();
                // Visible only when the service holds this playlist, a track is current, and that
                // track differs from the shown one.
                this.gotoTrackItem.setVisible(serviceRunning && playingTrackIndex != -1 && playingTrackIndex != this.currentTrack);
            }
            else
            {
                this.gotoTrackItem.setVisible(false);
            }
        }

        // downloadEnabled, a bound cache and a playlist are all needed before any download item
        // can be shown.
        if (downloadEnabled && this.audioCache != null && this.playlist != null)
        {
            String fileName = this.getCurrentFile();
            AudioItem currentItem = this.playlist.getItem(this.currentTrack);
            boolean mayDownload = currentItem != null && currentItem.isDownloadable() && !this.audioCache.isDownloaded(fileName);
            if (this.downloadItem != null)
            {
                this.downloadItem.setVisible(mayDownload && this.canDownload(fileName));
            }

            if (this.cancelDownloadItem != null)
            {
                this.cancelDownloadItem.setVisible(mayDownload && this.isQueuedOrDownloading(fileName));
            }

            if (this.deleteItem != null)
            {
                this.deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && this.audioCache.isDownloaded(this.getCurrentFile()));
            }
        }
        else
        {
            if (this.downloadItem != null)
            {
                this.downloadItem.setVisible(false);
            }

            if (this.cancelDownloadItem != null)
            {
                this.cancelDownloadItem.setVisible(false);
            }

            if (this.deleteItem != null)
            {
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

    /**
     * Stores the shown index under "Track"; onCreate reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.currentTrack);
    }

    /**
     * Loads the playlist and track, refreshes the play mode from the preferences, binds both
     * services if not already bound or binding, registers the three receivers and refreshes the
     * seek bar. onStop undoes the bindings and registrations, so each start sets them up afresh.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        // The playlist is taken from the manager only when none is held yet.
        if (this.playlist == null)
        {
            this.playlist = Podcast17375_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17375_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null)
        {
            // A track restored or chosen earlier takes precedence. Otherwise the TRACK_INDEX extra
            // of the launching intent is used when present.
            if (this.currentTrack != -1)
            {
                this.loadTrack(currentTrack);
            }
            else
            {
                Intent startIntent = this.getIntent();
                if (startIntent != null)
                {
                    int startIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
                    if (startIndex != -1)
                    {
                        this.loadTrack(startIndex);
                    }
                }
            }
        }

        // Read on every start, so a preference changed on another screen applies when the user
        // returns.
        this.playMode = PodcastPreferences.getPlayMode(this);
        // The START intent with player type 2 is used only for binding. The flag is raised first
        // so a second onStart before the connection arrives does not bind again.
        if (!this.audioServiceBound && !this.audioServiceBinding)
        {
            this.audioServiceBinding = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", (Uri) null, this.getApplicationContext(), AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            this.bindService(audioServiceIntent, this.audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound the same way with its own flag.
        if (!this.cacheServiceBound && !this.cacheServiceBinding)
        {
            this.cacheServiceBinding = true;
            this.bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", (Uri) null, this.getApplicationContext(), AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter intentFilter;
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and sets the field back to null.
        if (this.audioServiceReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast17375_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
            {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (this.fileDownloaderReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast17375_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null)
            {
                this.registerReceiver(this.fileDownloaderReceiver, intentFilter);
            }
        }

        if (this.audioCacheReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new Podcast17375_Episode$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null)
            {
                this.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }

        // bindService connects asynchronously, so on a fresh start audioService is usually still
        // null here and the call returns without changes.
        this.updateSeekBar();

        Analytics.trackScreen(this, "Podcast Episode");
    }

    /**
     * Saves the cache, unbinds both services, unregisters all receivers and drops the cached
     * status text and seek bar so onStart can rebuild everything.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // The cache is saved under "Podcast17375_cache.dat", the name the cache receiver's LOADED
        // branch checks for. When the cache is unbound, a SAVE_CACHE intent starts the service to
        // do it.
        if (this.audioCache != null)
        {
            this.audioCache.saveCache("Podcast17375_cache.dat");
        }
        else
        {
            Intent audioCacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
            audioCacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17375_cache.dat");
            this.startService(audioCacheIntent);
        }

        // Unbinding also happens when a bind is still pending. The flags and the service reference
        // are then cleared so the next onStart binds again.
        if (this.audioServiceBound || this.audioServiceBinding)
        {
            this.unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
            this.audioService = null;
        }

        if (this.cacheServiceBound || this.cacheServiceBinding)
        {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCache = null;
        }

        // Receivers are unregistered and their fields nulled, which lets onStart register new
        // ones.
        if (this.audioServiceReceiver != null)
        {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.fileDownloaderReceiver != null)
        {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        if (this.audioCacheReceiver != null)
        {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        // Cached views are dropped so the lazy lookups find them again after a restart.
        this.statusText = null;
        this.seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }


}

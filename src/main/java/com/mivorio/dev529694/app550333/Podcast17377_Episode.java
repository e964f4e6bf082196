/*
 * Screen that shows one episode of a playlist and controls its playback and offline caching.
 * onStart takes the current playlist, shows the track from saved state or from the intent's
 * TRACK_INDEX, binds the audio and cache services and registers three receivers; onStop saves the
 * cache to a fixed file name, unbinds both services and unregisters the receivers. The receivers
 * and helper listeners share currentTrack, playlist, audioService and cacheService and redraw
 * through package-private methods such as showTrack, showStatus, updateProgress and
 * updateMenuItems. playTrack chooses local playback, cached playback, streaming or a download
 * depending on the item and its cache status. Either service may be unbound at any time, so most
 * paths check for null and some fall back to start-service intents.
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

public class Podcast17377_Episode extends SherlockActivity {

    /**
     * Index of this screen's activity entry, looked up in onCreate; -1 until found, and used for
     * the action bar title and the analytics label.
     */
    int titleId = -1;
    /**
     * Restored from the "Track" key of saved state; showTrack changes it only after it finds an
     * item at the new index.
     */
    int currentTrack = -1;   // Current track index for current view

    /**
     * While false, onCreateOptionsMenu removes the share item instead of filling it.
     */
    private boolean shareEnabled = false;

    /**
     * Taken from Podcast17377_PlaylistManager in onStart and onNewIntent, and read by every
     * receiver.
     */
    Playlist playlist;

    /**
     * Static switch that gates the download entries in both the context menu and the options menu.
     */
    private static boolean cacheEnabled = true;

    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView frostingImage;
    /**
     * Reloaded from preferences on each onStart and handed to playTrack by the context menu's play
     * entry.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Bound service references; onStop sets both to null, so each use first checks for null.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    private Podcast17377_Episode$AudioServiceReceiver audioServiceReceiver;
    boolean cacheFlag;
    private Podcast17377_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17377_Episode$AudioCacheServiceReceiver cacheReceiver;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by the cache and downloader receivers.
     */
    ProgressBar downloadProgress;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * The Binding flags are set as soon as bindService is requested, so onStart and
     * startAudioService don't bind twice before a connection reports; onStop unbinds when either
     * flag is set.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * Created with the activity, so it posts to the main thread; the cache receiver uses it to
     * clear the deleted message.
     */
    final Handler handler = new Handler();

    private Podcast17377_PlayClickListener2 playClickListener = new Podcast17377_PlayClickListener2(this);
    private Podcast17377_PauseClickListener2 pauseClickListener = new Podcast17377_PauseClickListener2(this);

    private ServiceConnection audioServiceConnection = new Podcast17377_AudioServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new Podcast17377_EpisodeCacheServiceConnection(this);

    /**
     * Started and paused through startTicker and stopTicker as the player state changes.
     */
    private ProgressTimer progressTicker = new ProgressTimer(new Podcast17377_TickerListener(this));

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * onStop clears the field, so the next call looks the view up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns the cache's status unless it is NONE or the cache is unbound. For example,
     * resolveStatus(uri, PLAYING) gives DOWNLOADED for a cached file and PLAYING when the cache
     * service is unbound.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        return status;
    }

    /**
     * Fills every view for one playlist entry and syncs status, seek bar, menus and controls with
     * the bound services. Returns without changing currentTrack when there is no playlist or no
     * item at that index.
     */
    void showTrack(int track) {

        if (this.playlist == null) {
            return;
        }

        // Get the item
        AudioItem item = this.playlist.getItem(track);
        if (item == null) {
            return;
        }

        this.currentTrack = track;

        // Get field data
        String title = item.getTitle();
        String description = item.getDescription();
        String pubDate = "";
        if (item.getPubDate() != null && item.getPubDate().length() > 0) {
            // The date is shown as a relative span at minute resolution; if DateParser cannot
            // parse it, the raw string is shown instead.
            Date d = DateParser.parse(item.getPubDate());
            Date now = new Date();
            if (d != null) {
                pubDate = DateUtils.getRelativeTimeSpanString(
                        d.getTime(),
                        now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                pubDate = item.getPubDate();
            }
        }
        String artist = "";

        // Set views
        TextView tv = (TextView) findViewById(R.id.title_text);
        if (tv != null) {
            tv.setText(title);
        }

        tv = (TextView) findViewById(R.id.track_text);
        if (this.currentTrack != -1 && this.playlist != null) {
            // The shown position is 1-based: index 0 in a playlist of 12 gives the x_of_y string
            // with 1 and 12.
            String trackInfo = getString(R.string.x_of_y, (this.currentTrack + 1), this.playlist.size());
            if (tv != null) {
                tv.setText(trackInfo);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) findViewById(R.id.date_text);
        if (pubDate != null && pubDate.length() > 0) {
            if (tv != null) {
                tv.setText(pubDate);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        tv = (TextView) findViewById(R.id.description_text);
        if (tv != null) {
            if (description != null) {
                tv.setText(description);
            } else {
                tv.setText(getString(R.string.no_description));
            }
        }

        TextView heading = (TextView) findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        tv = (TextView) findViewById(R.id.artist_text);
        if (artist.length() > 0) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            if (tv != null) {
                tv.setText(artist);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        // Status comes from the cache first; the player checks below may overwrite it.
        refreshStatus(item.getUri());

        // Set duration
        if (item.getDuration() > 0) {
            // Item durations are in seconds while the seek bar works in milliseconds, so 1800
            // seconds gives a maximum of 1800000.
            String duration = TimeFormatter.formatSeconds(item.getDuration());
            setTotalTimeText(duration);

            // Set seekbar max
            if (getSeekBar() != null) {
                seekBar.setMax(item.getDuration() * 1000);   // Seekbar max is in milliseconds
            }
        }
        // Restores the position saved in the cache for this URI, if it is above zero.
        refreshProgress(item.getUri());

        updateGotoMenu();

        // Update menu items as download state may have changed
        updateMenuItems();

        // Check if we're actually playing this audio file.
        // If we are, get its actual state and update playback controls
        if (this.audioService != null) {
            updatePlayPauseButtons(this.audioService.isPlaying());
            PlayerState state = this.audioService.getPlayerState();
            // Playing and Paused apply only when the service holds this playlist on this track;
            // Stopped and Preparing are applied whatever the service is playing.
            if (state == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                updateProgress();
                startTicker();
                showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
            } else if (state == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                stopTicker();
                showStatus(CacheStatus.PAUSED);
            } else if (state == PlayerState.Stopped) {
                resetProgress();
                startTicker();
                showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
            } else if (state == PlayerState.Preparing) {
                startTicker();
                if (this.playlist != null) {
                    AudioItem item2 = this.playlist.getItem(this.currentTrack);
                    if (item2 != null) {
                        if (item2.isDownloadable()) {
                            // Not in the cache, so a stream is still buffering
                            if (this.cacheService == null || !this.cacheService.isDownloaded(item2.getUri())) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
            }
        }

        // The category includes this screen's title, so events are grouped per podcast.
        Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.titleId) + ")", "Show Track", title);
    }

    /**
     * startService keeps the service running on its own after unbinding; binding is requested only
     * when not bound, and audioServiceBinding blocks a second request from onStart.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if ((!this.audioServiceBound)) {
            this.audioServiceBinding = true;
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Already bound, so update manually.
            updateProgress();
        }
    }

    /**
     * Skips ids already present so each option appears once.
     */
    private static void addMenuItem(ContextMenu contextMenu, int id, int titleId) {
        if (contextMenu.findItem(id) == null) {
            contextMenu.add(0, id, 0, titleId);
        }
    }

    /**
     * Lets ActivityTracker record the exit before the screen closes.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Handles ids 11 to 19, the ones onCreateContextMenu adds. Download requests pass the autoplay
     * choice as requestDownload's third argument, or as the AUTOPLAY extra when the cache service
     * is unbound; the cache receiver reads that extra when the download finishes.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Download and play: true asks for playback once the download completes.
            case 11: {
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(getCurrentUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17377");
                break;
            }
            case 12: {
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13: {
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            // 14 always streams, while 15 uses the preferred play mode.
            case 14: {
                playTrack(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17377");
                break;
            }
            case 15: {
                playTrack(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17377");
                break;
            }
            // Pause acts only when the service is on this playlist and track.
            case 16: {
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            }
            case 17: {
                if (isPlayingTrack()) {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            }
            // Rewind seeks the service to 0 and clears the stored progress of the playlist's
            // current item; the seek bar is reset only when that item is the shown track.
            case 18:
                if (isPlayingTrack()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem item = this.playlist.getCurrentItem();
                        if (item != null) {
                            this.cacheService.setProgress(item.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19: {
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            // Ids not listed go to the base class, which returns false for them.
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17377);

        Analytics.setAppContext(this);

        // Status text starts in a light grey; if ColorParser rejects the value, the layout's color
        // is kept.
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            // Default color for status text
            try {
                status.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignored) { }
        }

        // Set up listeners for play and pause buttons
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Long pressing play, pause or the button area opens the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            registerForContextMenu(this.buttonsView);
        }

        // Kept on later calls, so the lookup runs only while the index is still -1.
        if (this.titleId == -1) {
            this.titleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17377");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set actionbar background
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));

            if (this.titleId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.titleId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        // Set background
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // Attempt to show the track
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (this.playlist != null) {
                if (this.currentTrack != -1) {
                    showTrack(this.currentTrack);
                }
            }
        }
        if (this.playlist != null && this.currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17377_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        ActivityTracker.onCreate(this);

        // Direct the volume buttons towards the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        if (contextMenu != null) {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

            if (this.cacheService != null && this.playlist != null) {

                AudioItem item = this.playlist.getItem(this.currentTrack);
                if ((item == null || !item.isDownloadable()
                        || this.cacheService == null || this.cacheService.isDownloaded(getCurrentUri()))) {
                    if (this.audioService != null) {
                        // Play is offered unless this exact track is already playing.
                        if (isCurrentTrackActive() == false || this.audioService.isPlaying() == false) {
                            addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackActive() && this.audioService.isPlaying()) {
                            addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                        }
                        // Stop is offered while this track is playing or paused.
                        if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        if (isCurrentTrackActive() == false || this.audioService.isPlaying() == false) {
                            addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                        }
                    }
                } else {
                    // Download entries need caching enabled and a status that allows a new
                    // download.
                    if (cacheEnabled) {
                        if (isDownloadable(getCurrentUri())) {
                            addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                            addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                        }
                    }
                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    // Don't allow stream if unavailable or already downloading or playing
                    String uri = getCurrentUri();
                    // Streaming is refused while the file is streaming, downloading, downloaded,
                    // playing or paused; for example a QUEUED or NONE status still allows it.
                    boolean streamable = false;
                    if (this.cacheService != null) {
                        CacheStatus status = this.cacheService.getStatus(uri);
                        streamable = ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED));
                    }
                    if (streamable) {
                        addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }

                // Rewind only makes sense once the bar has moved past zero.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
                }

                if (this.cacheService.isDownloaded(getCurrentUri())) {
                    addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog id 0 is built by DialogFactory; other ids go to the base class.
        switch (id) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // References to the four menu items are kept so updateMenuItems and onPrepareOptionsMenu
        // can toggle them later.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        // Set share text
        if (this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    String displayString = "";
                    String activityTitle = getTitle().toString();
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(this.currentTrack);
                        if (item != null) {
                            // Get item properties
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String pubDate = item.getPubDate();

                            // Set display string
                            boolean isArtistAvailable = (artist != null && artist.length() > 0);
                            boolean isAlbumAvailable = (album != null && album.length() > 0);
                            boolean isDateAvailable = (pubDate != null && pubDate.length() > 0);
                            // Only add artist/album/date info if any is available
                            if (isArtistAvailable || isAlbumAvailable || isDateAvailable) {
                                title += " (";
                                if (isArtistAvailable) {
                                    title += artist;
                                    if (isAlbumAvailable) {
                                        title += ", " + album;
                                    }
                                    if (isDateAvailable) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if (isAlbumAvailable) {
                                    title += album;
                                    if (isDateAvailable) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                                if (isDateAvailable && !isArtistAvailable && !isAlbumAvailable) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                title += ")";
                            }

                            // Set display string
                            displayString = title + " ";
                            String link = item.getUri();
                            displayString += link;
                        }
                    } else {
                        // Without a playlist the activity title is shared.
                        displayString = activityTitle;
                    }

                    // Set up the share intent, then assign it
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, displayString));
                    shareAction.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Adds the common action bar entries after this screen's own.
        ActionBarHelper.addMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Releases the frosting image's drawables if one is held.
        if (this.frostingImage != null) {
            this.frostingImage.setImageDrawable(null);
            this.frostingImage.setBackgroundDrawable(null);
            this.frostingImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, as in onStart, see the new TRACK_INDEX.
            setIntent(intent);

            Playlist playlist = Podcast17377_PlaylistManager.getCurrentPlaylist();
            // The playlist is replaced only when the manager returns one.
            if (playlist != null) {
                this.playlist = playlist;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                showTrack(track);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Download, cancel, rewind and delete act as their context menu counterparts do.
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isPlayingTrack()) {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            case R.id.download: {
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            // Jumps to the playlist's current index, or explains with a toast why there is none.
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.rewind: {
                if (isPlayingTrack()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem audioItem = this.playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.cacheService.setProgress(audioItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            }
            case R.id.delete: {
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            default: {
                // Unknown items go to ActionBarHelper first and reach the base class only if it
                // does not handle them.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    return super.onOptionsItemSelected(item);
                }
            }
        }
        return true;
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
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (this.gotoCurrentItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean show = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Only show it if it's not the current item
                int currentTrack = this.playlist.getCurrentIndex();
                if (currentTrack == -1 || currentTrack == this.currentTrack) {
                    show = false;
                }
                gotoCurrentItem.setVisible(show);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Show/hide download and cancel buttons if caching is enabled
        if (cacheEnabled && this.cacheService != null && this.playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            // True for a downloadable item not yet cached; the download and cancel entries combine
            // it with the current cache status.
            boolean isDownloadable = (item != null && item.isDownloadable() && !this.cacheService.isDownloaded(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isDownloaded(getCurrentUri()));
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
        // Read back under the same key in onCreate.
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        // Make sure we've got a valid playlist
        if (this.playlist == null) {
            this.playlist = Podcast17377_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17377_PlaylistManager.getCurrentPlaylist();
            Playlist savedPlaylist = this.playlist;
        }

        // Show the track if it hasn't already been shown
        if (this.playlist != null) {
            // A restored track wins; otherwise the intent's TRACK_INDEX is used if it is not -1.
            if (this.currentTrack != -1) {
                showTrack(this.currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getPlayMode(this);

        // Binds with the START action and player type 2; the flags stop a second bind while one is
        // pending or active.
        if (this.audioServiceBound == false && this.audioServiceBinding == false) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.cacheServiceBound == false && this.cacheServiceBinding == false) {
            this.cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are set to null in onStop, so each onStart registers a fresh set.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast17377_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast17377_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Podcast17377_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                registerReceiver(this.cacheReceiver, filter);
            }
        }

        // Update button states
        updateProgress();

        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        // The cache is saved first, while the cache service reference is still held; without it, a
        // SAVE_CACHE intent starts the service to do the save.
        super.onStop();

        if (this.cacheService != null) {
            this.cacheService.saveCache("Podcast17377_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17377_cache.dat");
            startService(intent);
        }

        // Unbinding clears both flags and the reference, so the next onStart binds again.
        if (this.audioServiceBound || this.audioServiceBinding) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
            this.audioService = null;
        }
        if (this.cacheServiceBound || this.cacheServiceBinding) {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.cacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.cacheReceiver != null) {
            unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // Cleared so later lookups find the views again.
        this.statusText = null;
        this.seekBar = null;

        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }

    final boolean isCurrentFile(String filename) {
        // False for null or empty names, so only a real match with the shown track counts.
        return (filename != null && filename.length() > 0 && filename.equals(getCurrentUri()));
    }

    final void pausePlayback() {
        // Pausing needs the service to be on this playlist and track; the cache is marked PAUSED
        // before the PAUSE intent is sent.
        if (this.audioService != null && this.playlist != null) {
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                if (this.audioService.getTrackIndex() == this.currentTrack) {
                    if (this.cacheService != null) {
                        this.cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
                    }
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Looks up the status view lazily and does nothing if the layout lacks it.
     */
    final void setStatusText(String text) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(text);
        }
    }

    /**
     * Seek bar position in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekProgress() {
        int seekProgress = 0;
        if (getSeekBar() != null) {
            seekProgress = this.seekBar.getProgress();
        }
        return seekProgress;
    }

    final void refreshStatus(String uri) {
        // With the cache unbound, the current status text is left as it is.
        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getStatus(uri);
            showStatus(status);
        }
    }

    final String getCurrentUri() {
        // Returns an empty string when there is no playlist or no item at currentTrack.
        String uri = "";
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(this.currentTrack);
            if (item != null) {
                uri = item.getUri();
            }
        }
        return uri;
    }

    final void refreshProgress(String uri) {
        if (this.cacheService != null) {
            int progress = this.cacheService.getProgress(uri);
            // Only a positive stored position is applied; zero leaves the bar where it is.
            if (progress > 0) {
                if (getSeekBar() != null) {
                    this.seekBar.setProgress(progress);
                    String progressString = TimeFormatter.formatMillis(progress);
                    setCurrentTimeText(progressString);
                }
            }
        }
    }

    /**
     * Shows the goto entry when the service is on this playlist and the playlist's current index
     * differs from the shown track. The menu is invalidated only when visibility actually changes.
     */
    final void updateGotoMenu() {
        if (this.gotoCurrentItem != null) {
            boolean isVisible = this.gotoCurrentItem.isVisible();
            boolean showGoto = false;
            if (this.audioService != null) {
                if (this.currentTrack != -1) {
                    if (isPlayingTrack()) {
                        boolean isCurrentItem = false;
                        if (this.playlist != null) {
                            if (this.playlist.getCurrentIndex() == this.currentTrack) {
                                isCurrentItem = true;
                            }
                        }
                        if (!isCurrentItem) {
                            showGoto = true;
                        }
                    }
                }
            }
            // If the visibility of the goto menu item has changed we must set its visibility and
            // update the menu.
            Playlist playlist = this.playlist;
            AudioService service = this.audioService;
            if (isVisible != showGoto) {
                this.gotoCurrentItem.setVisible(showGoto);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(text);
        }
    }

    /**
     * Sets the download, cancel and delete entries from the current cache status and invalidates
     * the menu only if any visibility changed. Cancel here is shown only while the status is
     * DOWNLOADING.
     */
    final void updateMenuItems() {
        boolean refresh = false;
        if (this.cacheService != null && this.playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean isDownloadable = (item != null && item.isDownloadable() && !this.cacheService.isDownloaded(uri));
            if (this.downloadItem != null) {
                boolean isVisible = this.downloadItem.isVisible();
                boolean changeVisibility = (isDownloadable && isDownloadable(uri));
                if (isVisible != changeVisibility) {
                    this.downloadItem.setVisible(changeVisibility);
                    refresh = true;
                }
            }
            if (this.cancelDownloadItem != null) {
                boolean isVisible = this.cancelDownloadItem.isVisible();
                boolean changeVisibility = (isDownloadable && this.cacheService != null
                        && this.cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
                if (isVisible != changeVisibility) {
                    this.cancelDownloadItem.setVisible(changeVisibility);
                    refresh = true;
                }
            }
            if (this.deleteItem != null) {
                boolean isVisible = this.deleteItem.isVisible();
                boolean changeVisibility = (item != null && item.isDownloadable() && this.cacheService.isDownloaded(getCurrentUri()));
                if (isVisible != changeVisibility) {
                    this.deleteItem.setVisible(changeVisibility);
                    refresh = true;
                }
            }
        } else {
            // With no cache service or playlist, every cache entry is hidden.
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                refresh = true;
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                refresh = true;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                refresh = true;
            }
        }

        if (refresh) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    final void resetProgress() {
        // Puts the seek bar at zero and the time label at 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks the seek bar up again on each call. When the service is prepared on this playlist and
     * track, it takes the maximum, position and duration from the service and reschedules
     * progressUpdater after 1000 ms while playing; otherwise it shows the position stored in the
     * cache. Needs a bound audio service to do anything more.
     */
    final void updateProgress() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null) {
                boolean isActive = (this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                if (isActive) {
                    if (this.audioService.getTrackIndex() != this.currentTrack) {
                        isActive = false;
                    }
                }

                if (this.audioService.isPrepared() && isActive) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    int currentPosition = this.audioService.getPosition();
                    if (currentPosition > 0) {
                        this.seekBar.setProgress(currentPosition);
                        // For example, a position of 65000 ms is passed to formatMillis for the
                        // current-time label.
                        String temp = TimeFormatter.formatMillis(currentPosition);
                        setCurrentTimeText(temp);
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration > 0) {
                        String durationString = TimeFormatter.formatMillis(duration);
                        setTotalTimeText(durationString);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000);
                    }
                } else {
                    // If the current file is cached, update the seek bar to show progress
                    AudioItem item = null;
                    if (this.playlist != null) {
                        item = this.playlist.getItem(this.currentTrack);
                    }
                    if (this.cacheService != null && item != null) {
                        int progress = this.cacheService.getProgress(item.getUri());
                        if (progress > 0) {
                            this.seekBar.setProgress(progress);
                            String temp = TimeFormatter.formatMillis(progress);
                            setCurrentTimeText(temp);
                        } else {
                            this.seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    } else {
                        this.seekBar.setProgress(0);
                    }
                }
                // A fresh seek listener is installed on each refresh.
                this.seekBar.setOnSeekBarChangeListener(new Podcast17377_SeekListener2(this));

                // Set play and pause buttons
                boolean isPlaying = (this.audioService.isPlaying() && isActive);
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    final void stopTicker() {
        if (progressTicker != null) {
            progressTicker.pause();
        }
    }

    final void startTicker() {
        // Needs the time view to have been found already, for example by setCurrentTimeText;
        // otherwise nothing happens.
        if (progressTicker != null && this.currentTimeText != null) {
            progressTicker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    Runnable progressUpdater = new Podcast17377_ProgressRunnable(this);

    /**
     * False when the cache is unbound; true for any status other than QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING, for example NONE, CANCELLED or ERROR.
     */
    private boolean isDownloadable(String uri) {
        boolean isDownloadable = false;

        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getStatus(uri);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING) {
                isDownloadable = true;
            }
        }

        return isDownloadable;
    }

    /**
     * True when the audio service is bound and holds this screen's playlist; neither the track
     * index nor the player state is checked.
     */
    private boolean isPlayingTrack() {
        boolean isPlaying = (this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
        return isPlaying;
    }

    private boolean isQueuedOrDownloading(String uri) {
        boolean isQueuedOrDownloading = false;

        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getStatus(uri);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                isQueuedOrDownloading = true;
            }
        }

        return isQueuedOrDownloading;
    }

    /**
     * Like isPlayingTrack, but also requires the service's track index to equal the shown track.
     */
    private boolean isCurrentTrackActive() {
        boolean isActive = (this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
        if (isActive) {
            if (this.audioService.getTrackIndex() != this.currentTrack) {
                isActive = false;
            }
        }
        return isActive;
    }

    /**
     * Exactly one of play and pause is visible, and the button area's click runs whichever action
     * is hidden behind it.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * STOPPED and READY blank the status text instead of showing a label.
     */
    void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // Don't show the stopped or ready status
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Requires a valid track index. It first hands this playlist to a bound service as a
     * user-started change, then chooses local files and assets, cached downloads, streaming in
     * STREAM mode, or a download request with autoplay. Other item types are not played here.
     */
    void playTrack(PlayMode desiredPlayMode) {
        if (this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }

            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    // The seek bar position goes with the PLAY intent as SEEK_TO and is stored in
                    // the cache, so playback resumes where the bar stands.
                    int seekProgress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekProgress);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(audioItem.getUri(), seekProgress);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAudioService(intent);
                } else if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
                    if (this.cacheService != null) {
                        if (this.cacheService.isDownloaded(audioItem.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seekProgress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekProgress);
                            this.cacheService.setProgress(audioItem.getUri(), seekProgress);
                            // STREAMING is shown if the service is already streaming this same
                            // file; otherwise PLAYING.
                            if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(intent);
                        } else if (desiredPlayMode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.currentTrack);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int seekProgress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekProgress);
                            this.cacheService.setProgress(audioItem.getUri(), seekProgress);
                            // If the service is already playing this file locally, PLAYING is
                            // shown instead of STREAMING.
                            if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                showStatus(CacheStatus.PLAYING);
                            } else {
                                showStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(intent);
                        } else if (isDownloadable(audioItem.getUri())) {
                            String uri = audioItem.getUri();
                            if (uri != null && uri.length() > 0) {
                                // The download needs external storage; the seek position is stored
                                // first so playback after the download resumes there.
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    this.cacheService.setProgress(audioItem.getUri(), getSeekProgress());
                                    // A false return from requestDownload means the request was
                                    // refused, which is reported with a toast.
                                    if (!this.cacheService.requestDownload(uri, false, true)) {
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
        }
    }
}

/*
 * Shows a single podcast episode from the current playlist and lets the user play, pause, stop,
 * rewind, download, cancel or delete it. onStart loads the track, binds the audio and audio-cache
 * services and registers three broadcast receivers; onStop saves the cache, unbinds and
 * unregisters, so each visible period pairs one setup with one teardown. The receivers and
 * listener objects read and update this activity's package-visible fields, such as playlist,
 * currentTrack, seekBar, audioService and cacheService, directly. loadTrack renders the chosen
 * item, playTrack decides how to start it, and updateMenuItems, updateGotoItem and updateSeekBar
 * keep menus and controls in line with service state.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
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
 * Most refresh methods accept a null playlist, service or view, because menu callbacks and
 * broadcasts can run before a service is bound and after onStop has cleared the references.
 */
public class Podcast17361_Episode extends SherlockActivity {
    /**
     * Shared by all instances; used only to pick the action bar icon.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * The file the cache is saved to in onStop, and the name the cache receiver's LOADED branch
     * matches against.
     */
    private static final String CACHEFILE = "Podcast17361_cache.dat";
    
    /**
     * Stays -1 until onCreate resolves it; a negative result from ActionBarHelper makes the title
     * fall back to the app name.
     */
    int themeId = -1;
    
    /**
     * Cleared in onStop and looked up again by getSeekBar or updateSeekBar.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundImage;

    /**
     * Looked up by the receivers on first use and kept here for later broadcasts.
     */
    ProgressBar downloadProgress;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    /**
     * Driven by startBufferingIndicator and stopBufferingIndicator; its task is given this
     * activity.
     */
    private ProgressTimer bufferingIndicator = new ProgressTimer(new Podcast17361_BufferingIndicatorTask(this));
    
    /**
     * serviceBound and cacheConnected mark a live connection, while the private serviceBinding and
     * cacheBinding mark a bind request already issued; onStart binds only when both flags of a
     * pair are false.
     */
    boolean serviceBound;
    AudioService audioService;
    boolean cacheConnected;
    AudioCacheService cacheService;
    
    private boolean serviceBinding;
    private boolean cacheBinding;

    boolean seeking;
    
    /**
     * Taken from Podcast17361_PlaylistManager; it is null until the manager has a playlist, and
     * most actions return early without it.
     */
    Playlist playlist;
    /**
     * Index into playlist of the shown item; -1 means nothing is loaded. It is saved under the key
     * Track when the activity is recreated.
     */
    int currentTrack = -1;
    
    /**
     * Options menu items kept from onCreateOptionsMenu so their visibility can be changed later
     * without rebuilding the menu; all are null until the menu is created.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    /**
     * Static, so it applies to every instance; download actions are offered only while it is true.
     */
    private static boolean downloadEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    
    /**
     * A default until onStart reads the preference; playTrack uses it to decide whether an
     * uncached item streams or downloads first.
     */
    PlayMode playMode = PlayMode.STREAM;
    
    /**
     * The cache receiver posts its delayed status-clear task to this handler.
     */
    final Handler handler = new Handler();
    
    private Podcast17361_PlayClickListener playClickListener = new Podcast17361_PlayClickListener(this, (byte) 0);
    private Podcast17361_PauseClickListener pauseClickListener = new Podcast17361_PauseClickListener(this, (byte) 0);
    
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * and onStop unregisters and clears it.
     */
    private Podcast17361_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17361_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17361_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;
    
    /**
     * Passed to bindService in onStart and startAudioService, and to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new Podcast17361_AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Podcast17361_AudioCacheServiceConnection(this);

    @Override
    public void onBackPressed() {
        // Notifies ActivityTracker and then finishes the activity instead of running the default
        // back handling.
        ActivityTracker.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are the ones added in onCreateContextMenu
        switch (item.getItemId()) {
        // Item 14 always streams, whatever the play mode preference says.
        case 14: {
            playTrack(PlayMode.STREAM);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17361");
        } break;

        // Item 15 uses the play mode read from preferences in onStart.
        case 15: {
            playTrack(playMode);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17361");
        } break;
        
        // Item 11 downloads and then plays. With the cache service bound it asks the service
        // directly, passing true as the third argument; otherwise it starts the service with an
        // intent whose AUTOPLAY extra is true, the flag the cache receiver checks when the
        // download completes.
        case 11: {
            if (this.cacheService != null) {
                this.cacheService.requestDownload(getCurrentFileUrl(), false, true);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                startService(downloadIntent);
            }
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17361");
        } break;

        // Item 16 pauses only when the service is on this playlist and on the shown track.
        case 16: {
            if (isPlayingCurrent()) {
                pausePlayback();
            }
        } break;
        
        // Item 12 downloads without autoplay, by the same two routes as item 11.
        case 12: {
            if (this.cacheService != null) {
                this.cacheService.requestDownload(getCurrentFileUrl(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
        } break;
        
        // Item 13 does nothing while the cache service is unbound.
        case 13: {
            if (this.cacheService != null) {
                this.cacheService.cancelDownload(getCurrentFileUrl());
            }
        } break;
        
        // Item 17 stops playback when the service is on this playlist, whichever track it plays,
        // because isCurrentTrackPlaying compares playlists only.
        case 17: {
            if (isCurrentTrackPlaying()) {
                Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
        } break;
        
        // Item 18 seeks the service to 0 and zeroes the saved progress of the playlist's current
        // item, which may differ from the shown track; the seek bar is reset only when the service
        // is on the shown track.
        case 18: {
            if (isCurrentTrackPlaying()) {
                audioService.seekTo(0);
                if (this.cacheService != null && this.playlist != null) {
                    AudioItem currentSong = this.playlist.getCurrentItem();
                    if (currentSong != null) {
                        cacheService.setProgress(currentSong.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrent()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
        } break;

        // Item 19 deletes the cached file, either directly or by starting the cache service with a
        // DELETE intent.
        case 19: {
            if (this.cacheService != null) {
                this.cacheService.deleteItem(getCurrentFileUrl());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                startService(deleteIntent);
            }
        } break;

        default:
            return super.onContextItemSelected(item);
        }
        
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17361);
        Analytics.setAppContext(this);
        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            // An IllegalArgumentException from ColorParser leaves the status text in its default
            // color.
            try {
                statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignore) {
            }
        }
        
        // The play button, the pause button and the buttons container also open the context menu
        // on a long press, which is how the user reaches items 11 to 19.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
        
        // The index is resolved only while it is still -1, so a value that is already set is kept.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getActivityIndex(Podcast17361_Episode.this, "com.mivorio.dev529694.app550333.Podcast17361");
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, true, themeHelper.getIcon(this, "list"));
            // A non-negative index takes its title from ActionBarHelper; otherwise the app name is
            // used.
            if (this.themeId >= 0) {
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(Podcast17361_Episode.this, this.themeId));
            } else {
                ActionBarHelper.setTitle(bar, this.getString(R.string.app_name));
            }
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        // Restores the track saved under Track. The track is loaded here only when a playlist is
        // already set; otherwise onStart loads it.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            
            if (this.playlist != null && currentTrack != -1) {
                loadTrack(currentTrack);
            }
        }
        
        // With a playlist but no restored track, the index comes from the launching intent's
        // TRACK_INDEX extra, and the playlist is refreshed from the manager before the track is
        // loaded.
        if (this.playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra(Podcast17361_Episode.EXTRA_TRACK_INDEX, -1);
                
                this.playlist = Podcast17361_PlaylistManager.getCurrentPlaylist();
                
                loadTrack(trackIndex);
            }
        }
        
        ActivityTracker.onCreate(this);
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private static void addMenuItem(ContextMenu menu, int id, int titleResourceId) {
        // Ids that are already present are skipped, so the menu never lists the same action twice.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleResourceId);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu == null) return;
        // The header is set before the readiness check, so when a service or the playlist is
        // missing the menu has only the header.
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        
        if (this.cacheService == null || this.playlist == null) {
            return;
        }
        
        AudioItem currentTrack = this.playlist.getItem(this.currentTrack);
        // The first branch handles a downloadable item that is not yet in the cache and offers
        // download, cancel and stream choices; the else branch offers only play, pause and stop.
        if (currentTrack != null && currentTrack.isDownloadable() && !this.cacheService.isDownloaded(getCurrentFileUrl())) {
            // Example: a status of NONE passes isDownloadable and adds items 11 and 12, while
            // DOWNLOADING fails it and adds item 13 through isDownloading instead.
            if (downloadEnabled && isDownloadable(getCurrentFileUrl())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            
            if (isDownloading(getCurrentFileUrl())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            
            String url = getCurrentFileUrl();
            boolean canStream = false;
            if (cacheService != null) {
                CacheStatus status = cacheService.getStatus(url);
                // Stream is offered only when the item is not already streaming, downloading,
                // downloaded, playing or paused.
                canStream = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                             status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
                             status != CacheStatus.PAUSED);
            }
            if (canStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            
            // isPlayingCurrent is true only with a bound audio service, so the isPlaying and
            // isPaused calls after it never run on null.
            if (isPlayingCurrent() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
            
        } else {
            // Play appears unless this exact track is playing right now, so a paused or stopped
            // track gets it.
            if (audioService == null || !isPlayingCurrent() || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }

            if (isPlayingCurrent() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        
        // Rewind is offered only when a seek bar exists and is already past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        
        // cacheService is non-null here because of the early return above.
        if (this.cacheService.isDownloaded(getCurrentFileUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is built by DialogFactory and prepared in onPrepareDialog; other ids go to the
        // superclass.
        switch(id) {
        case 0:
            return DialogFactory.createDialog(this);

        default:
            break;
        }
        
        return super.onCreateDialog(id);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Kept in fields so updateMenuItems and onPrepareOptionsMenu can toggle them later.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // The share text is the title, then a bracketed list of album, artist and
                    // date, then the item URI; with a playlist but no item at currentTrack it
                    // stays empty.
                    String shareText = "";
                    String title = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currentSong = playlist.getItem(currentTrack);
                        if (currentSong != null) {
                            title = currentSong.getTitle();
                            
                            String album = currentSong.getAlbum();
                            String artist = currentSong.getArtist();

                            String releaseDate = currentSong.getPubDate();
                            
                            boolean hasAlbum = (album != null && album.length() > 0);
                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);
                            
                            // Example: title Ep 5 with album Show, artist Host and a parseable
                            // date gives Ep 5 (Show, Host, <formatted date>); with only artist and
                            // date it gives Ep 5 (Host, <formatted date>).
                            if ((hasAlbum || hasArtist || hasReleaseDate)) {
                                title += " (";
                            }
                            if (hasAlbum) {
                                title += album;
                                
                                if (hasArtist) {
                                    title += ", " + artist;
                                }
                                
                                if (hasReleaseDate) {
                                    // A date that DateParser cannot parse is left out of the text.
                                    Date releaseDateObj = DateParser.parse(releaseDate);
                                    if (releaseDateObj != null) {
                                        title += ", " + DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else {
                                if (hasArtist) {
                                    title += artist;
                                    
                                    if (hasReleaseDate) {
                                        Date releaseDateObj = DateParser.parse(releaseDate);
                                        if (releaseDateObj != null) {
                                            title += ", " + DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                            }
                            // Only the date is known: no separator before it
                            if (hasReleaseDate && !hasAlbum && !hasArtist) {
                                Date releaseDateObj = DateParser.parse(releaseDate);
                                if (releaseDateObj != null) {
                                    title += DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            if ((hasAlbum || hasArtist || hasReleaseDate)) {
                                title += ")";
                            }
                            
                            // The item URI follows the title after a single space.
                            shareText = title + " " + currentSong.getUri();
                            
                        }
                    } else {
                        // Without a playlist the activity title alone is shared.
                        shareText = title;
                    }
                    
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    // The listening_to string resource wraps the text before it is sent.
                    shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareText));
                    
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // With sharing disabled, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        
        // ActionBarHelper adds its own items, which onOptionsItemSelected passes back to it.
        ActionBarHelper.addMenuItems(inflater, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        // Drops the background image view's drawables and the field's reference to the view, so
        // neither is held after the activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the one in onStart, see this intent.
            setIntent(intent);
            
            Playlist newPlaylist = Podcast17361_PlaylistManager.getCurrentPlaylist();
            // The playlist is replaced only when the manager has one; a null result keeps the
            // current playlist.
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }
            
            int trackIndex = intent.getIntExtra(Podcast17361_Episode.EXTRA_TRACK_INDEX, -1);
            // An intent without a track index leaves the shown track unchanged.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The options menu download never autoplays, unlike context item 11.
        case R.id.download: {
            if (this.cacheService != null) {
                this.cacheService.requestDownload(getCurrentFileUrl(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
        } break;
        
        // Takes the same steps as context item 18.
        case R.id.rewind: {
            if (isCurrentTrackPlaying()) {
                audioService.seekTo(0);
                if (this.cacheService != null && this.playlist != null) {
                    AudioItem currentSong = this.playlist.getCurrentItem();
                    if (currentSong != null) {
                        cacheService.setProgress(currentSong.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrent()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
        } break;
        
        case R.id.cancel_download: {
            if (this.cacheService != null) {
                this.cacheService.cancelDownload(getCurrentFileUrl());
            }
        } break;
        
        case R.id.delete: {
            if (this.cacheService != null) {
                this.cacheService.deleteItem(getCurrentFileUrl());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                startService(deleteIntent);
            }
        } break;
        
        case R.id.stop: {
            if (isCurrentTrackPlaying()) {
                Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
        } break;
        
        case R.id.preferences: {
            Intent preferences = new Intent(this, PodcastPreferences.class);
            startActivity(preferences);
        } break;
        
        // Jumps to the playlist's current index; -1 means the playlist has no current track, which
        // is reported with a toast.
        case R.id.goto_current_track: {
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                
                break;
            }
            
            int trackNumber = this.playlist.getCurrentIndex();
            if (trackNumber != -1) {
                loadTrack(trackNumber);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } break;
        
        default:
            // Items added by ActionBarHelper.addMenuItems are handled there, and any item it
            // declines goes to the superclass.
            if (!ActionBarHelper.handleMenuItem(this, item)) {
                return super.onOptionsItemSelected(item);
            } else {
                return true;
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
            
        default:
            break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                // Goto is shown only when the service is on this same playlist and the playlist's
                // current index is set and is not the shown track. Example: shown track 2 and
                // current index 5 make it visible; a current index of 2 or -1 hides it.
                boolean showMenu = playlist.isSamePlaylist(audioService.getPlaylist());
                if (showMenu) {
                    int trackNumber = playlist.getCurrentIndex();
                    showMenu &= (trackNumber != -1) && (trackNumber != currentTrack);
                }
                
                gotoCurrentItem.setVisible(showMenu);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        
        // allowDownload means the item is downloadable and not yet cached. Download also needs
        // isDownloadable, a status other than queued, downloading, downloaded or playing; cancel
        // also needs isDownloading, a status of queued or downloading.
        if (downloadEnabled && this.cacheService != null && this.playlist != null) {
            String url = getCurrentFileUrl();
            AudioItem curTrack = this.playlist.getItem(this.currentTrack);
            boolean allowDownload = (curTrack != null && curTrack.isDownloadable() && !cacheService.isDownloaded(url));
            
            if (downloadItem != null) {
                downloadItem.setVisible(allowDownload && isDownloadable(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(allowDownload && isDownloading(url));
            }
            
            // Delete needs a downloadable item that is already in the cache.
            if (deleteItem != null) {
                deleteItem.setVisible(curTrack != null && curTrack.isDownloadable() && cacheService.isDownloaded(getCurrentFileUrl()));
            }

        } else {
            // Without downloads enabled, a bound cache service or a playlist, all three download
            // items are hidden.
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
        // Saved under Track; onCreate reads it back when the activity is recreated.
        outState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        // The playlist is taken from the manager only when none is set, so one already set by
        // onNewIntent is kept.
        if (this.playlist == null) {
            this.playlist = Podcast17361_PlaylistManager.getCurrentPlaylist();
            
            this.playlist = Podcast17361_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null) {
            // A track that is already chosen, such as one restored from saved state, takes
            // precedence over the intent's TRACK_INDEX.
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra(Podcast17361_Episode.EXTRA_TRACK_INDEX, -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }
        
        // Read on every start, so a preference changed in the meantime applies to the next play.
        this.playMode = PodcastPreferences.getPlayMode(this);

        // Binding uses a START intent with player type 2. serviceBinding is set before the call,
        // so a later onStart does not bind again while the request is pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, 0x1);
        }
        
        if (!cacheConnected && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), this.audioCacheServiceConnection, 0x1);
        }
        
        // Each receiver is created and registered only when absent, so between an onStart and the
        // next onStop it is registered at most once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17361_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17361_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Podcast17361_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        // updateSeekBar does nothing until the audio service is bound, because it needs the
        // service.
        updateSeekBar();
        
        Analytics.trackScreen(this, "Podcast Episode");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // The cache is saved on every stop: directly when the cache service is bound, otherwise by
        // starting the service with a SAVE_CACHE intent that names CACHEFILE.
        if (cacheService != null) {
            cacheService.saveCache(CACHEFILE);
        } else {
            Intent save = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            save.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", CACHEFILE);
            startService(save);
        }

        // Unbinding also covers a bind that is still pending, and the flags and service reference
        // are cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheConnected || cacheBinding) {
            unbindService(audioCacheServiceConnection);
            cacheConnected = false;
            cacheBinding = false;
            cacheService = null;
        }
        
        // Receivers are unregistered and set to null, which matches the null checks in onStart.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        
        // Cleared so that the next lookup finds these views again.
        statusText = null;
        seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    /**
     * Intent extra key for the index of the track to show; onCreate, onStart and onNewIntent read
     * it.
     */
    static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";

    boolean isCurrentFile(String filename) {
        // Returns false for a null or empty name, so an absent extra never matches, even while
        // getCurrentFileUrl returns an empty string.
        return (filename != null && filename.length() > 0 && filename.equals(getCurrentFileUrl()));
    }
    
    void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        
        if (statusText != null) {
            // STOPPED and READY blank the status line, and every other status shows its label; the
            // TextView is looked up on demand because onStop clears the field.
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                String statusStr = status.getLabel(this);
                statusText.setText(statusStr);
            } else {
                statusText.setText("");
            }
        }
    }
    
    void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    void loadTrack(int track) {
        String artist = "";
        String title = "";
        String description = "";
        String releaseDate = "";
        
        // Returns before changing currentTrack when there is no playlist or no item at the index,
        // so a bad index leaves the previous track on screen.
        if (this.playlist == null) {
            return;
        }
        
        AudioItem currentSong = this.playlist.getItem(track);
        if (currentSong == null) {
            return;
        }

        this.currentTrack = track;
        
        title = currentSong.getTitle();
        description = currentSong.getDescription();

        
        // A parseable date becomes relative text measured against now, with a minimum resolution
        // of 60000 ms; a date that cannot be parsed is shown as written.
        if (currentSong.getPubDate() != null && currentSong.getPubDate().length() > 0) {
            Date date = DateParser.parse(currentSong.getPubDate());
            Date curDate = new Date();

            if (date != null) {
                releaseDate = DateUtils.getRelativeTimeSpanString(date.getTime(), curDate.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                releaseDate = currentSong.getPubDate();
            }
        }
        
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (this.currentTrack != -1 && this.playlist != null) {
            // Example: currentTrack 0 in a 12-item playlist formats x_of_y with 1 and 12.
            String trackTitle = getString(R.string.x_of_y, (this.currentTrack + 1), this.playlist.size());
            if (trackText != null) {
                trackText.setText(trackTitle);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }
        
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (releaseDate != null && releaseDate.length() > 0) {
            if (dateText != null) {
                dateText.setText(releaseDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }
        
        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            // A null description shows the no_description string.
            if (description != null) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.no_description));
            }
        }
        
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        
        // The artist heading, line and text are shown only for a non-empty artist string and are
        // hidden otherwise.
        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        // The status comes from the cache first; the player-state block below may replace it.
        refreshStatus(currentSong.getUri());
        
        
        // The duration is in seconds while the seek bar works in milliseconds, so 1800 s gives a
        // max of 1800000. A duration of 0 keeps the previous max and total time text.
        if (currentSong.getDuration() > 0) {
            String timeTotal = TimeFormatter.formatSeconds(currentSong.getDuration());
            setTotalTimeText(timeTotal);
            if (getSeekBar() != null) {
                seekBar.setMax(currentSong.getDuration() * 1000);
            }
        }
        // Restores the saved playback position when the cache holds one.
        updateProgress(currentSong.getUri());

        updateGotoItem();
        updateMenuItems();
        
        // Playing and Paused apply only when the service is on this playlist and this track, while
        // Stopped and Preparing apply whatever the service is playing.
        if (audioService != null) {
            updatePlayerButtons(audioService.isPlaying());
    
            PlayerState playerState = audioService.getPlayerState();
            if (playerState == PlayerState.Playing && this.playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == this.currentTrack) {
                updateSeekBar();
                startBufferingIndicator();
                
                showStatus(getTrackStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
            } else if (playerState == PlayerState.Paused && this.playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == this.currentTrack){
                stopBufferingIndicator();
                
                showStatus(CacheStatus.PAUSED);
            } else if (playerState == PlayerState.Stopped) {
                resetSeekBar();
                startBufferingIndicator();
                
                showStatus(getTrackStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
            } else if (playerState == PlayerState.Preparing) {
                startBufferingIndicator();
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(this.currentTrack);
                    if (item != null) {
                        if (item.isDownloadable()) {
                            if (cacheService == null || !cacheService.isDownloaded(item.getUri())) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }
            }
        }
        
        Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
    }
    
    private int getSeekPosition() {
        // The seek bar's progress, or 0 when the view is missing; playTrack sends it as SEEK_TO
        // and stores it as the item's progress.
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
    }

    void playTrack(PlayMode playMode) {
        // Nothing happens without a playlist or with an index the playlist rejects.
        if (this.playlist == null || !this.playlist.isValidIndex(currentTrack)) {
            return;
        }

        // The service is switched to this playlist before any PLAY intent, so the TRACK_INDEX sent
        // below refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
        }
        
        AudioItem item = this.playlist.getItem(currentTrack);
        if (item == null) {
            return;
        }
        
        // Local files and assets play at once from the seek bar position, which is also stored as
        // the item's progress.
        if (item.isLocalFile() || item.isAsset()) {
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
            serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            int seekPos = getSeekPosition();
            serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPos);
            if (cacheService != null) {
                cacheService.setProgress(item.getUri(), seekPos);
            }
            showStatus(CacheStatus.PLAYING);
            startAudioService(serviceIntent);
        } else if (!item.isLiveStream()) {            
            // Remote items that are not live streams must be downloadable and need the cache
            // service; without the service a toast is shown and nothing starts.
            if (!item.isDownloadable()) {
                return;
            }
            
            if (cacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                return;
            }
            
            // An item that is already cached plays from the cache; the status reads STREAMING only
            // if the service is streaming this same file at that moment.
            if (cacheService.isDownloaded(item.getUri())) {
                Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                int seekPos = getSeekPosition();
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPos);
                cacheService.setProgress(item.getUri(), seekPos);
                boolean isPlaying = (audioService != null ? isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming() : false);
                if (isPlaying) {
                    showStatus(CacheStatus.STREAMING);
                } else {
                    showStatus(CacheStatus.PLAYING);
                }
                
                startAudioService(serviceIntent);
            } else if (playMode == PlayMode.STREAM) {
                Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                int seekPos = getSeekPosition();
                serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPos);
                cacheService.setProgress(item.getUri(), seekPos);
                boolean isPlaying = (audioService != null ? isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal() : false);
                if (isPlaying) {
                    showStatus(CacheStatus.PLAYING);
                } else {
                    showStatus(CacheStatus.STREAMING);
                }
                
                startAudioService(serviceIntent);
            } else if (isDownloadable(item.getUri())) {
                String downloaderUrl = item.getUri();
                if (downloaderUrl == null || downloaderUrl.length() <= 0) {
                    return;
                }
                
                if (StorageChecker.isExternalStorageAvailable()) {
                    cacheService.setProgress(item.getUri(), getSeekPosition());
                    // A false result means the download could not be started, and a toast says so.
                    if (!cacheService.requestDownload(downloaderUrl, false, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    void pausePlayback() {
        // Pauses only when the service is on this playlist and this track; the cache status is set
        // to PAUSED before the PAUSE intent is sent.
        boolean isPlaying = (audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack : false);
        
        if (isPlaying) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }
    
    void updatePlayerButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        
        if (buttonsView != null) {
            // Exactly one of the play and pause buttons is shown, and the container's click goes
            // to the matching listener, so a tap on it toggles playback.
            buttonsView.setOnClickListener((isPlaying ? pauseClickListener : playClickListener));
        }
        
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isDownloadable(String filename) {
        // True only with a bound cache service and a status other than QUEUED, DOWNLOADING,
        // DOWNLOADED or PLAYING. The local variable shadows the static downloadEnabled, which
        // callers check separately.
        boolean downloadEnabled = false;
        
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(filename);
            downloadEnabled = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
                              status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        }
        
        return downloadEnabled;
    }
    
    private boolean isCurrentTrackPlaying() {
        // Compares playlists only, not track indexes; isPlayingCurrent is the stricter check.
        boolean playing = audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
        
        return playing;
    }
    
    boolean isDownloading(String filename) {
        // QUEUED or DOWNLOADING counts as downloading; the result is false while the cache service
        // is unbound.
        boolean downloading = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(filename);
            downloading = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
        }
        
        return downloading;
    }
    
    private boolean isPlayingCurrent() {
        // True only when the bound service is on this playlist and on currentTrack.
        boolean currentlyPlaying = (audioService != null && playlist != null ?  playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack) : false);
        
        return currentlyPlaying;
    }
    
    void refreshStatus(String filename) {
        // Does nothing while the cache service is unbound.
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(filename);
            showStatus(status);
        }
    }
    
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text is reset even when no seek bar exists.
        setCurrentTimeText("0:00");
    }
    
    final SeekBar getSeekBar() {
        // Looks the view up on demand and returns null when the layout has no seek bar.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    void updateSeekBar() {
        // Always looks the view up again instead of relying on the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlaying = (playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false) &&
                                (audioService.getTrackIndex() == currentTrack);
            // Live values from the service are used only when it is prepared and on this playlist
            // and track; position and duration share the seek bar's millisecond scale.
            if (audioService.isPrepared() && isPlaying) {
                seekBar.setMax(audioService.getDuration());
                
                int curPosition = audioService.getPosition();
                if (curPosition > 0) {
                    seekBar.setProgress(curPosition);
                    setCurrentTimeText(TimeFormatter.formatMillis(curPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                
                // While the service is playing, seekUpdater is posted to run after 1000 ms.
                if (audioService.isPlaying()) seekBar.postDelayed(seekUpdater, 1000);
            } else {
                // Otherwise the bar shows the progress saved in the cache for the shown item, or 0
                // when there is none.
                AudioItem item = (playlist != null ? playlist.getItem(currentTrack) : null);
                if (cacheService != null && item != null) {
                    int pos = cacheService.getProgress(item.getUri());
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            
            // A new change listener is installed on every call.
            seekBar.setOnSeekBarChangeListener(new Podcast17361_SeekBarChangeListener(this));
            
            // The pause button is shown only when the service is playing and is on this track.
            updatePlayerButtons(audioService.isPlaying() && isPlaying);
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    void stopBufferingIndicator() {
        if (bufferingIndicator != null) {
            bufferingIndicator.pause();
        }
    }

    void startBufferingIndicator() {
        // Does nothing until setCurrentTimeText has found currentTimeText, because it also makes
        // that view visible.
        if (bufferingIndicator != null && currentTimeText != null) {
            bufferingIndicator.start();
            
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    void setCurrentTimeText(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }
    
    void startAudioService(Intent serviceIntent) {
        // Starts the service with the intent, then binds with the same intent if no connection
        // exists yet; when already bound, the seek bar is refreshed at once.
        startService(serviceIntent);

        if (!serviceBound) {
            serviceBinding = true;
            bindService(serviceIntent, audioServiceConnection, 0x1);
        } else {
            updateSeekBar();
        }
    }
   
    final void updateGotoItem() {
        // Returns early until the options menu has been created.
        if (gotoCurrentItem == null) return;
        
        boolean prevState = gotoCurrentItem.isVisible();
        // Visible when the service is bound, a track is loaded, the service is on this playlist
        // and the playlist's current index differs from the shown track; the menu is invalidated
        // only when the visibility changes.
        boolean newState = (audioService != null && currentTrack != -1 && isCurrentTrackPlaying() && (playlist == null || playlist.getCurrentIndex() != currentTrack));
        
        if (prevState != newState) {
            gotoCurrentItem.setVisible(newState);
            invalidateOptionsMenu();
        }
    }
    
    void updateMenuItems() {
        // Follows the same visibility rules as onPrepareOptionsMenu, except that cancel is tied to
        // DOWNLOADING alone, while onPrepareOptionsMenu also counts QUEUED through isDownloading.
        boolean invalidate = false;
        
        if (this.cacheService != null && this.playlist != null) {
            String url = getCurrentFileUrl();
            AudioItem curTrack = this.playlist.getItem(this.currentTrack);
            boolean allowDownload = (curTrack != null && curTrack.isDownloadable() && !cacheService.isDownloaded(url));
            
            if (downloadItem != null) {
                boolean prevState = downloadItem.isVisible();
                boolean newState = allowDownload && isDownloadable(url);
                if (prevState != newState) {
                    invalidate = true;
                    downloadItem.setVisible(newState);
                }
            }
            if (cancelDownloadItem != null) {
                boolean prevState = cancelDownloadItem.isVisible();
                boolean newState = allowDownload && (this.cacheService != null ? this.cacheService.getStatus(url) == CacheStatus.DOWNLOADING : false);
                if (prevState != newState) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(newState);
                }
            }
            if (deleteItem != null) {
                boolean prevState = deleteItem.isVisible();
                boolean newState = curTrack != null && curTrack.isDownloadable() && cacheService.isDownloaded(getCurrentFileUrl());
                if (prevState != newState) {
                    invalidate = true;
                    deleteItem.setVisible(newState);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
        }
        
        // invalidateOptionsMenu is called once at the end, and only when some item's visibility
        // changed.
        if (invalidate) {
            invalidateOptionsMenu();
        }
    }
    
    final String getCurrentFileUrl() {
        // Returns "" when there is no playlist or no item at currentTrack.
        String url = "";
        // The receivers reject empty URLs before comparing them with this value, so while nothing
        // is loaded no broadcast matches.
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(this.currentTrack);
            if (item != null) {
                url = item.getUri();
            }
        }
        
        return url;
    }
    
    final CacheStatus getTrackStatus(String filename, CacheStatus defaultStatus) {
        // A cache status of NONE, or an unbound cache, yields defaultStatus. Example: NONE with a
        // default of PLAYING returns PLAYING, while DOWNLOADED is returned as it is.
        CacheStatus status = (cacheService != null ? cacheService.getStatus(filename) : CacheStatus.NONE);
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        
        return status;
    }
    
    final void updateProgress(String filename) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(filename);
            // Moves the seek bar only for a saved progress above 0; otherwise the bar keeps its
            // current value.
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }
    
    /**
     * updateSeekBar posts this runnable 1000 ms ahead while playback runs; it is given this
     * activity.
     */
    Runnable seekUpdater = new Podcast17361_SeekBarUpdater(this);
}

/*
 * Shows one episode of the current playlist: title, "x of y" counter, publication date,
 * description, seek bar, times and status line. Play, pause, stream, download, cancel, delete and
 * rewind are offered through buttons, a context menu and the options menu. onStart fetches the
 * playlist, loads the episode chosen by trackIndex or the TRACK_INDEX intent extra, binds
 * AudioService and AudioCacheService, and registers three broadcast receivers. onStop saves the
 * cache and undoes all of those steps. getCurrentUri, derived from trackIndex, is the key the
 * receivers, menus and cache calls compare against. Commands go to a bound service when one is
 * available, and otherwise go out as startService intents.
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

public class Podcast17368_Episode extends SherlockActivity {
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Static switch read by the context menu and onPrepareOptionsMenu; while false, no download
     * entries are offered.
     */
    private static boolean downloadEnabled = true;

    int themeId = -1;
    boolean pendingFlag;
    /**
     * Index of the displayed item in playlist; -1 means no item has been loaded yet.
     */
    int trackIndex = -1;
    Playlist playlist;
    /**
     * audioBound and cacheBound are paired with audioBinding and cacheBinding. onStart binds only
     * when both flags of a pair are false, which avoids a second bind while one is pending.
     */
    boolean audioBound;
    boolean cacheBound;
    AudioCacheService cacheService;
    AudioService audioService;
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    ProgressBar downloadProgress;
    private boolean shareEnabled = false;
    private boolean audioBinding;
    SeekBar seekBar;
    /**
     * Looks the seek bar up on first use. onStop clears the field, so after a restart the next
     * call finds the view again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private boolean cacheBinding;
    PlayMode playMode = PlayMode.STREAM;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Handler used by the cache receiver to post its delayed status task.
     */
    final Handler handler = new Handler();
    private ImageView frostingView;
    private Podcast17368_PlayClickListener playClickListener = new Podcast17368_PlayClickListener(this);
    private Podcast17368_PauseClickListener pauseClickListener = new Podcast17368_PauseClickListener(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ServiceConnection audioConnection = new Podcast17368_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Podcast17368_AudioCacheConnection(this);
    private Podcast17368_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17368_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast17368_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Drives Podcast17368_StatusBlinkTask. startBlinking starts it and stopBlinking pauses it.
     */
    private ProgressTimer statusBlinker = new ProgressTimer(new Podcast17368_StatusBlinkTask(this));

    /**
     * Falls back to def when no cache service is bound or the cache reports NONE. For example,
     * with no stored status and def PLAYING, the result is PLAYING.
     */
    final CacheStatus statusOrDefault(String playUri, CacheStatus def) {
        CacheStatus status = cacheService != null ? this.cacheService.getStatus(playUri) : CacheStatus.NONE;
        if (status == CacheStatus.NONE) {
            status = def;
        }

        return status;
    }

    /**
     * Makes index the displayed track and fills every view from its item. It then syncs status,
     * seek bar, menu items and play/pause state with the bound services. It returns without any
     * change when there is no playlist or getItem returns null.
     */
    void loadTrack(int index) {
        if (this.playlist == null) {
            return;
        }

        AudioItem item = this.playlist.getItem(index);
        if (item == null) {
            return;
        }

        this.trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateStr = "";
        // A parseable pubDate becomes a relative span with abbreviated month, rounded to minutes.
        // An unparseable one is shown as the raw text, and an empty or null one hides the date
        // view.
        if (item.getPubDate() != null && item.getPubDate().length() > 0) {
            Date date = DateParser.parse(item.getPubDate());
            Date now = new Date();
            if (date != null) {
                CharSequence sequence = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
                dateStr = sequence.toString();
            } else {
                dateStr = item.getPubDate();
            }
        }

        String count;
        TextView text = (TextView) findViewById(R.id.title_text);
        if (text != null) {
            text.setText(title);
        }

        text = (TextView) findViewById(R.id.track_text);
        if (this.trackIndex != -1 && this.playlist != null) {
            // For trackIndex 2 in a 10-item playlist, x_of_y receives 3 and 10.
            count = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
            if (text != null) {
                text.setText(count);
                text.setVisibility(View.VISIBLE);
            }
        } else if (text != null) {
            text.setVisibility(View.GONE);
        }

        text = (TextView) findViewById(R.id.date_text);
        if (!dateStr.isEmpty()) {
            if (text != null) {
                text.setText(dateStr);
                text.setVisibility(View.VISIBLE);
            }
        } else if (text != null) {
            text.setVisibility(View.GONE);
        }

        text = (TextView) findViewById(R.id.description_text);
        if (text != null) {
            if (description != null) {
                text.setText(description);
            } else {
                text.setText(getString(R.string.no_description));
            }
        }

        TextView label = (TextView) findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        text = (TextView) findViewById(R.id.artist_text);
        String artist = "";
        if (artist.length() > 0) {
            if (label != null) {
                label.setVisibility(View.VISIBLE);
            }

            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }

            if (text != null) {
                text.setText(artist);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (label != null) {
                label.setVisibility(View.GONE);
            }

            if (line != null) {
                line.setVisibility(View.GONE);
            }

            if (text != null) {
                text.setVisibility(View.GONE);
            }
        }

        // The status line shows the cache's status for this URI before any player state is applied
        // below.
        this.refreshStatus(item.getUri());
        if (item.getDuration() > 0) {
            this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (this.getSeekBar() != null) {
                // The seek bar works in milliseconds, so a duration of 1800 seconds gives a max of
                // 1,800,000. The int product fits only for durations below 2,147,484 seconds.
                this.seekBar.setMax(item.getDuration() * 1000);
            }
        }
        // A saved position above zero moves the seek bar there, so a partly heard episode reopens
        // where it stopped.
        this.updateProgressFromCache(item.getUri());

        this.updateGotoMenuItem();
        this.updateMenuItems();
        if (this.audioService != null) {
            this.updatePlayPauseButtons(this.audioService.isPlaying());
            PlayerState state = this.audioService.getPlayerState();
            // Playing and Paused are shown only if the service plays this playlist at this track.
            // Stopped and Preparing are applied without that check.
            if (state == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
                this.updateSeekBar();
                this.startBlinking();
                this.showStatus(this.statusOrDefault(this.getCurrentUri(), CacheStatus.PLAYING));
            } else if (state == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
                this.stopBlinking();
                this.showStatus(CacheStatus.PAUSED);
            } else if (state == PlayerState.Stopped) {
                this.resetProgress();
                this.startBlinking();
                this.showStatus(this.statusOrDefault(this.getCurrentUri(), CacheStatus.STOPPED));
            } else if (state == PlayerState.Preparing) {
                this.startBlinking();
                if (this.playlist != null) {
                    AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    if (currentItem != null && currentItem.isDownloadable() && (this.cacheService == null || !this.cacheService.isDownloaded(currentItem.getUri()))) {
                        this.setStatusMessage(this.getString(R.string.buffering));
                    }
                }
            }
        }

        // The event label combines the activity title for themeId with the track title.
        Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
    }

    Runnable progressUpdater = new Podcast17368_ProgressUpdateTask(this);

    /**
     * Always starts the service so it keeps running after this activity unbinds. Binding happens
     * only when not yet bound; an already bound service just gets the seek bar refreshed.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!this.audioBound) {
            this.audioBinding = true;
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        } else {
            this.updateSeekBar();
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Adds the entry only if its id is not already in the menu, so calling it again for the same
     * id never duplicates the entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, titleId);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17368);
        Analytics.setAppContext(this);
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            try {
                // An IllegalArgumentException from parsing the color is ignored, and the status
                // keeps its layout color.
                status.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignore) {
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this.playClickListener);
            // Play, pause and the button container all open the same context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // themeId is computed once; a negative result makes the action bar show app_name instead
        // of an activity title.
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17368");
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, true, themeHelper.getIcon(this, "list"));
            if (themeId >= 0) {
                ActionBarHelper.setTitle(ab, ActionBarHelper.getActivityTitle(this, themeId));
            } else {
                ActionBarHelper.setTitle(ab, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Saved state brings back the track index stored by onSaveInstanceState under the key
            // "Track".
            this.trackIndex = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.trackIndex != -1) {
                this.loadTrack(this.trackIndex);
            }
        }

        if (this.playlist != null && this.trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast17368_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(index);
            }
        }

        ActivityTracker.onCreate(this);
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.cacheService != null && this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.trackIndex);
                // isRemote is true only for a downloadable item whose URI is not yet in the cache.
                boolean isRemote = item != null && item.isDownloadable() && !this.cacheService.isDownloaded(this.getCurrentUri());
                if (!isRemote) {
                    if (this.audioService != null) {
                        // Play is offered unless this exact track is already playing; pause and
                        // stop need this track to be the one in the service.
                        if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (this.isDownloading(this.getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String currentUri = this.getCurrentUri();
                    CacheStatus status;
                    // Streaming is offered only while the cached status is not STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
                    boolean playable = this.cacheService != null && (status = this.cacheService.getStatus(currentUri)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    if (playable) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }

                // Rewind appears only when the seek bar is past zero.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (this.cacheService.isDownloaded(this.getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 comes from DialogFactory; other ids go to the framework.
        switch(id) {
            case 0:
                return DialogFactory.createDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        String subject;
        if (this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();
                if (sp != null) {
                    sp.setShareHistoryFileName("share_history.xml");
                    subject = "";
                    String name = getTitle().toString();
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(this.trackIndex);
                        if (item != null) {
                            subject = item.getTitle();
                            String persons = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getPubDate();
                            boolean showPersons = persons != null && persons.length() > 0;
                            boolean showAlbum = album != null && album.length() > 0;
                            boolean showDate = date != null && date.length() > 0;
                            // The parenthesised part joins whichever of artist, album and parsed
                            // date are present, separated by ", ". For example, title "Ep 5" with
                            // artist "A" and album "B" gives "Ep 5 (A, B) " followed by the URI.
                            if (showPersons || showAlbum || showDate) {
                                subject += " (";
                                if (showPersons) {
                                    subject += persons;
                                    if (showAlbum) {
                                        subject += ", " + album;
                                    }

                                    if (showDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            subject += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (showAlbum) {
                                    subject += album;
                                    if (showDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            subject += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (showDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        subject += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                subject += ")";
                            }

                            subject += " ";
                            subject += item.getUri();
                        }
                    } else {
                        // Without a playlist, the share text names the activity title instead of
                        // an episode.
                        subject = name;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The subject is wrapped in the listening_to string as the text of a
                    // plain-text ACTION_SEND intent.
                    intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, subject));
                    sp.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist playlist = Podcast17368_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                this.loadTrack(index);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            default:
                if (ActionBarHelper.handleMenuItem(this, item)) {
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            case R.id.preferences:
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                this.startActivity(prefsIntent);
                return true;
            case R.id.download:
                if (this.cacheService != null) {
                    // The false last argument matches the AUTOPLAY false extra of the intent
                    // fallback, so the file is only downloaded.
                    this.cacheService.requestDownload(this.getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }

                return true;
            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }

                return true;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int track = this.playlist.getCurrentIndex();
                    // A current index of -1 means the playlist has no current track, which is
                    // reported by a toast.
                    if (track != -1) {
                        this.loadTrack(track);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.stop:
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }

                return true;
            case R.id.rewind:
                if (this.isPlaylistPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem current = this.playlist.getCurrentItem();
                        if (current != null) {
                            // Rewind resets the saved progress of the playlist's current item,
                            // which may not be the displayed one; the seek bar is reset only when
                            // it is.
                            this.cacheService.setProgress(current.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                return true;
            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    startService(intent);
                }

                return true;
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
            default:
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoCurrentTrackItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int index = this.playlist.getCurrentIndex();
                this.gotoCurrentTrackItem.setVisible(playing && index != -1 && index != trackIndex);
            } else {
                this.gotoCurrentTrackItem.setVisible(false);
            }
        }

        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = this.getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isRemote = item != null && item.isDownloadable() && !cacheService.isDownloaded(uri);
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(isRemote && this.canDownload(uri));
            }

            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(isRemote && this.isDownloading(uri));
            }

            if (this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri()));
            }
        } else {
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

    /**
     * False without a cache service, and also when the URI is already queued, downloading,
     * downloaded or playing.
     */
    private boolean canDownload(String uri) {
        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getStatus(uri);
            return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        } else {
            return false;
        }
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
        // Saved under "Track" for onCreate to read back after recreation.
        outState.putInt("Track", this.trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        if (this.playlist == null) {
            this.playlist = Podcast17368_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast17368_PlaylistManager.getCurrentPlaylist();
            Playlist list = this.playlist;
        }

        if (this.playlist != null) {
            // A trackIndex kept from an earlier start or from saved state wins over the
            // TRACK_INDEX extra of the intent.
            if (this.trackIndex != -1) {
                this.loadTrack(this.trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        this.loadTrack(index);
                    }
                }
            }
        }

        // Play mode is reread on each start, so a change made in PodcastPreferences takes effect
        // when the user returns.
        this.playMode = PodcastPreferences.getPlayMode(this);
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            // The START intent sent with player type 2 is only bound here, not started.
            // startAudioService starts the service when playback begins.
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            bindService(intent, this.cacheConnection, BIND_AUTO_CREATE);
        }

        // Each filter lists exactly the actions its receiver expects, plus the DEFAULT category.
        // onStop unregisters each receiver and nulls its field, so the next onStart registers it
        // again.
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Podcast17368_Episode$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, audioFilter);
            }
        }

        if (this.downloadReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new Podcast17368_Episode$FileDownloaderReceiver(this);
            if (this.downloadReceiver != null) {
                this.registerReceiver(this.downloadReceiver, downloadFilter);
            }
        }

        if (this.cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast17368_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, cacheFilter);
            }
        }

        // Brings the seek bar in line with whatever the audio service is already doing.
        this.updateSeekBar();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.cacheService != null) {
            this.cacheService.saveCache("Podcast17368_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17368_cache.dat");
            startService(intent);
        }

        // audioBinding is checked as well as audioBound, so a bind that is still pending is also
        // undone.
        if (this.audioBound || this.audioBinding) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBinding = false;
            this.audioService = null;
        }

        if (this.cacheBound || this.cacheBinding) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.cacheService = null;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        this.statusText = null;
        this.seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    /**
     * Picks the source for the displayed track. Local files and assets play directly. A cached
     * remote file plays from the cache, and in STREAM mode an uncached one is streamed. In any
     * other mode, an uncached file that canDownload allows is requested with autoplay, provided
     * external storage is available. Every PLAY intent carries the track index, player type 2 and
     * the seek bar position as SEEK_TO. That position is also stored as the item's cache progress.
     */
    void startPlayback(PlayMode playMode) {
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            // The service gets this screen's playlist before the PLAY intent, so TRACK_INDEX is
            // resolved against the same list.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserInitiated(true);
            }

            AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item == null) {
                return;
            }

            if (!item.isLocalFile() && !item.isAsset()) {
                // A remote item that is a live stream or not downloadable matches neither branch,
                // and no playback is started here.
                if (!item.isLiveStream() && item.isDownloadable()) {
                    if (this.cacheService != null) {
                        if (this.cacheService.isDownloaded(item.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int position = this.getSeekPosition();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
                            this.cacheService.setProgress(item.getUri(), position);
                            // The label reads STREAMING if the service is still streaming this
                            // same URI, even though a cached copy exists.
                            if (this.audioService != null && this.isCurrentUri(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                this.showStatus(CacheStatus.STREAMING);
                            } else {
                                this.showStatus(CacheStatus.PLAYING);
                            }

                            this.startAudioService(intent);
                        } else if (playMode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            int position = this.getSeekPosition();
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
                            this.cacheService.setProgress(item.getUri(), position);
                            if (this.audioService != null && this.isCurrentUri(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                this.showStatus(CacheStatus.PLAYING);
                            } else {
                                this.showStatus(CacheStatus.STREAMING);
                            }

                            this.startAudioService(intent);
                        } else if (this.canDownload(item.getUri())) {
                            String fromUri = item.getUri();
                            if (fromUri != null && fromUri.length() > 0) {
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    this.cacheService.setProgress(item.getUri(), this.getSeekPosition());
                                    // The true third argument matches the AUTOPLAY true extra used
                                    // for "download and play". The cache receiver starts playback
                                    // when the download finishes.
                                    if (!this.cacheService.requestDownload(fromUri, false, true)) {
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
            } else {
                Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                int position = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
                if (this.cacheService != null) {
                    this.cacheService.setProgress(item.getUri(), position);
                }
                this.showStatus(CacheStatus.PLAYING);
                this.startAudioService(intent);
            }
        }

    }

    private int getSeekPosition() {
        // Zero when the seek bar view cannot be found; otherwise the position in milliseconds.
        return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
    }

    /**
     * Only a stored progress above zero moves the seek bar; zero or an unknown URI leaves the
     * current position untouched.
     */
    final void updateProgressFromCache(String fromUri) {
        if (this.cacheService != null) {
            int progress = this.cacheService.getProgress(fromUri);
            if (progress > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                this.setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }

    }

    /**
     * Pauses only when the service plays this playlist at this track. The PAUSED status is stored
     * in the cache before the PAUSE intent goes out.
     */
    final void pausePlayback() {
        if (this.audioService != null && this.playlist != null) {
            boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
            if (playing) {
                if (this.cacheService != null) {
                    this.cacheService.setStatus(this.getCurrentUri(), CacheStatus.PAUSED);
                }

                this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
            }
        }

    }

    void updatePlayPauseButtons(boolean playing) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            // Tapping the button container does the same as the visible button: it pauses while
            // playing and plays otherwise.
            this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * An empty or null uri never matches, which also covers the empty string that getCurrentUri
     * returns when no item is loaded.
     */
    final boolean isCurrentUri(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(this.getCurrentUri());
    }

    final String getCurrentUri() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Does nothing until currentTimeText has been found, which only happens once setCurrentTime
     * has run.
     */
    final void startBlinking() {
        if (this.statusBlinker != null && this.currentTimeText != null) {
            this.statusBlinker.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }

    }

    void showStatus(CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            // STOPPED and READY clear the line instead of showing a label.
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                this.statusText.setText(status.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }

    }

    final void refreshStatus(String fromUri) {
        if (this.cacheService != null) {
            this.showStatus(this.cacheService.getStatus(fromUri));
        }
    }

    private void setTotalTime(String time) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeText != null) {
            this.totalTimeText.setText(time);
        }
    }

    /**
     * Visible when the service plays this playlist, a track is shown, and the playlist's current
     * index is a different track. invalidateOptionsMenu runs only when the visibility flips.
     */
    final void updateGotoMenuItem() {
        if (this.gotoCurrentTrackItem != null) {
            boolean oldVisible = this.gotoCurrentTrackItem.isVisible();
            boolean newVisible = this.audioService != null && this.trackIndex != -1 && this.isPlaylistPlaying() && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
            if (oldVisible != newVisible) {
                this.gotoCurrentTrackItem.setVisible(newVisible);
                this.invalidateOptionsMenu();
            }
        }

    }

    /**
     * Keeps download, cancel and delete visibility in step with the cache, and rebuilds the menu
     * at most once per call, only if an item changed. Without a cache service or playlist, all
     * three are hidden.
     */
    final void updateMenuItems() {
        boolean invalidate = false;
        if (this.cacheService == null || this.playlist == null) {
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                invalidate = true;
                this.downloadItem.setVisible(false);
            }

            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                invalidate = true;
                this.cancelDownloadItem.setVisible(false);
            }

            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                invalidate = true;
                this.deleteItem.setVisible(false);
            }
        } else {
            String currentUri = this.getCurrentUri();
            AudioItem item = this.playlist.getItem(this.trackIndex);
            boolean isRemote = item != null && item.isDownloadable() && !this.cacheService.isDownloaded(currentUri);
            if (this.downloadItem != null) {
                boolean oldVisible = this.downloadItem.isVisible();
                boolean newVisible = isRemote && this.canDownload(currentUri);
                if (oldVisible != newVisible) {
                    invalidate = true;
                    this.downloadItem.setVisible(newVisible);
                }
            }

            if (this.cancelDownloadItem != null) {
                boolean oldVisible = this.cancelDownloadItem.isVisible();
                // Here only DOWNLOADING shows cancel; onPrepareOptionsMenu uses isDownloading,
                // which also counts QUEUED.
                boolean newVisible = isRemote && this.cacheService != null && this.cacheService.getStatus(currentUri) == CacheStatus.DOWNLOADING;
                if (oldVisible != newVisible) {
                    invalidate = true;
                    this.cancelDownloadItem.setVisible(newVisible);
                }
            }

            if (this.deleteItem != null) {
                boolean oldVisible = this.deleteItem.isVisible();
                boolean newVisible = item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri());
                if (oldVisible != newVisible) {
                    invalidate = true;
                    this.deleteItem.setVisible(newVisible);
                }
            }
        }

        if (invalidate) {
            this.invalidateOptionsMenu();
        }

    }

    private boolean isDownloading(String uri) {
        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getStatus(uri);
            // QUEUED and DOWNLOADING count as in progress; false without a cache service.
            return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        } else {
            return false;
        }
    }

    /**
     * Always looks the seek bar view up again. When the service is not prepared or plays another
     * track, it shows this item's saved cache progress. Otherwise it takes live position and
     * duration from the service and schedules progressUpdater one second later while playing. It
     * does nothing unless both the view and the audio service exist.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean playing = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            boolean isThis = playing && this.audioService.getTrackIndex() == this.trackIndex;
            if (!this.audioService.isPrepared() || !isThis) {
                AudioItem activeItem = null;
                if (this.playlist != null) {
                    activeItem = this.playlist.getItem(this.trackIndex);
                }

                if (this.cacheService != null && activeItem != null) {
                    int position = this.cacheService.getProgress(activeItem.getUri());
                    if (position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            } else {
                // In the live branch, the max comes from the service duration, replacing the value
                // loadTrack derived from the item's duration in seconds.
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                position = this.audioService.getDuration();
                if (position > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(position));
                } else {
                    this.setTotalTime("0:00");
                }

                if (this.audioService.isPlaying()) {
                    // The first update is posted after 1000 ms; progressUpdater is posted on the
                    // seek bar's own queue.
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            }

            // A fresh listener is attached on every call. Play/pause shows pause only when the
            // service is playing and this is its track.
            this.seekBar.setOnSeekBarChangeListener(new Podcast17368_SeekBarListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying() && isThis);
        }

    }

    private boolean isPlaylistPlaying() {
        // True when the service plays this screen's playlist, at any track; isPlayingCurrentTrack
        // also requires the track to match trackIndex.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean isPlayingCurrentTrack() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
    }

    final void stopBlinking() {
        if (this.statusBlinker != null) {
            this.statusBlinker.pause();
        }

    }

    /**
     * Shared by every path that shows a position; values come from TimeFormatter.formatMillis or
     * the literal "0:00".
     */
    final void setCurrentTime(String time) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(time);
        }

    }

    /**
     * Sets free text on the same view showStatus uses, so a later showStatus overwrites it.
     */
    final void setStatusMessage(String status) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            this.statusText.setText(status);
        }

    }

    /**
     * Clears the seek bar and time text without touching the cache's saved progress.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch(item.getItemId()) {
            case 11:
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(this.getCurrentUri(), false, true);
                } else {
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                    this.startService(playIntent);
                }

                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17368");
                return true;
            case 12:
                if (this.cacheService != null) {
                    this.cacheService.requestDownload(this.getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    startService(intent);
                }

                return true;
            case 13:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }

                return true;
            case 14:
                // Streaming passes PlayMode.STREAM explicitly, so the preferred play mode is
                // bypassed.
                this.startPlayback(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17368");
                return true;
            case 15:
                this.startPlayback(this.playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17368");
                return true;
            case 16:
                // Pause checks the exact track, while stop and rewind only check the playlist.
                if (this.isPlayingCurrentTrack()) {
                    this.pausePlayback();
                }

                return true;
            case 17:
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }

                return true;
            case 18:
                if (this.isPlaylistPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem current = this.playlist.getCurrentItem();
                        if (current != null) {
                            this.cacheService.setProgress(current.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                return true;
            case 19:
                if (this.cacheService != null) {
                    // The same delete path as the options menu: the bound cache service, or a
                    // DELETE intent when none is bound.
                    this.cacheService.deleteItem(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}

/*
 * An activity that shows one podcast episode from the shared current playlist. It has play and
 * pause controls, a seek bar, a status line, and download, cancel and delete actions in both the
 * options menu and a context menu. onStart loads the track, binds the playback and cache services
 * through connection objects, and registers three broadcast receivers. onStop saves the cache,
 * unbinds, unregisters and drops the stored status and seek views, so the service fields are null
 * outside that span. The receivers call back into the package-private methods here (setStatus,
 * updateMenuItems, updateSeekBar, loadTrack) to keep the screen in sync. currentTrack indexes
 * playlist, with -1 meaning no track.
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

public class Podcast17360_Episode extends SherlockActivity{
    /**
     * Bound cache service, or null when unbound. onStop sets it to null, so every use checks it
     * first.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    /**
     * True from bindService until the binding ends. Together with audioCacheBound it stops onStart
     * from binding twice.
     */
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection;
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Same role for the playback service. startAudioIntent also sets it when it binds on demand.
     */
    private boolean audioServiceBinding;
    private ServiceConnection audioServiceConnection;
    private Podcast17360_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast17360_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast17360_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    boolean cacheStarted;
    /**
     * Index into playlist for the shown track. It is -1 until a track loads and is saved under
     * "Track" in the instance state.
     */
    int currentTrack;
    TextView currentTimeText;
    SeekBar seekBar;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    /**
     * Download progress bar, found lazily by the receivers and shared with them.
     */
    ProgressBar downloadProgress;
    /**
     * Options menu items, assigned in onCreateOptionsMenu. They are null until the menu exists, so
     * every update method checks them.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ImageView backgroundView;
    /**
     * Drives the blinking time display while paused. startBlinking starts it and stopBlinking
     * pauses it.
     */
    private ProgressTimer blinker;
    /**
     * Static flag gating the download entries in the context menu and the options menu.
     */
    private static boolean allowDownload = true;
    Playlist playlist;
    private TextView totalTimeText;
    /**
     * Preferred play mode. It starts as STREAM and is reread from the preferences on each onStart.
     */
    PlayMode streamMode;
    /**
     * Created when the activity is constructed. The cache receiver posts its delayed status reset
     * on it.
     */
    final Handler handler = new Handler();
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Theme/activity index. It is -1 until onCreate resolves it, and is used for the action bar
     * title and analytics labels.
     */
    int themeResId;
    /**
     * Starts false and nothing here sets it, so onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction;
    private Podcast17360_PlayClickListener7 playClickListener = new Podcast17360_PlayClickListener7(this, (byte)0);
    private Podcast17360_PauseClickListener6 pauseClickListener = new Podcast17360_PauseClickListener6(this, (byte)0);
    /**
     * Posted on the seek bar 1000 ms after updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new Podcast17360_SeekUpdater2(this);

    /**
     * Sets the defaults: no track (-1), unbound services, stream mode, and the connection objects
     * and blinker, all tied to this activity.
     */
    public Podcast17360_Episode(){
        audioServiceReceiver = null;
        audioCacheBound = false;
        audioCacheBinding = false;
        currentTrack = -1;
        audioServiceConnection = new Podcast17360_AudioServiceConnection9(this);
        audioCacheConnection = new Podcast17360_AudioCacheServiceConnection5(this);
        cacheStarted = false;
        blinker = new ProgressTimer(new Podcast17360_BlinkCallback(this));
        themeResId = -1;
        showShareAction = false;
        streamMode = PlayMode.STREAM;
    }

    /**
     * Finds the seek bar lazily. It returns null if the layout has none, and callers then use the
     * seekBar field directly.
     */
    final SeekBar getSeekBar(){
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Falls back when the cache says NONE or isn't bound. For example, a DOWNLOADED file with
     * fallback PLAYING returns DOWNLOADED, while an unknown file returns PLAYING.
     */
    final CacheStatus getStatusOr(String path, CacheStatus fallback){
        CacheStatus status = audioCache != null ? audioCache.getStatus(path) : CacheStatus.NONE;
        if(status == CacheStatus.NONE)
            status = fallback;
        return status;
    }

    /**
     * Fills every episode view for one playlist index, then syncs the status and controls with the
     * playback service if it is bound.
     */
    void loadTrack(int track){
        // Nothing changes without a playlist or for an index with no item. currentTrack is updated
        // only after the item exists.
        if(playlist == null)
            return;
        AudioItem audioItem = playlist.getItem(track);
        if(audioItem == null)
            return;
        currentTrack = track;
        String title = audioItem.getTitle();
        String description = audioItem.getDescription();
        String pubDate = "";
        // An unparsable date falls back to the raw pubDate text, and an empty one hides the date
        // row.
        if(audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
            Date pubDateDate = DateParser.parse(audioItem.getPubDate());
            Date currentDate = new Date();
            // A minimum resolution of 60000 ms gives relative text in whole minutes or coarser.
            if(pubDateDate != null)
                pubDate = DateUtils.getRelativeTimeSpanString(pubDateDate.getTime(), currentDate.getTime(), 60000L, 327680).toString();
            else
                pubDate = audioItem.getPubDate();
        }
        TextView titleText = (TextView)findViewById(R.id.title_text);
        if(titleText != null)
            titleText.setText(title);
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if(currentTrack != -1 && playlist != null){
            int trackLen = playlist.size();
            // The track number shown is 1-based: currentTrack 0 in a 12-item playlist reads "1 of
            // 12" through the x_of_y format.
            String trackStr = getString(R.string.x_of_y, (new Object[] {
                Integer.valueOf(currentTrack + 1), Integer.valueOf(trackLen)
            }));
            if(trackText != null){
                trackText.setText(trackStr);
                trackText.setVisibility(View.VISIBLE);
            }
        } else
        if(trackText != null)
            trackText.setVisibility(View.GONE);
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if(pubDate != null && pubDate.length() > 0){
            if(dateText != null){
                dateText.setText(pubDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else
        if(dateText != null)
            dateText.setVisibility(View.GONE);
        
        
        // A missing description shows the no_description string rather than an empty view.
        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if(descriptionText != null)
            if(description != null)
                descriptionText.setText(description);
            else
                descriptionText.setText(getString(R.string.no_description));
        String artist = "";
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        if(artist.length() > 0){
            if(artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if(artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            if(artistText != null){
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else{
            if(artistHeading != null)
                artistHeading.setVisibility(View.GONE);
            if(artistLine != null)
                artistLine.setVisibility(View.GONE);
            if(artistText != null)
                artistText.setVisibility(View.GONE);
        }
        // The cache status goes into the status line before the player state below can overwrite
        // it.
        updateCacheStatus(audioItem.getUri());
        // Duration is in seconds, but the seek bar runs in milliseconds, so 90 s gives a max of
        // 90000. A duration of 0 leaves the old max.
        if(audioItem.getDuration() > 0){
            setTotalTimeText(TimeFormatter.formatSeconds(audioItem.getDuration()));
            if(getSeekBar() != null)
                seekBar.setMax(audioItem.getDuration() * 1000);
        }
        // A saved position of 0 or less is ignored, so the seek bar keeps its current value.
        restoreSavedPosition(audioItem.getUri());
        updateGotoMenuItem();
        updateMenuItems();
        // Playing and Paused apply only when the service plays this playlist at this track.
        // Stopped and Preparing apply whatever the service is playing.
        if(audioService != null){
            updatePlayButtonsVisibility(audioService.isPlaying());
            PlayerState state = audioService.getPlayerState();
            if(state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack){
                updateSeekBar();
                stopBlinking();
                setStatus(getStatusOr(getCurrentFile(), CacheStatus.PLAYING));
            } else
            if(state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack){
                startBlinking();
                setStatus(CacheStatus.PAUSED);
            } else
            if(state == PlayerState.Stopped){
                resetSeekBar();
                stopBlinking();
                setStatus(getStatusOr(getCurrentFile(), CacheStatus.STOPPED));
            } else
            if(state == PlayerState.Preparing){
                stopBlinking();
                if(playlist != null){
                    AudioItem nextItem = playlist.getItem(currentTrack);
                    // "Buffering" is shown for a downloadable item when the cache is unbound or
                    // hasn't got the file.
                    if(nextItem != null && nextItem.isDownloadable() && (audioCache == null || !audioCache.isDownloaded(nextItem.getUri())))
                        setStatusText(getString(R.string.buffering));
                }
            }
        }
        // The analytics category is built as "Podcast (<activity title>)" with the episode title
        // as label.
        Analytics.sendTrackingEvent((new StringBuilder()).append("Podcast (").append(ActionBarHelper.getActivityTitle(this, themeResId)).append(")").toString(), "Show Track", title);
    }

    /**
     * Sends a command to the audio service and binds to it if needed. The seek bar sync happens
     * when the connection completes.
     */
    void startAudioIntent(Intent intent){
        // startService comes first so the command reaches the service whether or not a binding
        // exists.
        startService(intent);
        if(!audioServiceBound){
            audioServiceBinding = true;
            // Flag 1 is Context.BIND_AUTO_CREATE.
            bindService(intent, audioServiceConnection, 1);
        } else{
            updateSeekBar();
        }
    }

    /**
     * The context menu is rebuilt from several branches that may add the same id. This check keeps
     * each id to one entry, with group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int stringId){
        if(menu.findItem(itemId) == null)
            menu.add(0, itemId, 0, stringId);
    }

    /**
     * STOPPED and READY clear the status line. Every other status shows its label.
     */
    void setStatus(CacheStatus cacheStatus){
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
            if(cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(cacheStatus.getLabel(this));
    }

    // Local and bundled items play directly; remote items play from the cache, stream or get downloaded.
    void playWithMode(PlayMode playMode){
        // An invalid or missing track index does nothing. The service is given this playlist first
        // so the TRACK_INDEX sent below indexes the same list.
        if(playlist == null || !playlist.isValidIndex(currentTrack))
            return;
        if(audioService != null){
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
        }
        AudioItem audioItem = playlist.getItem(currentTrack);
        if(audioItem == null)
            return;
        // Each play intent carries the seek bar position as SEEK_TO. The same value is saved to
        // the cache so the resume point survives.
        if(audioItem.isLocalFile() || audioItem.isAsset()){
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            int position = getSeekProgress();
            intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
            if(audioCache != null)
                audioCache.setProgress(audioItem.getUri(), position);
            setStatus(CacheStatus.PLAYING);
            startAudioIntent(intent);
        } else
        if(!audioItem.isLiveStream() && audioItem.isDownloadable()){
            // The branch only runs for remote items that are downloadable and not live streams.
            // Any other remote item does nothing.
            if(audioCache != null){
                boolean isCached = audioCache.isDownloaded(audioItem.getUri());
                if(isCached){
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    int position = getSeekProgress();
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
                    audioCache.setProgress(audioItem.getUri(), position);
                    // A cached file that the service is already streaming keeps the STREAMING
                    // label. Otherwise it shows PLAYING.
                    if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                        setStatus(CacheStatus.STREAMING);
                    else
                        setStatus(CacheStatus.PLAYING);
                    startAudioIntent(intent);
                } else
                if(playMode == PlayMode.STREAM){
                    // This runs when the file isn't cached and the mode is STREAM. The label is
                    // PLAYING only if the service is already playing this file locally.
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    int position = getSeekProgress();
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
                    audioCache.setProgress(audioItem.getUri(), position);
                    if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                        setStatus(CacheStatus.PLAYING);
                    else
                        setStatus(CacheStatus.STREAMING);
                    startAudioIntent(intent);
                } else
                if(canDownload(audioItem.getUri())){
                    // This is the download mode, reached only when canDownload allows it. A file
                    // already queued, downloading, downloaded or playing is left alone.
                    String url = audioItem.getUri();
                    if(url != null && url.length() > 0)
                        if(StorageChecker.isExternalStorageAvailable()){
                            int position = getSeekProgress();
                            audioCache.setProgress(audioItem.getUri(), position);
                            // With autoPlay true, the cache receiver starts playback when the
                            // DOWNLOADED broadcast carries AUTOPLAY true.
                            boolean autoPlay = true;
                            boolean started = audioCache.requestDownload(url, false, autoPlay);
                            if(!started)
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        } else{
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                }
            } else{
                // Without a bound cache, remote items can't be checked or downloaded, so only a
                // toast is shown.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Views are found lazily. The whole buttons area toggles between play and pause, and 8/0 are
     * GONE/VISIBLE.
     */
    void updatePlayButtonsVisibility(boolean isPlaying){
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if(playButton != null)
            playButton.setVisibility(isPlaying ? 8 : 0);
        if(pauseButton != null)
            pauseButton.setVisibility(isPlaying ? 0 : 8);
    }

    /**
     * Downloading is refused while the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and
     * always refused when the cache isn't bound.
     */
    private boolean canDownload(String fileUrl){
        if(audioCache != null){
            CacheStatus status = audioCache.getStatus(fileUrl);
            return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        } else{
            return false;
        }
    }

    /**
     * True when the bound service holds this same playlist, whatever track it is on.
     */
    private boolean isPlaybackInPlaylist(){
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Used for the cancel entries. Without a cache it returns false.
     */
    private boolean isQueuedOrDownloading(String path){
        if(audioCache != null){
            CacheStatus status = audioCache.getStatus(path);
            return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return false;
    }

    /**
     * Stricter than isPlaybackInPlaylist: the service's track index must also equal the shown
     * track.
     */
    private boolean isPlayingCurrentTrack(){
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }

    /**
     * getCurrentFile returns "" when nothing is loaded, and the length test keeps "" from ever
     * matching.
     */
    final boolean isCurrentFile(String fileUrl){
        return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFile());
    }

    /**
     * Only pauses when the service plays this exact track. The cache is marked PAUSED before the
     * PAUSE command is sent.
     */
    final void pausePlayback(){
        boolean isPlayingCurrentTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
        if(isPlayingCurrentTrack){
            if(audioCache != null)
                audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    final void setStatusText(String status){
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setText(status);
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress(){
        return getSeekBar() == null ? 0 : seekBar.getProgress();
    }

    final void updateCacheStatus(String fileUrl){
        if(audioCache != null){
            CacheStatus status = audioCache.getStatus(fileUrl);
            setStatus(status);
        }
    }

    /**
     * Returns "" rather than null when there is no playlist or item, so callers can compare it
     * safely.
     */
    final String getCurrentFile(){
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Shows the position saved for this file, used when a track is loaded. Values of 0 or less
     * mean nothing saved.
     */
    final void restoreSavedPosition(String currentFile){
        if(audioCache != null){
            int seekPosition = audioCache.getProgress(currentFile);
            if(seekPosition > 0 && getSeekBar() != null){
                seekBar.setProgress(seekPosition);
                setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
            }
        }
    }

    /**
     * The item is visible when the service plays this playlist but the playlist's current index
     * differs from the shown track. The menu is only invalidated when visibility actually changes.
     */
    final void updateGotoMenuItem(){
        if(gotoCurrentTrackItem == null)
            return;
        boolean isVisible = gotoCurrentTrackItem.isVisible();
        boolean shouldBeVisible = audioService != null && currentTrack != -1 && isPlaybackInPlaylist() && (playlist == null || playlist.getCurrentIndex() != currentTrack) ? true : false;
        if(isVisible != shouldBeVisible){
            gotoCurrentTrackItem.setVisible(shouldBeVisible);
            invalidateOptionsMenu();
        }
    }

    private void setTotalTimeText(String timeText){
        if(totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if(totalTimeText != null)
            totalTimeText.setText(timeText);
    }

    /**
     * Keeps the download, cancel and delete items in step with the cache, invalidating the menu
     * only when some visibility flips. Without cache or playlist, all three are hidden.
     */
    final void updateMenuItems(){
        if(audioCache != null && playlist != null){
            String fileUrl = getCurrentFile();
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Downloadable here means the item allows downloads and isn't in the cache yet.
            boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !audioCache.isDownloaded(fileUrl);
            boolean invalidate = false;
            if(downloadItem != null){
                boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible = isDownloadable && canDownload(fileUrl) ? true : false;
                if(isVisible != shouldBeVisible){
                    downloadItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            if(cancelDownloadItem != null){
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = false;
                // Here cancel shows only while DOWNLOADING, not while QUEUED. onPrepareOptionsMenu
                // also counts QUEUED.
                if(isDownloadable)
                    shouldBeVisible = audioCache != null && audioCache.getStatus(fileUrl) == CacheStatus.DOWNLOADING;
                if(isVisible != shouldBeVisible){
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            if(deleteItem != null){
                boolean isVisible = deleteItem.isVisible();
                // Delete depends only on the file being in the cache, so it doesn't share
                // isDownloadable, which excludes cached files.
                boolean shouldBeVisible = currentItem != null && currentItem.isDownloadable() && audioCache.isDownloaded(getCurrentFile()) ? true : false;
                if(isVisible != shouldBeVisible){
                    deleteItem.setVisible(shouldBeVisible);
                    invalidate = true;
                }
            }
            if(invalidate)
                invalidateOptionsMenu();
        } else{
            boolean invalidate = false;
            if(downloadItem != null && downloadItem.isVisible()){
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()){
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if(deleteItem != null && deleteItem.isVisible()){
                deleteItem.setVisible(false);
                invalidate = true;
            }
            if(invalidate)
                invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String timeText){
        if(currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if(currentTimeText != null)
            currentTimeText.setText(timeText);
    }

    /**
     * Used when playback stops or targets another item. The seek bar goes to 0 and the current
     * time to "0:00".
     */
    final void resetSeekBar(){
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Refreshes the seek bar from the service when it is prepared on this track, otherwise from
     * the position saved in the cache. It re-attaches the change listener and play buttons on each
     * call.
     */
    final void updateSeekBar(){
        AudioItem audioItem = null;
        boolean isPlayingCurrentTrack = false;
        // The seek bar is looked up again on every call, so this method always uses the bar in the
        // current view hierarchy.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null){
            isPlayingCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
            if(audioService.isPrepared() && isPlayingCurrentTrack){
                // Service durations and positions are in milliseconds, unlike the item duration
                // used in loadTrack.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if(position > 0){
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else{
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if(duration > 0)
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                else
                    setTotalTimeText("0:00");
                // Posting the updater only while playing gives the 1-second refresh loop while
                // playback runs.
                if(audioService.isPlaying())
                    seekBar.postDelayed(seekUpdater, 1000L);
            } else{
                // This path shows the position saved in the cache, for example when another track
                // is playing or the player isn't prepared.
                if(playlist != null)
                    audioItem = playlist.getItem(currentTrack);
                if(audioCache != null && audioItem != null){
                    int position = audioCache.getProgress(audioItem.getUri());
                    if(position > 0){
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatMillis(position));
                    } else{
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else{
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new Podcast17360_SeekBarChangeListener2(this));
            // The pause button is shown only when the service is playing and it is this track.
            updatePlayButtonsVisibility(audioService.isPlaying() && isPlayingCurrentTrack);
        }
    }

    /**
     * Starts the blink used for the paused state.
     */
    final void startBlinking(){
        if(blinker != null)
            blinker.start();
    }

    final void stopBlinking(){
        // Nothing happens until the time view has been looked up. Making it visible ensures a
        // paused blink never leaves the time hidden.
        if(blinker != null && currentTimeText != null){
            blinker.pause();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports to the activity tracker before finishing.
     */
    @Override
    public void onBackPressed(){
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Handles the ids 11 to 19 that onCreateContextMenu adds. It returns true for these and passes
     * other ids to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item){
        boolean autoPlay;
        switch(item.getItemId()){
        // Play uses the preferred mode, while the stream entry (14) always forces STREAM.
        case 15: // '\017'
            playWithMode(streamMode);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17360");
            break;

        case 14: // '\016'
            playWithMode(PlayMode.STREAM);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17360");
            break;

        // Pause only applies to the track the service is playing.
        case 16: // '\020'
            if(isPlayingCurrentTrack()){
                pausePlayback();
	        }
            break;

        case 17: // '\021'
            if(isPlaybackInPlaylist()){
                Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            break;

        // Rewind seeks the service to 0, clears the saved position of the playlist's current item,
        // and zeroes the seek bar only if that item is shown.
        case 18: // '\022'
            if(isPlaybackInPlaylist()){
                audioService.seekTo(0);
                if(audioCache != null && playlist != null){
                    AudioItem audioItem = playlist.getCurrentItem();
                    if(audioItem != null)
                        audioCache.setProgress(audioItem.getUri(), 0);
                }
                if(getSeekBar() != null && isPlayingCurrentTrack()){
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;

        // Delete uses the bound cache directly, or sends a DELETE intent to start the cache
        // service when it isn't bound.
        case 19: // '\023'
            if(audioCache != null){
                audioCache.deleteItem(getCurrentFile());
            } else{
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                startService(intent);
            }
            break;

        // Cancel has no intent fallback, so it does nothing while the cache is unbound.
        case 13: // '\r'
            if(audioCache != null){
                audioCache.cancelDownload(getCurrentFile());
            }
            break;

        // Download and play: autoPlay true, or the AUTOPLAY extra when the cache has to be reached
        // by intent.
        case 11: // '\013'
            if(audioCache != null){
                autoPlay = true;
                audioCache.requestDownload(getCurrentFile(), false, autoPlay);
            } else{
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                startService(intent);
            }
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17360");
            break;

        // Download only: the same request with autoPlay false.
        case 12: // '\f'
            if(audioCache != null){
                autoPlay = false;
                audioCache.requestDownload(getCurrentFile(), false, autoPlay);
            } else{
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the layout, buttons, context menus and action bar. A track is only loaded here when
     * a playlist is already present, and onStart loads it otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17360);
        Analytics.setAppContext(this);
        TextView textView = (TextView)findViewById(R.id.status_text);
        if(textView != null)
            try{
                // parseColor may throw IllegalArgumentException. The exception is ignored and the
                // layout's colour stays.
                textView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch(IllegalArgumentException iae) { }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null){
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null){
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            registerForContextMenu(buttonsView);
        // themeResId is resolved once. A negative index makes the title fall back to app_name.
        if(themeResId == -1)
            themeResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17360");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if(themeResId >= 0)
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeResId));
            else
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if(backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);
        // The restored track index replaces -1 so onStart reloads the same episode after
        // recreation.
        if(savedInstanceState != null){
            currentTrack = savedInstanceState.getInt("Track");
            if(playlist != null && currentTrack != -1)
                loadTrack(currentTrack);
        }
        if(playlist != null && currentTrack == -1){
            Intent intent = getIntent();
            if(intent != null){
	            int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
	            playlist = Podcast17360_PlaylistManager.getCurrentPlaylist();
	            loadTrack(startTrack);
            }
        }
        ActivityTracker.onCreate(this);
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this screen.
        setVolumeControlStream(3);
    }

    /**
     * Builds the play/download menu each time it opens, from the current cache and service state.
     * Without a cache or a playlist only the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if(audioCache != null && playlist != null){
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Same test as updateMenuItems: the item allows downloads and the file isn't cached
            // yet.
            boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !audioCache.isDownloaded(getCurrentFile());
            if(isDownloadable){
                // Both download entries need the static allowDownload flag and a status
                // canDownload accepts.
                if(allowDownload && canDownload(getCurrentFile())){
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if(isQueuedOrDownloading(getCurrentFile()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                String fileUrl = getCurrentFile();
                // Stream is offered only when the file isn't already streaming, downloading,
                // downloaded, playing or paused.
                boolean canStream = false;
                if(audioCache != null){
                    CacheStatus status = audioCache.getStatus(fileUrl);
                    canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                }
                if(canStream)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                if(isPlayingCurrentTrack() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else
            if(audioService != null){
                // This case is for items that aren't downloadable or are already cached, with the
                // service bound. It offers play unless this track is playing, plus pause and stop
                // for this track.
                if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                if(isPlayingCurrentTrack() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else
            if(!isPlayingCurrentTrack() || !audioService.isPlaying())
                addMenuItem(menu, 15, R.string.audio_context_menu_play);			
            // Rewind is only offered once the seek bar has moved past 0.
            if(seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            // Delete is offered for any cached file, whichever branch ran above.
            if(audioCache.isDownloaded(getCurrentFile()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Dialog id 0 comes from DialogFactory. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog;
        switch(id){
        case 0: // '\0'
            dialog = DialogFactory.createDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the menu and keeps references to the items the update methods toggle. It adds the
     * share item's intent only when showShareAction is set and removes that item otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if(showShareAction){
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null){
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(actionProvider != null){
                    // Share history is stored under this file name by the action provider.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String title = getTitle().toString();
                    String currentItem = "";
                    if(playlist != null){
                        AudioItem audioItem = playlist.getItem(currentTrack);
                        if(audioItem != null){
                            currentItem = audioItem.getTitle();
                            String artist = audioItem.getArtist();
                            String album = audioItem.getAlbum();
                            String pubDate = audioItem.getPubDate();
                            boolean hasArtist = artist != null && artist.length() > 0 ? true : false;
                            boolean hasAlbum = album != null && album.length() > 0 ? true : false;
                            boolean hasPubDate = pubDate != null && pubDate.length() > 0 ? true : false;
                            // Builds "Title (artist, album, date) uri". For example, artist
                            // "Host", no album and a parsable date give "Ep 5 (Host, <abbrev.
                            // date>) <uri>". An unparsable date is left out.
                            if(hasArtist || hasAlbum || hasPubDate){
                                currentItem = (new StringBuilder()).append(currentItem).append(" (").toString();
                                if(hasArtist){
                                    currentItem = (new StringBuilder()).append(currentItem).append(artist).toString();
                                    if(hasAlbum)
                                        currentItem = (new StringBuilder()).append(currentItem).append(", ").append(album).toString();
                                    if(hasPubDate){
                                        Date pubDateDate = DateParser.parse(pubDate);
                                        if(pubDateDate != null)
                                            currentItem = (new StringBuilder()).append(currentItem).append(", ").append(DateUtils.formatDateTime(this, pubDateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE)).toString();
                                    }
                                } else
                                if(hasAlbum){
                                    currentItem = (new StringBuilder()).append(currentItem).append(album).toString();
                                    if(hasPubDate){
                                        Date pubDateDate = DateParser.parse(pubDate);
                                        if(pubDateDate != null)
                                            currentItem = (new StringBuilder()).append(currentItem).append(", ").append(DateUtils.formatDateTime(this, pubDateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE)).toString();
                                    }
                                } else
                                if(hasPubDate){
                                    Date pubDateDate = DateParser.parse(pubDate);
                                    if(pubDateDate != null)
                                        currentItem = (new StringBuilder()).append(currentItem).append(DateUtils.formatDateTime(this, pubDateDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE)).toString();
                                }
                                currentItem = (new StringBuilder()).append(currentItem).append(")").toString();
                            }
                            // The item URI always follows the title, after a space.
                            currentItem = (new StringBuilder()).append(currentItem).append(" ").append(audioItem.getUri()).toString();
                        }
                    } else{
                        currentItem = title;
                    }
					
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] {
                    		currentItem
                    }));
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else{
            // When sharing is off, the share item is removed so it never shows.
            menu.removeItem(R.id.share);
        }
        // Helper-added items are appended after the episode items.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the background image references when the activity is destroyed.
     */
    @Override
    protected void onDestroy(){
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(backgroundView != null){
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Reuses this activity for a new episode request. It adopts the manager's playlist if there is
     * one and loads TRACK_INDEX only when the extra is present.
     */
    @Override
    protected void onNewIntent(Intent intent){
        if(intent != null){
            setIntent(intent);
            Playlist currentPlaylist = Podcast17360_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
                playlist = currentPlaylist;
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackIndex != -1)
                loadTrack(trackIndex);
        }
    }

    /**
     * Options menu actions mirror the context menu: download here never autoplays, and goto loads
     * the playlist's current index.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean autoPlay;
        switch(item.getItemId()){
        case R.id.download:
            if(audioCache != null){
                autoPlay = false;
                audioCache.requestDownload(getCurrentFile(), false, autoPlay);
            } else{
                Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;

        case R.id.cancel_download:
            if(audioCache != null){
                audioCache.cancelDownload(getCurrentFile());
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null){
                // An index of -1 means the playlist has no current track, and a toast is shown
                // instead of loading.
                int currentIndex = playlist.getCurrentIndex();
                if(currentIndex != -1)
                    loadTrack(currentIndex);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;

        case R.id.preferences:
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;

        // Stop is only sent when the service holds this playlist.
        case R.id.stop:
            if(isPlaybackInPlaylist()){
                intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            break;

        // Same rewind logic as context entry 18.
        case R.id.rewind:
            if(isPlaybackInPlaylist()){
                audioService.seekTo(0);
                if(audioCache != null && playlist != null){
                    AudioItem audioItem = playlist.getCurrentItem();
                    if(audioItem != null)
                        audioCache.setProgress(audioItem.getUri(), 0);
                }
                if(getSeekBar() != null && isPlayingCurrentTrack()){
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;

        case R.id.delete:
            if(audioCache != null){
                audioCache.deleteItem(getCurrentFile());
            } else{
                intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
                startService(intent);
            }
            break;

        default:
            // Unknown ids go to the action bar helper first, then to the superclass. The result is
            // false only if neither handles the item.
            if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
                return false;
            break;
        }
        return true;
    }

    /**
     * Reports the pause to the activity tracker.
     */
    @Override
    protected void onPause(){
        ActivityTracker.onPause(this);
        super.onPause();
    }

    /**
     * Lets DialogFactory refresh dialog 0 each time it is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        super.onPrepareDialog(id, dialog);
        if(id == 0)
            DialogFactory.prepareDialog(dialog);
    }

    /**
     * Recomputes the menu each time it is shown, using the same tests as updateMenuItems. Here
     * cancel also counts QUEUED, and all download items need allowDownload.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        boolean isDownloadable;
        // Goto is visible only when the service plays this playlist, its current index is set and
        // it differs from the shown track.
        if(gotoCurrentTrackItem != null)
            if(playlist != null && audioService != null){
                boolean isPlaybackInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean shouldBeVisible = isPlaybackInPlaylist && currentIndex != -1 && currentIndex != currentTrack;
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
            } else{
                gotoCurrentTrackItem.setVisible(false);
            }
        if(allowDownload && audioCache != null && playlist != null){
            String fileUrl = getCurrentFile();
            AudioItem currentItem = playlist.getItem(currentTrack);
            isDownloadable = currentItem != null && currentItem.isDownloadable() && !audioCache.isDownloaded(fileUrl);
            if(downloadItem != null)
                downloadItem.setVisible(isDownloadable && canDownload(fileUrl));
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileUrl));
            if(deleteItem != null)
                deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCache.isDownloaded(getCurrentFile()));
        } else{
            if(downloadItem != null)
                downloadItem.setVisible(false);
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if(deleteItem != null)
                deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves currentTrack so onCreate can restore the shown episode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    /**
     * Gets the screen working each time it becomes visible: playlist, track, play mode, both
     * service bindings, the three receivers and a seek bar sync.
     */
    @Override
    protected void onStart(){
        super.onStart();
        ActivityTracker.onStart(this);
        // The playlist is taken from the shared manager when none is held yet.
        if(playlist == null){
            playlist = Podcast17360_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast17360_PlaylistManager.getCurrentPlaylist();
        }
        // A known track wins. Otherwise the intent's TRACK_INDEX is loaded, and -1 loads nothing.
        if(playlist != null){
            if(currentTrack != -1)
                loadTrack(currentTrack);
            else{
                Intent intent = getIntent();
                if(intent != null){
                    int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
                    if(startTrack != -1)
                        loadTrack(startTrack);
                }
            }
        }
        streamMode = PodcastPreferences.getPlayMode(this);
        // The bind flags prevent a second bind while one is pending or active. The START intent
        // carries player type 2.
        if(!audioServiceBound && !audioServiceBinding){
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, 1);
        }
        if(!audioCacheBound && !audioCacheBinding){
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, audioCacheConnection, 1);
        }
        // Receivers are registered once per start. onStop unregisters them and resets the fields
        // to null, so the next onStart registers them again.
        if(audioServiceReceiver == null){
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast17360_Episode$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }
        if(fileDownloaderReceiver == null){
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast17360_Episode$FileDownloaderReceiver(this);
            if(fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, intentFilter);
        }
        if(audioCacheReceiver == null){
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast17360_Episode$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, intentFilter);
        }
        // Syncs the seek bar. While the service is unbound this does nothing, because
        // updateSeekBar needs audioService.
        updateSeekBar();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    /**
     * Saves the cache under the same file name the cache receiver checks on LOADED, then releases
     * the bindings, receivers and stored views.
     */
    @Override
    protected void onStop(){
        super.onStop();
        // With the cache unbound, a SAVE_CACHE intent asks the service to save instead.
        if(audioCache != null)
            audioCache.saveCache("Podcast17360_cache.dat");
        else{
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17360_cache.dat");
            startService(intent);
        }
        // Unbinding also covers a pending bind. Clearing the flags and references makes every
        // later null check see the service as gone.
        if(audioServiceBound || audioServiceBinding){
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if(audioCacheBound || audioCacheBinding){
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(fileDownloaderReceiver != null){
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheReceiver != null){
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // The stored status and seek views are dropped, so the next use looks them up again.
        statusText = null;
        seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    
}

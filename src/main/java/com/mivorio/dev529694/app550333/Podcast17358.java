/*
 * Shows a podcast episode list and drives playback, downloads and ringtone setting for it through
 * bound services. The playlist is either built directly from resource arrays or, when it is
 * expandable, loaded and expanded by the playlist manager service. PlaylistManagerReceiver handles
 * the manager's broadcasts and replaces the playlist field. onStart binds the audio and cache
 * services and registers four receivers; onStop saves the list, unbinds the services and
 * unregisters the receivers. Context menus, option items and the player buttons all act on the
 * shared playlist, then push it to the audio service before sending play, pause or stop intents.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast17358 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it; it decides whether download entries appear in the
     * context menu.
     */
    private static boolean showDownloadOptions = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * The running cache-load task. startCacheLoad cancels any previous task before starting a new
     * one, and onStop cancels and clears it.
     */
    Podcast17358_CacheLoadTask2 cacheLoadTask;
    /**
     * Saved and restored with the instance state. While it is set, onPrepareDialog fills dialog 2
     * and onSaveInstanceState records that dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. postTrackInfo and the asset error path clear it.
     * onSaveInstanceState saves it while set, and onCreate treats a restored item as a showing
     * dialog.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * A URI that shouldFetchMetadata refuses. It is volatile so that a write from any thread is
     * seen by the thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * Scroll offset of the track info text. onSaveInstanceState saves it, and a runnable posted
     * from onPrepareDialog gets this activity so it can apply it again.
     */
    int scrollY;
    /**
     * Strings shown by the track info dialog; a null or empty value hides the matching heading,
     * divider line and text.
     */
    String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    private View trackInfoView;
    /**
     * True when the playlist is built by the manager service; it enables saving in onStop and
     * re-syncing in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;
    private TextView titleView;
    private ImageView albumArtView;
    /**
     * Last status text, kept so it can be saved and written back after the activity is recreated.
     */
    private String statusText;
    /**
     * The refresh action item; null until the options menu is built, and also when refresh is
     * removed from the menu.
     */
    private MenuItem refreshItem;
    /**
     * When set, bindPlaylist may start track 0 and then clears it. onCreate sets it to false.
     */
    boolean needsInit;
    /**
     * retainingInstance marks a retained configuration change, needRefreshAction keeps the refresh
     * item in the menu, and progressWhenReady remembers a spinner requested before the menu
     * existed.
     */
    private boolean retainingInstance, needRefreshAction, progressWhenReady;

    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it whole, and all the
     * receivers read it.
     */
    Playlist playlist;
    PlaylistListener playlistListener;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Null until the audio service connects and again after onDestroy, so code that uses it checks
     * it or relies on a check made earlier.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheBinding, it keeps onStart from binding the cache service twice; onStop
     * unbinds when either is set.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    AudioCacheService audioCache;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * This screen's index in the action bar navigation; -1 until onCreate looks it up.
     */
    int currentIndex = -1;
    private PlayMode playMode = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * audioBound and audioBinding together prevent a second bind. Binding is set just before
     * bindService is called, and onStop clears both after unbinding.
     */
    boolean audioBound = false;
    private boolean audioBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean unusedFlag = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Added to adapter positions to get playlist indexes. It is private and never assigned in this
     * class, so it stays 0 and list positions equal playlist indexes.
     */
    private int listOffset;
    private ServiceConnection audioConnection = new Podcast17358_AudioServiceConnection7(this);
    private ServiceConnection cacheConnection = new Podcast17358_CacheServiceConnection3(this);
    private ProgressTimer progressTimer = new ProgressTimer(new Podcast17358_ProgressTimerCallback(this));
    Runnable updateRunnable = new Podcast17358_UpdateRunnable(this);

    /**
     * Builds the share label for an item: the title, then album, artist and formatted air date in
     * parentheses joined by commas, then the URI. For title T, artist A and no album or date, the
     * result is "T (A) uri". An item with no title gives only its URI, and a null item or one with
     * neither title nor URI gives empty text. Every result is wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String airdate = audioItem.getPubDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAirdate = airdate != null && airdate.length() > 0;
                // label starts as the title, so it is non-empty in this branch and a space always
                // separates it from the URI below.
                String label = title;
                if (hasAlbum || hasArtist || hasAirdate) {
                    String details = title + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasAirdate) {
                            // The air date is parsed and shown as an abbreviated date without the
                            // time, in the device's locale.
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(airdate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        details = details + artist;
                        if (hasAirdate) {
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(airdate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAirdate) {
                        details = details + DateUtils.formatDateTime(this, DateParser.parse(airdate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    label = details + ")";
                }
                text = (label.length() > 0 ? label + " " : label) + audioItem.getUri();
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Runs its checks in order: external storage mounted, a playlist, a valid item, a track that
     * is not a live stream, and, for type 1, a phone type other than 0. Only when every check
     * passes does it hand the item, the playlist folder and the type to SetRingtoneService. Each
     * failed check shows its own toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // A missing TelephonyManager counts as having a phone, so only an explicit
                        // type 0 blocks type 1.
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
                        boolean hasPhone = true;
                        if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
                            hasPhone = false;
                        }
                        if (!hasPhone && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than 1, 2 or
            // 4, so callers must pass one of those even to reach an error toast.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge as the maximum age
     * in milliseconds. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts that
     * answer it.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.action.LOAD", null, this, Podcast17358_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17358_playlist.json");
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Ends a track info fetch. The task and item are cleared first, so onSaveInstanceState no
     * longer saves a pending item. The result is then posted through the handler to run on the
     * main thread.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Podcast17358_TrackInfoReadyRunnable(this, audioItem, streamMetadata));
        }
    }

    // Fills the track info fields shown in the track info dialog.
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // With real stream metadata, the title gets the current song after a blank line, and the
        // stream block lists status, listeners, peak listeners, maximum listeners and bitrate, one
        // per line. Otherwise only the item title is kept and the stream block is emptied, which
        // hides it in the dialog. Artist, album and year are always cleared, so those sections are
        // always hidden.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String property = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackTitle = item.getTitle() + property + property + metadata.getSongTitle();
            } else {
                this.trackTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online.
            this.trackShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(property)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(property)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(property)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(property)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            this.trackTitle = item.getTitle();
            this.trackShoutcast = "";
        }
        this.trackArtist = "";
        this.trackAlbum = "";
        this.trackYear = "";
        this.trackDescription = item.getDescription();
    }

    /**
     * Applies a repeat mode to the service and to the playlist, whichever exist, and persists it
     * under REPEAT_MODE. The message is shown through one reused toast, so repeated presses
     * replace its text instead of stacking new toasts.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        // This preference file is the one onClick reads back to choose the next repeat mode, so
        // both must use the same name and key.
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next press of the repeat button reads the
                // new value.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * True only when the cache service is connected and the file at its cache path for the URI
     * exists on disk. With no cache service, every track counts as not downloaded.
     */
    boolean isDownloaded(String uri) {
        return this.audioCache != null && uri != null && uri.length() > 0 && new File(this.audioCache.getPath(uri)).exists();
    }

    /**
     * Refuses null URIs and the URI recorded in lastBadHtml; onPrepareDialog then posts empty
     * metadata instead of starting a fetch.
     */
    boolean shouldFetchMetadata(String s) {
        return s != null && !s.equals(this.lastBadHtml);
    }

    /**
     * Marks the position as current, pushes the playlist to the service and starts the service
     * with its play action. SEEK_TO is added from the cache's saved progress so playback resumes
     * where it left off. Nothing is sent while the service is not connected or the adapter has no
     * item at that position.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setUserInitiated(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
            if (this.audioCache != null) {
                int savedPosition = this.audioCache.getProgress(audioItem.getUri());
                // Only a non-negative saved progress is forwarded; a saved value of 42000 makes
                // the service receive SEEK_TO 42000, and 0 after a rewind starts from the
                // beginning.
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Clearing the cached title view makes setStatusText look it up again the next time it
            // is used.
            this.titleView = null;
            // If not yet bound, the same play intent is used to bind, and audioBinding is set
            // first so bindAudioService will not bind a second time.
            if (!this.audioBound) {
                this.audioBinding = true;
                bindService(intent, this.audioConnection, 1);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the track it is currently on.
    void syncWithService(Playlist newPlaylist) {
        // Does nothing until the service is connected and a new playlist is given. If the service
        // holds a different playlist object that is also not the same list as newPlaylist, it
        // returns without handing anything over, so another list's playback is left alone.
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // When the service already holds this activity's own playlist object, index
                // mapping is skipped and only the player state is copied.
                if (!current.isSameInstance(this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is used only if the item there is still the
                    // service's current item. Otherwise the current item is looked up in the new
                    // list, first as an item and then by URI. For example, if the playing episode
                    // now sits at index 5, the new list's current index becomes 5.
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new list's current index as
                    // it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when no index matched, so the list can show
                // whether the service is playing or paused.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }

    /**
     * Stores the text for the instance state and writes it into the track title view, which is
     * looked up lazily. If that view is not found, the text is only stored.
     */
    void setStatusText(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * Maps the type codes used by setAsRingtone and onContextItemSelected, 1, 2 and 4, to display
     * names; any other code throws.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case 1: {
                return getString(R.string.ringtone);
            }
            case 2: {
                return getString(R.string.notification_sound);
            }
            case 4: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * Starts a rebuild of the playlist from the four resource arrays. A new playlist holding only
     * name, source, modes and detail activity goes into the manager's static slot. The EXPAND
     * intent names the arrays and sets SAVE_AFTER_EXPANDING. The refresh spinner then runs until
     * PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast17358_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast17358/podcast_playlist_550333_529694_17358")
                .setSource(PlaylistSource.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17358_Episode").build();
        // If the builder returns null, an error toast is shown and the current playlist is bound
        // again unchanged.
        if (newPlaylist != null) {
            Podcast17358_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17358_track_files);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17358_track_titles);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17358_track_descriptions);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17358_track_types);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17358_playlist.json");
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylist(getListView());
        }
    }

    // The list always plays sequentially; the fallbacks below never run.
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Persists the first visible row and its pixel offset from the top, plus the playlist's player
     * state and current index, to this activity's private preferences. bindPlaylist reads
     * listIndex and listTop back to restore the scroll. An empty list stores a top of 0.
     */
    private void saveListPosition() {
        final ListView listView = getListView();
        final int firstVisiblePosition = listView.getFirstVisiblePosition();
        final View child = listView.getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    // The player state is stored as its enum name.
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Builds plain-text share content. While the service is active, it uses the now-playing text
     * (unless it is the no_track placeholder) followed by the current item's URI. Otherwise it
     * uses the label of the playlist's current item. If both give nothing, it uses the screen
     * title inside the listening_to string.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = buildTrackLabel(this.playlist.getCurrentItem());
        }
        // The fallback uses the action bar title for this screen's navigation index.
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.currentIndex)) : text;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Uses the same lazy lookup as setStatusText, but onStop does not clear this view, so it is
     * looked up once per instance.
     */
    void setCurrentTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. If the menu is not built yet it
     * only sets progressWhenReady, and onCreateOptionsMenu calls this method again once the item
     * exists.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        }
        else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Replaces any running cache-load task with a new one, cancelling the old one with
     * cancel(true), so repeated LOADED broadcasts do not leave earlier tasks running alongside.
     */
    void startCacheLoad() {
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
        }
        this.cacheLoadTask = new Podcast17358_CacheLoadTask2(this);
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call; later calls swap the playlist, and a non-null
     * cache service, into the existing adapter. It then restores the saved scroll position. A null
     * cache service is not pushed into an existing adapter, so the adapter keeps whatever it had.
     */
    void bindPlaylist(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCache, R.layout.podcast_list_row_podcast17358));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                    if (this.audioCache != null) {
                        playlistAdapter.setCacheService(this.audioCache);
                    }
                }
            }
            final SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Restores listIndex and listTop written by saveListPosition; with nothing saved,
                // the list goes to the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // One-shot auto-start, which runs only when needsInit is set, a playlist exists and
            // the service is connected; needsInit is cleared afterwards.
            if (this.needsInit && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or paused on a different playlist; a
                // pause on this same playlist is left as it is.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                this.needsInit = false;
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the service holds the same list.
     * The receivers and the prev and next buttons use it to decide whether to act through the
     * service.
     */
    final boolean isServicePlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Restores the plain refresh item and clears progressWhenReady, so a menu built later does not
     * bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, which is set
     * before the SAVE intent is sent; the intent itself carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.action.SAVE", null, this, Podcast17358_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17358_playlist.json");
        Podcast17358_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Binds to the audio service with a START intent unless already bound or binding. audioBinding
     * is set before bindService, so a second call made before the connection arrives does nothing.
     */
    final void bindAudioService() {
        if (!this.audioBound && !this.audioBinding) {
            this.audioBinding = true;
            final Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioConnection, 1);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            // Play resumes the playlist's current track, or index 0 when there is no playlist,
            // after pushing the playlist to the service. Nothing happens while the service is not
            // connected.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17358");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // While the service holds this playlist, previous and next go through the service.
                // Otherwise only the list's current index moves and the rows redraw, without
                // starting playback.
                if (isServicePlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isServicePlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter) getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                }
                else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The current mode is read back from the preference that setRepeatMode writes,
                // defaulting to OFF. Each press steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                // valueOf throws if the stored name is not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        Intent shareIntent = null;
        int itemId = menuItem.getItemId();
        boolean handled;
        // Item ids are the adapter positions set in onCreateContextMenu, and adding listOffset
        // turns them into playlist indexes. An id of -1 goes straight to the superclass.
        if (itemId != -1) {
            final int n = itemId + this.listOffset;
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 pass ringtone types 1, 2 and 4, each only when its enabled flag is
                // set.
                case 1: {
                    if (this.ringtoneEnabled) {
                        setAsRingtone(n, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        setAsRingtone(n, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        setAsRingtone(n, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.shareContextEnabled) {
                        // Share uses the label of the chosen row, not of the track that is
                        // playing.
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(n);
                            if (item != null) {
                                String label = buildTrackLabel(item);
                                String text = label.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.currentIndex))
                                        : label;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    // The item is stored before dialog 3 opens, because onPrepareDialog for that
                    // dialog reads trackInfoItem to start the fetch.
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            this.trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem b3 = this.playlist.getItem(n);
                        // Downloads are requested only for downloadable items that are not live
                        // streams. The third requestDownload argument, true here and false in
                        // group 12, matches the AUTOPLAY extra on the fallback intents, and
                        // AudioCacheServiceReceiver checks AUTOPLAY before starting playback.
                        if (b3 != null && b3.isDownloadable() && !b3.getTrackType().isLiveStream()) {
                            if (this.audioCache != null) {
                                this.audioCache.requestDownload(b3.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", b3.getUri());
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17358");
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem b4 = this.playlist.getItem(n);
                        if (b4 != null && b4.isDownloadable() && !b4.getTrackType().isLiveStream()) {
                            if (this.audioCache != null) {
                                this.audioCache.requestDownload(b4.getUri(), false, false);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", b4.getUri());
                                intent2.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancel needs the connected cache service; this group has no intent fallback.
                    if (this.playlist != null && this.audioCache != null) {
                        final AudioItem b5 = this.playlist.getItem(n);
                        if (b5 != null) {
                            this.audioCache.cancelDownload(b5.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    // Stream and Play both go through playTrack, which resumes at any saved
                    // progress in the cache.
                    playTrack(n);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17358");
                    break;
                }
                case 15: {
                    playTrack(n);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17358");
                    break;
                }
                case 16: {
                    // Pause and stop act only when the chosen row is the service's current track
                    // on this same playlist; on any other row they do nothing.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setUserInitiated(true);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setUserInitiated(true);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    // Rewind seeks the player to 0 when the row is the service's current track.
                    // Whenever a cache service exists, it also resets the saved progress to 0, so
                    // the next playTrack starts at the beginning. With no cache service and a row
                    // that is not current, nothing changes and the list is not redrawn.
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewound;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            this.audioService.updatePlaylist();
                            this.audioService.setUserInitiated(true);
                            this.audioService.seekTo(0);
                            if (this.audioCache != null) {
                                this.audioCache.setProgress(this.playlist.getUri(n), 0);
                            }
                            rewound = true;
                        }
                        else if (this.audioCache != null) {
                            this.audioCache.setProgress(this.playlist.getUri(n), 0);
                            rewound = true;
                        }
                        else {
                            rewound = false;
                        }
                        if (rewound) {
                            final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem b8 = this.playlist.getItem(n);
                        if (b8 != null) {
                            if (this.audioCache != null) {
                                // Delete goes through the connected cache service, or a DELETE
                                // intent when there is none; AudioCacheServiceReceiver shows the
                                // deleted toast for tracks in this playlist.
                                this.audioCache.deleteItem(b8.getUri());
                            }
                            else {
                                final Intent intent3 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", b8.getUri());
                                startService(intent3);
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Unknown groups return the superclass result directly and skip setting
                    // handled.
                    return super.onContextItemSelected(menuItem);
                }
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        // currentIndex is -1 only on a fresh instance, so the navigation index is looked up once
        // per instance.
        if (this.currentIndex == -1) {
            this.currentIndex = ActionBarHelper.getActivityIndex((Context) this);
        }
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Podcast17358.themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, supportActionBar, this.currentIndex);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        // Restores the track info dialog state, the status text and the refresh flags saved by
        // onSaveInstanceState.
        if (bundle != null) {
            boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            new StringBuilder("got mLastBad7Html: ").append(this.lastBadHtml).toString();
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A restored pending item counts as showing track info, which below selects a max age
            // of 0 for the playlist load.
            restoringTrackInfo = this.trackInfoItem != null ? true : showing;
            this.trackTitle = bundle.getString("TrackInfoTitle");
            this.trackAlbum = bundle.getString("TrackInfoAlbum");
            this.trackArtist = bundle.getString("TrackInfoArtist");
            this.trackYear = bundle.getString("TrackInfoYear");
            this.trackShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackDescription = bundle.getString("TrackInfoDescription");
            this.scrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setStatusText(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        this.needsInit = false;
        // With no load or expansion running, this chooses between a manager-driven playlist and
        // one built from resources. While one is running, no new request is sent and only the
        // refresh state is restored.
        if (!Podcast17358_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17358_track_types, R.array.Podcast17358_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // The max age is 0 while track info is being shown or restored, and 86,400,000 ms
                // (24 × 60 × 60 × 1000, one day) otherwise.
                if (this.showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0L;
                }
                else {
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);
            }
            else {
                // A list that is not expandable is built synchronously from the four resource
                // arrays and bound straight away.
                this.playlist = new PlaylistBuilder(this).setName("Podcast17358/podcast_playlist_550333_529694_17358")
                        .setTrackResources(this, R.array.Podcast17358_track_files, R.array.Podcast17358_track_titles,
                                R.array.Podcast17358_track_descriptions, R.array.Podcast17358_track_types)
                        .setSource(PlaylistSource.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17358_Episode").build();
                bindPlaylist(listView);
            }
        }
        else {
            if (bundle == null) {
                // On a fresh start during a running load there are no saved flags, so
                // expandability is computed again; with a bundle, the restored values are kept.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17358_track_types, R.array.Podcast17358_track_files);
            }
            if (Podcast17358_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        final Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the raw adapter position; onContextItemSelected adds listOffset
        // again to reach the playlist index.
        final int n = this.listOffset + contextMenuInfo.position;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem b = this.playlist.getItem(n);
            if (b != null) {
                contextMenu.setHeaderTitle(b.getTitle());
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // With no cache service, only share and track info are offered.
            if (this.audioCache != null) {
                // This branch covers remote downloadable items that are not downloaded yet, where
                // the entries depend on cache status. Local files, downloaded items and anything
                // else go to the else branch, which is driven by the playlist's player state.
                if (b != null && b.isDownloadable() && !b.isLocalFile() && !this.audioCache.isDownloaded(b.getUri())) {
                    if (Podcast17358.showDownloadOptions) {
                        final String uri = b.getUri();
                        boolean canDownload = false;
                        if (this.audioCache != null) {
                            final CacheStatus status = this.audioCache.getStatus(uri);
                            // Download is offered unless the item is queued, downloading,
                            // downloaded or playing. Download-and-play is also withheld while the
                            // item is streaming.
                            canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (this.audioCache.getStatus(b.getUri()) != CacheStatus.STREAMING) {
                                contextMenu.add(11, contextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, contextMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    final String uri = b.getUri();
                    if (this.audioCache != null && this.audioCache.getStatus(uri) == CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, contextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    final String streamUri = b.getUri();
                    boolean canStream = false;
                    if (this.audioCache != null) {
                        final CacheStatus status = this.audioCache.getStatus(streamUri);
                        // Stream is offered unless the item is streaming, downloading, downloaded
                        // or playing.
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        contextMenu.add(14, contextMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent requires the service to hold this same playlist with this row as
                    // its current index.
                    final boolean isCurrent = this.audioService != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, contextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track while it plays or is paused. Rewind
                    // appears for it when the player position is past 0, and for any other track
                    // when the cache holds progress above 0.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, contextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCache.getProgress(b.getUri()) > 0) {
                        contextMenu.add(18, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    final boolean isCurrent = this.audioService != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                    final PlayerState state = this.playlist.getPlayerState();
                    // Play is hidden only while this exact row is Playing; a Preparing row shows
                    // it together with Pause.
                    if (!isCurrent || state != PlayerState.Playing) {
                        contextMenu.add(15, contextMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            contextMenu.add(16, contextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for the current row in every state except Stopped.
                        if (state != PlayerState.Stopped) {
                            contextMenu.add(17, contextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCache.getProgress(b.getUri()) > 0) {
                        contextMenu.add(18, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (b != null && this.audioCache.isDownloaded(b.getUri())) {
                        contextMenu.add(19, contextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share, when enabled, and track info are added for every valid row, whatever its
            // cache state.
            if (this.shareContextEnabled) {
                contextMenu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
            contextMenu.add(6, contextMenuInfo.position, 0, R.string.track_info_dialog_title);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory; dialog 2 is the track info view with OK and cancel
        // listeners; dialog 3 is an indeterminate progress dialog shown while info is fetched. The
        // inflated info view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Podcast17358_TrackInfoOkListener(this))
                        .setOnCancelListener(new Podcast17358_TrackInfoCancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast17358_TrackInfoProgressCancelListener(this));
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // With sharing disabled, the item is removed. When enabled, the ShareActionProvider gets
        // the intent built now, so it reflects the track at the time the menu was created.
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(supportMenuInflater, menu);
        // The refresh item is kept only when needRefreshAction is set. Capturing it here lets a
        // spinner requested earlier through progressWhenReady appear now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Cancels any track info fetch and drops the references to the service and the album art
        // view; unbinding and unregistering happen in onStop.
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Opens the episode screen for the tapped row. The playlist is passed through the
        // manager's static slot and only the index goes in the intent. Negative positions open
        // nothing, and the launch goes through ActivityTracker.
        final int n3 = this.listOffset + position;
        if (n3 >= 0) {
            final Intent intent = new Intent(this, Podcast17358_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", n3);
            Podcast17358_PlaylistManager.setCurrentPlaylist(this.playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saving the scroll first lets bindPlaylist restore it when the rebuilt list is
                // bound.
                saveListPosition();
                expandPlaylist();
                Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17358");
                Analytics.logSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                // Shuffle items set the mode on the playlist but report unhandled, so
                // ActionBarHelper and the superclass also get the item.
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items need a playlist; without one they fall through as unhandled.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                // Requires the service to hold this same playlist with a current index, the same
                // test onPrepareOptionsMenu uses to show the item; otherwise a toast says there is
                // no current track.
                if (this.playlist != null && this.audioService != null) {
                    final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    final int j = this.playlist.getCurrentIndex();
                    if (samePlaylist && j != -1) {
                        final Intent intent = new Intent(this, Podcast17358_Episode.class);
                        intent.addFlags(67108864);
                        intent.putExtra("TRACK_INDEX", j);
                        Podcast17358_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Unhandled items go to ActionBarHelper and then to the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so that bindPlaylist can restore it later.
        saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and the view has been inflated.
        // Each optional section hides or shows its heading, divider line and text together,
        // depending on whether its value is empty.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows the track_has_no_title string instead of a
                    // blank line.
                    if (this.trackTitle != null && this.trackTitle.length() > 0) {
                        textView.setText(this.trackTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById3 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist != null && this.trackArtist.length() > 0) {
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById5 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById7 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear != null && this.trackYear.length() > 0) {
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById9 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById11 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackDescription != null && this.trackDescription.length() > 0) {
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (viewById11 != null) {
                        viewById11.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view, so it runs after the new description text
                            // has been laid out.
                            scrollView.post(new Podcast17358_ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (viewById11 != null) {
                        viewById11.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the fetch for trackInfoItem. Live streams get a metadata fetch
            // unless their URI is the recorded bad one. Assets are read through an asset file
            // descriptor, and other tracks go through StreamInfoTask. Each task is kept in
            // trackInfoTask so that onDestroy can cancel it.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (shouldFetchMetadata(item.getUri())) {
                        this.trackInfoItem = item;
                        Podcast17358_MetadataFetchListener listener = new Podcast17358_MetadataFetchListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    this.trackInfoItem = item;
                    Podcast17358_TrackInfoListener listener = new Podcast17358_TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        this.trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix when one is set;
                            // folder "eps" and URI "a.mp3" give "eps/a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            // An asset that cannot be opened clears the pending fetch and posts
                            // the error runnable for the item.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Podcast17358_TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else {
                // With no item recorded, the missing-info runnable is posted and the failure is
                // logged as a secondary event.
                if (this.handler != null) {
                    this.handler.post(new Podcast17358_MissingTrackInfoRunnable(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Shows goto_current_track only when the service holds this playlist and the playlist has
        // a current index.
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int j = this.playlist.getCurrentIndex();
                item.setVisible(samePlaylist && j != -1);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For manager-driven lists, this follows the manager's last status: after an expansion it
        // expands again, and after a save it reloads with a one-day max age; any other status
        // sends nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Podcast17358_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is kept until onResume applies it once.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the list scroll, any pending track info item, the bad URI and all dialog strings.
        // The dialog's scroll offset is read from the view only while the dialog is showing;
        // otherwise no offset is saved and onCreate falls back to 0.
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.scrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackTitle);
        bundle.putString("TrackInfoAlbum", this.trackAlbum);
        bundle.putString("TrackInfoArtist", this.trackArtist);
        bundle.putString("TrackInfoYear", this.trackYear);
        bundle.putString("TrackInfoShoutcast", this.trackShoutcast);
        bundle.putString("TrackInfoDescription", this.trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio and cache services and registers the four receivers. Each step is
        // guarded by a flag or null check, so a repeated onStart does not bind or register twice;
        // onStop undoes each step.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), this.currentIndex);
        this.playMode = PodcastPreferences.getPlayMode(this);
        bindAudioService();
        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);
        }
        if (this.audioCacheReceiver == null) {
            // The filter covers the seven actions that AudioCacheServiceReceiver tells apart.
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            // AudioServiceReceiver takes no action for NOW_PLAYING_TEXT_CHANGED or TRACK_CHANGED,
            // though both are registered here.
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter2);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, intentFilter4);
            }
        }
        Analytics.trackScreen(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Manager-driven playlists are saved unless the manager is already saving or expanding.
        if (this.playlistExpandable && !Podcast17358_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        if (this.audioBound || this.audioBinding) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBinding = false;
        }
        // The adapter's cache reference is cleared before the cache service is unbound, so the
        // adapter no longer holds the service.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
        if (this.cacheBound || this.cacheBinding) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clears the views cached by lazy lookups; setStatusText will find the title again, and
        // AudioServiceReceiver skips position updates while seekBar is null.
        this.titleView = null;
        this.seekBar = null;
        // Hiding the spinner here also clears progressWhenReady, so a stopped refresh is not shown
        // again on return.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}

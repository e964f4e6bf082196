/*
 * Displays a podcast's episode list and controls playback, downloads and track-info lookups for
 * its entries. The playlist comes either straight from resource arrays or from a playlist manager
 * service, which receives LOAD, EXPAND and SAVE intents and answers with broadcasts; playlists
 * pass to and from it through its static current-playlist field. onStart binds an audio service
 * and a cache service and registers four broadcast receivers, and onStop undoes all of it, so the
 * service references and bound/binding flags the handlers share are valid only between those
 * calls. Long-pressing a row builds a context menu from cache status and player state, whose group
 * id picks the action and whose item id picks the row. Track info runs through a progress dialog
 * that starts a background lookup, then a result dialog filled through applyMetadata.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * Shows podcast episodes in a list.
 */
public class Podcast17362 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this screen shares it; while it is true, onCreateContextMenu
     * may offer the download entries for an item that is not yet cached.
     */
    private static boolean downloadMenuEnabled = true;
    /**
     * Static helper shared across instances; onCreate asks it for the "list" icon placed in the
     * action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 marks the index as unresolved; onCreate fills it from ActionBarHelper, and the value then
     * selects the navigation entry in onStart and supplies the activity title used as the fallback
     * share text.
     */
    int themeIndex = -1;
    /**
     * Starts as STREAM and is reread from PodcastPreferences on every onStart.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    /**
     * Single toast reused by setRepeatMode, so quick repeated taps replace the shown text instead
     * of queueing new toasts.
     */
    private Toast toast = null;
    /**
     * Playlist shown in the list. It is built from resource arrays in onCreate, taken from the
     * playlist manager on its LOADED or EXPANDED broadcasts, or adopted from the audio service on
     * connection while still null.
     */
    Playlist playlist;
    /**
     * Bound audio service; null before onServiceConnected, after onServiceDisconnected and after
     * onDestroy, so the handlers check it before each use.
     */
    AudioService audioService;
    /**
     * Background task started by loadCacheInfo; only the latest one is tracked, because starting a
     * new one cancels the previous one, and onStop cancels it as well.
     */
    Podcast17362_CacheMetadataTask metadataTask;
    PlaylistListener progressListener;
    /**
     * audioServiceBound is set once the connection arrives, while bindingInProgress covers the gap
     * between bindService and that callback; onStop unbinds when either one is set.
     */
    boolean audioServiceBound = false;
    private boolean bindingInProgress = false;
    /**
     * URI of the live stream whose last metadata fetch reported error code -1 or -3;
     * onPrepareDialog skips fetching again for that URI. It is kept across recreation in the saved
     * instance state.
     */
    volatile String lastPageHtml;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Bound cache service, with the same bound/binding flag pair as the audio service; null while
     * unbound.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Item whose track info is being fetched for the progress dialog. onPrepareDialog reads it,
     * applyMetadata and cancellation clear it, and it is saved in instance state so a recreated
     * screen can resume the lookup.
     */
    AudioItem pendingItem;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Enable flags for the ringtone, notification and alarm actions and for the per-row and
     * action-bar share entries; the menu code checks them before adding or running those actions.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean refreshPending = false;
    private AudioServiceReceiver audioServiceReceiver;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * Texts shown by the track info dialog, filled by setTrackInfo and saved and restored with the
     * instance state so the dialog content survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and applied once by
     * onPrepareDialog, which then resets it to 0.
     */
    int trackInfoScrollY;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean retainingInstance;
    /**
     * Set when the playlist is adopted from the audio service; bindListAdapter then starts track 0
     * if the service is stopped, or paused on another playlist, and clears the flag.
     */
    boolean needsSelectionRestore;
    /**
     * List view scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    private ImageView backgroundView;
    /**
     * Running track-info task; cancelled from the progress dialog's cancel listener and in
     * onDestroy, and cleared by applyMetadata when a result arrives.
     */
    TrackInfoTask pendingTask;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there; task
     * callbacks and the progress timer use it to reach the UI.
     */
    private final Handler handler = new Handler();
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; DIALOG_GET_TRACK_INFO is the
     * progress dialog that starts a lookup and is swapped for DIALOG_TRACK_INFO when the result
     * arrives.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Context menu group ids: the group picks the action in onContextItemSelected, while each
     * entry's item id carries the list row position.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_MENU_GROUP = 2;
    private static final int ALARM_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int PLAY_MENU_GROUP = 6;
    private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
    private static final int DOWNLOAD_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    private static final int STREAM_MENU_GROUP = 14;
    private static final int PLAY_TRACK_MENU_GROUP = 15;
    private static final int PAUSE_TRACK_MENU_GROUP = 16;
    private static final int STOP_TRACK_MENU_GROUP = 17;
    private static final int REWIND_TRACK_MENU_GROUP = 18;
    private static final int DELETE_TRACK_MENU_GROUP = 19;
    /**
     * Extra key for the episode screen carrying the playlist index to show.
     */
    private static final String TRACK_INDEX = "TRACK_INDEX";
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu shows it then. Saved in instance state.
     */
    private boolean progressPending;
    /**
     * Whether the refresh action stays in the options menu; set only when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track resource arrays describe a playlist the manager must expand; decides
     * between loading through the manager and building the playlist directly.
     */
    private boolean playlistExpandable;
    private String statusText;
    boolean showingTrackInfo;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Offset added to a list row position to get the playlist index, in the context menu handlers
     * and on row clicks.
     */
    private int listOffset;

    // Fixed settings of this list screen.
    private static boolean hasSeekBar() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    private static boolean keepServiceActive() {
        return true;
    }

    private static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    private static boolean showsPlaylistHeader() {
        return false;
    }

    private static String formatTime(int millis) {
        return TimeFormatter.formatMillis(millis);
    }

    /**
     * Builds the "listening to" text for an item. A non-empty title becomes title (album, artist,
     * date) with only the present parts joined by ", ", followed by a space and the URI; an item
     * without title gives just its URI, and a null item or one with neither gives an empty inner
     * text. Example: title Ep1, album Show, artist Ann and no date give "Ep1 (Show, Ann) " plus
     * the URI, then passed to R.string.listening_to.
     */
    private String buildTrackText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String publishDate = item.getPubDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasPublishDate =
                        publishDate != null && publishDate.length() > 0;
                // Parentheses are added only when at least one detail is present, so a bare title
                // is left unchanged.
                if (hasAlbum || hasArtist || hasPublishDate) {
                    String detailsText = title + " (";
                    if (hasAlbum) {
                        detailsText += album;
                        if (hasArtist) {
                            detailsText += ", " + artist;
                        }
                        // The stored publish date text is parsed by DateParser and formatted by
                        // the platform as an abbreviated date in the current locale.
                        if (hasPublishDate) {
                            detailsText += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(publishDate).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        detailsText += artist;
                        if (hasPublishDate) {
                            detailsText += ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(publishDate).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasPublishDate) {
                        detailsText += DateUtils.formatDateTime(this,
                                DateParser.parse(publishDate).getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL);
                    }
                    detailsText += ")";
                    title = detailsText;
                }
                // The title is non-empty in this branch, so a space always separates it from the
                // URI.
                trackText = title.length() > 0 ? title + " " : title;
                trackText += item.getUri();
            } else {
                String name = item.getUri();
                if (name != null && name.length() > 0) {
                    trackText = item.getUri();
                }
            }
        }
        // The result is always the formatted listening_to string, even when the inner text is
        // empty.
        trackText = getString(R.string.listening_to, trackText);
        return trackText;
    }

    /**
     * Asks SetRingtoneService to set the playlist item at index containingFolder as the sound kind
     * given by type. Checks run in order: external storage must be mounted, a playlist must exist,
     * the index must be valid, the item must not be a live stream, and a ringtone needs a
     * phone-capable device while notification and alarm sounds do not. Each failure shows a long
     * toast instead, two of them naming the sound kind through getSoundTypeLabel.
     */
    private void setAsSound(int containingFolder, int type) {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount is treated like missing storage.
        final boolean mountedRW = Environment.MEDIA_MOUNTED.equals(state);
        if (mountedRW) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(containingFolder)) {
                    selectedItem = playlist.getItem(containingFolder);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        String format = getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(type));
                        Toast.makeText(this, format,
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager or PHONE_TYPE_NONE means no phone, and then
                        // only the ringtone type is refused below.
                        boolean hasPhone = telephonyManager != null &&
                                        telephonyManager.getPhoneType() !=
                                                TelephonyManager.PHONE_TYPE_NONE;
                        if (hasPhone || type != RingtoneManager.TYPE_RINGTONE) {
                            // The service receives the item, the playlist folder and the type; its
                            // outcome comes back as a broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM",
                                    selectedItem);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String format = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(type));
            Toast.makeText(this, format, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON file, passing a maximum
     * age in milliseconds for the saved copy. The answer arrives later as PLAYLIST_LOADED, which
     * adopts the playlist, or PLAYLIST_NOT_LOADED, which expands it from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.LOAD", null,
                this, Podcast17362_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17362_playlist.json");
        intent.putExtra(
                "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list: creates a PlaylistAdapter on first use, otherwise hands
     * the existing adapter the current playlist and, if bound, the cache service. It then restores
     * the scroll position stored by saveListPosition, defaulting to row 0 at offset 0, and settles
     * a pending selection restore. Called from onCreate, on service connection and whenever the
     * manager delivers a new playlist.
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService,
                        R.layout
                                .podcast_list_row_podcast17362));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheService(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                // setSelectionFromTop takes the first visible row and its pixel offset; for
                // example listIndex 5 and listTop -40 put row 5 at the top with 40 px scrolled out
                // of view.
                lv.setSelectionFromTop(listIndex, listTop);
            }
            // The restore waits until both the playlist and the service exist; otherwise the flag
            // stays set for a later call.
            if (needsSelectionRestore) {
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean fromPlaylist = playlist.isSamePlaylist(servicePlaylist);
                    // Track 0 starts only when the service is stopped, or paused on a different
                    // playlist; a track paused from this playlist is left to resume.
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !fromPlaylist)) {
                        playTrack(0);
                    }
                    needsSelectionRestore = false;
                }
            }
        }
    }

    /**
     * Finishes a track-info lookup: clears the pending task and item, then on the main thread
     * fills the dialog texts, removes the progress dialog and shows the track info dialog. Lookup
     * callbacks call it, and onPrepareDialog calls it directly, where the post defers the dialog
     * swap until the progress dialog's preparation has returned.
     */
    private void applyMetadata(final AudioItem item,
                              final StreamMetadata metadata) {
        // Cleared before the post, so a cancel or state save arriving in between no longer sees a
        // lookup in progress.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    setTrackInfo(item, metadata);
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * Turns an item and optional stream metadata into the dialog texts. With real metadata, the
     * song title, if any, follows the item title after a blank line, and a status block lists
     * online state, listeners, peak, maximum and bitrate; with null or StreamMetadata.empty() only
     * the item title is used and the status block is empty. Artist, album and year are set to
     * empty, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Identity comparison with the shared empty instance, which onError and non-live lookups
        // pass in.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies a repeat mode to the service and the playlist when present, stores its enum name
     * under REPEAT_MODE in the preferences file that onClick's repeat toggle reads, and shows
     * modeMessage in the shared toast when it is non-empty. Menu items pass null, so they change
     * the mode without a toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String modeMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev529694.app550333.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        repeatMode.name());
                // commit writes synchronously, so the next toggle in onClick reads the new value.
                editor.commit();
            }
        }
        if (modeMessage != null && modeMessage.length() > 0) {
            final String s = modeMessage;
            if (s != null && s.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(s);
                    toast.show();
                }
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isDownloaded(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * True for a non-null URI other than the one recorded in lastPageHtml after a failed fetch;
     * while lastPageHtml is null, any non-null URI differs.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastPageHtml);
    }

    /**
     * Starts playback of the playlist entry at index: marks it current, pushes the playlist to the
     * service, then sends the service's play action with the index and, when the cache service has
     * a saved position of 0 or more for the item, a SEEK_TO extra so playback resumes there. The
     * item is read from the list adapter, so the adapter must be in place. If the service is not
     * bound yet, the same intent is used to bind.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Set before the playlist goes to the service, so the service sees the chosen track as
            // current.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                    index);
            if (audioCacheService != null) {
                int position = audioCacheService.getProgress(item.getUri());
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO",
                            position);
                }
            }
            startService(intent);
            // Dropping the cached view makes setStatusText look the title view up again.
            trackTitleView = null;
            if (!audioServiceBound) {
                bindingInProgress = true;
                bindService(intent, audioServiceConnection,
                        BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track and state.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens. When the service has no playlist
        // yet, the new one is pushed as is; otherwise its player state is copied over first, after
        // the index handling below.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Called before each comparison pass; isSameInstance and isSamePlaylist are used
                // right after it.
                Playlist.prepareComparison();
                if (!current.isSameInstance(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        // A different playlist in the service is left in place and the new one is
                        // not pushed.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is trusted only when it points at the item the
                    // service reports as current; otherwise that item is searched in the new list,
                    // first as an object and then by URI. Example: index -1 and a current item
                    // whose URI is the fifth entry of the new list give index 4.
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index still -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Stores the text for the saved state and shows it in the track title view when the layout has
     * one; the view is looked up lazily and cached until playTrack or onStop drops it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView =
                    (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Shows the elapsed time in the time_current view, looked up once and cached; a layout without
     * that view ignores the call.
     */
    private void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Connection for the audio service. On connect it records the service, clears the binding
     * flag, adopts the service's playlist when this screen has none yet and requests a selection
     * restore, then either builds the adapter or redraws the rows and rebuilds the options menu.
     * On disconnect it drops the reference and both flags, so startAudioService can bind again.
     */
    private ServiceConnection audioServiceConnection =
            new ServiceConnection() {
                public void onServiceConnected(
                        ComponentName className, IBinder service) {
                    audioService = (AudioService) ((ServiceBinder) service).getService();
                    if (audioService != null) {
                        audioServiceBound = true;
                        bindingInProgress = false;
                        if (playlist == null) {
                            playlist = audioService.getPlaylist();
                            needsSelectionRestore = true;
                        }
                        if (getListAdapter() == null) {
                            bindListAdapter(getListView());
                        } else {
                            BaseAdapter adapter =
                                    (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                supportInvalidateOptionsMenu();
                            }
                        }
                    }
                }

                public void onServiceDisconnected(
                        ComponentName className) {
                    audioService = null;
                    audioServiceBound = false;
                    bindingInProgress = false;
                }
            };

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException, and setAsSound only receives the three handled types from the
     * context menu.
     */
    private String getSoundTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Connection for the cache service: on connect the adapter receives the service so rows can
     * show cache state, but only when a playlist exists; on disconnect the reference and flags are
     * cleared. onStop detaches the service from the adapter before unbinding.
     */
    private ServiceConnection audioCacheConnection =
            new ServiceConnection() {
                public void onServiceConnected(
                        ComponentName className, IBinder service) {
                    audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
                    if (audioCacheService != null) {
                        audioCacheBound = true;
                        audioCacheBinding = false;
                        if (playlist != null) {
                            PlaylistAdapter adapter =
                                    (PlaylistAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.setCacheService(audioCacheService);
                            }
                        }
                    }
                }

                public void onServiceDisconnected(
                        ComponentName className) {
                    audioCacheService = null;
                    audioCacheBound = false;
                    audioCacheBinding = false;
                }
            };

    /**
     * Timer whose runnable posts listRefresher to the main-thread handler, so the row refresh runs
     * on the UI thread whichever thread fires it.
     */
    private ProgressTimer adapterHolder = new ProgressTimer(
            new Runnable() {
                public void run() {
                    handler.post(listRefresher);
                }
            });

    /**
     * Redraws all rows by telling the adapter its data changed; does nothing before an adapter is
     * set.
     */
    Runnable listRefresher = new Runnable() {
        public void run() {
            BaseAdapter adapter =
                    (BaseAdapter)getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. A template
     * playlist carrying name, source, shuffle and repeat settings and the detail activity is
     * handed over through the manager's static setCurrentPlaylist before the EXPAND request, which
     * also names the JSON file and asks for a save after expanding. The refresh spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. The local playlist shadows the
     * field, which keeps the old list until the broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast17362_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setName(
                "Podcast17362/podcast_playlist_550333_529694_17362")
                .setSource(PlaylistSource.MANUAL).setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17362_Episode")
                .build();
        // If the builder yields nothing, the user is told and the existing playlist is bound
        // again.
        if (playlist != null) {
            Podcast17362_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17362_track_files);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17362_track_titles);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17362_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17362_track_types);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                    "Podcast17362_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Returns SEQUENTIAL, the order given to playlists built or adopted here and the one the
     * shuffle indicator compares against.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel top in the activity's private preferences for
     * bindListAdapter to restore, plus the playlist's player state name and current index when a
     * playlist exists. Called on pause and before a refresh, so the list reopens where it was
     * after the manager replaces the playlist.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, and offset 0 is stored then.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    PlayerState state = playlist.getPlayerState();
                    final String name = state.name();
                    editor.putString("playerState", name);
                    int current = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", current);
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service holds the same playlist as this screen by isSamePlaylist; whether
     * anything is playing is not checked.
     */
    final boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent. While the service is active, the text is the
     * now-playing text wrapped in listening_to, unless it equals the no_track string, followed by
     * the current item's URI; otherwise it is buildTrackText for the playlist's current item. If
     * still empty, listening_to wraps the activity title from ActionBarHelper.
     */
    private Intent buildShareIntent() {
        String subject = "";
        if (audioService != null &&
                audioService.isActive()) {
            String stationName = audioService.getNowPlayingText();
            if (stationName != null && stationName.length() > 0 &&
                    !stationName.equals(getString(R.string.no_track))) {
                subject = getString(R.string.listening_to, stationName);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
                if (subject.length() > 0) {
                    subject += " ";
                }
                subject += current.getUri();
            }
        } else {
            if (playlist != null &&
                    playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                subject = buildTrackText(item);
            }
        }
        if (subject.length() == 0) {
            String appName = ActionBarHelper.getActivityTitle(this, themeIndex);
            subject = getString(R.string.listening_to, appName);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
        return sendIntent;
    }

    /**
     * Shows the indeterminate spinner on the refresh action, or records the request in
     * progressPending while the menu has not been created; onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Removes the spinner if the refresh action exists and drops any deferred request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Starts a fresh cache metadata task for this screen, cancelling an earlier one first so only
     * one runs; triggered when the cache service reports this screen's cache file as loaded.
     */
    private void loadCacheInfo() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        metadataTask = new Podcast17362_CacheMetadataTask(this);
        if (metadataTask != null) {
            metadataTask.execute();
        }
    }

    /**
     * Asks the playlist manager to write the current playlist to the JSON file; the playlist is
     * handed over through the manager's static field before the SAVE request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.SAVE", null,
                this, Podcast17362_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17362_playlist.json");
        Podcast17362_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the audio service with a START action and player type 2 unless it is bound or
     * binding already, so repeated onStart calls and autoplay broadcasts do not stack bindings.
     * BIND_AUTO_CREATE creates the service when needed; the connection callback completes the
     * state.
     */
    final void startAudioService() {
        if (!audioServiceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev529694.app550333.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra(
                    "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection,
                    BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the transport and indicator buttons. Play pushes the playlist to the service and
     * plays its current index; pause and stop send the service's actions; previous and next go
     * through the service when it holds this playlist, and otherwise only move this playlist's
     * cursor and redraw the rows; the repeat box cycles the stored repeat mode.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Index 0 is sent only when there is no playlist; otherwise the playlist's
                    // current index is sent.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra(
                            "com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
                    intent.putExtra(
                            "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.sendTrackingEvent("Podcast",
                            "Play",
                            "Podcast17362");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                final String text;
                if (getPlaybackOrder() ==
                        ShuffleMode.SEQUENTIAL) {
                    ShuffleMode newShuffle = ShuffleMode.SHUFFLE;
                    text = getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode newShuffle =
                            ShuffleMode.SEQUENTIAL;
                    text = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                final String modeMessage;
                // Reads the mode last stored by setRepeatMode, OFF when nothing is stored; the
                // stored text must be a RepeatMode constant name for valueOf.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev529694.app550333.SoundBoardActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycle: ONE_TRACK goes to ALL_TRACKS, ALL_TRACKS to OFF, and anything else, that
                // is OFF, to ONE_TRACK.
                repeatMode =
                        (repeatMode == RepeatMode.ONE_TRACK) ?
                                RepeatMode.ALL_TRACKS :
                                (repeatMode == RepeatMode.ALL_TRACKS) ?
                                        RepeatMode.OFF :
                                        RepeatMode.ONE_TRACK;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        modeMessage = getString(R.string.repeating_all_songs);
                        break;
                    case ONE_TRACK:
                        modeMessage = getString(R.string.repeating_current_song);
                        break;
                    case OFF:
                        modeMessage = getString(R.string.repeat_is_off);
                        break;
                    default:
                        modeMessage = "";
                        break;
                }
                setRepeatMode(repeatMode, modeMessage);
            }
        }
    }

    /**
     * Runs the context menu action chosen for a row. The item id is the row position set in
     * onCreateContextMenu, and adding listOffset turns it into a playlist index; the group id
     * selects the action. Every listed group counts as handled even when its guard stops it, while
     * other groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            handled = true;
            Intent intent;
            switch (item.getGroupId()) {
                case RINGTONE_MENU_GROUP:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_GROUP:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_GROUP:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_GROUP:
                    // Shares the tapped row's buildTrackText as ACTION_SEND; a missing item or
                    // playlist shows an error toast and nothing is started.
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem =
                                    playlist.getItem(index);
                            if (selectedItem != null) {
                                String subject =
                                        buildTrackText(selectedItem);
                                if (subject.length() == 0) {
                                    String appName =
                                            ActionBarHelper.getActivityTitle(this,
                                                    themeIndex);
                                    subject = getString(
                                            R.string.listening_to,
                                            appName);
                                }
                                intent = new Intent(
                                        Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(
                                        Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(this,
                                        R
                                                .string
                                                .error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast
                                    .makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case PLAY_MENU_GROUP:
                    // Track info: the item is stored in pendingItem before showDialog, because the
                    // progress dialog's onPrepareDialog reads it to start the lookup.
                    if (playlist != null) {
                        AudioItem selectedItem =
                                playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            pendingItem = selectedItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedItem =
                                playlist.getItem(index);
                        if (selectedItem != null) {
                            // Only downloadable, non-live items are queued. With a bound cache
                            // service the request goes to it directly; otherwise a DOWNLOAD intent
                            // with AUTOPLAY true starts the service. The third argument is true
                            // here and false for a plain download, matching that extra;
                            // AudioCacheServiceReceiver starts playback when a DOWNLOADED or
                            // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                            if (selectedItem.isDownloadable() &&
                                    !selectedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(selectedItem.getUri(),
                                            false, true);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                                Analytics.sendTrackingEvent("Podcast",
                                        "Play",
                                        "Podcast17362");
                            }
                        }
                    }
                    break;
                case DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem selectedItem =
                                playlist.getItem(index);
                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable() &&
                                    !selectedItem.getTrackType().isLiveStream()) {
                                // Same path as download-and-play, with autoplay off in both the
                                // direct call and the intent.
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(selectedItem.getUri(),
                                            false, false);
                                } else {
                                    intent = new Intent(
                                            "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.FROM_URI",
                                            selectedItem.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_MENU_GROUP:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if (playlist != null &&
                            audioCacheService != null) {
                        AudioItem selectedItem =
                                playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem
                                    .getUri());
                        }
                    }
                    break;
                // Streaming and play both go through playTrack, which also resumes from a position
                // saved by the cache service.
                case STREAM_MENU_GROUP:
                    playTrack(index);
                    Analytics.sendTrackingEvent("Podcast",
                            "Play",
                            "Podcast17362");
                    break;
                case PLAY_TRACK_MENU_GROUP:
                    playTrack(index);
                    Analytics.sendTrackingEvent("Podcast",
                            "Play",
                            "Podcast17362");
                    break;
                case PAUSE_TRACK_MENU_GROUP: {
                    // Pause acts only when this row is the current track of the playlist the
                    // service holds.
                    boolean fromPlaylist = audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);
                    if (audioService != null &&
                            playlist != null &&
                            fromPlaylist) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        startService(new Intent(
                                audioService.getPauseAction(), null,
                                this,
                                audioService.getClass()));
                    }
                    break;
                }
                case STOP_TRACK_MENU_GROUP: {
                    boolean fromPlaylist = audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);
                    if (audioService != null &&
                            playlist != null &&
                            fromPlaylist) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getStopAction(), null,
                                this,
                                audioService.getClass()));
                    }
                    break;
                }
                case REWIND_TRACK_MENU_GROUP: {
                    boolean rewound = false;
                    // When the row is the service's current track, the player seeks to 0 and the
                    // saved position is reset; for any other row only the cache service's saved
                    // position is reset to 0, so a later playTrack starts from the beginning. Rows
                    // are redrawn only if something was reset.
                    boolean fromPlaylist =
                            audioService != null &&
                                    playlist !=
                                            null &&
                                    playlist
                                            .isSamePlaylist(audioService
                                                    .getPlaylist()) &&
                                    playlist.isCurrentIndex(index);
                    if (audioService != null && playlist != null) {
                        if (fromPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            rewound = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(index),
                                        0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(index),
                                    0);
                            rewound = true;
                        }
                        if (rewound) {
                            BaseAdapter adapter =
                                    (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case DELETE_TRACK_MENU_GROUP:
                    // Removes the downloaded file through the bound cache service or a DELETE
                    // intent; the DELETED broadcast later shows a toast.
                    if (playlist != null) {
                        AudioItem selectedItem =
                                playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem
                                        .getUri());
                            } else {
                                intent = new Intent(
                                        "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev529694.app550333.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super
                            .onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up layout, action bar, context menu and background, restores saved UI state, then gets
     * the playlist one of three ways: wait for an expansion already under way, load it through the
     * manager when the track list is expandable, or build it straight from the resource arrays and
     * bind the adapter. The volume keys are tied to the music stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                R.layout.audio_list);
		Analytics.setAppContext(this);
        // Kept if already set; otherwise resolved from ActionBarHelper.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean isHome = false;
            ActionBarHelper.setupActionBar(actionBar, isHome,
                    themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar,
                    themeIndex);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // half-transparent grey
            int color = 0x7F333333;
            frostingView.setBackgroundColor(color);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastPageHtml = savedInstanceState.getString("LastBad7Html");
            String logTag = "got mLastBad7Html: " + lastPageHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the track info dialog was open or a lookup was pending when the state was
            // saved.
            restoringTrackInfo = showingTrackInfo ||
                    pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Cleared here; only the audio service connection sets it, when it supplies the playlist.
        needsSelectionRestore = false;

        // An expansion already running in the manager is not restarted, and its broadcast delivers
        // the playlist. Expandability is computed only on a fresh start, since a restored state
        // already carries it.
        if (Podcast17362_PlaylistManager.isExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17362_track_types,
                        R.array.Podcast17362_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast17362_PlaylistManager.isLoadingOrExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast17362_track_types,
                    R.array.Podcast17362_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // 24 × 60 × 60 × 1000 = 86,400,000 ms is the maximum age passed to the manager; it
                // becomes 0 when a track info dialog is being restored.
                long maxAgeMillis = showingTrackInfo || restoringTrackInfo ? 0L :
                        24 * 60 * 60 * 1000L; // 24 hours
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable track lists are built synchronously from the four resource arrays
                // and shown at once.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName(
                        "Podcast17362/podcast_playlist_550333_529694_17362")
                        .setTrackResources(this, R.array.Podcast17362_track_files, R
                                .array.Podcast17362_track_titles,
                                R.array.Podcast17362_track_descriptions, R.array.Podcast17362_track_types)
                        .setSource(PlaylistSource.MANUAL).setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17362_Episode")
                        .build();
                bindListAdapter(listView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        // Rotation is read from the window manager's default display.
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            rotation = disp.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row whose playlist index is valid. Entry ids are the row
     * position, which onContextItemSelected maps back by adding listOffset. Without a bound cache
     * service only the share and track info entries appear; with it, the entries depend on whether
     * the item can still be downloaded and on player and cache state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemPosition = info.position;
        int itemIndex = itemPosition + listOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Downloadable items that are not local files and not yet cached take the first
                // branch; local, non-downloadable or already cached items take the second.
                boolean canDownload = (item != null) &&
                        item.isDownloadable() &&
                        !item.isLocalFile() &&
                        !audioCacheService.isDownloaded(item.getUri());
                if (canDownload) {
                    if (downloadMenuEnabled) {
                        canDownload = false;
                        String from = item.getUri();
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(from);
                            // Download entries are withheld while the item is queued, downloading,
                            // downloaded or playing from cache; download-and-play is also withheld
                            // while it streams.
                            canDownload = status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.getUri()) !=
                                    CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_AND_PLAY_MENU_GROUP, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DOWNLOAD_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    String from = item.getUri();
                    boolean cancelable = audioCacheService != null &&
                            audioCacheService.getStatus(from) ==
                                    CacheStatus.DOWNLOADING;
                    if (cancelable) {
                        menu.add(CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    String cacheTo = item.getUri();
                    canDownload = false;
                    CacheStatus status;
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(cacheTo);
                        // Stream is offered unless the item is streaming, downloading, downloaded
                        // or playing; a QUEUED status does not block it here.
                        canDownload = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING;
                    }
                    if (canDownload) {
                        menu.add(STREAM_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // Pause, stop and rewind need this row to be current in the playlist the
                    // service holds: pause needs it playing, stop playing or paused, and rewind
                    // also a position above 0. Other rows get rewind only when the cache service
                    // has a saved position above 0.
                    boolean fromPlaylist = audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex);
                    if (fromPlaylist && audioService.isPlaying()) {
                        menu.add(PAUSE_TRACK_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (fromPlaylist &&
                            (audioService.isPlaying() ||
                                    audioService.isPaused())) {
                        menu.add(STOP_TRACK_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(REWIND_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int progress = audioCacheService.getProgress(item.getUri());
                        if (progress > 0) {
                            menu.add(REWIND_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean fromPlaylist = audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemIndex);
                    // Here the state comes from this screen's playlist rather than the service:
                    // Play appears unless this row is current and Playing, pause for Playing or
                    // Preparing, and stop for any state but Stopped.
                    PlayerState playerState = playlist
                            .getPlayerState();
                    if (!fromPlaylist ||
                            playerState != PlayerState.Playing) {
                        menu.add(PLAY_TRACK_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (fromPlaylist) {
                        if (playerState == PlayerState.Playing ||
                                playerState == PlayerState.Preparing) {
                            menu.add(PAUSE_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(STOP_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(REWIND_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int progress =
                                audioCacheService.getProgress(item
                                        .getUri());
                        if (progress > 0) {
                            menu.add(REWIND_TRACK_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items the cache service reports as downloaded.
                    if (item != null && audioCacheService != null &&
                            audioCacheService
                                    .isDownloaded(
                                            item.getUri())) {
                        menu.add(DELETE_TRACK_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share and track info are added for every valid row, share only while shareEnabled is
            // set.
            if (shareEnabled) {
                menu.add(SHARE_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_share);
            }
            menu.add(PLAY_MENU_GROUP, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Creates the about dialog, the track info dialog and the progress dialog for a lookup; their
     * contents are filled later in onPrepareDialog, so creation only builds the frame.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // removeDialog discards the dialog so the next
                                                // showDialog creates it with fresh views, and the
                                                // cleared flag tells the saved state that the dialog
                                                // is gone.
                                                showingTrackInfo = false;
                                                removeDialog(DIALOG_TRACK_INFO);
                                            }
                                        })
                                .setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                showingTrackInfo = false;
                                                removeDialog(DIALOG_TRACK_INFO);
                                            }
                                        }).create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup task and forgets the
                // item before removing the dialog.
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (pendingTask != null) {
                                    pendingTask.cancel(true);
                                    pendingTask = null;
                                }
                                pendingItem = null;
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share entry gets a ShareActionProvider with the current share
     * intent only while shareMenuEnabled is set and is removed otherwise. The refresh entry is
     * kept in refreshMenuItem when needRefreshAction is set, and a spinner deferred in
     * progressPending is shown on it now; otherwise it is removed and the reference cleared, so
     * spinner calls change nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu,
                menu);
        if (shareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem shareMenuItem =
                    menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)
                        shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider
                            .setShareHistoryFileName(
                                    "share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task, forgets the pending item, and drops the service reference
     * and the background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row: the playlist is handed over through the
     * manager's static field and the index travels in TRACK_INDEX. CLEAR_TOP reuses an existing
     * episode screen in the task by clearing the activities above it. ActivityTracker performs the
     * launch.
     */
    @Override
    protected void onListItemClick(ListView listView, View v,
                                   int position, long id) {
        int itemIndex = position + listOffset;
        if (itemIndex >= 0) {
            Intent intent = new Intent(this,
                    Podcast17362_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(TRACK_INDEX, itemIndex);
            Podcast17362_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handles options menu choices; anything not marked handled goes to ActionBarHelper and then
     * the superclass. Refresh stores the list position first so bindListAdapter can restore it
     * when the expanded playlist arrives. The shuffle items update the playlist but leave handled
     * false, so they are passed on too. Repeat items need a playlist and change the mode without a
     * toast. Go to current track opens the episode screen only when the service holds this
     * playlist and a current index exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent prefsIntent = new Intent(this,
                        PodcastPreferences.class);
                startActivity(prefsIntent);
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.sendTrackingEvent("Podcast",
                        "Refresh",
                        "Podcast17362");
                Analytics.logSecondaryEvent("Podcast",
                        "Refresh",
                        null);
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                ShuffleMode mode1 = ShuffleMode.SHUFFLE;
                if (playlist != null) playlist.setShuffleMode(mode1);
                break;
            case R.id.shuffle_mode_off:
                ShuffleMode mode2 = ShuffleMode.SEQUENTIAL;
                if (playlist != null) playlist.setShuffleMode(mode2);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                boolean playing = playlist != null &&
                        audioService != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex =
                        (playlist != null) ? playlist.getCurrentIndex() :
                                -1;
                if (playing && currentTrackIndex != -1) {
                    Intent audioIntent = new Intent(this,
                            Podcast17362_Episode.class);
                    audioIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    audioIntent.putExtra(TRACK_INDEX,
                            currentTrackIndex);
                    Podcast17362_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(audioIntent);
                } else {
                    Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Stores the list position whenever the screen leaves the foreground, and clears
     * retainingInstance.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills a dialog each time it is shown. For the track info dialog the title falls back to the
     * no-title text, and the artist, album, year, stream status and description sections each show
     * heading, line and text only when their text is non-empty. For the progress dialog it starts
     * the lookup for pendingItem; for the about dialog DialogFactory prepares it.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the view from onCreateDialog exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackInfoTitleView =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleView != null) {
                    String safeTrackInfoTitle = trackInfoTitle;
                    if (safeTrackInfoTitle != null &&
                            safeTrackInfoTitle.length() > 0) {
                        trackInfoTitleView.setText(trackInfoTitle);
                    } else {
                        trackInfoTitleView
                                .setText(getString(R.string.track_has_no_title));
                    }
                }
                View separatorView = trackInfoView.findViewById(
                        R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                separatorView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                separatorView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                separatorView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                separatorView = trackInfoView.findViewById(
                        R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                (ScrollView)trackInfoView
                                        .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after layout; the offset saved before
                            // recreation is applied once, then reset so later openings start at
                            // the top.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(
                                            0, trackInfoScrollY);
                                    trackInfoScrollY = 0;
                                }
                            });
                        }
                    }
                } else {
                    if (separatorView != null) {
                        separatorView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams get a metadata fetch unless their URI is the one that last failed,
                // in which case the dialog opens at once with empty metadata.
                if (item.getTrackType().isLiveStream()) {
                    String currentHtml = item.getUri();
                    if (differsFromLastHtml(currentHtml)) {
                        pendingItem = item;
                        final AudioItem finalItem = item;
                        final PlaybackListener responseHandler =
                                new PlaybackListener() {
                                    public void onStreamMetadata(
                                            final StreamMetadata metadata) {
                                        applyMetadata(finalItem,
                                                metadata);
                                    }
                                    public void onError(String uri, int errorCode) {
                                        // Error codes -1 and -3 record the URI so the next request
                                        // for it skips the fetch; every error still opens the
                                        // dialog with empty metadata.
                                        if (errorCode == -1 || errorCode == -3) lastPageHtml = uri;
                                        applyMetadata(finalItem, StreamMetadata.empty());
                                    }
                                };
                        MetadataFetchTask task = new MetadataFetchTask(
                                responseHandler);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        StreamMetadata metadata = StreamMetadata.empty();
                        applyMetadata(item, metadata);
                    }
                } else {
                    // For files, the lookup result only marks completion: applyMetadata gets empty
                    // metadata, so the dialog shows the item title and description.
                    pendingItem = item;
                    final AudioItem finalItem = item;
                    MetadataCallback responseHandler =
                            new MetadataCallback() {
                                public void onMetadataReady(MetadataInfo info) {
                                    applyMetadata(finalItem,
                                            StreamMetadata.empty());
                                }
                            };
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(
                                responseHandler);
                        pendingTask = task;
                        try {
                            String file = item.getUri();
                            // Asset paths are relative to the playlist folder when it is
                            // non-empty; for example folder audio and URI ep1.mp3 open
                            // audio/ep1.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                file = folder + "/" + file;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(file);
                            task.execute(afd);
                        } catch (IOException e) {
                            // An asset that cannot be opened ends the lookup: pending state is
                            // cleared here, and the progress dialog is removed and an error toast
                            // shown on the main thread.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        Toast toast =
                                                Toast
                                                        .makeText(
                                                                Podcast17362.this,
                                                                R
                                                                        .string
                                                                        .error_track_info,
                                                                Toast
                                                                        .LENGTH_LONG);
                                        toast.show();
                                        Analytics.logSecondaryEvent("Podcast",
                                                "Show Track Info",
                                                finalItem.getUri());
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(
                                responseHandler);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to look up, so an error toast is shown through
                // the handler and the failure is logged.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast toast =
                                    Toast
                                            .makeText(
                                                    Podcast17362.this,
                                                    R
                                                            .string
                                                            .error_track_info,
                                                    Toast
                                                            .LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
                Analytics.logSecondaryEvent("Podcast",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Shows go to current track only under the same condition its handler checks: the service
     * holds this playlist and the playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem resumeMenuItem = menu.findItem(R.id.goto_current_track);
        if (resumeMenuItem != null) {
            boolean playing = playlist != null &&
                    audioService != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist());
            int currentTrackIndex =
                    (playlist != null) ? playlist.getCurrentIndex() : -1;
            resumeMenuItem.setVisible(playing && currentTrackIndex != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, acts on the manager's last status when the screen comes back: an
     * EXPANDED list is expanded again and a SAVED one is loaded with the 24-hour maximum age;
     * other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus trackStatus =
                    Podcast17362_PlaylistManager.getStatus(this);
            if (trackStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (trackStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L); // 24 hours
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it once the screen is running.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume does not jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		ActivityTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and the fields onCreate reads back under the same keys: pending
     * lookup item, last failed stream URI, dialog flag and texts, scroll offset, spinner and
     * refresh flags, expandability and status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastPageHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is captured only while the dialog is open; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Rereads the play mode, binds the audio and cache services unless already bound or binding,
     * and registers the four receivers for cache, player, ringtone and playlist manager
     * broadcasts. Each receiver is created only while its field is null, and onStop unregisters it
     * and nulls the field, so registration and unregistration stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
    	ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeIndex);
        playbackMode = PodcastPreferences.getPlayMode(this);
        startAudioService();
        // The cache service is bound with its START action; the flag pair prevents a second bind
        // before the first connects.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev529694.app550333.AudioCache.action.START", null,
                    this, AudioCacheService.class);
            bindService(intent, audioCacheConnection,
                    BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter
                    .addCategory(
                            "android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory(
                    "android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            intentFilter.addCategory(
                    "android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction(
                            "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction(
                            "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction(
                            "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
                    .addAction(
                            "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(
                    "android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
		Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Releases what onStart set up. An expandable playlist is saved first unless the manager is
     * already saving or expanding. Services are unbound when bound or merely binding, since
     * bindService was called in both cases. The adapter loses the cache service before the unbind,
     * so rows stop querying it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast17362_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (audioServiceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingInProgress = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped and the spinner hidden so the next start looks them up afresh.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
		Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Reacts to cache service broadcasts: status changes redraw the rows, a finished or already
     * cached download of a playlist item starts it when AUTOPLAY is set, deletion of a playlist
     * item shows a toast, loading of this screen's cache file reloads cache metadata, and errors
     * show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            keepServiceActive();
            String action = intent.getAction();
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String filePath = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (filePath != null && filePath.length() > 0) {
                    int itemIndex = playlist != null ? playlist.indexOfUri(filePath) : -1;
                    if (itemIndex != -1) {
                        // Autoplay pushes this playlist to the service when bound, sends a PLAY
                        // intent with the item's index and player type 2, then makes sure the
                        // service gets bound; startService delivers the intent even before the
                        // binding exists.
                        boolean autoplay = intent.getBooleanExtra(
                                "com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                        if (autoplay) {
                            if (audioService != null) {
                                audioService.setPlaylist(playlist);
                                audioService.updatePlaylist();
                                audioService.setUserInitiated(keepServiceActive());
                            }
                            Intent audioIntent = new Intent(
                                    "com.mivorio.dev529694.app550333.audio.action.PLAY", null,
                                    Podcast17362.this, AudioService.class);
                            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", itemIndex);
                            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                            startService(audioIntent);
                            startAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                String removed = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (removed != null && removed.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(removed) != -1) {
                        Toast toast = Toast.makeText(Podcast17362.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
                // Only the LOADED broadcast for this screen's own cache file triggers
                // loadCacheInfo.
                if (filename != null && filename.equals("Podcast17362_cache.dat")) {
                    loadCacheInfo();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast toast = Toast.makeText(Podcast17362.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Reacts to audio service broadcasts only while the service holds this screen's playlist.
     * State changes redraw the rows, position changes update the seek bar and time text when a
     * seek bar exists, and errors show their message as the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean playing = isPlayingFromPlaylist();
            if (playing) {
                if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position extra, the millisecond value formatTime expects, drives
                        // both the seek bar and the time text.
                        int time = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(time);
                        setCurrentTime(formatTime(time));
                    } else {
                        hasSeekBar();
                    }
                } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    showsNowPlayingText();
                } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do
                } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setStatusText(message);
                    }
                }
            }
        }
    }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED adopt the manager's current
     * playlist with repeat off and the chosen shuffle order, sync it into the service, rebind the
     * list, and push it to the service if the service had no playlist or the one shown until now;
     * LOADED also saves it. NOT_LOADED falls back to expandPlaylist, and an ERROR with status
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean pushNewPlaylist = false;
            if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Evaluated before the field is replaced, so the comparison is against the
                // playlist shown until now.
                pushNewPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist newPlaylist =
                        Podcast17362_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    bindListAdapter(getListView());
                    savePlaylist();
                    if (pushNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                    showsPlaylistHeader();
                    hasSeekBar();
                    keepServiceActive();
                    invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                pushNewPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist newPlaylist =
                        Podcast17362_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    bindListAdapter(getListView());
                    if (pushNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                    keepServiceActive();
                    invalidateOptionsMenu();
                }
                // The spinner stops on every EXPANDED broadcast, even when the manager returned no
                // playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String value = intent
                        .getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf needs the status extra to be a PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus
                            .valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, the
     * service that setAsSound starts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}

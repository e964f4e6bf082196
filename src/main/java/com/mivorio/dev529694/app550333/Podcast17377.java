/*
 * Shows one podcast's episode list and lets the user play, pause, download, rewind, share or
 * inspect each track. The playlist is either built directly from resource arrays or, when
 * expandable, loaded or expanded by a playlist manager service whose broadcasts arrive through a
 * receiver that writes back into this activity's fields. onStart binds the audio player and cache
 * services and registers four receivers, and onStop saves the playlist, unbinds both services and
 * unregisters the receivers. Playback commands go to the player as service intents carrying a
 * track index into the playlist it was handed just before. Track details are fetched by background
 * tasks and shown in dialogs.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Podcast17377 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so all instances share it; onCreate uses it to pick the action bar icon.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Static switch that onCreateContextMenu checks before offering the two download entries.
     */
    private static boolean cacheEnabled = true;
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * The player service; every use is null-checked, since it stays null until set and onDestroy
     * clears it again.
     */
    AudioService audioService;
    private Podcast17377$AudioServiceReceiver audioServiceReceiver;
    private Podcast17377$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17377$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17377$PlaylistManagerReceiver playlistReceiver;
    /**
     * Loads the cache data in the background; the cache receiver restarts it when the data file is
     * reloaded, and onStop cancels it.
     */
    Podcast17377_CacheLoadTask cacheLoadTask;
    AudioCacheService audioCacheService;
    /**
     * cacheBound and cacheBinding guard the cache binding: onStart binds only when both are false,
     * and onStop unbinds when either is set, then clears both.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    /**
     * This screen's index in the action bar navigation, looked up once in onCreate and reused for
     * titles and for the selected tab in onStart.
     */
    int contextId = -1;
    private Toast toast = null;
    /**
     * bound and binding guard the player binding in the same way: bindPlayer binds only when both
     * are false, playTrack binds when not bound, and onStop unbinds if either is set.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * The three tone entries are acted on in onContextItemSelected only when their switch is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Controls whether the per-row share entry is added and whether selecting it does anything.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareMenuEnabled = false;
    PlaylistListener listAdapterSource;
    private int lastRotation = -1;
    private boolean retainingConfig;
    boolean pendingFlag = false;
    /**
     * The view inflated for the track info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Read by onPrepareDialog before it fills the dialog view, and saved across recreation under
     * ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * The track info dialog text, filled by updateTrackInfo and saved in onSaveInstanceState under
     * keys that onCreate reads back, so the values survive recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched; saved under GettingTrackInfo, and cleared by
     * loadTrackInfo, by the asset error path and by onDestroy.
     */
    AudioItem trackInfoItem;
    private Parcelable listState;
    /**
     * The running details fetch, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Vertical scroll offset of the dialog text, saved and restored across recreation.
     */
    int trackInfoScrollY;
    /**
     * Saved under the LastBad7Html key; differsFromLast compares live stream URIs against it to
     * decide whether to fetch metadata again.
     */
    volatile String lastHtml;
    /**
     * True when the playlist comes from the playlist manager rather than being built directly from
     * resources; it also gates saving in onStop and refreshing in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * The refresh action item; it is null when the menu has no refresh item or is not built yet,
     * and spinner requests are then deferred through progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the refresh item existed; onCreateOptionsMenu
     * replays the request and hideRefreshProgress cancels it.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Group ids for context menu entries; onContextItemSelected switches on the group id, while
     * the item id carries the list position.
     */
    private final static int CONTEXT_SET_RINGTONE = 1;
    private final static int CONTEXT_SET_NOTIFICATION_TONE = 2;
    private final static int CONTEXT_SET_ALARM_TONE = 3;
    private final static int CONTEXT_SHARE = 4;
    private final static int CONTEXT_SHOW_TRACK_INFO = 6;
    private final static int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private final static int CONTEXT_DOWNLOAD = 12;
    private final static int CONTEXT_CANCEL_DOWNLOAD = 13;
    private final static int CONTEXT_STREAM = 14;
    private final static int CONTEXT_PLAY = 15;
    private final static int CONTEXT_PAUSE = 16;
    private final static int CONTEXT_STOP = 17;
    private final static int CONTEXT_REWIND = 18;
    private final static int CONTEXT_CLEAR = 19;
    /**
     * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Posts track info results and errors as separate messages to the looper of the thread that
     * built the activity.
     */
    private final Handler uiHandler = new Handler();
    Runnable pendingRunnable = new Podcast17377_PendingRunnable(this);
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private String statusText;
    /**
     * These connection objects are passed to both bindService and unbindService; Android requires
     * the same instance for both calls.
     */
    private ServiceConnection playerConnection = new Podcast17377_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Podcast17377_CacheServiceConnection(this);
    /**
     * Written by the player receiver on each position update; onStop clears it, and the receiver
     * skips the update when it is null.
     */
    SeekBar seekBar;
    /**
     * The playlist this screen shows; the playlist receiver replaces it after a load or expansion,
     * and it is handed to the player before each play command.
     */
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indexes; with the default of 0 the two
     * are equal.
     */
    private int listOffset;
    /**
     * Elapsed-time label, looked up lazily by the player receiver.
     */
    TextView timeCurrentView;
    private ProgressTimer taskRunner = new ProgressTimer(new Podcast17377_ProgressUpdater(this));
    /**
     * When set, updateList may auto-start track 0 once the playlist and player both exist, and
     * then clears it; onCreate resets it to false.
     */
    boolean restorePending;

    /**
     * Builds the share text for an item: the title, then album, artist and publication date in
     * parentheses where present, then the URI, all wrapped in the listening_to string. For title
     * "Ep 1", artist "Ann" and no album or date, the inner text is "Ep 1 (Ann) " followed by the
     * URI. An item without a title gives just its URI, and a null item gives an empty inner
     * string.
     */
    private String buildTrackLabel(final AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String date = item.getPubDate();

                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;

                // Each optional part is separated by ", " only when something precedes it in the
                // parentheses.
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) title += ", " + artist;
                        // Dates are formatted abbreviated and date-only, following the device's
                        // locale.
                        if (hasDate)
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL|
                                    DateUtils.FORMAT_SHOW_DATE);
                    } else if (hasArtist) {
                        title += artist;
                        if (hasDate)
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL|
                                    DateUtils.FORMAT_SHOW_DATE);
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL|
                                DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                // title is non-empty on this path, so a space always separates the label from the
                // URI.
                if (title.length() > 0) title += " ";

                title += item.getUri();
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
            result = title;
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks the request before handing the item to the ringtone service: external storage must be
     * mounted, a playlist must exist, the position must be valid, and live streams are refused. A
     * device without a phone radio may set notification or alarm tones but not the ringtone. The
     * service does the work asynchronously and reports back by broadcast.
     */
    private void setAsRingtone(int position, final int type) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            // isValidIndex guards getItem, so an out-of-range position leads to the
            // could-not-get-item toast instead of a lookup.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                } else {
                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    // Without a telephony manager the device is treated as a phone
                    boolean isPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                    if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);
                        // The service receives the item itself, the playlist's folder and the tone
                        // type.
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds; the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(final long maxAge) {
        Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.LOAD", null, this,
                Podcast17377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17377_playlist.json");
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call; afterwards it gives the existing adapter the current
     * playlist and, if bound, the cache service. It then restores the scroll position stored by
     * saveListState. A null listView makes the whole call a no-op.
     */
    void updateList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast17377));
            } else {
                // The cast relies on the adapter having been created as a PlaylistAdapter by the
                // branch above.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        playlistAdapter.setCacheService(audioCacheService);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Both default to 0, so with nothing saved the list scrolls to the top.
                final int firstVisible = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                final ListView lv = getListView();
                lv.setSelectionFromTop(firstVisible, top);
            }
            if (restorePending && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean fromSavedState = playlist.isSamePlaylist(servicePlaylist);
                // The player starts track 0 when it is stopped, or when it is paused on a
                // different playlist; a pause on this same playlist is left alone, so its position
                // is kept.
                if (audioService.isStopped() || (audioService.isPaused() && !fromSavedState)) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Marks no fetch as running and no item as pending, then posts the loader so the dialog update
     * runs as a separate message on the handler's thread.
     */
    void loadTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (uiHandler != null)
            uiHandler.post(new Podcast17377_TrackInfoLoader(this, item, metadata));
    }

    // Fills the track info fields from the item and, for live streams, the stream metadata
    void updateTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, so only that shared instance counts as
        // having no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            // A non-empty song title is appended below the item title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 is shown as offline and any other value as online; the listener counts
            // and the bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
        // every track.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the player and the playlist when they exist, then stores its name under
     * REPEAT_MODE in the shared preferences file that onClick reads to find the current mode. A
     * non-empty msg is shown in one reused toast, so repeated taps update the same toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes before returning, so the next repeat tap reads the new mode.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    // True if the cache service has a file on disk for the given uri
    boolean isCached(final String uri) {
        // The short-circuit means getPath is only called with a bound service and a non-empty uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Null counts as unchanged; while lastHtml is null, any non-null input counts as different.
     */
    boolean differsFromLast(final String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Keeps the text in statusText so onSaveInstanceState can restore it, and caches the view
     * lookup; playTrack and onStop clear the cached view so the next call looks it up again.
     */
    void showTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Makes pos current, hands the playlist to the player and starts it at that index. When the
     * cache service has saved progress of 0 or more for the item, the player is told to seek
     * there. Nothing starts while the player is unbound or the adapter has no item at pos.
     */
    void playTrack(final int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        // The adapter must already exist, and pos is used as an adapter position, so it must be in
        // range for the list.
        AudioItem item = (AudioItem)getListAdapter().getItem(pos);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", pos);
            if (audioCacheService != null) {
                // For example, saved progress 42000 adds SEEK_TO 42000 and 0 adds SEEK_TO 0; a
                // negative value leaves the extra out.
                int seekTo = audioCacheService.getProgress(item.getUri());
                if (seekTo >= 0) intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
            }
            startService(intent);
            trackTitleView = null;
            // The same intent that starts the service also binds it; binding marks the request as
            // in flight for bindPlayer and onStop.
            if (!bound) {
                binding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
     * so callers must pass one of the three constants.
     */
    private String ringtoneTypeLabel(int type) {
        String result;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Installs a named playlist, built without track resources, as the manager's current playlist,
     * and asks the manager to fill it from the four resource arrays and save the result to the
     * JSON file. The spinner shown here is hidden when PLAYLIST_EXPANDED or the ERROR broadcast
     * arrives. If the builder returns null, the existing playlist is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast17377_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setName("Podcast17377/podcast_playlist_550333_529694_17377")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17377_Episode")
                .build();
        if (pl != null) {
            Podcast17377_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17377_track_files);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17377_track_titles);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17377_track_descriptions);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17377_track_types);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                    "Podcast17377_playlist.json");
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Supplies the shuffle mode applied when a playlist is built here or installed by the playlist
     * receiver.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode result = ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Records the first visible row and its pixel offset, which updateList feeds back to
     * setSelectionFromTop, plus the playlist's player state and current index. With no child
     * views, the offset is stored as 0.
     */
    private void saveListState() {
        final ListView lv = getListView();
        final int first = lv.getFirstVisiblePosition();
        View firstChild = lv.getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", first);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both objects exist and the player holds this screen's playlist; the receivers
     * and the prev and next buttons use it to decide whether to talk to the player.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Chooses the share text in order: while the player is active, its now-playing text plus the
     * current item's URI; otherwise the label of the playlist's current item; and if that is still
     * empty, listening_to with the activity title. The no_track placeholder is never used as the
     * now-playing text.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.isActive()) {
            final String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, name);
            }
            AudioItem info = audioService.getCurrentItem();
            if (info != null) {
                if (title.length() > 0) title += " ";
                title += info.getUri();
            }
        } else if (playlist != null) {
            int current = playlist.getCurrentIndex();
            if (current != -1) {
                AudioItem item = playlist.getCurrentItem();
                title = buildTrackLabel(item);
            }
        }
        if (title.length() == 0) title = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, contextId));

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return result;
    }

    /**
     * Before the menu exists, the request is remembered in progressWhenReady, and
     * onCreateOptionsMenu replays it once the refresh item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred flag, so a menu built later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * The manager saves its static current playlist, so this playlist is installed there before
     * the service starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.SAVE", null,
                this, Podcast17377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17377_playlist.json");
        Podcast17377_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Carries the service's current track and position over to the new playlist, then hands it to the service
    void syncServicePlaylist(final Playlist pl) {
        if (audioService != null && pl != null) {
            Playlist srcPl = audioService.getPlaylist();
            if (srcPl != null) {
                Playlist.prepareComparison();
                // When the player holds another object, pl is accepted only if it matches the
                // player's playlist, and it then takes its current index from the player.
                if (!srcPl.isSameInstance(playlist)) {
                    if (!srcPl.isSamePlaylist(pl)) {
                        return;
                    }
                    int idx = srcPl.getCurrentIndex();
                    // The player's index is trusted only if its item is the one actually playing;
                    // otherwise the playing item is looked up in pl by identity and then by URI.
                    // For example, if the player says index 3 but the playing item now sits at
                    // index 5 in pl, idx becomes 5.
                    if (idx == -1 ||
                            !AudioItem.isSameItem(srcPl.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            idx = pl.indexOf(item);
                            if (idx == -1) idx = pl.indexOfUri(item.getUri());
                        } else {
                            idx = -1;
                        }
                    }
                    // A result of -1 or an out-of-range index leaves pl's current index unchanged.
                    if (pl.isValidIndex(idx))
                        pl.setCurrentIndex(idx);
                }
                // The player state is copied even when the player already holds this exact object.
                pl.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(pl);
            audioService.updatePlaylist();
        }
    }

    /**
     * Binds with the START action and does not send a play command; the two flags stop a second
     * bind while one is active or pending.
     */
    final void bindPlayer() {
        if (!bound && !binding) {
            binding = true;
            final Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the repeat indicator. Play sends the playlist's current
     * index to the player. Prev and next go through the player only when it holds this playlist;
     * otherwise they move the local current index and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17377");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode new_order = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode new_order = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the stored repeat mode, defaulting to OFF, and advances it from OFF to
                // ONE_TRACK to ALL_TRACKS and back to OFF; valueOf throws if the stored name is
                // not a RepeatMode constant.
                RepeatMode repeat_mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat_mode) {
                case OFF:
                    repeat_mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeat_mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeat_mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeat_mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeat_mode = RepeatMode.OFF;
                    setRepeatMode(repeat_mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id carries the row position, which listOffset
     * turns into a playlist index. Unhandled groups, or an item id of -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = true;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            menuItemIndex += listOffset;
            switch (item.getGroupId()) {
            case CONTEXT_PLAY:
                playTrack(menuItemIndex);
                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17377");
                break;
            case CONTEXT_STREAM:
                playTrack(menuItemIndex);
                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17377");
                break;
            // With the cache service bound the download is requested directly; otherwise the
            // service is started with a DOWNLOAD intent whose AUTOPLAY extra makes the cache
            // receiver start playback once DOWNLOADED or ALREADY_IN_CACHE arrives.
            case CONTEXT_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17377");
                    }
                }
                break;
            case CONTEXT_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    // Live streams and non-downloadable items are skipped, so nothing happens for
                    // them.
                    if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case CONTEXT_CLEAR:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // Pause and stop act only when the player holds this playlist and the chosen row is
            // its current track; other rows do nothing.
            case CONTEXT_PAUSE:
                if (audioService != null) {
                    boolean select = false;
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        select = playlist.isCurrentIndex(menuItemIndex);

                    if (select) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_STOP:
                if (audioService != null) {
                    boolean select = false;
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        select = playlist.isCurrentIndex(menuItemIndex);

                    if (select) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
            // For the playing row, rewind seeks the player to 0 and resets the row's saved
            // progress. For other rows it only resets the saved progress, which needs the cache
            // service. Because playTrack seeks to a saved progress of 0 or more, the next play of
            // that row starts at 0.
            case CONTEXT_REWIND:
                if (audioService != null && playlist != null) {
                    boolean select = false;
                    boolean updated = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()))
                        select = playlist.isCurrentIndex(menuItemIndex);

                    if (select) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            final String filename = playlist.getUri(menuItemIndex);
                            audioCacheService.setProgress(filename, 0);
                        }
                        updated = true;
                    } else {
                        if (audioCacheService != null) {
                            final String filename = playlist.getUri(menuItemIndex);
                            audioCacheService.setProgress(filename, 0);
                            updated = true;
                        }
                    }
                    // Rows show progress, so the list is redrawn only when something was actually
                    // reset.
                    if (updated) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case CONTEXT_SET_RINGTONE:
                if (ringtoneEnabled) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_SET_NOTIFICATION_TONE:
                if (notificationEnabled) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_SET_ALARM_TONE:
                if (alarmEnabled) {
                    setAsRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_SHARE: {
                Intent intent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuItemIndex);
                        if (audioItem != null) {
                            // buildTrackLabel wraps its text in listening_to, so the share text
                            // carries the row's title details and URI.
                            String linkToTrack = buildTrackLabel(audioItem);
                            if (linkToTrack.length() == 0)
                                linkToTrack = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, contextId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, linkToTrack);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) startActivity(intent);
                }
                break;
            }
            // Stores the item for onPrepareDialog, which starts the matching fetch when the
            // progress dialog is prepared.
            case CONTEXT_SHOW_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuItemIndex);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the list and the action bar, restores the track info and menu state saved by
     * onSaveInstanceState, and then gets a playlist. A playlist that is not expandable is built at
     * once from the resource arrays. Otherwise it is loaded through the playlist manager, unless a
     * load or expansion is already running; in that case only the spinner state is restored.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasTrackInfo = false;
        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        // contextId starts at -1, so the lookup happens once per instance.
        if (contextId == -1) contextId = ActionBarHelper.getActivityIndex(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, contextId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) frost.setBackgroundColor(0x7F333333);
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String msg = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info dialog that was pending or showing before recreation changes the max
            // age passed to loadPlaylist below.
            hasTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title text that was shown before recreation.
            if (statusText != null) showTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared here, so updateList does not auto-start playback for this creation.
        restorePending = false;
        if (!Podcast17377_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decides from the track type and file arrays whether the playlist must go through the
            // manager.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17377_track_types, R.array.Podcast17377_track_files);
            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast17377/podcast_playlist_550333_529694_17377")
                        .setTrackResources(this, R.array.Podcast17377_track_files,
                                R.array.Podcast17377_track_titles,
                                R.array.Podcast17377_track_descriptions,
                                R.array.Podcast17377_track_types)
                        .setSource(PlaylistSource.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17377_Episode")
                        .build();
                updateList(listView);
            } else {
                needRefreshAction = true;
                long duration;
                // The max age is 86400000 when no track info is involved, and 0 when a track info
                // dialog was pending or showing.
                if (!showingTrackInfo && !hasTrackInfo)
                    duration = 86400000L;
                else
                    duration = 0L;
                loadPlaylist(duration);
            }
        } else {
            // On a fresh start during a running load, expandability is worked out again; after
            // recreation the saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17377_track_types, R.array.Podcast17377_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the spinner; a plain load does not.
            if (Podcast17377_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu from the playlist item, its cache status and the player state.
     * Entries are added only when the position maps to a valid playlist index. Every
     * cache-dependent entry needs the bound cache service, while share (when enabled) and track
     * info are added for any valid row. Entries store info.position, and onContextItemSelected
     * adds listOffset back.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Remote, downloadable items not yet downloaded get the download set; local,
                // non-downloadable or already downloaded items get the play, pause, stop and
                // delete set in the else branch.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() &&
                        !audioCacheService.isDownloaded(audioItem.getUri())) {
                    if (cacheEnabled) {
                        final String uri = audioItem.getUri();
                        boolean canDownload = false;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(uri);
                            // Download is offered only when the item is not queued, downloading,
                            // downloaded or playing, and download-and-play is also hidden while
                            // the item is streaming.
                            canDownload = status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(CONTEXT_DOWNLOAD_AND_PLAY, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_DOWNLOAD, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    final String uri = audioItem.getUri();
                    boolean downloading = audioCacheService != null &&
                            audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
                    if (downloading) {
                        menu.add(CONTEXT_CANCEL_DOWNLOAD, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    boolean canPlayDirectly = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(uri);
                        // Streaming excludes a different set of states; for example, a QUEUED item
                        // can still be streamed, and it can also be queued again for download.
                        canPlayDirectly = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING;
                    }
                    if (canPlayDirectly) {
                        menu.add(CONTEXT_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    boolean select = false;
                    // playlist is non-null here because of the guard above; select means this row
                    // is the player's current track on this playlist.
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        select = playlist.isCurrentIndex(pos);
                    if (select && audioService.isPlaying()) {
                        menu.add(CONTEXT_PAUSE, info.position, 0,
                            R.string.audio_context_menu_pause);
                    }
                    if (select && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_STOP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        // Rewind is offered when the player is past position 0, or, for other
                        // rows, when the cache holds saved progress above 0.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                            menu.add(CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean select = false;
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        select = playlist.isCurrentIndex(pos);
                    // In this branch the state comes from the playlist rather than the player:
                    // play unless this row is current and Playing, pause while Playing or
                    // Preparing, and stop unless Stopped.
                    PlayerState state = playlist.getPlayerState();

                    if (!select || state != PlayerState.Playing) {
                        menu.add(CONTEXT_PLAY, info.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (select) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(CONTEXT_PAUSE, info.position, 0,
                                R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(CONTEXT_STOP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                            menu.add(CONTEXT_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items the cache reports as downloaded.
                    if (audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) {
                        menu.add(CONTEXT_CLEAR, info.position, 0,
                            R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                    menu.add(CONTEXT_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
            menu.add(CONTEXT_SHOW_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Creates each dialog the first time it is shown; the content for each showing is filled in by
     * onPrepareDialog. The track info view is kept in trackInfoView so that onPrepareDialog and
     * onSaveInstanceState can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result = null;
        switch (id) {
        case DIALOG_ABOUT:
            result = DialogFactory.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Podcast17377_TrackInfoOkListener(this))
                .setOnCancelListener(new Podcast17377_TrackInfoCancelListener(this));
            result = builder.create();
            break;
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog dlg = new ProgressDialog(this);
            result = dlg;
            dlg.setMessage(getString(R.string.getting_track_info));
            dlg.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener built with this activity.
            dlg.setOnCancelListener(new Podcast17377_TaskCancelListener(this));
            break;
        }
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    /**
     * Inflates the menu, then removes share unless shareMenuEnabled, and removes refresh unless
     * needRefreshAction. refreshMenuItem is set only when refresh stays, and a deferred spinner
     * request is applied at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so its text reflects the playback state at
                    // the time the menu is created.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (!needRefreshAction) {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any details fetch and drops the references to the player and the background image
     * drawables; the services were already unbound in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService extractedService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped track, passing the playlist through the manager's
     * static current playlist. CLEAR_TOP closes anything above an existing episode screen in the
     * task.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int idx = position + listOffset;
        if (idx >= 0) {
            Intent intent = new Intent(this, Podcast17377_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", idx);
            Podcast17377_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper and then to the superclass. The shuffle items
     * change only the playlist and leave result false, so they reach those handlers as well.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
            break;
        case R.id.refresh:
            // Saves the scroll position first, so updateList can restore it when the expanded list
            // arrives.
            saveListState();
            expandPlaylist();
            Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17377");
            Analytics.logSecondaryEvent("Podcast", "Refresh", null);
            result = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;
        case R.id.shuffle_mode_on: {
            ShuffleMode order = ShuffleMode.SHUFFLE;
            if (playlist != null) {
                playlist.setShuffleMode(order);
            }
            break;
        }
        case R.id.shuffle_mode_off: {
            ShuffleMode order = ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                playlist.setShuffleMode(order);
            }
            break;
        }
        case R.id.repeat_mode_off: {
            if (playlist != null) {
                // A null message makes setRepeatMode apply and store the mode without showing a
                // toast.
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_single: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_all: {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        }
        case R.id.goto_current_track: {
            boolean playListMatches = false;
            int currentTrack = -1;
            if (playlist != null && audioService != null) {
                playListMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrack = playlist.getCurrentIndex();
            }
            // Requires the player to hold this playlist and a current index other than -1, the
            // same test onPrepareOptionsMenu uses to show this item.
            if (!playListMatches || currentTrack == -1) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, Podcast17377_Episode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TRACK_INDEX", currentTrack);
                Podcast17377_PlaylistManager.setCurrentPlaylist(playlist);
                startActivity(intent);
            }
            result = true;
            break;
        }
        }
        if (!result) result = ActionBarHelper.handleMenuItem(this, item);
        if (!result) result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Stores the list position and playback state each time the screen is left, and resets
     * retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * For track info, fills each section and hides its heading, divider and text when the value is
     * empty or null. For the progress dialog, starts the fetch that suits the item: stream
     * metadata for live streams, file details opened from assets, or stream details for other
     * URIs. Errors are posted to the handler.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View line = trackInfoView.findViewById(R.id.artist_heading);
                View lineAlt = trackInfoView.findViewById(R.id.artist_line);
                TextView textViewAlt = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineAlt != null) lineAlt.setVisibility(View.VISIBLE);
                    if (textViewAlt != null) {
                        textViewAlt.setText(trackInfoArtist);
                        textViewAlt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineAlt != null) lineAlt.setVisibility(View.GONE);
                    if (textViewAlt != null) textViewAlt.setVisibility(View.GONE);
                }
                line = trackInfoView.findViewById(R.id.album_heading);
                lineAlt = trackInfoView.findViewById(R.id.album_line);
                textViewAlt = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineAlt != null) lineAlt.setVisibility(View.VISIBLE);
                    if (textViewAlt != null) {
                        textViewAlt.setText(trackInfoAlbum);
                        textViewAlt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineAlt != null) lineAlt.setVisibility(View.GONE);
                    if (textViewAlt != null) textViewAlt.setVisibility(View.GONE);
                }
                line = trackInfoView.findViewById(R.id.year_heading);
                lineAlt = trackInfoView.findViewById(R.id.year_line);
                textViewAlt = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineAlt != null) lineAlt.setVisibility(View.VISIBLE);
                    if (textViewAlt != null) {
                        textViewAlt.setText(trackInfoYear);
                        textViewAlt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineAlt != null) lineAlt.setVisibility(View.GONE);
                    if (textViewAlt != null) textViewAlt.setVisibility(View.GONE);
                }
                line = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineAlt = trackInfoView.findViewById(R.id.shoutcast_line);
                textViewAlt = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineAlt != null) lineAlt.setVisibility(View.VISIBLE);
                    if (textViewAlt != null) {
                        textViewAlt.setText(trackInfoShoutcast);
                        textViewAlt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineAlt != null) lineAlt.setVisibility(View.GONE);
                    if (textViewAlt != null) textViewAlt.setVisibility(View.GONE);
                }
                line = trackInfoView.findViewById(R.id.description_heading);
                lineAlt = trackInfoView.findViewById(R.id.description_line);
                textViewAlt = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineAlt != null) lineAlt.setVisibility(View.VISIBLE);
                    if (textViewAlt != null) {
                        textViewAlt.setText(trackInfoDescription);
                        textViewAlt.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the description text has been
                            // laid out.
                            scrollView.post(new Podcast17377_ScrollToBottom(this, scrollView));
                        }
                    }
                } else {
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineAlt != null) lineAlt.setVisibility(View.GONE);
                    if (textViewAlt != null) textViewAlt.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item == null) {
                // A missing item is reported through a posted runnable rather than handled inline.
                if (uiHandler != null)
                    uiHandler.post(new Podcast17377_NullItemRunnable(this));
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            } else {
                if (item.getTrackType().isLiveStream()) {
                    String uri = item.getUri();
                    // A live stream URI equal to lastHtml skips the network fetch, and the item is
                    // shown with empty metadata.
                    if (differsFromLast(uri)) {
                        trackInfoItem = item;
                        Podcast17377_MetadataCallback callback = new Podcast17377_MetadataCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = fetchTask;
                        fetchTask.execute(uri);
                    } else {
                        loadTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    Podcast17377_TrackInfoCallback callback = new Podcast17377_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask asyncTask = new AssetTrackInfoTask(callback);
                        trackInfoTask = asyncTask;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3";
                            // a null or empty folder uses the URI alone.
                            if (folder != null && !"".equals(folder))
                                filename = folder + "/" + filename;
                            asyncTask.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new Podcast17377_TrackInfoErrorRunnable(this, item));
                        }
                    } else {
                        final StreamInfoTask asyncTask = new StreamInfoTask(callback);
                        trackInfoTask = asyncTask;
                        asyncTask.execute(item.getUri());
                    }
                }
            }
        } else if (id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Shows the go-to-current-track item only when the player holds this playlist and the playlist
     * has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean playListMatches = false;
            int currentTrack = -1;
            if (playlist != null && audioService != null) {
                playListMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrack = playlist.getCurrentIndex();
            }
            currentTrackItem.setVisible(playListMatches && currentTrack != -1);
        }
        return result | super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, refreshes from the manager's last status: an expanded playlist is
     * expanded again, and a saved one is reloaded with the same max age onCreate uses on a normal
     * start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            final PlaylistStatus status = Podcast17377_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only the list scroll state is read here; onResume applies it once and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Sets retainingConfig on a configuration change; onPause resets it to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: the list state, the pending item, the track info text
     * and dialog flags, the spinner and refresh flags, expandability and the status text.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog view exists and is showing; otherwise
        // the previous value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Rereads the play mode preference, binds the player and cache services, and registers the
     * four receivers. Each step runs only if not already bound, binding or registered, so a
     * repeated onStart does not bind or register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), contextId);
        playMode = PodcastPreferences.getPlayMode(this);
        bindPlayer();
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17377$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, filter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17377$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17377$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17377$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        Analytics.trackScreen(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved here unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Podcast17377_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // The flags are reset after unbinding, so the next onStart binds afresh.
        if (bound || binding) {
            unbindService(playerConnection);
            bound = false;
            binding = false;
        }
        // The cast assumes that any adapter was set as a PlaylistAdapter by updateList; the cache
        // listener is detached because the cache service is about to be unbound.
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheService((PlaylistListener)null);
        }
        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped, so the receivers and showTrackTitle look them up again after
        // the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService extractedService = audioService;
    }
}

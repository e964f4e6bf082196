/*
 * Lists a podcast's episodes and controls their playback through a bound playback service, while a
 * bound cache service downloads and deletes episodes and keeps their progress. The playlist is
 * built straight from resource arrays, or, when it is expandable, from a playlist-manager service
 * that loads or expands it in the background and replies by broadcast. onStart binds both services
 * and registers four receivers that write into this activity's package-private fields, and onStop
 * saves, unbinds and unregisters. Context-menu choices, buttons and options items become intents
 * to those services, and a track-info dialog loads metadata through async tasks.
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

public class Podcast17367 extends SherlockListActivity implements
        android.view.View.OnClickListener {
    /**
     * Shared by every instance; supplies the action bar icon in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet chosen; onCreate fills it from ActionBarHelper, and it then picks the
     * navigation entry and the activity title used as fallback share text.
     */
    int themeId = -1;

    /**
     * Gates the two download entries of the context menu; nothing in this class changes it.
     */
    private static boolean offlineCacheEnabled = true;

    /**
     * Playlist shown in the list; PlaylistManagerReceiver replaces it on load or expansion, and it
     * is compared with the service's playlist to tell whether this list is the one playing.
     */
    Playlist playlist;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayMode playerMode = PlayMode.STREAM;

    /**
     * True when the resource track list can be expanded by the playlist manager; decides whether
     * onCreate loads through the manager, whether onStop saves, and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Whether the refresh item is kept in the options menu; saved across configuration changes.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is built and whenever needRefreshAction is false;
     * showRefreshProgress needs it to put the spinner into the action bar.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu shows
     * it once the item exists; it is also saved in the bundle.
     */
    private boolean refreshInProgress;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once.
     */
    private Parcelable listState;

    /**
     * Set true by onRetainNonConfigurationInstance and false again by onPause.
     */
    private boolean retainingInstance;

    private ImageView backgroundImage;
    private TextView trackTitleView;
    /**
     * Package-private so AudioServiceReceiver can update them; onStop sets the seek bar to null,
     * and the time label is looked up again when needed.
     */
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle, saved in the bundle and shown again in onCreate.
     */
    private String statusText;
    /**
     * One toast is reused by setRepeatMode, so quick repeated taps replace the shown message
     * rather than queueing new toasts.
     */
    private Toast statusToast = null;

    /**
     * Flags for the ringtone, notification, alarm and share context-menu actions; only share
     * starts enabled, and nothing in this class changes any of them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;

    boolean infoEnabled = false;

    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its children and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track info fields are filled by applyTrackMetadata, shown by onPrepareDialog, and saved in
     * onSaveInstanceState so the dialog content survives a configuration change.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; non-null while a fetch is pending and saved in the bundle,
     * so onCreate can tell that a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Compared in isNewMetadata; being volatile, a write from any thread is seen by the next read.
     */
    volatile String lastMetadataHtml;
    /**
     * Running metadata task; showTrackInfo clears it and onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * Added to list row positions to get playlist indices; nothing in this class assigns it, so it
     * stays 0 and list row n is playlist index n.
     */
    private int positionOffset;

    /**
     * Filled in through PlaybackServiceConnection once binding completes; null before that and
     * after onDestroy, so callers check it first.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(
            this);
    PlaylistListener cacheStatusListener;
    /**
     * serviceBinding marks a bind request not yet torn down; startAudioService skips binding while
     * either flag is set, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private Podcast17367$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17367$AudioServiceReceiver audioServiceReceiver;
    private Podcast17367$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast17367$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Cache service instance and its flags, which follow the same rules as the playback service's:
     * bound in onStart unless bound or binding, and unbound in onStop.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(
            this);
    private boolean audioCacheBinding;

    /**
     * When true, bindListAdapter starts track 0 once both playlist and service exist, then clears
     * it; onCreate resets it to false.
     */
    boolean restorePending;

    /**
     * Cache refresh task started by AudioCacheServiceReceiver on LOADED and cancelled in onStop.
     */
    CacheRefreshTask3 cacheLoadTask;

    /**
     * Created with the activity, hence bound to the main thread; used to post track-info results
     * and errors back to the UI.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation read in onCreate when a default display exists; -1 until then.
     */
    private int displayRotation = -1;

    private ProgressTimer statusListener = new ProgressTimer(
            new PodcastBlinkRunnable(this));

    Runnable updateRunnable = new SeekProgressUpdater(this);

    /**
     * Creates the list adapter on the first call, and later points the existing one at the current
     * playlist and cache service; either way it then restores the saved scroll spot. Called after
     * every playlist change, and a null list view makes it do nothing.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService,
                        R.layout.podcast_list_row_podcast17367));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    // An unbound cache service leaves the adapter's previous cache service in
                    // place.
                    if (audioCacheService != null)
                        playlistAdapter.setCacheService(audioCacheService);
                }
            }
            // Scroll spot written by savePlaybackState; with nothing saved the list goes to row 0
            // at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int savedPosition = prefs.getInt("listIndex", 0);
                int savedTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedPosition, savedTop);
            }

            // A pending restore starts track 0 only if the service is stopped, or paused on
            // another playlist; a service already playing is left alone. The flag is cleared
            // either way, so the restore happens at most once.
            if (restorePending && playlist != null && audioService != null) {
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playlistIsCurrent)) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Stores the text for saving across configuration changes and shows it in the title view,
     * which is looked up once and cached until onStop or playTrack sets it to null.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Binds the playback service, creating it if needed, unless a bind is done or in flight. The
     * binding flag is set before bindService, so a second call before the connection answers does
     * nothing.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Clears both the spinner and the pending flag, so a later onCreateOptionsMenu does not show
     * it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Makes position the current track, gives the service this playlist, and sends a play intent
     * for that index. A seek position is added when the cache service holds stored progress for
     * the track. Nothing is sent while the service is unbound, and the list adapter must already
     * exist because it is dereferenced.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        // The same position serves as playlist index and adapter row; the two match because
        // positionOffset stays 0.
        AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);

        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Marks the coming play request as started by the user.
            audioService.setUserInitiated(true);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);

            if (audioCacheService != null) {
                int playPosition = audioCacheService
                        .getProgress(trackItem.getUri());
                // Only non-negative progress is passed on: a stored 90000 is sent as SEEK_TO,
                // while -1 sends no seek and playback starts from the service's default.
                if (playPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", playPosition);
                }
            }
            startService(playIntent);
            // Set to null so the next setTrackTitle looks the view up again.
            trackTitleView = null;

            // Binds with the same play intent when not yet bound, setting serviceBinding so onStop
            // will unbind it.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds share text from a track: the title, then in parentheses the album, artist and
     * formatted date that are present, then the URI; without a title only the URI is used. For
     * example, title T with artist A, no album and a date gives T (A, date) followed by the URI.
     * The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem trackItem) {
        String result = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getPubDate();
                boolean validArtist = artist != null && artist.length() > 0;
                boolean validAlbum = album != null && album.length() > 0;
                boolean validYear = year != null && year.length() > 0;
                result = title;
                // Album comes first when present and artist next, each extra joined by a comma and
                // a space; the date is formatted by DateParser and DateUtils with abbreviated
                // fields.
                if (validArtist || validAlbum || validYear) {
                    result = title + " (";
                    if (validAlbum) {
                        result += album;
                        if (validArtist)
                            result += ", " + artist;
                        if (validYear)
                            result += ", "
                                    + DateUtils
                                            .formatDateTime(
                                                    this,
                                                    DateParser
                                                            .parse(year)
                                                            .getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (validArtist) {
                        result += artist;
                        if (validYear)
                            result += ", "
                                    + DateUtils
                                            .formatDateTime(
                                                    this,
                                                    DateParser
                                                            .parse(year)
                                                            .getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                    } else if (validYear) {
                        result += DateUtils.formatDateTime(this, DateParser
                                .parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    result += ")";
                }
                // result always holds at least the title here, so a space always separates it from
                // the URI.
                if (result.length() > 0)
                    result += " ";
                result += trackItem.getUri();
            } else {
                // An untitled track uses its URI alone; if that is empty too, the text stays
                // empty.
                title = trackItem.getUri();
                if (title != null && title.length() > 0)
                    result = trackItem.getUri();
            }
        }
        // A null item, or one with neither title nor URI, gives the format string an empty
        // argument.
        return getString(R.string.listening_to, result);
    }

    boolean isNewMetadata(String metadataHtml) {
        // A null argument is never new; any other string is new unless it equals the last stored
        // value, including when nothing is stored yet.
        return metadataHtml != null && !metadataHtml.equals(lastMetadataHtml);
    }

    /**
     * Ends the pending fetch by clearing the task and item, then posts ShowTrackInfoRunnable3 to
     * the handler so the display work runs on the main thread whichever thread calls this.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null)
            handler.post(new ShowTrackInfoRunnable3(this, item, metadata));
    }

    // Fills the track info fields from the item and, for live streams, from the stream metadata.
    void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that instance counts as no
        // metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title is placed under the track title after a blank line, that is, two line
            // separators.
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // Builds five lines: online or offline depending on whether status is non-zero, then
            // current with unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank here, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isTrackCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty, and a file exists at
        // the path the cache service gives for it.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Applies the mode to the service and the playlist, stores it under REPEAT_MODE in the
     * preferences file that the repeat button reads back, and shows statusMessage in the reused
     * toast when it is non-empty. The menu items pass null for no toast.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name, which RepeatMode.valueOf in onClick turns back into a
                // constant.
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the next tap on the repeat box reads the new
                // value.
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {

            if (statusMessage != null && statusMessage.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "",
                            Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(statusMessage);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, allowing a saved copy up to
     * maxCacheAge milliseconds old; PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED answers.
     */
    private void loadPlaylist(long maxCacheAge) {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.action.LOAD",
                null, this,
                Podcast17367_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17367_playlist.json");
        intent.putExtra(
                "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxCacheAge);
        startService(intent);
    }

    /**
     * Builds a playlist with this list's name and settings but no track resources and makes it the
     * manager's current playlist. It then asks the manager to expand from the four resource arrays
     * and save to the shared playlist file. The spinner shows until PlaylistManagerReceiver gets
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Podcast17367_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist expandedPlaylist = builder
                .setName("Podcast17367/podcast_playlist_550333_529694_17367")
                .setSource(PlaylistSource.MANUAL).setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast17367_Episode").build();

        if (expandedPlaylist != null) {
            // Set before startService, so the current playlist is already in place when the
            // manager handles the EXPAND intent.
            Podcast17367_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17367_track_files);
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17367_track_titles);
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17367_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17367_track_types);
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                    "Podcast17367_playlist.json");
            // Saving after expansion is why PlaylistManagerReceiver does not call savePlaylist on
            // PLAYLIST_EXPANDED.
            intent.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the builder returns null, the old playlist stays and the list is rebound to it.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Makes this playlist the manager's current one, then asks the manager to save it to the same
     * file that loadPlaylist and expandPlaylist name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.action.SAVE",
                null, this,
                Podcast17367_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17367_playlist.json");
        Podcast17367_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Hands the track at position to SetRingtoneService once every check passes: mounted external
     * storage, a playlist with that index, a track that is not a live stream, and, for the
     * ringtone type, a device with telephony. Each failed check shows its own toast instead.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem itemToSet = playlist.isValidIndex(position) ? playlist
                        .getItem(position) : null;
                if (itemToSet != null) {
                    if (itemToSet.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks
                        // a device without telephony, and there only the ringtone type is refused.
                        boolean isPhone = !(telephonyManager != null
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!isPhone
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent serviceIntent = new Intent(this,
                                    SetRingtoneService.class);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM",
                                    itemToSet);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra(
                                    "com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(serviceIntent);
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
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers may pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    final ShuffleMode getPlayOrder() {
        ShuffleMode result = ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null)
                result = playlist.getShuffleMode();
            else if (audioService != null)
                result = audioService.getShuffleMode();
            else
                result = ShuffleMode.SEQUENTIAL;
        }
        return result;
    }

    /**
     * Saves the first visible row and its pixel offset for bindListAdapter, plus the playlist's
     * player state and current index. Called on every onPause and before a refresh, so the rebuilt
     * list returns to the same spot.
     */
    private void savePlaybackState() {
        int position = getListView().getFirstVisiblePosition();
        View firstVisibleChild = getListView().getChildAt(0);
        // With no rows laid out yet the offset is 0.
        int top = firstVisibleChild == null ? 0 : firstVisibleChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                // The player state and current track are written only when a playlist exists; the
                // scroll spot is always written.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when service and playlist both exist and the service holds the same playlist; the
     * receivers and the prev and next buttons use it to leave other playlists alone.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Hands a freshly loaded playlist to the service, keeping the track the service is on.
    void updateFromCurrentTrack(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepareComparison();
                // When the service already holds the activity's playlist object, no index is
                // carried over and only the player state is copied.
                if (!currentPlaylist.isSameInstance(playlist)) {
                    // The service is on an unrelated playlist, so the method returns without
                    // copying state or handing the new playlist over.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    // The service's index is used only if the item there matches the service's
                    // current item; otherwise the current item is looked up in the new playlist
                    // with indexOf, then by URI, giving -1 when absent or when there is no current
                    // item.
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or one past the end, leaves the new playlist's own current
                    // index. For example, if the service is on index 4, whose item matches, and
                    // the new playlist has 6 tracks, index 4 becomes current.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copied even when the index was not, so the list shows the same playing or paused
                // state as the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Also runs when the service held no playlist, so a fresh service receives this one.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Chooses the share text in order: the service's now-playing text and the URI of its current
     * item while it is active, else a description of the playlist's current track, else the
     * activity title. The text is always wrapped as a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String result = "";

        if (audioService != null && audioService.isActive()) {
            String currentTrackName = audioService.getNowPlayingText();
            // The no_track placeholder text is never shared.
            if (currentTrackName != null
                    && currentTrackName.length() > 0
                    && !currentTrackName.equals(getString(R.string.no_track)))
                result = getString(R.string.listening_to, currentTrackName);
            AudioItem advTrack = audioService.getCurrentItem();
            if (advTrack != null) {
                if (result.length() > 0)
                    result += " ";
                result += advTrack.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            result = describeTrack(playlist.getCurrentItem());
        }

        // Fallback whenever the branches above produced nothing, such as an active service with
        // neither text nor item.
        if (result.length() == 0) {
            String app = ActionBarHelper.getActivityTitle(this, themeId);
            result = getString(R.string.listening_to, app);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, result);
        return sendIntent;
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the on-screen buttons. Play, pause and stop go to the service only once it is bound.
     * Previous and next go to the service when it plays this playlist; otherwise they move this
     * playlist's current index and redraw, or show a toast without a playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always makes this playlist the service's playlist and starts at its
                    // current index, or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent serviceIntent = new Intent(audioService
                            .getPlayAction(), null, this, audioService
                            .getClass());
                    serviceIntent
                            .putExtra(
                                    "com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                            2);
                    startService(serviceIntent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17367");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService
                            .getPauseAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService
                            .getStopAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService
                            .getPreviousAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter trackListAdapter = (BaseAdapter) getListAdapter();
                        if (trackListAdapter != null)
                            trackListAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService
                            .getNextAction(), null, this, audioService
                            .getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter trackListAdapter = (BaseAdapter) getListAdapter();
                        if (trackListAdapter != null)
                            trackListAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode = getPlayOrder();
                String status = "";
                if (mode == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    status = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                    status = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting
                // from the stored value with OFF as the default; valueOf throws if the stored
                // string names no constant.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Each menu item carries the list row as its id and the action as its group, as
     * onCreateContextMenu adds them, and the row plus positionOffset gives the playlist index.
     * Unknown groups go to the superclass, as do items with id -1. Every known group reports the
     * item as handled, even when a disabled flag or a null check skipped its action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int trackIndex = itemId + positionOffset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled)
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationEnabled)
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmEnabled)
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                // Share text comes from describeTrack, falling back to the activity title; a
                // missing playlist or item shows a toast instead of sharing.
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            String result = describeTrack(trackItem);
                            if (result.length() == 0)
                                result = getString(R.string.listening_to,
                                        ActionBarHelper.getActivityTitle(this, themeId));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, result);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        trackItem.getTrackType().isLiveStream();
                        // The item must be stored before showDialog(3), because onPrepareDialog
                        // reads trackInfoItem to decide which fetch to start.
                        trackInfoItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            // Only downloadable tracks that are not live streams can be downloaded; group 11 also
            // asks for playback once downloaded, while group 12 only downloads.
            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isDownloadable()
                            && !trackItem.getTrackType().isLiveStream()) {
                        // A bound cache service is called directly; otherwise a DOWNLOAD intent
                        // with the same URI and AUTOPLAY flag starts it, and
                        // AudioCacheServiceReceiver may then start playback on DOWNLOADED.
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(trackItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
                                    trackItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                        Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17367");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null && trackItem.isDownloadable()
                            && !trackItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(trackItem.getUri(), false, false);
                            // The break leaves the switch and skips the intent used when the
                            // service is not bound.
                            break;
                        }
                        Intent downloadIntent = new Intent(
                                "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
                                trackItem.getUri());
                        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null)
                        audioCacheService.cancelDownload(trackItem.getUri());
                }
                break;
            // Stream (14) and play (15) both start the track through playTrack.
            case 14:
                playTrack(trackIndex);
                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17367");
                break;
            case 15:
                playTrack(trackIndex);
                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17367");
                break;
            // Pause and stop act only when the row is the service's current track in this
            // playlist, so they cannot touch another list's playback.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.updatePlaylist();
                    audioService.setUserInitiated(true);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.updatePlaylist();
                    audioService.setUserInitiated(true);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;
            // Rewind on the current track seeks the player to 0 and clears stored progress. On any
            // other track it only clears stored progress, which needs the cache service. The list
            // redraws whenever something was reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean rewound;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    } else {
                        rewound = false;
                    }
                    if (rewound) {
                        BaseAdapter trackListAdapter = (BaseAdapter) getListAdapter();
                        if (trackListAdapter != null)
                            trackListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            // The direct call deletes through the bound service, and break skips
                            // the DELETE intent used when it is not bound.
                            audioCacheService.deleteItem(trackItem.getUri());
                            break;
                        }
                        Intent deleteIntent = new Intent(
                                "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
                                trackItem.getUri());
                        startService(deleteIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the layout, the action bar and the context menu, and restores track-info and refresh
     * state from a saved bundle. It then gets the playlist: while the manager is busy it waits for
     * its broadcast, and for an expandable track list it asks the manager to load. Otherwise it
     * builds the playlist from resource arrays and binds the list at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.setAppContext(this);

        if (themeId == -1)
            themeId = ActionBarHelper.getActivityIndex(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7f333333);

        boolean restoringTrackItem = false;

        // The track info fields come back so an open or loading info dialog can be rebuilt after
        // recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState
                    .getString("LastBad7Html");
            String debugLog = "got mLastBad7Html: " + lastMetadataHtml;
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A saved item means a metadata fetch was pending when the old instance was destroyed.
            restoringTrackItem = trackInfoItem != null;
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the saved title or error text again.
            if (statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        restorePending = false;

        // True while the manager is loading or expanding for this activity; its broadcast will
        // then deliver the playlist, so no new request is sent.
        boolean fileExists = Podcast17367_PlaylistManager
                .isLoadingOrExpanding(this);
        if (fileExists) {
            // Only a fresh start computes these flags; a restored instance already read them from
            // the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17367_track_types,
                        R.array.Podcast17367_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean loadPending = Podcast17367_PlaylistManager
                    .isExpanding(this);
            // An expansion in flight shows the spinner, which waits for the menu item if the menu
            // is not built yet.
            if (loadPending)
                showRefreshProgress();
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast17367_track_types,
                    R.array.Podcast17367_track_files);
            if (playlistExpandable) {
                needRefreshAction =  true;
                // A shown or restored track-info dialog asks for a maximum age of 0; otherwise a
                // saved copy up to 86400000 ms, that is 24 hours, is accepted.
                long maxCacheAge = showingTrackInfo
                        || restoringTrackItem ? 0
                        : 86400000L;
                loadPlaylist(maxCacheAge);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays and
                // needs no manager.
                PlaylistBuilder builder = new PlaylistBuilder(
                        this);
                playlist = builder
                        .setName("Podcast17367/podcast_playlist_550333_529694_17367")
                        .setTrackResources(
                                this,
                                R.array.Podcast17367_track_files,
                                R.array.Podcast17367_track_titles,
                                R.array.Podcast17367_track_descriptions,
                                R.array.Podcast17367_track_types)
                        .setSource(PlaylistSource.MANUAL)
                        .setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17367_Episode").build();
                bindListAdapter(listView);
            }
        }

        // Volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);

        ActivityTracker.onCreate(this, layout);

        ScreenHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds a per-track menu whose items use the action as group and the list row as id, which
     * onContextItemSelected reads back. With the cache service bound, a remote downloadable track
     * not yet downloaded gets entries by its cache status. Any other track gets play, pause, stop,
     * rewind and delete entries by the playlist's player state. Track info is added for every
     * valid index and share when enabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // An index outside the playlist gets no menu entries beyond those the superclass added.
        int trackIndex = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null)
                menu.setHeaderTitle(trackItem.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Without the cache service only share and track info are offered.
            if (audioCacheService != null) {
                if (trackItem != null && trackItem.isDownloadable()
                        && !trackItem.isLocalFile()
                        && !audioCacheService.isDownloaded(trackItem.getUri())) {
                    // offlineCacheEnabled gates only the two download entries.
                    if (offlineCacheEnabled) {
                        CacheStatus status = audioCacheService
                                .getStatus(trackItem.getUri());
                        boolean isCachable = audioCacheService != null;
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing; download-and-play is also withheld while the item
                        // is streaming.
                        boolean isInactive = status != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (isCachable && isInactive) {
                            if (audioCacheService
                                    .getStatus(trackItem.getUri()) != CacheStatus.STREAMING)
                                menu.add(
                                        11,
                                        info.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            menu.add(
                                    12,
                                    info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    CacheStatus downloadStatus = audioCacheService != null ? audioCacheService
                            .getStatus(trackItem.getUri())
                            : null;
                    boolean isDownloading = downloadStatus == CacheStatus.DOWNLOADING;
                    if (isDownloading)
                        menu.add(13,
                                info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    CacheStatus streamingStatus = audioCacheService != null ? audioCacheService
                            .getStatus(trackItem
                                    .getUri())
                            : null;
                    boolean isCachable = audioCacheService != null;
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing, so a queued item still gets it.
                    boolean isInactive = streamingStatus != CacheStatus.STREAMING
                            && streamingStatus != CacheStatus.DOWNLOADING
                            && streamingStatus != CacheStatus.DOWNLOADED
                            && streamingStatus != CacheStatus.PLAYING;
                    if (isCachable && isInactive)
                        menu.add(14,
                                info.position, 0,
                                R.string.audio_context_menu_stream);
                    boolean isCurrentService = audioService != null
                            && playlist.isSamePlaylist(audioService
                                    .getPlaylist());
                    boolean isCurrentTrack = isCurrentService
                            && playlist.isCurrentIndex(trackIndex);
                    // Pause appears only while playing, and stop while playing or paused; rewind
                    // appears when the player is past position 0.
                    if (isCurrentTrack && audioService.isPlaying())
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    if (isCurrentTrack
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null
                                && audioService.getPosition() > 0)
                            menu.add(
                                    18,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                    } else {
                        // For a track that is not current, rewind appears when its stored cache
                        // progress is above 0.
                        if (audioCacheService
                                .getProgress(trackItem.getUri()) > 0)
                            menu.add(
                                    18,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentService = audioService != null
                            && playlist.isSamePlaylist(audioService
                                    .getPlaylist());
                    boolean isCurrentTrack = isCurrentService
                            && playlist.isCurrentIndex(trackIndex);
                    // This branch reads the player state from the playlist, which
                    // updateFromCurrentTrack copies from the service.
                    PlayerState audioServiceState = playlist.getPlayerState();
                    // Play is shown unless this very track is the current one and is playing.
                    if (!isCurrentTrack
                            || audioServiceState != PlayerState.Playing)
                        menu.add(15, info.position, 0,
                                R.string.audio_context_menu_play);
                    if (isCurrentTrack) {
                        if (audioServiceState == PlayerState.Playing
                                || audioServiceState == PlayerState.Preparing)
                            menu.add(16,
                                    info.position, 0,
                                    R.string.audio_context_menu_pause);
                        if (audioServiceState != PlayerState.Stopped)
                            menu.add(17, info.position,
                                    0, R.string.audio_context_menu_stop);
                        if (audioService != null
                                && audioService.getPosition() > 0)
                            menu.add(
                                    18,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                    } else {
                        if (audioCacheService
                                .getProgress(trackItem.getUri()) > 0)
                            menu.add(
                                    18,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for tracks that the cache service reports as downloaded.
                    if (trackItem != null
                            && audioCacheService
                                    .isDownloaded(trackItem.getUri()))
                        menu.add(19,
                                info.position, 0,
                                R.string.audio_context_menu_delete);
                }
            }
            if (shareEnabled)
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            menu.add(6, info.position, 0, R.string.track_info_dialog_title);

        }
    }

    /**
     * Dialog 0 comes from DialogFactory, dialog 2 is the track info view that onPrepareDialog
     * fills, and dialog 3 is a cancellable spinner shown while info loads. Every other id goes to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            return DialogFactory
                    .createDialog(this);
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field because onPrepareDialog and onSaveInstanceState look up its child
            // views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok,
                    new DismissClickListener2(this));
            builder.setOnCancelListener(new DismissCancelListener3(this));
            return builder.create();
        case 3:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new CancelTrackLoadListener(this));
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the menu, wires or removes share, adds the ActionBarHelper items, and keeps or
     * removes the refresh item. A spinner requested before the menu existed is shown at this
     * point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else
            menu.removeItem(R.id.share);

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            // Keeping the item lets showRefreshProgress swap in the spinner.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info task and drops references to the service, the info item and the background
     * image's drawables; the services themselves are unbound earlier in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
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
     * Opens the episode screen for the tapped track after making this playlist the manager's
     * current one. CLEAR_TOP brings back an existing instance of that screen in the task, closing
     * those above it.
     */
    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        int trackPosition = position + positionOffset;
        if (trackPosition >= 0) {
            Intent episodeIntent = new Intent(this, Podcast17367_Episode.class);
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", trackPosition);
            Podcast17367_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, episodeIntent));
        }
        super.onListItemClick(l, view, position, id);
    }

    /**
     * Stop, preferences, refresh, share and go-to-current-track return true at once, as do the
     * repeat items when a playlist exists. Repeat items without a playlist, both shuffle items and
     * unknown ids continue to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldBubbleUp = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService
                        .getStopAction(), null, this, audioService
                        .getClass());
                startService(serviceIntent);
            }
            return true;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        case R.id.refresh:
            // Saves the scroll spot first so the rebound list returns there after the expansion.
            savePlaybackState();
            expandPlaylist();
            Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17367");
            Analytics.logSecondaryEvent("Podcast", "Refresh", null);
            return true;
        case R.id.share: {
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
        }
            return true;
       case R.id.repeat_mode_off:
            if (playlist != null) {
                // A null message means no toast for menu-driven repeat changes.
                setRepeatMode(RepeatMode.OFF, null);
                return true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                return true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                return true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean isCurrentService = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                // Both conditions must hold; otherwise a toast reports that there is no current
                // track.
                if (isCurrentService && trackIndex != -1) {
                    Intent intent = new Intent(this, Podcast17367_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX",
                            trackIndex);
                    Podcast17367_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            return true;
        case R.id.shuffle_mode_on: {
            ShuffleMode mode = ShuffleMode.SHUFFLE;
            if (playlist != null) {
                playlist.setShuffleMode(mode);
            }
            break;
        }
        case R.id.shuffle_mode_off: {
            ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            if (playlist != null) {
                playlist.setShuffleMode(mode);
            }
            break;
        }
        default:
            break;
        }
        shouldBubbleUp = ActionBarHelper.handleMenuItem(this, item);
        if (!shouldBubbleUp)
            shouldBubbleUp = super.onOptionsItemSelected(item);
        return shouldBubbleUp;
    }

    /**
     * Saves scroll position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the track info fields, hiding each heading, divider and text whose value
     * is empty. For dialog 3 it starts the fetch whose result later reaches showTrackInfo, or
     * posts an error. Dialog 0 is passed to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // While showingTrackInfo is false, the dialog's views keep whatever they showed
            // before.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0)
                            titleText.setText(trackInfoTitle);
                        else
                            titleText
                                    .setText(getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistSpacer = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistSpacer != null)
                            artistSpacer.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistSpacer != null)
                            artistSpacer.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumSpacer = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumSpacer != null)
                            albumSpacer.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumSpacer != null)
                            albumSpacer.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearSpacer = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearSpacer != null)
                            yearSpacer.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearSpacer != null)
                            yearSpacer.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastSpacer = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastSpacer != null)
                            shoutcastSpacer.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastSpacer != null)
                            shoutcastSpacer.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    View bioHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View bioSpacer = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (bioHeading != null)
                            bioHeading.setVisibility(View.VISIBLE);
                        if (bioSpacer != null)
                            bioSpacer.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted, so it runs after the view's pending layout has
                            // been done.
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView
                                        .post(new ScrollToRunnable2(
                                                this, scrollView));
                        }
                    } else {
                        if (bioHeading != null)
                            bioHeading.setVisibility(View.GONE);
                        if (bioSpacer != null)
                            bioSpacer.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                // For a live stream, stream metadata is fetched only when the URI differs from
                // lastMetadataHtml; otherwise the info is shown at once with empty metadata.
                if (trackItem.getTrackType().isLiveStream()) {
                    if (isNewMetadata(trackItem.getUri())) {
                        trackInfoItem = trackItem;
                        TrackLoadListener streamCallback = new TrackLoadListener(this, trackItem);
                        MetadataFetchTask shoutcastTask = new MetadataFetchTask(streamCallback);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{trackItem.getUri()});
                    } else
                        showTrackInfo(trackItem, StreamMetadata.empty());
                } else {
                    trackInfoItem = trackItem;
                    MetadataLoadListener trackCallback = new MetadataLoadListener(this, trackItem);
                    // Bundled assets are opened under the playlist's folder, or from the asset
                    // root when the folder is null or empty; folder a with file b.mp3 opens
                    // a/b.mp3.
                    if (trackItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackCallback);
                        infoTask = assetTask;
                        try {
                            String fileName = trackItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String assetPath = folder != null && !"".equals(folder)
                                    ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoErrorRunnable4(this, trackItem));
                        }
                    } else {
                        // Any other track that is not a live stream is read from its URI.
                        StreamInfoTask urlTask = new StreamInfoTask(trackCallback);
                        infoTask = urlTask;
                        urlTask.execute(new String[]{trackItem.getUri()});
                    }
                }
            } else {
                // With no stored item nothing is fetched; an error is posted and logged instead.
                if (handler != null)
                    handler.post(new TrackInfoToastRunnable(
                            this));
                Analytics.logSecondaryEvent(
                        "Podcast",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0)
            DialogFactory.prepareDialog(dialog);
    }

    /**
     * Go to current track is visible only when the service holds this playlist and the playlist
     * has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentService = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                currentTrackItem.setVisible(isCurrentService && trackIndex != -1);
            } else
                currentTrackItem.setVisible(false);
        }
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    /**
     * For expandable lists, coming back from the background expands again when the manager's last
     * status is EXPANDED, or reloads a copy up to a day old when it is SAVED; other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Podcast17367_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once the list exists, then cleared so it is used only once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending info item, the info dialog content and its scroll, the
     * refresh flags and the status text, under the keys that onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, which onResume applies if the instance is resumed without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services unless they are bound or binding, and registers each
     * of the four receivers that is not yet registered; onStop undoes each of these. The receivers
     * are built with this activity and write straight into its fields.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
            // Set before bindService so a repeated onStart does not bind twice before the
            // connection answers.
            audioCacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null,
                    this, AudioCacheService.class);
            bindService(startIntent, cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast17367$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17367$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast17367$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast17367$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the cache refresh. It then unbinds both services, detaches the adapter from the cache
     * service, unregisters the receivers and drops the cached views. Broadcasts sent while stopped
     * are therefore not received.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast17367_PlaylistManager.isSavingOrExpanding(Podcast17367.this))
                this.savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds even if binding has not completed, then clears both flags so the next onStart
        // binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter is kept but loses its cache service, which is unbound just below.
        PlaylistAdapter trackListAdapter = (PlaylistAdapter) getListAdapter();
        if (trackListAdapter != null)
            trackListAdapter.setCacheService((PlaylistListener) null);

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheServiceConnection);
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
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped views are looked up again later; while the seek bar is null,
        // AudioServiceReceiver shows no position updates.
        trackTitleView = null;
        seekBar = null;

        // Stopping clears the spinner and its pending flag.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }

    /**
     * Shows the spinner in the refresh item if the menu is built; otherwise sets refreshInProgress
     * so onCreateOptionsMenu shows it later. The flag is cleared once the item holds the spinner.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
            refreshInProgress = true;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}

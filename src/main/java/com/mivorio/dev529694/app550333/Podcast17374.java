/*
 * Shows one podcast's tracks as a list with actions to play, download, share or set a track as a
 * ringtone sound. An expandable playlist comes from the playlist manager service, loaded from a
 * saved JSON file or expanded from resource arrays, and the playlist receiver applies it;
 * otherwise onCreate builds it directly. onStart binds the audio and cache services and registers
 * four receivers, and onStop saves, unbinds and unregisters them, so service fields can be null
 * and actions check them first. Playback means giving the audio service this playlist, then
 * starting it with an action intent carrying a track index.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Podcast17374 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Shared by every instance; onCreate asks it for the list icon shown in the action bar.
     */
    private static ThemeHelper themeProvider = new ThemeHelper();
    /**
     * Play mode read from the podcast preferences each time the activity starts.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    /**
     * Static switch checked in onCreateContextMenu before offering the Download and
     * Download-and-play entries.
     */
    private static boolean downloadMenuEnabled = true;

    // Views
    private ImageView backgroundView;
    /**
     * Cached lookup of the title view; playTrack and onStop set it to null so the next
     * setTrackTitle looks the view up again.
     */
    private TextView trackTitleView;
    /**
     * Package-private so the audio receiver can move it; null after onStop, when position
     * broadcasts leave the screen unchanged.
     */
    SeekBar seekBar;
    /**
     * Found on first use by setCurrentTime and kept afterwards.
     */
    TextView timeCurrentView;

    // Track info dialog
    boolean showingTrackInfo;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its rows and onSaveInstanceState
     * reads its scroll position, both only while it is non-null.
     */
    private View trackInfoView;
    /**
     * Track whose details were asked for; saved under GettingTrackInfo, and a non-null value after
     * a restore makes onCreate treat track info as showing. applyTrackInfo and the asset error
     * path clear it.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch started by dialog 3; applyTrackInfo clears it when results are applied and
     * onDestroy cancels it if still set.
     */
    TrackInfoTask trackInfoTask;
    /**
     * These six strings are what dialog 2 displays: fillTrackInfo sets them, onSaveInstanceState
     * stores them and onCreate restores them, and a null or empty one hides its heading, divider
     * and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's description; read from the live view when state is saved and
     * reset through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * A live stream's metadata is fetched only when its URI differs from this value; when equal,
     * dialog 3 applies empty metadata at once. Kept across recreation under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * At most one load task is held here: startCacheLoad cancels the previous one before replacing
     * it, and onStop cancels and clears it.
     */
    Podcast17374_CacheLoadTask cacheLoadTask;
    boolean pendingDialog = false;

    // Services and broadcast receivers
    AudioService audioService;
    /**
     * Each receiver field is created and registered in onStart only while null, and unregistered
     * and nulled in onStop, so a non-null field means its receiver is registered.
     */
    private Podcast17374$AudioServiceReceiver audioServiceReceiver;
    /**
     * Null until the cache service is bound; download, delete and rewind check it, and download
     * and delete fall back to sending a command intent to the service instead.
     */
    AudioCacheService audioCacheService;
    private Podcast17374$AudioCacheServiceReceiver cacheReceiver;
    private Podcast17374$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17374$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means not worked out yet; onCreate replaces it with the index from ActionBarHelper, which
     * also selects the navigation entry and supplies the share fallback title.
     */
    int themeStyle = -1;
    /**
     * One toast reused by setRepeatMode, so a new repeat message replaces the old text instead of
     * queueing another toast.
     */
    private Toast toast = null;
    /**
     * Bound and binding flags work in pairs: a bind starts only when both are false, and onStop
     * unbinds when either is true and then clears both.
     */
    boolean playerBound = false,
            cacheServiceBound;
    private boolean playerBinding = false,
            cacheServiceBinding;
    /**
     * The ringtone, notification and alarm handlers only act when their flag is set; the menu
     * selection is consumed either way.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of attaching a share
     * provider.
     */
    private boolean shareAvailable = false;
    /**
     * Whether the playlist manager can expand the track resources; it decides in onCreate between
     * loading through the manager and building locally, and gates the reload in onRestart and the
     * save in onStop. Survives state saves.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshListAdapter with a bound audio service may start track 0, and then
     * clears it.
     */
    boolean needsPlaylistSync;
    /**
     * Created with the activity on the main thread, so runnables posted by applyTrackInfo and the
     * dialog 3 error paths run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    // State saving
    private boolean retainingConfig;
    /**
     * List scroll state from the saved bundle; onResume applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Refresh entry of the options menu, or null before the menu exists or when the refresh action
     * was removed; showRefreshProgress and hideRefreshProgress touch it only when non-null.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means a spinner was requested while no refresh item existed; onCreateOptionsMenu shows
     * it once the item is found. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Last text put in the track title view, saved and put back on restore.
     */
    private String statusText;

    // Offset of the list positions into the playlist
    private int listOffset;

    // The playlist
    Playlist playlist;
    PlaylistListener connectionInfo;
	
    // The connection to the AudioService
    private ServiceConnection playerConnection = new Podcast17374_AudioServiceConnection(this);
	
    // The connection to the AudioCacheService
    private ServiceConnection cacheConnection = new Podcast17374_AudioCacheConnection(this);

    private ProgressTimer serviceCallbacks =
        new ProgressTimer(new Podcast17374_ProgressListener(this));

    Runnable updateRunnable = new Podcast17374_UpdateRunnable(this);

    // These are the list view context menu items
    private final static int AS_RINGTONE = Menu.FIRST;
    /**
     * Context menu entries use these constants as group IDs and the clicked list position as item
     * ID, so onContextItemSelected switches on the group ID and adds listOffset to the item ID to
     * get a playlist index.
     */
    private final static int AS_NOTIFICATION_SOUND = Menu.FIRST + 1;
    private final static int AS_ALARM = Menu.FIRST + 2;
    private final static int SHARE = Menu.FIRST + 3;
    private final static int SHOW_TRACK_INFO = Menu.FIRST + 5;
    private final static int DOWNLOAD_AND_PLAY = Menu.FIRST + 10;
    private final static int DOWNLOAD = Menu.FIRST + 11;
    private final static int CANCEL_DOWNLOAD = Menu.FIRST + 12;
    private final static int STREAM = Menu.FIRST + 13;
    private final static int PLAY = Menu.FIRST + 14;
    private final static int PAUSE = Menu.FIRST + 15;
    private final static int STOP = Menu.FIRST + 16;
    private final static int REWIND = Menu.FIRST + 17;
    private final static int DELETE = Menu.FIRST + 18;

    /**
     * Turns a position in milliseconds into the text shown in the current-time label.
     */
    static String formatPosition(int position) {
        return TimeFormatter.formatMillis(position);
    }

    // Builds the "listening to" text for a track
    private String describeTrack(AudioItem item) {
        // Result is the listening_to string whose argument is the title, any album, artist and
        // date in parentheses, a space and the URI; without a title the argument is just the URI.
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getPubDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Worked example: title Ep1, album Show, no artist and a date gives Ep1 (Show,
                // date) followed by the URI; with only an artist it is Ep1 (artist, date), and
                // with none of the three no parentheses are added.
                if (hasAlbum || hasArtist || hasDate) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasDate) {
                            // The publication date string is parsed and shown as a date with an
                            // abbreviated month, formatted for the device locale.
                            title = title + ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasDate) {
                            title = title + ", " +
                                    DateUtils.formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                         }
                     } else if (hasDate) {
                        title = title + DateUtils.formatDateTime(this,
                                            DateParser.parse(date).getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                     }
                    title = title + ")";
                }
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + item.getUri();
                text = title;
            } else {
                // No title: the URI alone is used, and a null or empty URI leaves the argument
                // empty.
                title = item.getUri(); // use URL
                if (title != null && title.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        // The text is wrapped in the listening_to resource even when it is empty.
        return getString(R.string.listening_to, text);
    }

    private void setAsRingtone(final int trackIndex, final int type) {
        // Checks run in a fixed order: mounted external storage, a playlist, a valid index, not a
        // live stream, and a phone for ringtones; the first that fails shows its own toast and
        // nothing is sent to the service.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for anything but the three RingtoneManager
                        // types, so callers pass one of those.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A device counts as a phone unless telephony reports PHONE_TYPE_NONE; a
                        // missing TelephonyManager keeps hasPhone true. Only TYPE_RINGTONE is
                        // refused without a phone; notification and alarm sounds still go through.
                        boolean hasPhone = true;
                        TelephonyManager tm = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            int phoneType = tm.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                                hasPhone = false;
                            }
                        }
                        if (!hasPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The ringtone service gets the item, the playlist's folder and the
                            // sound type; SetRingtoneReceiver listens for its RINGTONE_SET and
                            // ERROR broadcasts.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long cacheTime) {
        // Asks the playlist manager to load the saved JSON playlist, with cacheTime as
        // MAX_AGE_MILLISECS; PlaylistManagerReceiver handles the PLAYLIST_LOADED and
        // PLAYLIST_NOT_LOADED answers, the latter by expanding from resources.
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.LOAD",
                null, this, Podcast17374_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17374_playlist.json");
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS",
                cacheTime);
        startService(intent);
    }

    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the current playlist and cache service,
            // which may still be null; later calls swap in the current playlist and, once bound,
            // the cache service on the same adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast17374));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheService(audioCacheService);
                    }
                }
            }

            // Restore the list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Scroll position written by savePlaybackPosition; with nothing saved the list goes to
            // index 0, offset 0.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs at most once per set flag, since the flag is cleared whenever this block runs.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: a stopped service always starts track 0, a paused one
                // only when paused on another playlist, and a playing one is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylist) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Static entry point the playlist receiver uses to rebuild the list.
     */
    static void refreshList(Podcast17374 activity, ListView listView) {
        activity.refreshListAdapter(listView);
    }

    // Registers a receiver for broadcasts sent by this app's own services
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API level 33 the receiver is registered as not exported, so only broadcasts sent by
        // this app reach it; earlier levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clearing the task and item first marks the fetch as finished, so a later state save no
        // longer records one in progress; the view work is posted to the main thread.
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Podcast17374_TrackInfoRunnable(this, item, metadata));
        }
    }

    static void fillTrackInfo(Podcast17374 activity, AudioItem item, StreamMetadata metadata) {
        // Null metadata and the empty() instance, compared by reference, both take the plain
        // branch: item title only and no stream block.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is appended after two line separators, so the item title and
            // song title appear with a blank line between them.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines: online when the status is non-zero, else offline, then current and
            // unique listeners, peak, maximum and bitrate, each through its format resource; e.g.
            // status 1, 12 and 10 listeners, peak 30, max 100 and bitrate 128 fill those lines in
            // that order.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied on every path, so dialog 2 hides those rows; the
        // description always comes from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the bound service and the playlist and stores its enum name under
     * REPEAT_MODE in the same preferences file the repeat indicator reads to find the next mode.
     * The message appears in the reused toast only when non-empty; options menu calls pass null
     * and change mode silently.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Update the current playlist, if any
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save to preferences, as well
        SharedPreferences sharedPreferences =
            getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so a repeat click right afterwards reads the new
                // value.
                editor.commit();
            }
        }

        // Display message
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    static boolean positionUpdatesEnabled() {
        return false;
    }

    /**
     * True only if the cache service is bound, the URI is non-empty and the file at the service's
     * cache path for that URI exists on disk.
     */
    static boolean isCachedFileAvailable(Podcast17374 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * False for null; otherwise true whenever html differs from lastBadHtml, including while
     * lastBadHtml is null, e.g. x against null gives true and x against x gives false.
     */
    private boolean isNewBadHtml(String html) {
        boolean result = false;
        if (html != null) {
            result = !html.equals(lastBadHtml);
        }
        return result;
    }

    /**
     * Marks index as the playlist's current track, then, if the audio service is bound, hands it
     * this playlist and starts a play command for that index; with no service only the index
     * changes.
     */
    private void playTrack(int index) {
        // Set index to play next
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Play the item
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        // The item is read from the list adapter at index; a null item stops the request after the
        // index change.
        if (item != null) {
            if (audioService != null) {

                // Update the service's playlist and make sure it's "current" playlist
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setUserInitiated(true);

				// Always play the new item
                final String actionName = audioService.getPlayAction();
                Intent intent = new Intent(actionName, null, this, audioService.getClass());

                // Put extras
                intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);

                // If we have a cache service, pass the resume position to the service
                if (audioCacheService != null) {
                    // Resume point the cache service holds for this URI; only values of 0 or more
                    // are passed as SEEK_TO, so after REWIND sets it to 0 the track starts from
                    // the beginning.
                    int seekTo = audioCacheService.getProgress(item.getUri());
                    if (seekTo >= 0) {
                    	intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                    }
                }
                startService(intent);
                // Makes the next setTrackTitle look the view up again.
                trackTitleView = null;

                // Binds with the same play intent when not yet bound, setting playerBinding so
                // onStop knows to unbind.
                if (!playerBound) {
                    playerBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    static void postTrackInfo(Podcast17374 activity, AudioItem item, StreamMetadata metadata) {
        activity.applyTrackInfo(item, metadata);
    }

    // Hands the given playlist to the audio service, keeping the current track selected
    static void syncWithService(Podcast17374 activity, Playlist newPlaylist) {
        // Gives the service newPlaylist unless the service is on a different playlist. With no
        // service playlist, newPlaylist is handed over as is; when the service holds the
        // activity's current playlist instance, only the player state is copied first.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist serverPlaylist = activity.audioService.getPlaylist();
            if (serverPlaylist != null) {
                Playlist.prepareComparison();
                // A different instance of the same playlist, such as one just loaded from disk,
                // gets the service's current track carried over before it replaces the service's
                // copy.
                if (!serverPlaylist.isSameInstance(activity.playlist)) {
                    if (!serverPlaylist.isSamePlaylist(newPlaylist)) {
                        // Service is on another playlist: neither it nor newPlaylist is changed.
                        return;
                    }
                    int serverIndex = serverPlaylist.getCurrentIndex();
                    // The service's index is kept only if its item there is the item now playing;
                    // otherwise the playing item is looked up in newPlaylist by identity, then by
                    // URI. E.g. service index 3 but its playing item sits at 5 in newPlaylist: the
                    // index becomes 5.
                    if (serverIndex == -1 ||
                            !AudioItem.isSameItem(serverPlaylist.getItem(serverIndex),
                                activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            serverIndex = newPlaylist.indexOf(item);
                            if (serverIndex == -1) {
                                serverIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            serverIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(serverIndex)) {
                        newPlaylist.setCurrentIndex(serverIndex);
                    }
                }
                newPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.updatePlaylist();
        }
    }

    private void setTrackTitle(String title) {
        // statusText keeps the text for onSaveInstanceState even when the view cannot be found.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static boolean titleUpdatesEnabled() {
        return false;
    }

    static boolean checkNewBadHtml(Podcast17374 activity, String html) {
        return activity.isNewBadHtml(html);
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
        }
        if (name == null) {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Constant true; the cache receiver passes it to setUserInitiated when it starts an autoplay.
     */
    static boolean explicitPlay() {
        return true;
    }

    /**
     * This and the similar static helpers below clear one field of the given activity and return
     * the cleared value, so they can stand where an expression is needed.
     */
    static int resetTrackInfoScroll(Podcast17374 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to every loaded or expanded playlist, and the fallback when no REPEAT_MODE
     * preference is stored.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static AudioItem clearTrackInfoItem(Podcast17374 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    static boolean autoPlayEnabled() {
        return false;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast17374 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    final void expandPlaylist() {
        // Sets a newly built playlist with no track resources as the manager's current one, then
        // sends EXPAND with the four resource array IDs and the file name, asking for a save
        // afterwards. The local playlist hides the field, which stays as it was; the expanded
        // playlist reaches the activity through PLAYLIST_EXPANDED.
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast17374_PlaylistManager.class);
        ShuffleMode mode = getPlaybackOrder();
        Playlist playlist = new PlaylistBuilder(this)
            .setName("Podcast17374/podcast_playlist_550333_529694_17374")
            .setSource(PlaylistSource.MANUAL)
            .setShuffleMode(mode)
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17374_Episode")
            .build();
        if (playlist != null) {
            Podcast17374_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17374_track_files);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17374_track_titles);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17374_track_descriptions);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17374_track_types);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                    "Podcast17374_playlist.json");
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
            // receiver, or onStop hides it.
            showRefreshProgress();
        } else {
            // If the builder returns null the user is told and the list is rebuilt from the
            // current playlist.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshListAdapter(getListView());
        }
    }

    /**
     * Shuffle order given to playlists built in onCreate, loaded or expanded, and tested by the
     * shuffle indicator click.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            // Get playback order (shuffle or sequential) from playlist or service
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
     * Stores the list's scroll position, the first visible row and that row's top offset in
     * pixels, plus the playlist's player state name and current index when there is a playlist.
     * E.g. row 7 first with its top 20 pixels above the list saves listIndex 7 and listTop -20,
     * which refreshListAdapter passes to setSelectionFromTop. Called from onPause and before a
     * refresh.
     */
    private void savePlaybackPosition() {
        int firstVisible = getListView().getFirstVisiblePosition();
        // getChildAt(0) is the first row on screen, not list item 0; an empty list leaves top at
        // 0.
        View firstInListView = getListView().getChildAt(0);
        int top = 0;
        if (firstInListView != null) {
            top = firstInListView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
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
     * False when the service is unbound or there is no playlist; otherwise whether the service's
     * playlist is the same playlist by isSamePlaylist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null) {
            if (playlist != null) {
                result = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        return result;
    }

    private Intent buildShareIntent() {
        // Text comes from the first usable source: an active service's now-playing text, skipped
        // when it is the no_track placeholder, followed by the current item's URI; else
        // describeTrack on the playlist's current item; else listening_to with the activity title.
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                // E.g. now playing Ep2 with URI u gives listening_to formatted with Ep2, then a
                // space and u.
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached only when the service is unbound or inactive and the playlist has a current
            // index.
            text = describeTrack(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getActivityTitle(this, themeStyle));
        }
        Intent result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return result;
    }

    static void setCurrentTime(Podcast17374 activity, String time) {
        // Finds the time label on first use; if the layout has none the time is dropped.
        if (activity.timeCurrentView == null) {
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
        }
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setText(time);
        }
    }

    private void showRefreshProgress() {
        // With a menu item the spinner is shown now and the pending flag cleared; without one the
        // flag is set so onCreateOptionsMenu can show it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // No refresh action in UI yet; set flag for display later.
            refreshInProgress = true;
        }
    }

    static void showStatus(Podcast17374 activity, String text) {
        activity.setTrackTitle(text);
    }

    final void hideRefreshProgress() {
        // Clears the spinner and the pending flag, so a later menu rebuild does not show it again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    static void startCacheLoad(Podcast17374 activity) {
        // The previous load is cancelled, allowing interruption, before the replacement starts.
        if (activity.cacheLoadTask != null) {
            activity.cacheLoadTask.cancel(true);
        }
        activity.cacheLoadTask = new Podcast17374_CacheLoadTask(activity);
        if (activity.cacheLoadTask != null) {
            activity.cacheLoadTask.execute(new Void[0]);
        }
    }

    final void savePlaylist() {
        // Call Playlist manager service to save the current playlist
        Intent intent = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.SAVE",
                null, this, Podcast17374_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                "Podcast17374_playlist.json");
        // The manager saves its current playlist, so the activity's playlist is put there before
        // SAVE is sent.
        Podcast17374_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    final void startAudioService() {
        // playerBinding is set before bindService so a second call during the bind does nothing;
        // onStop clears both flags after unbinding. BIND_AUTO_CREATE creates the service if it is
        // not running, and the intent carries the START action with player type 2.
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            final String actionName = "com.mivorio.dev529694.app550333.audio.action.START";
            Intent intent = new Intent(
                    actionName,
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Static entry that plays the track at list position 0.
     */
    static void playFirstTrack(Podcast17374 activity) {
        activity.playTrack(0);
    }

    static boolean clearPlaylistSync(Podcast17374 activity) {
        activity.needsPlaylistSync = false;
        return false;
    }

    static PlaylistListener clearPlaylistListener(Podcast17374 activity) {
        activity.connectionInfo = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play, pause and stop need a bound service; a click before binding does nothing.
            if (id == R.id.play) {
                if (audioService != null) {
                    // Update the service's playlist and make sure it's "current" playlist
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    // Plays the playlist's current index, or 0 without a playlist, after making
                    // this playlist the service's own.
                    Intent intent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                    // If playlist is not defined use first track
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17374");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final String actionName = audioService.getPauseAction();
                    Intent intent = new Intent(actionName,
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final String actionName = audioService.getStopAction();
                    Intent intent = new Intent(actionName,
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it moves tracks itself; otherwise only the
                // playlist's current index moves and the list is redrawn, so a later Play starts
                // from there.
                if (isPlayingThisPlaylist()) {
                    final String actionName = audioService.getPreviousAction();
                    Intent intent = new Intent(actionName,
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // If there's no playlist, we can't play the previous track
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final String actionName = audioService.getNextAction();
                    Intent intent = new Intent(actionName,
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // If there's no playlist, we can't play the next track
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode;
                if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Advance to the next repeat mode
                RepeatMode mode = RepeatMode.valueOf(
                        getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", defaultRepeatMode().name()));
                // The mode is read from the preferences file setRepeatMode writes, not from the
                // playlist, and defaults to OFF; the cycle is OFF, ONE_TRACK, ALL_TRACKS, then OFF
                // again, each step with its own toast.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group ID names the action and the item ID carries the list position; adding listOffset
     * turns it into a playlist index. Items with ID -1 and unknown groups go to the default
     * handler, and every known group returns true even when its action is switched off or finds
     * nothing to do.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // Always add the list offset for the playlist index
        int adjustedTrackIndex = item.getItemId() + listOffset;
        if (item.getItemId() != -1) {
            switch (item.getGroupId()) {
                case AS_RINGTONE:
                    result = true;
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(adjustedTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case AS_NOTIFICATION_SOUND:
                    result = true;
                    if (notificationMenuEnabled) {
                        setAsRingtone(adjustedTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case AS_ALARM:
                    result = true;
                    if (alarmMenuEnabled) {
                        setAsRingtone(adjustedTrackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE:
                    result = true;
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // The shared text is describeTrack's listening_to sentence; the share
                            // chooser only starts when the item exists.
                            AudioItem shareItem = playlist.getItem(adjustedTrackIndex);
                            if (shareItem != null) {
                                String displayText = describeTrack(shareItem);
                                if (displayText.length() == 0) {
                                    displayText = getString(R.string.listening_to,
                                            ActionBarHelper.getActivityTitle(this, themeStyle));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, displayText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case SHOW_TRACK_INFO:
                    result = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(adjustedTrackIndex);
                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the background
                            // fetch when dialog 3 is prepared.
                            trackInfoItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY:
                    result = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(adjustedTrackIndex);
                        // Only downloadable items that are not live streams are handled; others
                        // are ignored silently.
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Differs from the plain Download case only in the last argument,
                                // like the AUTOPLAY extra of the fallback intent; the cache
                                // receiver starts playback when a DOWNLOADED or ALREADY_IN_CACHE
                                // broadcast carries AUTOPLAY.
                                audioCacheService.requestDownload(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                    "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17374");
                        }
                    }
                    break;
                case DOWNLOAD:
                    result = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(adjustedTrackIndex);
                        if (item2 != null && item2.isDownloadable()
                                && !item2.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item2.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                    "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    result = true;
                    // Cancelling needs a bound cache service; there is no command-intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(adjustedTrackIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case STREAM:
                    // Stream and Play both go through playTrack with the adjusted index.
                    result = true;
                    playTrack(adjustedTrackIndex);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17374");
                    break;
                case PLAY:
                    result = true;
                    playTrack(adjustedTrackIndex);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17374");
                    break;
                case PAUSE:
                    result = true;
                    // Pause and stop only act on the current track of the playlist the service is
                    // playing; on any other row they do nothing.
                    if (audioService != null && playlist != null) {
                        boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isThisPlaylist &&
                                playlist.isCurrentIndex(adjustedTrackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            final String actionName = audioService.getPauseAction();
                            Intent intent = new Intent(actionName,
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP:
                    result = true;
                    if (audioService != null && playlist != null) {
                        boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isThisPlaylist &&
                                playlist.isCurrentIndex(adjustedTrackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            final String actionName = audioService.getStopAction();
                            Intent intent = new Intent(actionName,
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case REWIND:
                    result = true;
                    // On the current track the service seeks to 0 and the stored resume point is
                    // reset; on any other row only the resume point is reset, so the next
                    // playTrack passes SEEK_TO 0. Both paths redraw the list.
                    if (audioService != null && playlist != null) {
                        boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isThisPlaylist &&
                                playlist.isCurrentIndex(adjustedTrackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(adjustedTrackIndex), 0);
                            }
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(adjustedTrackIndex), 0);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE:
                    result = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(adjustedTrackIndex);
                        if (item2 != null) {
                            // Deletes through the bound cache service or, if unbound, a DELETE
                            // command; the cache receiver toasts on DELETED for tracks of this
                            // playlist.
                            if (audioCacheService != null) {
                                String deleteUri = item2.getUri();
                                audioCacheService.deleteItem(deleteUri);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        Analytics.setAppContext(this);

        // Determine the theme style
        if (themeStyle == -1) {
            // Worked out once; a value already set is kept.
            themeStyle = ActionBarHelper.getActivityIndex((Context)this);
        }

        // Set the color for the ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeProvider.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeStyle);
        }

        // Make the ListView context sensitive
        final ListView listView = getListView();
        registerForContextMenu(listView);

        // Show some frosting on the background
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(0x7F333333);
        }

        // Restore the track info state
        boolean showingAbout = false;
        if (savedInstanceState != null) {
            // A non-null trackInfoItem means a fetch was pending at save time, which also counts
            // as showing track info for the playlist load below.
            showingAbout = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String dbg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showingAbout = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored status text goes straight back into the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Refresh flags are restored so onCreateOptionsMenu can rebuild the refresh item and
            // its spinner.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Get playlist from PlaylistManager, if possible
        needsPlaylistSync = false;
        // When the manager is still busy, as after a configuration change, no new load starts; its
        // result arrives through the playlist receiver registered in onStart. Expandability is
        // recomputed only without saved state, which otherwise carries it.
        if (Podcast17374_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17374_track_types, R.array.Podcast17374_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already under way shows the spinner at once.
            if (Podcast17374_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast17374_track_types, R.array.Podcast17374_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age 86400000 ms, which is 24 hours, in the normal case, and 0 when track
                // info is showing or being fetched.
                long max = (!showingTrackInfo && !showingAbout) ? 86400000L : 0L;
                loadPlaylist(max);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown now, without a round trip through the manager.
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast17374/podcast_playlist_550333_529694_17374")
                    .setTrackResources(this, R.array.Podcast17374_track_files,
                                R.array.Podcast17374_track_titles,
                                R.array.Podcast17374_track_descriptions,
                                R.array.Podcast17374_track_types)
                    .setSource(PlaylistSource.MANUAL)
                    .setShuffleMode(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17374_Episode")
                    .build();
                refreshListAdapter(listView); // sets adapter
            }
        }

        // Make the volume up/down buttons control the music stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up activity tracking stuff
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.onCreate(this, layout);
        ScreenHelper.init(this);
        // Rotation is read once per creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Entries are only added for a valid playlist index; their item IDs keep the raw list
        // position so onContextItemSelected adds listOffset exactly once.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Add the list offset for the playlist index
        int adjustedTrackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(adjustedTrackIndex)) {
            AudioItem item = playlist.getItem(adjustedTrackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service only Share and Track info are offered.
            if (audioCacheService != null) {

                // The playback branch covers items that are not downloadable, are local, or are
                // already downloaded; a remote downloadable item not yet in the cache takes the
                // download branch.
                if (!(item != null && item.isDownloadable() && !item.isLocalFile()
                        && !audioCacheService.isDownloaded(item.getUri())))
                {
                    // Track can't be downloaded, or is already downloaded
                    boolean isThisPlaylist = false;
                    boolean isCurrentTrack = false;
                    if (audioService != null && playlist != null) {
                        isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        isCurrentTrack = isThisPlaylist && playlist.isCurrentIndex(adjustedTrackIndex);
                    }
                    // The state comes from the activity's playlist, which syncWithService can copy
                    // from the service.
                    PlayerState state = playlist.getPlayerState();
                    // Play is offered unless this row is the current track of the service's
                    // playlist and Playing; e.g. that track while Paused offers Play and Stop,
                    // plus Rewind when its position is above 0.
                    if (!isThisPlaylist || !isCurrentTrack ||
                            state != PlayerState.Playing) {
                        menu.add(PLAY,
                            info.position,
                            0,
                            R.string.audio_context_menu_play);
                    }
                    // Only show pause for the current track of this playlist
                    if (isThisPlaylist && isCurrentTrack) {
                        // Only if playing or preparing
                        if (state == PlayerState.Playing ||
                                state == PlayerState.Preparing) {
                            menu.add(PAUSE,
                                info.position,
                                0,
                                R.string.audio_context_menu_pause);
                        }
                        // Only if not stopped
                        if (state != PlayerState.Stopped) {
                            menu.add(STOP,
                                info.position,
                                0,
                                R.string.audio_context_menu_stop);
                        }
                        // Only if position > 0
                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(REWIND,
                                info.position,
                                0,
                                 R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Only if position > 0
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            // Other rows offer Rewind when the cache service holds a resume point
                            // above 0.
                            menu.add(REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete only for items already in the cache.
                    if (item != null && audioCacheService.isDownloaded(item.getUri())) {
                        menu.add(DELETE,
                            info.position,
                            0,
                            R.string.audio_context_menu_delete);
                    }
                } else {
                    if (downloadMenuEnabled) {
                        // Download entries are hidden while the item is queued, downloading,
                        // downloaded or playing, and Download and play is also hidden while
                        // streaming. E.g. STREAMING offers Download but neither Download and play
                        // nor Stream.
                        boolean canDownload = false;
                        String uri = item.getUri();
                        if (audioCacheService != null) {
                            CacheStatus status =
                                audioCacheService.getStatus(uri);
                            if (status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING) {
                            	canDownload = true;
                            }
                        }
                        if (canDownload) {
                        	if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
	                            menu.add(DOWNLOAD_AND_PLAY, info.position, 0,
	                            R.string.audio_context_menu_download_and_play);
                        	}
                        	menu.add(DOWNLOAD, info.position, 0,
                            R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    boolean canCancel = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(uri);
                        // Cancel is offered only during an active download.
                        if (status == CacheStatus.DOWNLOADING) {
                            canCancel = true;
                        }
                    }
                    if (canCancel) {
                    	menu.add(CANCEL_DOWNLOAD, info.position, 0,
                        R.string.audio_context_menu_cancel_download);
                    }
                    uri = item.getUri();
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(uri);
                        // Stream is hidden while the item is streaming, downloading, downloaded or
                        // playing.
                        if (status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING) {
                            canStream = true;
                        }
                    }
                    if (canStream) {
                        menu.add(STREAM, info.position, 0,
                        R.string.audio_context_menu_stream);
                    }
                    boolean isThisPlaylist = false;
                    boolean isCurrentTrack = false;
                    if (audioService != null && playlist != null) {
                        isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        isCurrentTrack = isThisPlaylist && playlist.isCurrentIndex(adjustedTrackIndex);
                    }
                    // In this branch Pause depends on the service's isPlaying rather than on the
                    // playlist state used in the other branch.
                    if (isThisPlaylist && isCurrentTrack &&
                            audioService.isPlaying()) {
                        menu.add(PAUSE,
                            info.position,
                            0,
                            R.string.audio_context_menu_pause);
                    }
                    if (isThisPlaylist && isCurrentTrack &&
                            (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP,
                            info.position,
                            0,
                            R.string.audio_context_menu_stop);
                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Only if position > 0
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }

            // Share and Track info come last, for every valid row.
            if (shareMenuEnabled) {
                menu.add(SHARE, info.position, 0,
                            R.string.audio_context_menu_share);

            }
            menu.add(SHOW_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Managed dialogs: this runs the first time an ID is shown and onPrepareDialog before each
        // showing. ID 0 comes from DialogFactory, 2 is the track info dialog and 3 the cancellable
        // progress shown while details are fetched.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its rows and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Podcast17374_TrackInfoOkListener(this))
                    .setOnCancelListener(new Podcast17374_TrackInfoCancelListener(this))
                    .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new Podcast17374_TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Add share intent
        if (shareAvailable) {
            // With sharing available, the action provider gets a fresh share intent each time the
            // menu is built and keeps its share history in share_history.xml.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    // Set the history filename
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Set action bar icons to match the theme
        ActionBarHelper.addMenuItems(inflater, menu);
        
        // Get refresh menu item
        if (needRefreshAction) {
            // refreshMenuItem is set before showRefreshProgress, so a pending spinner goes onto
            // the new item and its flag is cleared.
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

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service;
        service = audioService;
        // An unfinished track info fetch is cancelled, allowing interruption, before the fetch
        // fields are cleared.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row click opens the episode detail activity at the adjusted playlist index; the
        // playlist goes through the manager's static current-playlist slot rather than the intent,
        // and CLEAR_TOP reuses an existing detail activity by closing those above it.
        final int adjustedTrack = position + listOffset;
        if (adjustedTrack >= 0) {
            Intent expandIntent = new Intent(this, com.mivorio.dev529694.app550333.Podcast17374_Episode.class);
            expandIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            expandIntent.putExtra("TRACK_INDEX", adjustedTrack);
        	Podcast17374_PlaylistManager.setCurrentPlaylist(playlist);

            ActivityTracker.launch(this, new IntentRunnable(this, expandIntent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved first so the rebuilt list can return to the same
                // place after expansion.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17374");
                Analytics.logSecondaryEvent("Podcast", "Refresh", null);
                result = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                	playlist.setShuffleMode(mode);
                }
                // Shuffle items return false, so the final expression still offers the item to
                // ActionBarHelper and the superclass.
                result = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                	playlist.setShuffleMode(mode);
                }
                result = false;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Repeat items change the mode without a toast, and only when a playlist
                    // exists.
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            case R.id.stop:
                result = true;
                if (audioService != null) {
                    final String actionName = audioService.getStopAction();
                    Intent intent = new Intent(actionName,
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.goto_current_track:
                // Opens the detail screen at the current track when the service plays this
                // playlist, handing the playlist through the manager as a row click does;
                // otherwise a no_current_track toast appears.
                boolean isPlayingThisPlaylist = false;
                if (playlist != null && audioService != null) {
                    isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isPlayingThisPlaylist &&
                            index != -1) {
                        Intent expandIntent = new Intent(this, com.mivorio.dev529694.app550333.Podcast17374_Episode.class);
                        expandIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        expandIntent.putExtra("TRACK_INDEX", index);
                        
                    	Podcast17374_PlaylistManager.setCurrentPlaylist(playlist);
                	    startActivity(expandIntent);
                    } else {
                        Toast.makeText(this,
                                R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            default:
                break;
        }
        // Short-circuit: ActionBarHelper and then the superclass are consulted only when nothing
        // above handled the item.
        return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is written on every pause so refreshListAdapter can restore it later.
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // This is called just before the dialog is shown, and also whenever it gets replaced
        // by an orientation change or some such thing.
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists; each of the
        // five sections shows heading, divider and text for a non-empty value and hides all three
        // otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title falls back to track_has_no_title instead of hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist can be null or empty
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                // Album can be null or empty
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                // Year can be null or empty
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                // Shoutcast info can be null or empty
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                // Description can be null or empty
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // Post to the scroll view once it has been laid out
                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Podcast17374_ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 turns the stored item into a background fetch whose callback receives the
            // result, while the progress dialog stays up.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Stream
                    String uri = item.getUri();
                    // A live stream's metadata is fetched only when its URI is not the one in
                    // lastBadHtml; otherwise empty metadata is applied at once, giving title only.
                    if (isNewBadHtml(uri)) {
                        trackInfoItem = item;
                        Podcast17374_MetadataCallback metadataCallback =
                                new Podcast17374_MetadataCallback(this, item);
                        MetadataFetchTask metadataTask =
                                new MetadataFetchTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{uri});
                    } else {
                        StreamMetadata metadata = StreamMetadata.empty();
                        applyTrackInfo(item, metadata);
                    }
                } else {
                    // Track
                    trackInfoItem = item;
                    Podcast17374_TrackInfoCallback trackCallback =
                       new Podcast17374_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Android asset
                        AssetTrackInfoTask task = new AssetTrackInfoTask(trackCallback);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUri();
                            String trackFolder = playlist != null ? playlist.getFolder() : null;
                            // Assets live under the playlist folder when one is set, e.g. folder
                            // audio and URI ep1.mp3 open audio/ep1.mp3.
                            if (trackFolder != null && !"".equals(trackFolder)) {
                                filename = trackFolder + "/" + filename;
                            }
                            AssetFileDescriptor fileDescriptor =
                                    getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[]{fileDescriptor});
                        } catch (IOException e) {
                            // If the asset cannot be opened the fetch fields are cleared and an
                            // error runnable is posted to the main thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Podcast17374_TrackInfoErrorRunnable(
                                        this, item));
                            }
                        }
                    } else {
                        // File or stream
                        StreamInfoTask task =
                            new StreamInfoTask(trackCallback);
                        // Files and non-asset streams are read by URI in the background.
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Item null
                if (mainHandler != null) {
                    // A missing item posts an error runnable and logs a secondary analytics event
                    // instead of fetching.
                    mainHandler.post(new Podcast17374_NullItemRunnable(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable goto current track item if there's a current track
        // on this playlist
        boolean isPlayingThisPlaylist = false;
        // Go to current track is visible only when the service plays this playlist and it has a
        // current index, the same test its handler uses.
        MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlayingThisPlaylist &&
                        index != -1) {
                    gotoCurrentItem.setVisible(true);
                } else {
                    gotoCurrentItem.setVisible(false);
                }
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return: status EXPANDED expands again, SAVED
        // reloads the file with a 24-hour maximum age, and any other status does nothing.
        // ActivityTracker.onRestart is called only in this case.
        if (playlistExpandable) {
            // Get playlist manager's status
            ActivityTracker.onRestart();
            PlaylistStatus status =
                Podcast17374_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs later and applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and cleared, so later resumes keep the user's own scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
  		// Called when the activity is about to be recreated for a configuration change; onPause
  		// clears the flag again.
  		retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the list position
        listState = getListView().onSaveInstanceState();
        // The list state is kept in the field as well as in the bundle.
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Scroll Y is read from the live view only while dialog 2 is showing; otherwise no value
        // is saved and onCreate falls back to 0.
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
        // Save refresh progress for display in onCreateOptionsMenu()
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save the title
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        // The navigation entry is selected again for this activity's theme index on every start.
        ActionBarHelper.setSelectedIndex(actionBar, themeStyle);

        // Get play mode stored in preferences
        playbackMode = PodcastPreferences.getPlayMode(this);

        // Binds the audio service unless it is bound or a bind is pending.
        startAudioService();

        // Bind to the audio cache service
        if (!cacheServiceBound && !cacheServiceBinding) {
            // Same guard as the audio bind: cacheServiceBinding is set before bindService so
            // repeated starts do not bind twice.
            cacheServiceBinding = true;
            bindService(new Intent(
                    "com.mivorio.dev529694.app550333.AudioCache.action.START",
                    null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to receive any broadcast intent from the CacheService
        if (cacheReceiver == null) {
            // Each receiver is registered only while its field is null, through
            // registerAppReceiver, so it is registered at most once between onStart and onStop.
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17374$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerAppReceiver(cacheReceiver, intentFilter);
            }
        }

        // Register to receive any broadcast intent from the AudioService
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17374$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register to receive any broadcast intent from the SetRingtoneService
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17374$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register to receive any broadcast intent from the PlaylistManagerService
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17374$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, intentFilter);
            }
        }

        // Start tracking analytics for this activity
        Analytics.trackScreen(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Podcast17374_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // Unbinds when bound or still binding, then clears both flags so the next onStart binds
        // again.
        if (playerBound || playerBinding) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }
        PlaylistAdapter listAdapter =
           (PlaylistAdapter)this.getListAdapter();
        if (listAdapter != null) {
            // The cast selects the setCacheService overload taking a PlaylistListener, detaching
            // the adapter before the cache service is unbound.
            listAdapter.setCacheService((PlaylistListener)null);
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        // All four receivers are unregistered and nulled, which lets onStart register fresh ones.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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
        // View references are dropped; the title view is found again on the next setTrackTitle,
        // and position broadcasts stop touching the seek bar.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService2 = audioService;
    }
}

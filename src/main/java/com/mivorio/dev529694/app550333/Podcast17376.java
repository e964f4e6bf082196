/*
 * Shows a podcast's track list and drives playback, downloads, ringtones and track-info dialogs
 * from it. The playlist is either built from resource arrays or, when expandable, loaded and
 * expanded through Podcast17376_PlaylistManager. Those results arrive through the playlist
 * receiver and are installed by updateListAdapter. onStart binds AudioService and
 * AudioCacheService and registers four receivers; onStop saves, unbinds and unregisters them.
 * audioService, cacheService and playlist may each be null at any point. Player commands reach the
 * service as intents through startService, while list position, repeat mode and track-info state
 * persist in preferences or the instance bundle.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.widget.ListAdapter;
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

public class Podcast17376
        extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; id 0 is the DialogFactory dialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO = 3;

    /**
     * The file the playlist manager loads from and saves to; loadPlaylist, expandPlaylist and
     * savePlaylist all pass it.
     */
    private static final String PLAYLIST_FILENAME = "Podcast17376_playlist.json";

    /**
     * Bundle key for the list view's own state, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String LIST_STATE_KEY = "listState";

    // Whether the download options are offered in the context menu
    private static boolean downloadsEnabled = true;
    /**
     * Static, so one helper serves every instance of this activity; onCreate uses it for the
     * action bar icon.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Cache load task started by startCacheLoad. It is cancelled there before a replacement
     * starts, and again in onStop.
     */
    Podcast17376_CacheLoadTask loadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text, kept across recreation under TrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * Track-info dialog text. applyTrackMetadata fills it, onPrepareDialog shows it, and the
     * bundle carries it across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is non-null while a fetch is pending, is saved as
     * GettingTrackInfo, and is cleared by onTrackMetadata and by a failed asset open.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Last stream status HTML, compared by hasNewHtml; volatile, so a write from any thread is
     * seen by later reads.
     */
    volatile String lastHtml;
    /**
     * True when the track resource arrays describe an expandable playlist. It decides whether the
     * playlist goes through the manager, and whether onStop saves and onRestart reloads it.
     */
    private boolean playlistExpandable;
    // Has a track been selected?
    boolean selectionPending;
    private boolean retainingConfig;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed, so that
     * onCreateOptionsMenu can start it.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to turn it into a playlist index, in the context menu and in item
     * clicks.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. It is null until it is built or loaded, and the playlist
     * receiver replaces it.
     */
    Playlist playlist;
    PlaylistListener listener;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView titleView;
    private ImageView backgroundImage;
    private String statusText;
    AudioService audioService;
    private Podcast17376$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    private boolean audioCacheConnecting;
    AudioCacheService cacheService;
    private Podcast17376$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17376$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17376$PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained once in onCreate while still -1, then used for navigation and for the fallback
     * share title.
     */
    int themeId = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * Created lazily by setRepeatMode and reused, so a new repeat message replaces the one showing
     * instead of queuing another toast.
     */
    private Toast toast = null;
    /**
     * bindAudioService binds only when both flags are false. onStop unbinds if either is set and
     * then clears both.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * Context-menu switches. Ringtone, notification and alarm picks act only when their flag is
     * set, and shareEnabled controls whether the share entry is added at all.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Chooses between a ShareActionProvider on the share item and removing that item.
     */
    private boolean shareActionEnabled = false;
    boolean pendingFlag = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The same connection instance must be passed to bindService and unbindService for the unbind
     * to match.
     */
    private ServiceConnection audioServiceConnection = new Podcast17376_AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new Podcast17376_AudioCacheConnection(this);
    private ProgressTimer loader = new ProgressTimer(new Podcast17376_ProgressTimerListener(this));
    Runnable refreshRunnable = new Podcast17376_RefreshRunnable(this);

    /**
     * Formats a seek position for the elapsed-time label, through TimeFormatter.formatMillis.
     */
    static String formatTime(int position)
    {
        return TimeFormatter.formatMillis(position);
    }

    /**
     * Builds the listening_to sentence used for sharing. An untitled item uses its URI alone. A
     * titled one becomes the title, an optional bracketed part with artist, album and date, then a
     * space and the URI. For example, title Ep 1, no artist, album Show and a date give "Ep 1
     * (Show, <date>) <uri>". A null item gives the sentence with an empty title.
     */
    private String describeItem(AudioItem item)
    {
        String title = "";

        if (item != null) {
            title = item.getTitle();
            boolean blankTitle = (title == null || title.length() == 0);

            if (blankTitle) {
                // Without a title there is no bracketed part, and an empty URI leaves the whole
                // title empty.
                String url = item.getUri();
                boolean blankUrl = (url == null || url.length() == 0);
                title = (blankUrl ? "" : item.getUri());
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getPubDate();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Present parts are joined with ", " in the order artist, album, date. With only a
                // date, the brackets hold just the date.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            // The stored date string is parsed by DateParser and shown as an
                            // abbreviated, locale-formatted date.
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                            );
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                            );
                        }
                    } else {
                        if (hasYear) {
                            title += DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                            );
                        }
                    }
                    title += ")";
                }

                if (title.length() > 0) {
                    title += " ";
                }
                // The URI is appended in every titled case, after one separating space.
                title += item.getUri();
            }
        }
        // The result is wrapped in the listening_to string even when title is empty.
        return getString(com.mivorio.dev529694.app550333.R.string.listening_to, title);
    }

    /**
     * Sets a ringtone using the given item and type
     * @param position The position in the playlist where the item was
     * @param ringtoneType The type of ringtone to set
     */
    private void setRingtone(int position, int ringtoneType)
    {
        // Checks run in order: external storage is mounted, a playlist exists, the index is valid,
        // the item is not a live stream, and for TYPE_RINGTONE the device has telephony. Each
        // failed check ends in its own toast. Only when all pass does SetRingtoneService receive
        // the request.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this,
                    getString(com.mivorio.dev529694.app550333.R.string.unable_to_set_no_external_storage,
                            getTypeName(ringtoneType)
                    ),
                    Toast.LENGTH_LONG
            ).show();
        } else if (playlist == null) {
            Toast.makeText(this,
                    com.mivorio.dev529694.app550333.R.string.error_no_playlist,
                    Toast.LENGTH_LONG
            ).show();
        } else {
            AudioItem item = null;
            // An out-of-range position leaves item null and ends in the "could not get selected
            // item" toast.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                // Live streams cannot be set; the toast names the requested type through
                // getTypeName.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(com.mivorio.dev529694.app550333.R.string.unable_to_set_live_stream,
                                    getTypeName(ringtoneType)
                            ),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    // A missing TelephonyManager counts as a phone. Only a reported
                    // PHONE_TYPE_NONE blocks ringtones, and notification and alarm sounds still go
                    // through on such devices.
                    boolean phoneSelected = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                    if (!phoneSelected && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                com.mivorio.dev529694.app550333.R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // The item, the playlist's folder and the ringtone type travel to the
                        // service as extras.
                        Intent setter = new Intent(this, SetRingtoneService.class);
                        setter.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                        setter.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setter.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setter);
                    }
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev529694.app550333.R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Kicks off loading the playlist
     */
    private void loadPlaylist(long sinceTimeMillis)
    {
        // sinceTimeMillis becomes MAX_AGE_MILLISECS. onCreate passes one day, or 0 while track
        // info is shown or being restored, and onRestart passes one day.
        Intent loader = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast17376_PlaylistManager.class
        );
        loader.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loader.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", sinceTimeMillis);
        startService(loader);
    }

    /**
     * Creates or updates the adapter for the list, restores the list position
     * and starts a pending playback.
     * @param listView The list view to check for an existing adapter
     */
    void updateListAdapter(ListView listView)
    {
        // A null list view does nothing. The first call creates the PlaylistAdapter. Later calls
        // keep the same adapter but swap in the current playlist and, when it is bound, the cache
        // service.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                        new PlaylistAdapter(
                                this,
                                playlist,
                                cacheService,
                                com.mivorio.dev529694.app550333.R.layout.podcast_list_row_podcast17376
                        )
                );
            } else {
                // The cast expects any existing adapter to be the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCacheService(cacheService);
                    }
                }
            }

            // The row and pixel offset saved by saveListPosition are reapplied on every call, so a
            // reload or refresh returns to the same scroll place. Missing keys give row 0, offset
            // 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs only while selectionPending is set and both the playlist and the service exist.
            // The flag is cleared either way, so one request starts at most one playback.
            if (selectionPending && playlist != null && audioService != null) {
                boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // For example, a stopped service, or one paused on another playlist, starts track
                // 0 of this list. A service paused on this same playlist is left paused.
                if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
                    playTrack(0);
                }
                selectionPending = false;
            }
        }
    }

    /**
     * Called when metadata has been loaded for a track, or we couldn't get the
     * metadata. The track info fields are updated on the UI thread.
     * @param item The item that was in process
     * @param metadata The metadata, which could be empty if none could be loaded
     */
    void onTrackMetadata(AudioItem item, StreamMetadata metadata)
    {
        // Clearing the task and item marks the fetch as finished, so onSaveInstanceState no longer
        // writes GettingTrackInfo.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Podcast17376_MetadataUpdate(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from the item and the stream status metadata.
     */
    static void applyTrackMetadata(Podcast17376 podcast, AudioItem item, StreamMetadata metadata)
    {
        // StreamMetadata.empty() is compared by identity, so only that shared instance, or null,
        // means no metadata. In that case the title is the item's alone and the status text is
        // empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // For example, item title Show and song title Tune give "Show", a blank line, then
                // "Tune".
                podcast.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The listener counts, peak, maximum and bitrate
            // then follow, one per line.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_status_online)
                            : podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_status_offline))
                    .append(newline)
                    .append(podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(podcast.getString(com.mivorio.dev529694.app550333.R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those rows. The
        // description comes from the item in both branches.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the repeat mode for our player, playlists, and saves the setting
     * @param repeatMode The repeat mode to set
     * @param message If not null or empty, the message to show in a toast
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        // The service and the playlist are updated only if present, but the preference is written
        // regardless, so the next repeat-box click cycles on from the new mode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the setting
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev529694.app550333.SoundBoardActivity",
                MODE_PRIVATE
        );
        // Stored under REPEAT_MODE in the SoundBoardActivity preferences file as the enum name,
        // which onClick parses back with RepeatMode.valueOf. commit writes synchronously; its
        // result is not checked.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Show a message describing the repeat mode, if any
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

    /**
     * True only when the cache service is bound, the URL is non-empty, and a file exists at the
     * cache path for that URL.
     */
    static boolean isCachedFile(Podcast17376 podcast, String url)
    {
        return podcast.cacheService != null && url != null && url.length() > 0
                && new File(podcast.cacheService.getPath(url)).exists();
    }

    /**
     * True when html is non-null and differs from lastHtml; null gives false. onPrepareDialog
     * passes a stream URL here, and a false result skips the metadata fetch.
     */
    boolean hasNewHtml(String html)
    {
        boolean notEqual = (html != null && !html.equals(lastHtml));
        return notEqual;
    }

    /**
     * Marks position as current, then asks the service to play it from the saved resume point. The
     * item is read from the list adapter, so position must be an adapter index and getListAdapter
     * must be non-null. With no service nothing plays, though the index change stays.
     */
    void playTrack(int position)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Start playback of a track
        ListAdapter adapter = getListAdapter();
        AudioItem audioItem = (AudioItem)adapter.getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                // Play the selected track
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setUserInitiated(true);
                // Both the play action and the target class come from the bound service object, so
                // the intent goes to that object's own class.
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);

                // If we've listened to this track before, resume where we left off
                if (cacheService != null) {
                    String uri = audioItem.getUri();
                    // A negative progress leaves SEEK_TO out; a value of 0 or more is sent as the
                    // resume point.
                    int progress = cacheService.getProgress(uri);
                    if (progress >= 0) {
                        play.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", progress);
                    }
                }
                startService(play);
                // Forgetting titleView makes the next setStatusText look the view up again.
                titleView = null;

                // Binds with the same PLAY intent when not yet bound, and sets audioServiceBinding
                // so that onStop will unbind it.
                if (!audioServiceBound) {
                    audioServiceBinding = true;
                    bindService(play, audioServiceConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track and repeat mode where the playlists match.
     */
    static void syncServicePlaylist(Podcast17376 podcast, Playlist current)
    {
        // Does nothing without a service or a playlist. When the service holds a different but
        // matching playlist object, its current index and player state are carried over to
        // current. A playlist that does not match makes it return early, and the service keeps its
        // own. Whenever it does not return early, current ends up as the service's playlist.
        if (podcast.audioService != null && current != null) {
            Playlist oldPlaylist = podcast.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();

                // When the service already holds this activity's playlist object, nothing is
                // copied except the player state.
                if (!oldPlaylist.isSameInstance(podcast.playlist)) {
                    if (!oldPlaylist.isSamePlaylist(current)) {
                        return;
                    }
                    int newIndex = oldPlaylist.getCurrentIndex();
                    // The old index is kept if it still points at the item the service plays.
                    // Otherwise that item is looked up in current, first with indexOf and then by
                    // URI. For example, old index 3 pointing at another item, with the playing
                    // item at index 5 of current, gives 5.
                    if (newIndex == -1 || !AudioItem.isSameItem(
                            oldPlaylist.getItem(newIndex),
                            podcast.audioService.getCurrentItem()
                    )) {
                        AudioItem oldItem = podcast.audioService.getCurrentItem();
                        if (oldItem != null) {
                            newIndex = current.indexOf(oldItem);
                            if (newIndex == -1) {
                                newIndex = current.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }

                    // An index of -1, or one past the end, is rejected, and current keeps its own
                    // index.
                    if (current.isValidIndex(newIndex)) {
                        current.setCurrentIndex(newIndex);
                    }
                }
                current.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Also reached when the service had no playlist, so a service without a playlist still
            // receives current.
            podcast.audioService.setPlaylist(current);
            podcast.audioService.updatePlaylist();
        }
    }

    /**
     * Stores the text for the instance bundle and shows it in the track title view, which is
     * looked up lazily. Nothing is shown if the layout lacks that view.
     */
    void setStatusText(String message)
    {
        this.statusText = message;

        if (titleView == null) {
            titleView = (TextView)findViewById(com.mivorio.dev529694.app550333.R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(message);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for the ringtone toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType)
    {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(com.mivorio.dev529694.app550333.R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(com.mivorio.dev529694.app550333.R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(com.mivorio.dev529694.app550333.R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Kicks off expanding the current playlist if possible.
     */
    final void expandPlaylist()
    {
        Intent expander = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast17376_PlaylistManager.class
        );
        // A new playlist is built without track resources and placed in the manager's static slot.
        // The intent tells the manager which resource arrays to expand into it, and to save the
        // result to PLAYLIST_FILENAME.
        Playlist current = new PlaylistBuilder(this)
                .setName("Podcast17376/podcast_playlist_550333_529694_17376")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17376_Episode")
                .build();
        if (current != null) {
            Podcast17376_PlaylistManager.setCurrentPlaylist(current);

            expander.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_files);
            expander.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_titles);
            expander.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_descriptions);
            expander.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_types);
            expander.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME
            );
            expander.putExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true
            );
            startService(expander);
            // Shows the action-bar spinner, or records the request in refreshPending until the
            // refresh item exists. The playlist receiver hides it on PLAYLIST_EXPANDED or
            // ERROR_EXPANDING.
            showRefreshProgress();
        } else {
            // When the builder returns null, the list is refreshed with the playlist already held.
            Toast.makeText(
                    this,
                    com.mivorio.dev529694.app550333.R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG
            ).show();
            updateListAdapter(getListView());
        }
    }

    final ShuffleMode getPlaybackOrder() {
        ShuffleMode order = ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getShuffleMode();
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Saves the first visible row and its pixel offset for updateListAdapter. It also saves the
     * player state name and the current index (-1 when none) when a playlist exists. An empty list
     * has no child, which gives offset 0. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View child = listView.getChildAt(0);
        int listTop = (child == null ? 0 : child.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when the service and the playlist both exist and isSamePlaylist matches them. It does
     * not check that audio is actually playing. The playback receiver and the prev and next
     * buttons depend on it.
     */
    final boolean isPlayingFromPlaylist()
    {
        boolean isPlaying = (audioService != null && playlist != null &&
                (playlist.isSamePlaylist(audioService.getPlaylist())));
        return isPlaying;
    }

    /**
     * The share text is chosen in order. While the service is active, it is the now-playing text
     * (unless that equals the no_track string) followed by the current item's URI. Otherwise it is
     * describeItem for the playlist's current track. If both yield nothing, the activity title is
     * used. The result is a text/plain ACTION_SEND intent.
     */
    private Intent buildShareIntent()
    {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 &&
                    !text.equals(getString(com.mivorio.dev529694.app550333.R.string.no_track))) {
                message = getString(com.mivorio.dev529694.app550333.R.string.listening_to, text);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }

        if (message.length() == 0) {
            message = getString(com.mivorio.dev529694.app550333.R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        return sendIntent;
    }

    /**
     * Finds the time_current view lazily and caches it on the activity; does nothing if the layout
     * has no such view.
     */
    static void setCurrentTimeText(Podcast17376 podcast, String text)
    {
        if (podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView)podcast.findViewById(com.mivorio.dev529694.app550333.R.id.time_current);
        }
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(text);
        }
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. Before onCreateOptionsMenu
     * has set refreshMenuItem, the request is kept in refreshPending and replayed there.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.mivorio.dev529694.app550333.R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Restores the normal refresh item and drops any deferred request. It is called when expansion
     * ends or fails, and in onStop.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Keeps at most one load task: an existing task is cancelled before its replacement is created
     * and executed. The cache receiver calls it when the cache file is reloaded.
     */
    static void startCacheLoad(Podcast17376 podcast)
    {
        if (podcast.loadTask != null) {
            podcast.loadTask.cancel(true);
        }
        podcast.loadTask = new Podcast17376_CacheLoadTask(podcast);
        if (podcast.loadTask != null) {
            podcast.loadTask.execute();
        }
    }

    /**
     * Kicks off saving the playlist
     */
    final void savePlaylist()
    {
        Intent saver = new Intent(
                "com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast17376_PlaylistManager.class
        );
        saver.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        // The SAVE intent carries only the file name; the playlist itself is passed through the
        // manager's static slot, which is set first.
        Podcast17376_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saver);
    }

    /**
     * Binds with a START intent only when not already bound or binding. The binding flag is set
     * first, so repeated onStart or autoplay calls request a single bind. BIND_AUTO_CREATE creates
     * the service if it is not running.
     */
    final void bindAudioService()
    {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent start = new Intent(
                    "com.mivorio.dev529694.app550333.audio.action.START",
                    null, this, AudioService.class
            );
            start.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(start, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the player bar buttons. Play sends this playlist and its current index to the
     * service, while pause and stop are forwarded to it. Prev and next go through the service only
     * while it plays this playlist; otherwise they just move the playlist's index and redraw the
     * list. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();
            if (id == com.mivorio.dev529694.app550333.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The index defaults to 0 without a playlist. A current index of -1 is sent as
                    // it is.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
                    play.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(play);

                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17376");
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.prev) {
                // When the service plays something else, only the local index moves; no playback
                // starts.
                if (isPlayingFromPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                com.mivorio.dev529694.app550333.R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                com.mivorio.dev529694.app550333.R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.indicator_shuffle_box) {
                ShuffleMode order = getPlaybackOrder();
                if (order == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                    getString(com.mivorio.dev529694.app550333.R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                    getString(com.mivorio.dev529694.app550333.R.string.audio_shuffle_is_off);
                }
            } else if (id == com.mivorio.dev529694.app550333.R.id.indicator_repeat_box) {
                // The mode is read from the saved preference, not from the playlist, so the cycle
                // continues from the last stored value even with no playlist. A stored name that
                // is not a RepeatMode constant throws IllegalArgumentException.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev529694.app550333.SoundBoardActivity",
                        MODE_PRIVATE
                ).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(com.mivorio.dev529694.app550333.R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(com.mivorio.dev529694.app550333.R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(com.mivorio.dev529694.app550333.R.string.repeat_is_off)
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the entries added by onCreateContextMenu. The group id selects the action, and the item
     * id holds the list position, which listOffset turns into a playlist index. Groups 1–3 set
     * sounds, 4 shares, 6 opens track info, 11 and 12 download with or without autoplay, and 13
     * cancels. Groups 14 and 15 play, 16–18 pause, stop or rewind, and 19 deletes the cached file.
     * Other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean used = false;

        int index = menuItem.getItemId();
        if (index != -1) {
            // For example, listOffset 0 and row 5 give track index 5.
            int trackIndex = index + listOffset;
            int groupId = menuItem.getGroupId();
            AudioItem item = null;
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (playlist != null) {
                            item = playlist.getItem(trackIndex);
                            if (item != null) {
                                // The same describeItem text as the share action, but for the
                                // pressed row instead of the current track.
                                String message = describeItem(item);
                                if (message.length() == 0) {
                                    message = getString(
                                            com.mivorio.dev529694.app550333.R.string.listening_to,
                                            ActionBarHelper.getActivityTitle(this, themeId)
                                    );
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(
                                        this,
                                        com.mivorio.dev529694.app550333.R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    com.mivorio.dev529694.app550333.R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        item = playlist.getItem(trackIndex);
                        if (item != null) {
                            boolean isLive = item.getTrackType().isLiveStream();
                            trackInfoItem = item;
                            // Only stores the item and opens the progress dialog. onPrepareDialog
                            // for GETTING_TRACK_INFO then starts the fetch.
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        item = playlist.getItem(trackIndex);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                // With the cache service bound, the download is requested
                                // directly. Otherwise a DOWNLOAD intent starts the service with
                                // AUTOPLAY true, and the cache receiver then plays the track when
                                // DOWNLOADED or ALREADY_IN_CACHE arrives.
                                cacheService.requestDownload(item.getUri(), false, true);
                            } else {
                                Intent download = new Intent(
                                        "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                                download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(download);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17376");
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        item = playlist.getItem(trackIndex);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                // The same as group 11 but without autoplay, so the file is only
                                // cached.
                                cacheService.requestDownload(item.getUri(), false, false);
                            } else {
                                Intent download = new Intent(
                                        "com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                                download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null) {
                        if (cacheService != null) {
                            item = playlist.getItem(trackIndex);
                            if (item != null) {
                                // Cancelling needs the bound cache service; there is no intent
                                // path here.
                                cacheService.cancelDownload(item.getUri());
                            }
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both call playTrack with the same index.
                    playTrack(trackIndex);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17376");
                    break;

                case 15:
                    playTrack(trackIndex);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17376");
                    break;

                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Pause and stop act only on the row that is current in the playlist the
                        // service plays; for any other row they do nothing.
                        boolean isCurrent = (isSamePlaylist && playlist.isCurrentIndex(trackIndex));
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            Intent toggle = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(toggle);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = (isSamePlaylist && playlist.isCurrentIndex(trackIndex));
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            Intent toggle = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(toggle);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean doRefresh = false;
                        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Rewinding the playing track seeks to 0 and clears its saved progress.
                        // For another row, only the saved progress is reset, which removes its
                        // resume point for playTrack. The list is redrawn only if something
                        // changed.
                        boolean isCurrent = (isSamePlaylist && playlist.isCurrentIndex(trackIndex));
                        if (isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            doRefresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            doRefresh = true;
                        }

                        if (doRefresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        item = playlist.getItem(trackIndex);
                        if (item != null) {
                            if (cacheService != null) {
                                // Deletion goes through the bound service, or a DELETE intent when
                                // it is not bound.
                                cacheService.deleteItem(item.getUri());
                            } else {
                                Intent delete = new Intent(
                                        "com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                delete.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Every group handled above is reported as used, even when its enable flag blocked the
            // action.
            used = true;
        } else {
            used = super.onContextItemSelected(menuItem);
        }

        return used;
    }

    /**
     * Sets up the action bar and the list, and restores track-info and refresh state from the
     * bundle. It then obtains the playlist. If the manager is already loading or expanding, it
     * waits for the receiver's broadcast. If the playlist is expandable, it starts a load.
     * Otherwise it builds the playlist from resource arrays and fills the list at once. Services
     * and receivers are handled in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.mivorio.dev529694.app550333.R.layout.audio_list);

        Analytics.setAppContext(this);
        // themeId is obtained once per instance, while it still holds -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(com.mivorio.dev529694.app550333.R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
            // Missing bundle keys give false, null or 0, so a partly written bundle restores
            // defaults.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Restore the last stream status HTML
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastHtml;

            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was pending or the dialog was
            // showing. In that case loadPlaylist gets a maximum age of 0.
            restoringTrackInfo = (trackInfoItem != null ? true : showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The status text is shown again straight away, since setContentView has already run
            // and setStatusText can find the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            // Restored so that a spinner requested before recreation shows again once
            // onCreateOptionsMenu runs.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so updateListAdapter starts no automatic playback unless the
        // flag is set later.
        selectionPending = false;

        // A load or expansion already in progress is not started again. Expandability is
        // recomputed only on a fresh start; after recreation it comes from the bundle.
        if (Podcast17376_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        com.mivorio.dev529694.app550333.R.array.Podcast17376_track_types,
                        com.mivorio.dev529694.app550333.R.array.Podcast17376_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the spinner; a plain load runs without it.
            if (Podcast17376_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }

        } else {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_types,
                    com.mivorio.dev529694.app550333.R.array.Podcast17376_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist may be up to one day old
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Not expandable: the playlist is built from the four resource arrays and shown
                // straight away.
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast17376/podcast_playlist_550333_529694_17376")
                        .setTrackResources(
                                this,
                                com.mivorio.dev529694.app550333.R.array.Podcast17376_track_files,
                                com.mivorio.dev529694.app550333.R.array.Podcast17376_track_titles,
                                com.mivorio.dev529694.app550333.R.array.Podcast17376_track_descriptions,
                                com.mivorio.dev529694.app550333.R.array.Podcast17376_track_types
                        )
                        .setSource(PlaylistSource.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17376_Episode")
                        .build();
                updateListAdapter(listView);
            }
        }

        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(com.mivorio.dev529694.app550333.R.id.contentLayout);
        ActivityTracker.onCreate(this, layout);

        ScreenHelper.init(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track menu. Each entry's group id is the action onContextItemSelected runs,
     * and its item id is the row position. Nothing is added for an invalid index. Download,
     * stream, pause, stop, rewind and delete entries need the bound cache service. Track info is
     * always offered, and share when shareEnabled is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position is the row; adding listOffset gives the playlist index used for every
        // check below.
        int position = info.position;
        int trackIndex = listOffset + position;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(com.mivorio.dev529694.app550333.R.string.audio_context_menu_title);
            }

            if (cacheService != null) {
                // First branch: a remote, downloadable file not yet downloaded, whose entries
                // depend on its cache status. The else branch covers local, non-downloadable or
                // downloaded items, and takes the player state from the playlist.
                if (item != null && item.isDownloadable() && !item.isLocalFile() &&
                        !cacheService.isDownloaded(item.getUri())) {
                    if (downloadsEnabled) {
                        String uri = item.getUri();
                        boolean canDownload = false;
                        if (cacheService != null) {
                            CacheStatus status = cacheService.getStatus(uri);
                            // Download is offered unless the file is queued, downloading,
                            // downloaded or playing. "Download and play" is also hidden while the
                            // file streams.
                            canDownload = (status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING);
                        }
                        if (canDownload) {
                            if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(
                                        11,
                                        info.position,
                                        0,
                                        com.mivorio.dev529694.app550333.R.string.audio_context_menu_download_and_play
                                );
                            }
                            menu.add(
                                    12,
                                    info.position,
                                    0,
                                    com.mivorio.dev529694.app550333.R.string.audio_context_menu_download
                            );
                        }
                    }

                    String uri = item.getUri();
                    // Cancel appears only while a download is in progress.
                    boolean isDownloading = (cacheService != null &&
                            cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
                    if (isDownloading) {
                        menu.add(
                                13,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_cancel_download
                        );
                    }

                    String url = item.getUri();
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getStatus(url);
                        // Stream is offered unless the file is streaming, downloading, downloaded
                        // or playing.
                        canStream = (status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING);
                    }
                    if (canStream) {
                        menu.add(
                                14,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_stream
                        );
                    }

                    // isCurrent means the service plays this playlist and this row is its current
                    // index. Pause needs active playback, stop also accepts paused, and rewind
                    // also needs a position above 0. For other rows, rewind appears when the saved
                    // progress is above 0.
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            playlist.isCurrentIndex(trackIndex);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(
                                16,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_pause
                        );
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(
                                17,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_stop
                        );
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                    18,
                                    info.position,
                                    0,
                                    com.mivorio.dev529694.app550333.R.string.audio_context_menu_rewind
                            );
                        }
                    } else if (cacheService.getProgress(item.getUri()) > 0) {
                        menu.add(
                                18,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_rewind
                        );
                    }
                } else {
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            playlist.isCurrentIndex(trackIndex);
                    // Here the state comes from the playlist, which syncServicePlaylist copies
                    // from the service. Play is hidden only for the current track while it is
                    // Playing. Pause also covers Preparing, and stop shows for every state except
                    // Stopped.
                    PlayerState state = playlist.getPlayerState();

                    if (!isCurrent || state != PlayerState.Playing) {
                        menu.add(
                                15,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_play
                        );
                    }

                    if (isCurrent) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(
                                    16,
                                    info.position,
                                    0,
                                    com.mivorio.dev529694.app550333.R.string.audio_context_menu_pause
                            );
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(
                                    17,
                                    info.position,
                                    0,
                                    com.mivorio.dev529694.app550333.R.string.audio_context_menu_stop
                            );
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                    18,
                                    info.position,
                                    0,
                                    com.mivorio.dev529694.app550333.R.string.audio_context_menu_rewind
                            );
                        }
                    } else if (cacheService.getProgress(item.getUri()) > 0) {
                        menu.add(
                                18,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_rewind
                        );
                    }

                    // Delete is offered only for items the cache reports as downloaded.
                    if (item != null && cacheService.isDownloaded(item.getUri())) {
                        menu.add(
                                19,
                                info.position,
                                0,
                                com.mivorio.dev529694.app550333.R.string.audio_context_menu_delete
                        );
                    }
                }
            }

            if (shareEnabled) {
                menu.add(
                        4,
                        info.position,
                        0,
                        com.mivorio.dev529694.app550333.R.string.audio_context_menu_share
                );
            }
            menu.add(6, info.position, 0, com.mivorio.dev529694.app550333.R.string.track_info_dialog_title);
        }
    }

    /**
     * Managed dialogs: each id is created once here and refilled by onPrepareDialog every time it
     * is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
            case 0:
                // Dialog 0 is created here and prepared in onPrepareDialog by DialogFactory.
                dialog = DialogFactory.createDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the AlertDialog hosts it. It is kept in
                // trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = inflater.inflate(com.mivorio.dev529694.app550333.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev529694.app550333.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Podcast17376_TrackInfoOkListener(this))
                        .setOnCancelListener(new Podcast17376_TrackInfoCancelListener(this))
                        .create();
                break;

            case GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.mivorio.dev529694.app550333.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast17376_ProgressCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the menu, then keeps or removes the share and refresh items. A kept refresh item is
     * stored in refreshMenuItem, and a deferred spinner request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean handled = false;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev529694.app550333.R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev529694.app550333.R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, so its text reflects the moment the menu was
                    // created.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev529694.app550333.R.id.share);
        }

        // ActionBarHelper adds its own items after the screen's items.
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev529694.app550333.R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev529694.app550333.R.id.refresh);
        }

        handled = super.onCreateOptionsMenu(menu);

        return handled;
    }

    /**
     * Cancels a running track-info fetch and drops references to the service and to the background
     * image's drawables. Unbinding and receiver removal are done in onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        AudioService service = audioService;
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

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int audioIndex = listOffset + position;
        // A negative index is ignored. Otherwise the episode screen opens for that track.
        if (audioIndex >= 0) {
            Intent intent = new Intent(this, Podcast17376_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", audioIndex);

            // The playlist reaches the episode screen through the manager's static slot; the
            // intent carries only TRACK_INDEX. FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode
            // screen instead of stacking another.
            Podcast17376_PlaylistManager.setCurrentPlaylist(playlist);

            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles this screen's menu items. Any item left unused goes to ActionBarHelper, and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean used = false;

        switch (item.getItemId())
        {
            case com.mivorio.dev529694.app550333.R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                used = true;
                break;

            case com.mivorio.dev529694.app550333.R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                used = true;
                break;

            case com.mivorio.dev529694.app550333.R.id.refresh:
                // The list position is saved before expanding, so updateListAdapter can restore it
                // once the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17376");
                Analytics.logSecondaryEvent("Podcast", "Refresh", null);
                used = true;
                break;

            case com.mivorio.dev529694.app550333.R.id.share:
                // Starts the send intent directly, with the same text as the share provider.
                startActivity(buildShareIntent());
                used = true;
                break;

            case com.mivorio.dev529694.app550333.R.id.shuffle_mode_on:
                {
                    // The shuffle items change only the playlist's mode, not the service or any
                    // preference.
                    ShuffleMode order = ShuffleMode.SHUFFLE;
                    if (playlist != null) {
                        playlist.setShuffleMode(order);
                    }
                }
                break;
            case com.mivorio.dev529694.app550333.R.id.shuffle_mode_off:
                {
                    ShuffleMode order = ShuffleMode.SEQUENTIAL;
                    if (playlist != null) {
                        playlist.setShuffleMode(order);
                    }
                }
                break;
            case com.mivorio.dev529694.app550333.R.id.repeat_mode_off:
                // Menu repeat choices pass no message, so no toast appears. Without a playlist
                // they are not marked used and fall through to ActionBarHelper.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    used = true;
                }
                break;
            case com.mivorio.dev529694.app550333.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    used = true;
                }
                break;
            case com.mivorio.dev529694.app550333.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    used = true;
                }
                break;

            case com.mivorio.dev529694.app550333.R.id.goto_current_track:
                // Opens the episode screen for the current track only when the service plays this
                // playlist and it has a current index; otherwise a toast reports that there is
                // none. onPrepareOptionsMenu hides the item under the same condition.
                if (playlist != null && audioService != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    boolean isCurrentTrack = (isSamePlaylist && trackIndex != -1);
                    if (isCurrentTrack) {
                        Intent intent = new Intent(this, Podcast17376_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast17376_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                this,
                                com.mivorio.dev529694.app550333.R.string.no_current_track,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    Toast.makeText(
                            this,
                            com.mivorio.dev529694.app550333.R.string.no_current_track,
                            Toast.LENGTH_LONG
                    ).show();
                }

                used = true;
                break;
        }

        if (!used) {
            used = ActionBarHelper.handleMenuItem(this, item);
            if (!used) {
                used = super.onOptionsItemSelected(item);
            }
        }

        return used;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        // List position and player state are saved on every pause, which is the point where
        // updateListAdapter will find them later.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For TRACK_INFO_DIALOG, fills the title and shows each of artist, album, year, status and
     * description only when its text is non-empty. Its heading, divider and text are shown or
     * hidden together. For GETTING_TRACK_INFO, starts the fetch: MetadataFetchTask for live
     * streams, AssetTrackInfoTask on a file descriptor for assets, and StreamInfoTask for other
     * items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Nothing is filled unless showingTrackInfo is set and the view has been created.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.title_text);
                if (view != null) {
                    // An empty title falls back to track_has_no_title; the title row is never
                    // hidden.
                    boolean isUnknown = (trackInfoTitle == null || trackInfoTitle.length() == 0);
                    if (isUnknown) {
                        view.setText(getString(com.mivorio.dev529694.app550333.R.string.track_has_no_title));
                    } else {
                        view.setText(trackInfoTitle);
                    }
                }

                View heading = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.artist_heading);
                View line = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.artist_text);
                boolean exists = (trackInfoArtist != null && trackInfoArtist.length() > 0);
                if (exists) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.album_heading);
                line = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.album_line);
                view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.album_text);
                exists = (trackInfoAlbum != null && trackInfoAlbum.length() > 0);
                if (exists) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.year_heading);
                line = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.year_line);
                view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.year_text);
                exists = (trackInfoYear != null && trackInfoYear.length() > 0);
                if (exists) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.shoutcast_heading);
                line = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.shoutcast_text);
                exists = (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
                if (exists) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.description_heading);
                line = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.description_line);
                view = (TextView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.description_text);
                exists = (trackInfoDescription != null && trackInfoDescription.length() > 0);
                if (exists) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted to the scroll view rather than run at
                        // once, so it runs after the text change has been processed.
                        final ScrollView list = (ScrollView)trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.scrollview);
                        if (list != null) {
                            list.post(new Podcast17376_ScrollRunnable(this, list));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String url = item.getUri();
                    // When hasNewHtml is false for the URL, empty metadata is reported at once and
                    // no fetch starts.
                    if (!hasNewHtml(url)) {
                        onTrackMetadata(item, StreamMetadata.empty());
                    } else {
                        trackInfoItem = item;
                        Podcast17376_MetadataCallback callback = new Podcast17376_MetadataCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        String[] urls = new String[1];
                        urls[0] = item.getUri();
                        task.execute(urls);
                    }
                } else {
                    trackInfoItem = item;
                    // Non-stream items report through Podcast17376_TrackInfoCallback instead of
                    // the metadata callback.
                    Podcast17376_TrackInfoCallback callback = new Podcast17376_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        trackInfoTask = task;

                        try {
                            String url = item.getUri();
                            // Asset paths are relative to the playlist's folder when it has one.
                            // For example, folder podcast and URI ep1.mp3 open podcast/ep1.mp3.
                            String directory = playlist != null ? playlist.getFolder() : null;
                            if (directory != null && !"".equals(directory)) {
                                url = directory + "/" + url;
                            }

                            AssetManager manager = getAssets();
                            AssetFileDescriptor afd = manager.openFd(url);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Podcast17376_ErrorPost(this, item));
                            }
                        }
                    } else {
                        // Remote files go to StreamInfoTask with their URI as its only argument.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        String[] urls = new String[1];
                        urls[0] = item.getUri();
                        task.execute(urls);
                    }
                }
            } else {
                // A null item posts Podcast17376_NullItemPost and logs an analytics event, and no
                // fetch starts.
                if (handler != null) {
                    handler.post(new Podcast17376_NullItemPost(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoMenuItem = menu.findItem(com.mivorio.dev529694.app550333.R.id.goto_current_track);
        // Goto stays visible only when the service plays this playlist and it has a current index;
        // it is hidden when either the playlist or the service is null.
        if (gotoMenuItem != null) {
            boolean enable = true;
            if (playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                boolean isCurrentTrack = (isSamePlaylist && trackIndex != -1);
                enable = isCurrentTrack;
            } else {
                enable = false;
            }
            gotoMenuItem.setVisible(enable);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // After a stop, an expandable playlist is refreshed according to the manager's last
        // status. EXPANDED runs the expansion again and SAVED reloads the file with a one-day
        // maximum age. Other statuses leave the list as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Podcast17376_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Held in listState and applied to the list view in onResume, then cleared, so it is used
        // once.
        listState = (Parcelable)savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every value that onCreate and onRestoreInstanceState read back: list state, the
        // pending track-info item, the last HTML, the dialog flag and scroll offset, the
        // track-info strings, the refresh flags and the status text.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        // GettingTrackInfo is written only while a fetch is pending, so a null read in onCreate
        // means none was.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Save the last stream status HTML
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read live only while the dialog shows. Otherwise no
        // TrackInfoScrollY is written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev529694.app550333.R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);

    }

    @Override
    protected void onStart()
    {
        // Binds both services and registers the four receivers. Each step is guarded, so a
        // repeated onStart neither binds nor registers twice. onStop undoes each step and nulls
        // the receivers, so they are created fresh here.
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
        // Re-read on each start, so a change made in PodcastPreferences applies when this screen
        // returns.
        playbackSource = PodcastPreferences.getPlayMode(this);

        bindAudioService();

        // audioCacheConnecting is set before bindService, so an onStart that comes before the
        // connection skips binding.
        if (!audioCacheBound && !audioCacheConnecting) {
            audioCacheConnecting = true;
            Intent start = new Intent(
                    "com.mivorio.dev529694.app550333.AudioCache.action.START",
                    null, this, AudioCacheService.class
            );
            bindService(
                    start,
                    audioCacheConnection,
                    BIND_AUTO_CREATE
            );
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            // With CATEGORY_DEFAULT in the filter, a broadcast matches when it has no categories
            // or only that one.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17376$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Playback broadcasts; the receiver acts on them only while the service plays this
        // playlist.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17376$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17376$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager broadcasts that deliver the results of loadPlaylist and expandPlaylist.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17376$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        Analytics.trackScreen(this, "Podcast");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast17376_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            // Unbinds if a bind was made or is still pending, then clears both flags so the next
            // onStart binds again.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops its cache service before the unbind, so rows stop querying a service
        // this activity no longer holds.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }

        if (audioCacheBound || audioCacheConnecting) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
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

        // titleView is found again lazily by setStatusText, and seekBar stays null until it is
        // assigned again.
        titleView = null;
        seekBar = null;
        // Clears the spinner and refreshPending, so a stop during expansion leaves no deferred
        // spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}

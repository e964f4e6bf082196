/*
 * Shows one podcast's episode list and drives playback, downloads, ringtone setting and a
 * track-info dialog for it through the audio, cache, ringtone and playlist-manager services.
 * onCreate either builds a fixed playlist from resource arrays or asks the playlist manager to
 * load an expandable one. The manager's answers arrive as broadcasts that the playlist-manager
 * receiver turns into calls back into this activity. onStart binds the audio and cache services
 * and registers four receivers that update the list, and onStop undoes each step. Context-menu,
 * click and options handlers turn user choices into service intents.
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

public class Podcast17363 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds the matching dialog once.
     * onPrepareDialog fills the info dialog, and for the progress id it starts the background
     * fetch of track details.
     */
    private static final int DEFAULT_DIALOG_ID = 0;
    private static final int SHOW_TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    // Context menu groups
    private static final int SET_RINGTONE_GROUP = 1;
    /**
     * Every context item is added with one of these group ids and with the row position as its
     * item id. onContextItemSelected switches on the group and turns the item id back into a
     * playlist index.
     */
    private static final int SET_NOTIFICATION_TONE_GROUP = 2;
    private static final int SET_ALARM_SOUND_GROUP = 3;
    private static final int SHARE_TRACK_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int DOWNLOAD_PLAY_GROUP = 11;
    private static final int DOWNLOAD_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_GROUP = 13;
    private static final int STREAM_GROUP = 14;
    private static final int PLAYER_PLAY_GROUP = 15;
    private static final int PLAYER_PAUSE_GROUP = 16;
    private static final int PLAYER_STOP_GROUP = 17;
    private static final int PLAYER_REWIND_GROUP = 18;
    private static final int DELETE_GROUP = 19;

    /**
     * Static, so the value is shared by every instance of this activity. When it is false, the
     * Download and Download-and-play items are left out of the context menu.
     */
    private static boolean showDownloadOptions = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means unset, and onCreate then fetches the navigation index from ActionBarHelper. The
     * index selects the action-bar entry in onStart and supplies the activity title used in share
     * text.
     */
    int themeId = -1;
    private PlayMode preferredPlayerType = PlayMode.STREAM;

    /**
     * The list shown on screen. onCreate builds it directly for fixed lists; otherwise the
     * playlist-manager receiver replaces it after a load or expansion. Many handlers treat null as
     * having no playlist and show error_no_playlist.
     */
    Playlist playlist;
    private Toast toast = null;

    /**
     * Null until a service object is assigned, and null again after onDestroy. Code in this class
     * either checks it first or reaches it only behind isPlayingThisPlaylist, which is false while
     * it is null.
     */
    AudioService audioService;
    private Podcast17363$AudioServiceReceiver audioServiceReceiver;
    /**
     * The bound and binding flags work as a pair. binding is set when bindService is called, and
     * onStop unbinds when either flag is set and then clears both, so a bind that has not
     * connected yet is still released.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;

    /**
     * While bound, the adapter uses it for rows and the context menu uses it to choose download
     * items. While it is null, download and delete fall back to intents sent straight to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
    private Podcast17363$AudioCacheServiceReceiver cacheServiceReceiver;
    boolean cacheServiceBound = false;
    private boolean cacheServiceBinding = false;

    private Podcast17363$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17363$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * These flags gate the three ringtone groups in onContextItemSelected; while a flag is false
     * its group does nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;

    /**
     * shareEnabled controls the per-track Share context item. shareMenuEnabled decides whether
     * onCreateOptionsMenu wires the share action provider or removes the item.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean resumePending = false;
    private final Handler handler = new Handler();
    private TextView trackTitleView;
    /**
     * Task started by the cache receiver once the cache file has loaded. onStop cancels it and
     * clears the field.
     */
    Podcast17363_CacheLoadTask2 cacheLoader;
    /**
     * List scroll state written in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it so it is not reapplied.
     */
    private Parcelable listState;
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection audioServiceConnection = new Podcast17363_AudioServiceConnection4(this);

    /**
     * Set when showRefreshProgress runs before the options menu exists. onCreateOptionsMenu shows
     * the deferred spinner once it finds the refresh item, and the flag survives rotation in the
     * saved state.
     */
    private boolean refreshProgressPending;
    /**
     * Kept from onCreateOptionsMenu only when the refresh action is wanted. While it is null,
     * showRefreshProgress can only defer the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the options menu keeps the refresh item. It is set only for expandable
     * playlists and is saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resource arrays describe a list that the playlist manager must expand.
     * It makes onStop save the list and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;

    private ServiceConnection cacheServiceConnection = new Podcast17363_CacheServiceConnection2(this);

    TextView timeCurrentView;
    SeekBar seekBar;
    private boolean retainingConfig;
    PlaylistListener adapterListener;
    Runnable updateRunnable = new Podcast17363_RefreshRunnable(this);
    private String statusText;
    private ImageView backgroundImage;
    /**
     * Added to each list position to get a playlist index, in the list click handler and in both
     * context-menu methods.
     */
    private int trackIndexOffset;

    /**
     * When set, the next refreshList that has both a playlist and a bound service may start track
     * 0, and then clears the flag. onCreate resets it to false.
     */
    boolean pendingRestore;

    private ProgressTimer pendingCallback = new ProgressTimer(new Podcast17363_PlayerCallback(this));

    /**
     * Sets up the action bar and list and restores track-info and refresh state from a saved
     * bundle. It then gets a playlist in one of three ways: it asks the playlist manager to load
     * an expandable list, builds a fixed list from resources, or, when the manager is already
     * busy, waits for its broadcast. Binding to the services happens in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }

        // Registering the list makes a long press call onCreateContextMenu with that row's
        // AdapterContextMenuInfo.
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info needs restoring when a fetch was pending (a saved item exists) or the
            // dialog was already open. Either case forces an age limit of 0 on the playlist load
            // below.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
            // These three flags let a rotation keep the refresh item and its spinner without
            // asking the playlist manager again.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingRestore = false;

        // When the manager is idle, this activity decides how to get its list. When the manager is
        // still loading or expanding, only the refresh state is restored and the list arrives by
        // broadcast.
        if (!Podcast17363_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17363_track_types, R.array.Podcast17363_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 3,600,000 ms = 86,400,000 ms, so a saved playlist up to a day old is asked
                // for. While track info is being restored, a limit of 0 ms is sent instead.
                long ageLimit = 24*3600000; // 24 hours
                if (showingTrackInfo || restoringTrackInfo) {
                    ageLimit = 0;
                }
                loadPlaylist(ageLimit);
            } else {
                // A fixed list is built straight from the four resource arrays and shown at once,
                // without going through the playlist manager.
                playlist = new PlaylistBuilder(this)
                    .setName("Podcast17363/podcast_playlist_550333_529694_17363")
                    .setTrackResources(this, R.array.Podcast17363_track_files,
                        R.array.Podcast17363_track_titles,
                        R.array.Podcast17363_track_descriptions,
                        R.array.Podcast17363_track_types)
                    .setSource(PlaylistSource.MANUAL)
                    .setShuffleMode(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17363_Episode")
                    .build();
                refreshList(listView);
            }
        } else {
            // Without saved state the branch above did not run, so the expandable flag is computed
            // here. With saved state it already came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17363_track_types, R.array.Podcast17363_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion still running is shown with the spinner. If the menu does not exist
            // yet, the spinner is deferred until it does.
            if (Podcast17363_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // This allows us to use media volume buttons before starting audio playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }

    /**
     * Builds share text of the form "title (album, artist, date) uri" inside the listening_to
     * string. For example, title "Ep 1" and album "Show", with no artist or date, gives "Ep 1
     * (Show) " followed by the URI. Missing parts are dropped along with their comma, and a track
     * without a title is described by its URI alone. A null track gives listening_to with an empty
     * name.
     */
    private String describeTrack(AudioItem track) {
        String name = "";
        if (track != null) {
            String trackTitle = track.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                name = trackTitle;
                String title = track.getAlbum();
                String artist = track.getArtist();
                String date = track.getPubDate();

                boolean hasTitle = title != null && title.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                if (hasTitle || hasArtist || hasDate) {
                    name += " (";
                    if (hasTitle) {
                        name += title;
                        if (hasArtist) {
                            name += ", " + artist;
                        }
                        if (hasDate) {
                            // The publication date is parsed and then reformatted for the device
                            // locale as an abbreviated date, without the time.
                            name += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        name += artist;
                        if (hasDate) {
                            name += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        name += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    name += ")";
                }
                if (name.length() > 0) {
                    name += " ";
                }
                name += track.getUri();
            } else {
                String trackFile = track.getUri();
                if (trackFile != null && trackFile.length() > 0) {
                    name = track.getUri();
                }
            }
        }

        return getString(R.string.listening_to, name);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, and
     * the track is not a live stream, and shows a long toast for the first check that fails. Only
     * when all pass does it start SetRingtoneService with the track, the playlist folder and the
     * type.
     */
    private void setRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }
                if (track != null) {
                    boolean isStream = track.getTrackType().isLiveStream();
                    if (!isStream) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Any phone radio counts as able to ring. On a device whose phone type is
                        // NONE, notification and alarm sounds are still allowed, but a ringtone
                        // request shows the wifi message.
                        boolean isOnCellular = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (isOnCellular || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", track);
                            setRingtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist and passes the oldest age, in
     * milliseconds, to accept. The outcome comes back as a broadcast that the playlist-manager
     * receiver handles.
     */
    private void loadPlaylist(long ageLimit) {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.action.LOAD", null, this, Podcast17363_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17363_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(loadPlaylistIntent);
    }

    /**
     * Creates the adapter on the first call. Later calls only give it the current playlist and,
     * when bound, the cache service, so the list keeps a single adapter. Afterwards it scrolls to
     * the position saved by saveListPosition and handles a pending restore.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast17363));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCacheService(cacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // The defaults of 0 and 0 put a first visit at the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingRestore && playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 is started when the service is stopped, or paused on a different
                // playlist. A service paused on this same list is left where it was.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0 /* trackIndex */);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * State of the track-info dialog. trackInfoItem and trackInfoTask are the track being fetched
     * and its running task; both are cleared when a result is posted or the fetch fails. The text
     * fields are what onPrepareDialog displays, and all of them are saved in onSaveInstanceState.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;

    /**
     * Clears the task and item first, so that a rotation after this point does not save a fetch
     * that has already finished. The result is then posted to the handler, which was created with
     * the activity and so runs on its thread.
     */
    void postTrackInfo(final AudioItem playlistItem, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
            handler.post(new Podcast17363_PostTrackInfoRunnable(this, playlistItem, metadata));
    }

    /**
     * Fills the dialog fields from a track and optional stream metadata. With real metadata, the
     * title gets the current song after a blank line, and the shoutcast text lists online status,
     * listeners, peak, maximum and bitrate on separate lines. Otherwise the shoutcast field is
     * empty, so onPrepareDialog hides that section. Artist, album and year are always set to
     * empty, which hides those sections.
     */
    void setTrackInfo(AudioItem track, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service gives for that URI.
     */
    boolean cacheFileExists(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Saved and restored with the instance state under the key "LastBad7Html". When a live
     * stream's URI equals it, onPrepareDialog skips the metadata fetch and posts empty metadata
     * instead.
     */
    volatile String lastBadHtml;
    
    /**
     * False for null and for a value equal to lastBadHtml; true for anything else.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Applies the mode to the service and the playlist. It stores the mode's name under
     * REPEAT_MODE in the shared preferences file that the repeat button reads back; commit writes
     * synchronously, so the next tap sees the new value. For a non-empty message it reuses one
     * short toast, so repeated taps replace its text instead of stacking toasts.
     */
    private void setRepeatMode(RepeatMode repeat, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeat.name());
                edit.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusMessage != null && statusMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(statusMessage);
                    toast.show();
                }
            }
        }
    }

    // Keeps the service's playlist in step with a newly loaded or expanded one
    void updateServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless the service is bound and the new list is non-null. When the
        // service already holds a list, prepareComparison runs before the comparisons below. The
        // new list then takes the service's player state and replaces the service's list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // If the service holds this activity's current playlist object, no index is
                // carried over. If it holds some other object that isSamePlaylist does not match
                // with the new list, the method returns and the service is left untouched.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's position is carried into the new list. For example, if the
                    // service is on index 4 but its item there no longer matches the playing item,
                    // the playing item is searched for in the new list, first with indexOf and
                    // then by URI. A result of -1 leaves the new list's index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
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
     * Stores the text so that onSaveInstanceState keeps it, and shows it in the track title view
     * when the layout has one. The view is looked up once and cached; playTrack and onStop clear
     * that cache.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sets the playlist's current index, hands the list to the service, and starts the service's
     * play action with that index. Beyond setting the index, it does nothing unless the service is
     * bound and the adapter returns a track. When the service is not yet bound, it also binds with
     * the same intent.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem track = ((AudioItem) getListAdapter().getItem(index));
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
            Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            service.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // Only a progress of 0 or more is sent as SEEK_TO. A negative value sends none,
                // and playback starts wherever the service begins by default.
                int seekPos = cacheService.getProgress(track.getUri());
                if (seekPos >= 0) {
                    service.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPos);
                }
            }
            startService(service);
            // Clearing the cached title view makes setStatusText look the view up again next time.
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(service, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to the names used in toast messages. Any other type
     * throws IllegalArgumentException.
     */
    private String typeName(int type) {
        String name = "";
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
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Rebuilds the list from its source. A playlist with name, source, play order, repeat OFF and
     * detail activity, but without track resources, becomes the manager's current playlist. The
     * manager is then sent EXPAND with the resource array ids and the file to save to. The spinner
     * runs until the receiver hides it. If the builder gives null, the user gets a toast and the
     * current list is redrawn.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17363_PlaylistManager.class);

        Playlist expandPlaylist = new PlaylistBuilder(this)
                 .setName("Podcast17363/podcast_playlist_550333_529694_17363")
                 .setSource(PlaylistSource.MANUAL)
                 .setShuffleMode(getPlayOrder())
                 .setRepeatMode(RepeatMode.OFF)
                 .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17363_Episode")
                 .build();
        if (expandPlaylist != null) {
            // Set before startService; the receiver later reads the result back through
            // getCurrentPlaylist.
            Podcast17363_PlaylistManager.setCurrentPlaylist(expandPlaylist);

            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17363_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17363_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17363_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17363_track_types);
            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17363_playlist.json");
            expandPlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandPlaylistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns ShuffleMode.SEQUENTIAL, the value playOrder starts with. New playlists take their
     * shuffle mode from this method, and the playlist-manager receiver applies it to each loaded
     * or expanded list.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    playOrder = audioService.getShuffleMode();
                } else {
                    playOrder = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its pixel offset, so refreshList can restore the exact
     * scroll position. For example, row 12 scrolled up by 30 px is saved as 12 and -30. It also
     * stores the playlist's player state name and current track in this activity's own
     * preferences.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing. Otherwise it reports whether
     * isSamePlaylist matches the service's playlist with this one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * Chooses the share text in up to three steps. While the service is active, it uses the
     * now-playing text (unless that is the no_track text) followed by the current item's URI.
     * Otherwise it uses the playlist's current track through describeTrack. If neither produced
     * text, it uses "listening to" with the activity title. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += track.getUri();
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            nowPlaying = describeTrack(track);
        }
        if (nowPlaying.length() == 0) {
            String app = ActionBarHelper.getActivityTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, app);
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return share;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view when the menu exists. Before
     * the menu is created, it only sets refreshProgressPending so that onCreateOptionsMenu shows
     * the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Restores the plain refresh item and also clears the pending flag, so a menu created later
     * does not show a leftover spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Makes this list the manager's current playlist before starting SAVE, using the same JSON
     * filename that loadPlaylist and expandPlaylist use.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.action.SAVE", null, this, Podcast17363_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17363_playlist.json");
        Podcast17363_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * From API 33 the flag form of registerReceiver is available, and RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out. Earlier versions have no flag and use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Binds without calling startService, and BIND_AUTO_CREATE creates the service if needed. The
     * binding flag prevents a second bindService while one is pending. It is called from onStart
     * and from the cache receiver after an autoplay request.
     */
    final void startAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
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
     * Builds the long-press menu for one row. Each item carries the row position as its item id.
     * Download, stream, playback and delete items appear only while the cache service is bound;
     * Share, when enabled, and Track info are added for every valid row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + trackIndexOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null) {
                // Tracks that can still be downloaded get download, stream, pause, stop and rewind
                // items chosen by cache status and player state. All other tracks use the else
                // branch with play, pause, stop, rewind and delete.
                if (track != null && track.isDownloadable() && !track.isLocalFile() && !cacheService.isDownloaded(track.getUri())) {
                    if (showDownloadOptions) {
                        CacheStatus cacheStatus;
                        // Download items are hidden while the track is queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while it
                        // streams, so a STREAMING track offers only plain Download.
                        if (cacheService != null && (cacheStatus = cacheService.getStatus(track.getUri())) != CacheStatus.QUEUED && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING) {
                            if (cacheService.getStatus(track.getUri()) != CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_PLAY_GROUP, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean isDownloading = cacheService != null && cacheService.getStatus(track.getUri()) == CacheStatus.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(CANCEL_DOWNLOAD_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheStatus cacheStatus;
                    // Stream is hidden in the same states as Download, except that a QUEUED track
                    // can still be streamed while a STREAMING one cannot.
                    if (cacheService != null && (cacheStatus = cacheService.getStatus(track.getUri())) != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING) {
                        menu.add(STREAM_GROUP, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean isPlayingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                    if (isPlayingThis && audioService.isPlaying()) {
                        menu.add(PLAYER_PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop and Rewind need this row to be the service's current track. For any
                    // other row, Rewind appears only if the cache service holds a saved position
                    // above 0.
                    if (isPlayingThis && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(PLAYER_STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PLAYER_REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(track.getUri()) > 0) {
                        menu.add(PLAYER_REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlayingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is hidden only when this row is the service's current track and the
                    // playlist reports Playing. Pause is shown for Playing or Preparing.
                    if (!isPlayingThis || playerState != PlayerState.Playing) {
                        menu.add(PLAYER_PLAY_GROUP, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThis) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(PLAYER_PAUSE_GROUP, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(PLAYER_STOP_GROUP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PLAYER_REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(track.getUri()) > 0) {
                        menu.add(PLAYER_REWIND_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (track != null && cacheService.isDownloaded(track.getUri())) {
                        menu.add(DELETE_GROUP, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(SHARE_TRACK_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(TRACK_INFO_GROUP, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Dispatches on the group id and turns the item id back into a playlist index. Item id -1 and
     * unknown groups go to the superclass; every other case reports the item handled, even when a
     * check inside does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case -1: // Invalid menu item - don't handle
            return super.onContextItemSelected(item);
        default:
            {
                int index = item.getItemId() + trackIndexOffset;

                switch (item.getGroupId()) {
                case SET_RINGTONE_GROUP:
                    if (canSetRingtone) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case SET_NOTIFICATION_TONE_GROUP:
                    if (canSetNotificationSound) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case SET_ALARM_SOUND_GROUP:
                    if (canSetAlarmSound) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_TRACK_GROUP:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String nowPlaying = describeTrack(track);
                                if (nowPlaying.length() == 0) {
                                    String app = ActionBarHelper.getActivityTitle(this, themeId);
                                    nowPlaying = getString(R.string.listening_to, app);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case TRACK_INFO_GROUP:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            // The track is stored before showDialog, so that onPrepareDialog for
                            // the progress dialog can start the fetch for it.
                            trackInfoItem = track;
                            showDialog(GET_TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                // Stream takes the same path as Play: playTrack, which adds SEEK_TO when the cache
                // service holds a saved position.
                case STREAM_GROUP:
                    // Fall through...
                case PLAYER_PLAY_GROUP:
                    playTrack(index);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17363");
                    break;
                case PLAYER_PAUSE_GROUP:
                    // Pause acts only when the chosen row is the service's current track in this
                    // playlist; a long press on any other row does nothing. Stop and Rewind use
                    // the same check.
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                        if (isPlayingThis) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case DOWNLOAD_PLAY_GROUP:
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(index);
                        if (download != null && download.isDownloadable() && !download.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                // With the cache service bound, the request goes to it directly.
                                // Otherwise it goes as a DOWNLOAD intent to AudioCacheService. The
                                // cache receiver starts playback only when a DOWNLOADED or
                                // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                                cacheService.requestDownload(download.getUri(), false, true /* autoplay */);
                            } else {
                                Intent downloadPlayIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadPlayIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", download.getUri());
                                downloadPlayIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(downloadPlayIntent);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17363");
                        }
                    }
                    break;
                case DOWNLOAD_GROUP:
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(index);
                        if (download != null && download.isDownloadable() && !download.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(download.getUri(), false, false /* autoplay */);
                            } else {
                                Intent downloadPlayIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadPlayIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", download.getUri());
                                downloadPlayIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(downloadPlayIntent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_GROUP:
                    if (playlist != null && cacheService != null) {
                        AudioItem download = playlist.getItem(index);
                        if (download != null) {
                            cacheService.cancelDownload(download.getUri());
                        }
                    }
                    break;
                case DELETE_GROUP:
                    if (playlist != null) {
                        AudioItem download = playlist.getItem(index);
                        if (download != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(download.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", download.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                case PLAYER_STOP_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                        if (isPlayingThis) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case PLAYER_REWIND_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingThis = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                        boolean refreshList = false;
                        // Rewinding the current track seeks the service to 0 and resets the cached
                        // progress. For any other row, only the cached progress is reset. In both
                        // cases the list is redrawn so the rows show the change.
                        if (isPlayingThis) {
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            refreshList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            refreshList = true;
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
                }
            }
        }
        return true;
    }

    /**
     * Handles the playback bar. Play, pause and stop need a bound service. Previous and next go to
     * the service when it plays this playlist; otherwise they only move the playlist's current
     * index and redraw the list. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, the play request asks for index 0.
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17363");
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

            } else if (id == R.id.prev) {
                boolean isPlayingThis = isPlayingThisPlaylist();
                if (isPlayingThis) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.next) {
                boolean isPlayingThis = isPlayingThisPlaylist();
                if (isPlayingThis) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode playOrder = getPlayOrder();
                if (playOrder == ShuffleMode.SEQUENTIAL) {
                    playOrder = ShuffleMode.SHUFFLE;
                    String statusMsg = getString(R.string.audio_shuffle_is_on);
                } else {
                    playOrder = ShuffleMode.SEQUENTIAL;
                    String statusMsg = getString(R.string.audio_shuffle_is_off);
                }

            } else if (id == R.id.indicator_repeat_box) {
                // The current mode is read back from the REPEAT_MODE preference that setRepeatMode
                // writes, defaulting to OFF when nothing is stored.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat) {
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
     * Each managed dialog is created once. Later showDialog calls reuse it and run only
     * onPrepareDialog, which is why the track-info contents are filled there and not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog pickerDialog;
        switch (id) {
        case DEFAULT_DIALOG_ID:
            pickerDialog = DialogFactory.createDialog(this);
            break;

        case SHOW_TRACK_INFO_DIALOG_ID:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            pickerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Podcast17363_InfoDialogOkListener(this))
                .setOnCancelListener(new Podcast17363_InfoDialogCancelListener(this))
                .create();
            break;

        case GET_TRACK_INFO_PROGRESS_DIALOG_ID:
            pickerDialog = new ProgressDialog(this);
            ((ProgressDialog) pickerDialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) pickerDialog).setIndeterminate(true);
            ((ProgressDialog) pickerDialog).setOnCancelListener(new Podcast17363_ProgressCancelListener(this));
            break;

        default:
            pickerDialog = super.onCreateDialog(id);
        }
        return pickerDialog;
    }

    /**
     * Inflates the menu. It then either gives the share provider a fresh share intent or removes
     * the share item, and keeps the refresh item only when needRefreshAction is set. Storing
     * refreshMenuItem here is what lets showRefreshProgress work, and a spinner requested earlier
     * is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task, drops the service reference, and releases the background
     * image's drawables. Unbinding and unregistering already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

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
     * Opens the episode screen for the tapped row. The playlist is passed through the manager's
     * static current playlist, and only the index goes in the intent. CLEAR_TOP removes activities
     * above an existing episode screen instead of stacking another one.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + trackIndexOffset;
        if (index >= 0) {
            Intent detailsIntent = new Intent(this, Podcast17363_Episode.class);
            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsIntent.putExtra("TRACK_INDEX", index);
            Podcast17363_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, detailsIntent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Anything not handled here goes to ActionBarHelper first and then to the superclass. That
     * includes the repeat items when there is no playlist and both shuffle items, which set the
     * mode but leave handled false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.preferences:
            // Go to preferences
            Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
            startActivity(preferencesIntent);
            handled = true;
            break;

        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null /* no status message */);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null /* no status message */);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null /* no status message */);
                handled = true;
            }
            break;

        case R.id.shuffle_mode_on:
            {
                ShuffleMode playOrder = ShuffleMode.SHUFFLE;
                if (playlist != null) playlist.setShuffleMode(playOrder);
            }
            break;

        case R.id.shuffle_mode_off:
            {
                ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
                if (playlist != null) playlist.setShuffleMode(playOrder);
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                // Requires the service to be on this playlist and the playlist to have a current
                // index. It then opens that index in the episode screen; otherwise it shows
                // no_current_track.
                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                int curr = playlist.getCurrentIndex();
                if (isPlayingThis && curr != -1) {
                    Intent detailsIntent = new Intent(this, Podcast17363_Episode.class);
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detailsIntent.putExtra("TRACK_INDEX", curr);
                    Podcast17363_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(detailsIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first, so refreshList can return to it once the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17363");
            Analytics.logSecondaryEvent("Podcast", "Refresh", null);
            break;
        }
        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Saves the scroll position and the playback snapshot each time the activity leaves the
     * foreground. It also clears retainingConfig, which onRetainNonConfigurationInstance sets
     * during a configuration change.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, it refreshes the visible sections from the stored fields each time the
     * dialog is shown. For the progress dialog, it starts the fetch that will produce those
     * fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case SHOW_TRACK_INFO_DIALOG_ID:
            // Each section (artist, album, year, shoutcast, description) has a heading, a line and
            // a text view. A null or empty value hides all three, so the empty strings from
            // setTrackInfo remove artist, album and year.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted so that it runs after the view has
                            // laid out the new description text.
                            scrollView.post(new Podcast17363_ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case GET_TRACK_INFO_PROGRESS_DIALOG_ID:
            final AudioItem playlistItem = trackInfoItem;
            if (playlistItem != null) {
                // A live stream's metadata is fetched from its URI, unless the URI equals
                // lastBadHtml; then empty metadata is posted at once. Other tracks have their
                // details read from an asset or from the stream URI.
                if (playlistItem.getTrackType().isLiveStream()) {
                    if (isNewHtml(playlistItem.getUri())) {
                        trackInfoItem = playlistItem;
                        MetadataFetchTask task = new MetadataFetchTask(new Podcast17363_TrackInfoCallback(this, playlistItem));
                        trackInfoTask = task;
                        task.execute(playlistItem.getUri());
                    } else {
                        postTrackInfo(playlistItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = playlistItem;
                    Podcast17363_TrackInfoLoadCallback callback = new Podcast17363_TrackInfoLoadCallback(this, playlistItem);
                    // Asset tracks are opened from the app's assets, under the playlist folder
                    // when it is non-empty. For example, folder "pod" and file "a.mp3" open
                    // "pod/a.mp3". An IOException clears the task and item and posts an error
                    // runnable instead.
                    if (playlistItem.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String assetFile = playlistItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetFile = folder + "/" + assetFile;
                            }
                            AssetFileDescriptor asset = getAssets().openFd(assetFile);
                            task.execute(asset);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Podcast17363_TrackInfoErrorRunnable(this, playlistItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(playlistItem.getUri());
                    }
                }
            } else {
                // If the progress dialog is prepared without a track, a runnable is posted and an
                // analytics error event is logged.
                if (handler != null) {
                    handler.post(new Podcast17363_TrackInfoNullRunnable(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
            break;

        case DEFAULT_DIALOG_ID:
            DialogFactory.prepareDialog(dialog);
            break;
        }
    }

    /**
     * Shows Go to current track only when the service plays this playlist and the playlist has a
     * current index. onOptionsItemSelected repeats the same check when the item is used.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                int curr = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(isPlayingThis && curr != -1);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When an expandable list comes back from the stopped state, the manager's status decides what
     * happens. EXPANDED re-expands from the source, SAVED reloads the saved file with the
     * 86,400,000 ms (one day) limit, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Podcast17363_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24*3600000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
     * Marks that a configuration change is in progress; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything that onCreate reads back: list scroll state, a pending track-info item, the
     * dialog text and its scroll offset, the refresh flags, the expandable flag and the status
     * text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The dialog's scroll offset is written only while the dialog is showing.
                // Otherwise the key is omitted and onCreate falls back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers four receivers, each guarded by its own
     * field so that a second onStart before onStop does nothing twice. onStop undoes each of these
     * steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);

        // The preferred play mode is read again at each start, so a change made in preferences
        // applies on return.
        preferredPlayerType = PodcastPreferences.getPlayMode(this);

        startAudioService();

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            // The binding flag is set before bindService, so onStop unbinds even if the connection
            // has not arrived yet.
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(serviceIntent, cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so each start/stop pair registers it exactly once.
        if (cacheServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            statusFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Podcast17363$AudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null) {
                registerAppReceiver(cacheServiceReceiver, statusFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17363$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17363$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast17363$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, and cancels the
     * cache load. It then unbinds both services, including binds still pending, and unregisters
     * every receiver. Finally it drops cached views and the spinner. Clearing each field lets
     * onStart set everything up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast17363_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheLoader != null) {
            cacheLoader.cancel(true);
            cacheLoader = null;
        }
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        // The adapter's cache service is cleared before the unbind. refreshList gives it the
        // service again once cacheService is set.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioSvc = audioService;
    }
}

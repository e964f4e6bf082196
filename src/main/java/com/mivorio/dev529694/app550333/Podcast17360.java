/*
 * Shows a podcast episode list and drives playback and downloads for it through two bound
 * services: AudioService plays tracks and AudioCacheService holds cached files and per-episode
 * progress. onCreate either builds the playlist at once from the track resource arrays or, when
 * the playlist is expandable, asks Podcast17360_PlaylistManager to load a saved copy; answers
 * arrive as broadcasts to the four receivers registered in onStart and removed in onStop. The
 * playlist field is shared by those receivers, the list adapter and the player service, and
 * syncServicePlaylist keeps the service's current index on the same item when that playlist object
 * is replaced. Buttons, context-menu options and option-menu items either call the bound services
 * directly or send them action intents.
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

public class Podcast17360 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by all instances; onCreate uses it only to fetch the action bar icon for the list
     * directory.
     */
    private static ThemeHelper                  uiHelper               = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getActivityIndex, and it
     * is passed back to ActionBarHelper for navigation, the selected index and the share fallback
     * text.
     */
    int                                         themeId                = -1;

    /**
     * List scroll state read in onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable                          listState;

    /**
     * onStart binds the cache service only when both flags are false, and onStop unbinds and
     * clears both when either one is true.
     */
    private boolean                             cacheBinding;
    boolean                                     cacheBound;
    /**
     * The current cache-load task: replaced by the cache receiver on a LOADED broadcast and
     * cancelled in onStop.
     */
    Podcast17360_CacheLoadTask3                              cacheLoadTask;

    /**
     * Passed to loadPlaylistFromFile as the maximum age of the saved playlist, in onCreate and
     * onRestart; onCreate passes 0 instead when track info was showing.
     */
    private static final long                   MAX_CACHE_AGE          = 24 * 60 * 60 * 1000;               // 24 hours in milliseconds

    /**
     * One toast reused for repeat-mode messages, so each new message replaces the text of the
     * previous one instead of creating another toast.
     */
    private Toast                               toast                  = null;
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlayMode                            streamMode             = PlayMode.STREAM;
    TextView                                    timeView;
    SeekBar                                     progressBar;
    private ProgressTimer                       progressCallback       = new ProgressTimer(new ToggleListVisibilityRunnable(this));
    Runnable                                    updateRunnable         = new SeekProgressRunnable(this);

    /**
     * serviceBinding is set before each bindService call, so bindPlayer does not start a second
     * bind while one is pending; onStop unbinds when either flag is set and clears both.
     */
    boolean                                     serviceBound           = false;
    private boolean                             serviceBinding         = false;

    boolean                                     showingTrackInfo;
    boolean                                     restoreAfterResume     = false;
    boolean                                     pendingResume;

    /**
     * Enable flags for the ringtone, notification and alarm options; onContextItemSelected checks
     * the matching flag before calling setRingtone.
     */
    private boolean                             ringtoneMenuEnabled    = false;
    private boolean                             notificationMenuEnabled = false;
    private boolean                             alarmMenuEnabled       = false;
    /**
     * shareEnabled gates the per-row share option; shareInMenu chooses between a share provider in
     * the action bar and removing the share item.
     */
    private boolean                             shareEnabled           = true;
    private boolean                             shareInMenu            = false;

    /**
     * Added to each list position to form the playlist index used by clicks and both context-menu
     * methods.
     */
    private int                                 positionOffset;

    /**
     * Replaced by PlaylistManagerReceiver after a load or an expansion, so it stays null until the
     * manager answers when the playlist is expandable.
     */
    Playlist                                    playlist;
    PlaylistListener                            itemSource;
    private boolean                             playlistExpandable;
    /**
     * Static and initialised to true; it gates the download entries of the context menu.
     */
    private static boolean                      downloadEnabled        = true;

    /**
     * Null until bound; onDestroy clears audioService, and every use here either checks for null
     * or goes through a check that does.
     */
    AudioService                                audioService;
    AudioCacheService                           cacheService;

    private View                                trackInfoView;
    /**
     * Item whose track info is being fetched; saved in onSaveInstanceState, and onCreate treats a
     * restored value as track info being shown.
     */
    AudioItem                                   pendingItem;
    /**
     * The running track-info task; finishTrackInfo and the asset failure path clear it and
     * onDestroy cancels it.
     */
    TrackInfoTask                               infoTask;
    /**
     * Texts shown in the stream info dialog; applyTrackMetadata fills them and they survive
     * recreation through the saved-state bundle.
     */
    String                                      trackInfoTitle;
    String                                      trackInfoAlbum;
    String                                      trackInfoArtist;
    String                                      trackInfoYear;
    String                                      trackInfoShoutcast;
    String                                      trackInfoDescription;
    int                                         trackInfoScrollY;
    /**
     * volatile, so a write on one thread is seen by reads on another; hasNewHtml compares against
     * it and the saved-state bundle carries it.
     */
    volatile String                             lastHtml;
    private ImageView                           backgroundView;

    private boolean                             configChanging;
    private boolean                             needRefreshAction;
    private boolean                             refreshPending;
    private MenuItem                            refreshMenuItem;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private final Handler                       uiHandler              = new Handler();
    private String                              statusText;
    private TextView                            titleView;
    /**
     * Dialog ids for showDialog; id 0 is handled separately through DialogFactory in
     * onCreateDialog and onPrepareDialog.
     */
    private static final int                    DIALOG_STREAM_INFO     = 2;
    private static final int                    DIALOG_PLAYLIST_INFO   = 3;

    // Listeners
    private ServiceConnection                   playerConnection       = new AudioServiceConnection8(this);
    private ServiceConnection                   cacheConnection        = new PodcastCacheServiceConnection(this);
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so a repeated onStart does not register it twice.
     */
    private Podcast17360$AudioCacheServiceReceiver cacheReceiver;
    private Podcast17360$AudioServiceReceiver   audioServiceReceiver;
    private Podcast17360$SetRingtoneReceiver    ringtoneReceiver;
    private Podcast17360$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds the share text for one item: the title, then an optional parenthesised part, then the
     * item URI after a space, all formatted into the listening_to string by getString. For example
     * title "Ep 1", no album, artist "Ann" and no date give "Ep 1 (Ann)" followed by a space and
     * the URI. An item without a title contributes only its URI, and a null item, or one with
     * neither title nor URI, contributes an empty string, which still goes through getString.
     */
    private String describeItem(AudioItem item)
    {
        String details = "";
        if (item != null)
        {
            String title = item.getTitle();
            if (title != null && title.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getPubDate();

                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;

                details = title;

                // The bracket lists album, artist and date in that order, comma-separated,
                // skipping the missing ones; album "A" plus a date gives "(A, <date>)", a date
                // alone gives "(<date>)".
                if (haveAlbum || haveArtist || haveYear)
                {
                    details = title + " (";

                    if (haveAlbum)
                    {
                        details += album;

                        if (haveArtist)
                        {
                            details += ", " + artist;
                        }

                        if (haveYear)
                        {
                            // The publication date text is parsed by DateParser and shown as an
                            // abbreviated date through DateUtils, formatted for the device's
                            // locale.
                            details += ", "
                                    + DateUtils.formatDateTime(this,
                                            DateParser.parse(year).getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else
                    // !haveAlbum
                    {
                        if (haveArtist)
                        {
                            details += artist;

                            if (haveYear)
                            {
                                details += ", "
                                        + DateUtils.formatDateTime(this,
                                                DateParser.parse(year).getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        }
                        else
                        // !haveArtist
                        {
                            if (haveYear)
                            {
                                details += DateUtils.formatDateTime(this,
                                        DateParser.parse(year).getTime(),
                                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        }
                    }

                    details += ")";
                }

                if (details.length() > 0)
                {
                    // The URI always follows the title part after one space, for example "Ep 1
                    // (Ann) ep1.mp3".
                    details += " " + item.getUri();
                }
                else
                {
                    details = item.getUri();
                }
            }
            else
            {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0)
                {
                    details = item.getUri();
                }
            }
        }

        // getString formats details into the listening_to resource as its single argument.
        return getString(R.string.listening_to, details);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, item found, item not
     * rejected by the item.getTrackType().isLiveStream() check. Each failure shows its own toast. The work itself is
     * handed to SetRingtoneService, whose outcome arrives through SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                // An out-of-range position gives null here and the "could not get selected item"
                // toast, instead of an exception from getItem.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        // A device whose TelephonyManager reports PHONE_TYPE_NONE cannot take a
                        // ringtone, though notification and alarm sounds are still allowed; a
                        // missing TelephonyManager counts as a phone.
                        boolean phone = true;

                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null)
                        {
                            int phoneType = telephonyManager.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                            {
                                phone = false;
                            }
                        }

                        if (phone || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);

                            startService(serviceIntent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to LOAD Podcast17360_playlist.json, with maxAge in
     * milliseconds as the age limit. The answer is handled by the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED branches of PlaylistManagerReceiver.
     */
    private void loadPlaylistFromFile(long maxAge)
    {
        Intent expandIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.LOAD", null, this, Podcast17360_PlaylistManager.class);
        expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17360_playlist.json");
        expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(expandIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
     * ListView keeps one adapter. It then restores the scroll position saved by saveListPosition,
     * 0 and 0 when none is stored. When pendingResume is set and both playlist and service exist,
     * track 0 starts if audioService.isStopped() holds, or if audioService.isPaused() holds while
     * the service is on another playlist; pendingResume is cleared either way. A null listView
     * skips all of this.
     */
    void updateList(ListView listView)
    {
        // Maintain list position as well
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this,
                        playlist,
                        cacheService,
                        R.layout.podcast_list_row_podcast17360);

                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);

                    // A null cache service is not passed on, so the adapter keeps whatever it had;
                    // onStop clears it explicitly.
                    if (cacheService != null)
                    {
                        adapter.setCacheService(cacheService);
                    }
                }
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // pendingResume is cleared inside this block, so the resume check runs at most once
            // per time the flag is set.
            if (pendingResume && playlist != null && audioService != null)
            {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                boolean serviceIsWaitingToResume = audioService.isStopped();

                boolean serviceIsStopped = audioService.isPaused();

                if (serviceIsWaitingToResume || (serviceIsStopped && !playlistIsPlaying))
                {
                    playTrack(0);
                }

                pendingResume = false;
            }
        }
    }

    /**
     * Called when a track-info fetch is done or skipped: clears the task and pending item, so a
     * new request can start, then posts the display runnable to the thread that owns uiHandler,
     * whichever thread calls this.
     */
    void finishTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        infoTask = null;
        pendingItem = null;

        if (uiHandler != null)
        {
            uiHandler.post(new ShowPlaylistTrackInfoRunnable(this, item, metadata));
        }
    }

    // Fills the track info fields from the stream metadata
    void applyTrackMetadata(AudioItem item, StreamMetadata metadata)
    {
        // Compared by reference, so only the exact StreamMetadata.empty() instance counts as "no
        // metadata". That case and null both give the plain title and an empty stream block.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            // The platform line separator is used between every line of the title and of the
            // stream block.
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
            {
                // The stream's song title follows the item title after a blank line, for example
                // "Show", two separators, then "Song A".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }

            // Five lines in order: online or offline, chosen by whether metadata.getStatus() is non-zero;
            // current listeners; peak; max; bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked on every call, so after this the dialog hides those
        // three rows and only title, stream block and description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the service and playlist when they exist and stores its name under
     * REPEAT_MODE in the SoundBoardActivity preferences file, which onClick reads back to pick the
     * next mode. commit() writes synchronously before returning. A null or empty message shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        // Show a short toast when a message is given
        if (message != null && message.length() > 0)
        {
            if (message != null && message.length() > 0)
            {
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null)
                {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * True only for a non-null value that differs from lastHtml, so a null lastHtml makes any
     * non-null argument new. lastHtml is not updated by this method, so repeated calls with the
     * same value keep returning true.
     */
    boolean hasNewHtml(String newHtml)
    {
        boolean changed = newHtml != null && !newHtml.equals(lastHtml);
        return changed;
    }

    /**
     * Short-circuits, so cacheService.getPath is never called with a null or empty name. The result
     * reflects whether that path exists on disk right now.
     */
    boolean isFileCached(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getPath(fileName)).exists();
    }

    /**
     * Marks the position as current on the playlist, then plays it only when the adapter has an
     * item there and a service is bound; without a service only the current index changes.
     * getListAdapter() is used unchecked, so an adapter must already be set.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();

                audioService.setUserInitiated(true);

                // Play the track
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);

                int seekTo = 0;

                if (cacheService != null)
                {
                    // A resume point of 0 or more is sent as SEEK_TO; a negative value leaves the
                    // extra out.
                    seekTo = cacheService.getProgress(item.getUri());

                    if (seekTo >= 0)
                    {
                        intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                    }
                }

                startService(intent);

                // Dropping the cached title view makes setStatusText look the view up again.
                titleView = null;

                // Binds with the same play intent only when not yet bound; serviceBinding marks
                // the request so bindPlayer does not repeat it.
                if (!serviceBound)
                {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Carries the playing position over to the service's new playlist
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                Playlist.prepareComparison();

                // When the service still holds the activity's own playlist object, the index
                // search is skipped and only the player state is copied.
                if (!current.isSameInstance(playlist))
                {
                    // A service playing an unrelated playlist is left alone: the method returns
                    // before setPlaylist, so newPlaylist is not handed over.
                    if (!current.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // Example: the service's playlist has index 3 and row 3 is the item being
                    // played, so newPlaylist gets index 3 as it is. If the index were -1, the
                    // playing item would be searched in newPlaylist, found at say 5, and 5 set
                    // instead.
                    int playingPosition = current.getCurrentIndex();
                    // When the stored position is -1 or names a different item than the service is
                    // playing, the playing item is looked up in newPlaylist: first as an item,
                    // then by item.getUri(). playingPosition stays -1 when nothing matches or nothing
                    // is playing.
                    if (playingPosition == -1
                            || !AudioItem.isSameItem(current.getItem(playingPosition), audioService.getCurrentItem()))
                    {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null)
                        {
                            playingPosition = newPlaylist.indexOf(playingItem);
                            if (playingPosition == -1)
                            {
                                playingPosition = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        }
                        else
                        {
                            playingPosition = -1;
                        }
                    }

                    // An invalid index, such as -1 when nothing matched, leaves newPlaylist's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(playingPosition))
                    {
                        newPlaylist.setCurrentIndex(playingPosition);
                    }
                }

                // The player state is copied whenever the service had a playlist, so the new list
                // shows the same playing or paused state.
                newPlaylist.setPlayerState(current.getPlayerState());
            }

            // Also reached when the service held no playlist; newPlaylist is then handed over with
            // no index or state changes.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Keeps the text in statusText for onSaveInstanceState and shows it in the track_title view,
     * which is looked up once and cached; playTrack and onStop null the cached view, forcing a
     * fresh lookup.
     */
    void setStatusText(String text)
    {
        statusText = text;

        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
     * and setRingtone is only called with the three types listed here.
     */
    private String getTypeLabel(int type)
    {
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Builds a playlist with name, MANUAL source, shuffle from getPlaybackOrder, repeat OFF and
     * the episode detail activity, but no track resources, and publishes it as the manager's
     * current playlist. It then asks the manager to EXPAND it from the four track resource arrays,
     * save the result to Podcast17360_playlist.json, and starts the refresh spinner;
     * PlaylistManagerReceiver handles PLAYLIST_EXPANDED and ERROR. A null build result gives a
     * toast and a list rebuild with the old playlist.
     */
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17360_PlaylistManager.class);

        Playlist unexpanded = new PlaylistBuilder(this)
                .setName("Podcast17360/podcast_playlist_550333_529694_17360")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17360_Episode")
                .build();

        if (unexpanded != null)
        {
            // The playlist itself travels through this static field; the intent carries only
            // resource ids, the file name and the save flag.
            Podcast17360_PlaylistManager.setCurrentPlaylist(unexpanded);

            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17360_track_files);

            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17360_track_titles);

            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17360_track_descriptions);

            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17360_track_types);

            // Set the filename to use for loading and saving the playlist
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17360_playlist.json");

            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateList(getListView());
        }
    }

    final ShuffleMode getPlaybackOrder()
    {
        ShuffleMode order = ShuffleMode.SEQUENTIAL;

        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                order = audioService.getShuffleMode();
            }
            else
            {
                order = ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its top pixel offset so updateList can pass the same pair
     * to setSelectionFromTop; row 7 scrolled 12 px upward stores 7 and -12, and an empty list
     * stores 0 and 0. The playlist's player state name and current index are saved too.
     */
    private void saveListPosition()
    {
        // Remember the current position
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();

        // getPreferences is this activity's own preferences file, separate from the
        // SoundBoardActivity file that holds the repeat mode.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);

                if (playlist != null)
                {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * True only when both objects exist and playlist.isSamePlaylist(audioService.getPlaylist()) holds.
     * AudioServiceReceiver ignores every broadcast while this is false.
     */
    final boolean isPlayingHere()
    {
        boolean playing = audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());

        return playing;
    }

    /**
     * When audioService.isActive() holds, the text is the stream metadata, unless empty or equal to
     * no_track, followed by the current item's file name. Otherwise it describes the playlist's
     * current item when one is set. The final fallback wraps the text from ActionBarHelper.getActivityTitle(this,
     * themeId).
     */
    private Intent createShareIntent()
    {
        String details = "";

        if (audioService != null && audioService.isActive())
        {
            // Try getting stream metadata first
            String streamMetadata = audioService.getNowPlayingText();
            if (streamMetadata != null && streamMetadata.length() > 0
                    && !streamMetadata.equals(getString(R.string.no_track)))
            {
                details = getString(R.string.listening_to, streamMetadata);
            }

            // See if there is a current podcast item
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                // A space separates the metadata text from the URI, so "Song A" gives the
                // listening_to text for "Song A", a space, then the URI; without usable metadata
                // only the URI remains.
                if (details.length() > 0)
                {
                    details += " ";
                }

                details += item.getUri();
            }
        }
        else
        {
            // Current index -1 means no current item, which leaves details empty for the fallback
            // below.
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                AudioItem item = playlist.getCurrentItem();
                details = describeItem(item);
            }
        }

        if (details.length() == 0)
        {
            details = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this,
                    themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, details);
        return intent;
    }

    /**
     * When the refresh menu item does not exist yet, refreshPending remembers the request and
     * onCreateOptionsMenu applies it; the flag is also kept across recreation.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    /**
     * Clearing refreshPending as well means a spinner requested before the menu existed is not
     * shown later.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        refreshPending = false;
    }

    /**
     * The playlist to save is passed through the manager's static current playlist, set before the
     * SAVE intent is sent; the playlist field is passed as it stands, null included.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.SAVE", null, this, Podcast17360_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17360_playlist.json");

        Podcast17360_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Binds to AudioService with a START intent and player type 2 unless a bind is established or
     * pending; serviceBinding is set first so a second call before the connection answers does
     * nothing.
     */
    final void bindPlayer()
    {
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
     * Prev and next go to the service only while isPlayingHere() holds; otherwise they move the
     * playlist's own current index and redraw, without playing. Repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF, starting from the stored REPEAT_MODE preference. Pause and stop
     * need a bound service and do nothing without one.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            final int viewId = view.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    // Play
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17360");
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    // Stop
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                boolean playlistIsPlaying = isPlayingHere();
                if (playlistIsPlaying)
                {
                    // Previous track
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                boolean playlistIsPlaying = isPlayingHere();

                if (playlistIsPlaying)
                {
                    // Next track
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                String message = null;
                
                if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode order = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    ShuffleMode order = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // The current mode is read from preferences, not from the playlist, with OFF when
                // nothing is stored; a stored name that is not a RepeatMode constant makes valueOf
                // throw.
                RepeatMode current = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                
                switch (current)
                {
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
     * The item id carries the list position given in onCreateContextMenu and the group id the
     * option, and positionOffset turns the position into a playlist index. Each known option
     * reports handled even when its guard stops it from acting, so only unknown groups or an id of
     * -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;

        final int currentPosition = item.getItemId();

        if (currentPosition != -1)
        {
            int adapterPosition = currentPosition + positionOffset;

            switch (item.getGroupId())
            {
            // Play and stream take the same path through playTrack and are both tracked as a play
            // event.
            case OPTION_PLAY_ITEM:
                playTrack(adapterPosition);
                
                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17360");
                
                handled = true;
                break;

            case OPTION_STREAM_ITEM:
                playTrack(adapterPosition);

                Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17360");

                handled = true;
                break;

            // Pause and stop act only when the service holds this playlist and
            // playlist.isCurrentIndex(adapterPosition) holds. The option is consumed either way.
            case OPTION_PAUSE_ITEM:
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(adapterPosition))
                {
                    audioService.updatePlaylist();

                    audioService.setUserInitiated(true);

                    // Pause
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case OPTION_STOP_ITEM:
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(adapterPosition))
                {
                    audioService.updatePlaylist();

                    audioService.setUserInitiated(true);

                    // Stop
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            // On the row the service is playing, the service seeks to 0 and the cached progress is
            // reset; on any other row only the cached progress is reset. The list redraws only
            // when something was reset.
            case OPTION_REWIND_ITEM:
                boolean updateList = false;
                if (audioService != null && playlist != null)
                {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterPosition))
                    {
                        audioService.updatePlaylist();

                        audioService.setUserInitiated(true);

                        audioService.seekTo(0);

                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(adapterPosition), 0);
                        }

                        updateList = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getUri(adapterPosition), 0);
                        updateList = true;
                    }
                }

                handled = true;
                if (updateList)
                {
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;

            // Each ringtone-type option acts only when its enable flag is set; the option is
            // consumed either way.
            case OPTION_RINGTONE_ITEM:
                if (ringtoneMenuEnabled)
                {
                    setRingtone(adapterPosition, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case OPTION_NOTIFICATION_ITEM:
                if (notificationMenuEnabled)
                {
                    setRingtone(adapterPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case OPTION_ALARM_ITEM:
                if (alarmMenuEnabled)
                {
                    setRingtone(adapterPosition, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            // The item is kept in pendingItem and the progress dialog is shown; onPrepareDialog,
            // which runs as part of showDialog, starts the actual fetch.
            case OPTION_TRACK_INFO_ITEM:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(adapterPosition);

                    if (audioItem != null)
                    {
                        audioItem.getTrackType().isLiveStream();

                        pendingItem = audioItem;
                        showDialog(DIALOG_PLAYLIST_INFO);
                    }
                }

                handled = true;
                break;

            // Unlike the action-bar share, this describes the chosen row, not the item the service
            // is playing.
            case OPTION_SHARE_ITEM:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(adapterPosition);

                        if (audioItem != null)
                        {
                            String details = describeItem(audioItem);
                            if (details.length() == 0)
                            {
                                details = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this,
                                        themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, details);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }

                handled = true;
                break;

            // With a bound cache service the delete is a direct call; otherwise a DELETE intent
            // carrying the URI is sent to AudioCacheService.
            case OPTION_DELETE_ITEM:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else
                        {
                            Intent service = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                            startService(service);
                        }
                    }
                }

                handled = true;
                break;

            // Cancelling needs a bound cache service; without one the option does nothing.
            case OPTION_CANCEL_DOWNLOAD_ITEM:
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null)
                    {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }

                handled = true;
                break;

            // Offered only when item.isDownloadable() holds and item.getTrackType().isLiveStream() does not. On the intent path,
            // AUTOPLAY true makes AudioCacheServiceReceiver start playback when DOWNLOADED or
            // ALREADY_IN_CACHE arrives.
            case OPTION_DOWNLOAD_AND_PLAY_ITEM:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null)
                    {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                // The third argument differs from the plain download case, true
                                // here and false there, matching the AUTOPLAY extra sent on the
                                // intent path.
                                cacheService.requestDownload(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                // Start caching service
                                Intent service = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(service);
                            }
                            
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17360");
                        }
                    }
                }

                handled = true;
                break;

            case OPTION_DOWNLOAD_ITEM:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null)
                    {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.requestDownload(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                // Start caching service
                                Intent service = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                }

                handled = true;
                break;
            }
        }

        // Unknown groups and items with id -1 fall through to the superclass.
        if (!handled)
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Order matters: the content view is set before any view lookup, themeId is resolved before
     * the action bar uses it, and saved state is restored before deciding how to get a playlist.
     * If the playlist manager is already loading or expanding, no request is sent and only the
     * spinner is restored. Otherwise an expandable playlist is loaded from file, while a fixed one
     * is built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.audio_list);

        Analytics.setAppContext(this);

        // Apply the theme to the action bar
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getActivityIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            String directory = "list";

            ActionBarHelper.setupActionBar(actionBar, false, uiHelper.getIcon(this, directory));

            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoShown;

        if (savedInstanceState != null)
        {
            // Restore any values we have saved in the bundle
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logmessage = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was under way and a dialog that was open both count as track info
            // shown.
            trackInfoShown = pendingItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                // Puts the saved status back into the title view, which exists because
                // setContentView ran above.
                setStatusText(statusText);
            }

            // A spinner requested before the menu existed is applied once onCreateOptionsMenu
            // runs.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoShown = false;
        }

        pendingResume = false;

        // When a request is already in progress, none is sent here, so the same playlist is not
        // loaded twice.
        boolean loadingCachedPlaylist = Podcast17360_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingCachedPlaylist)
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast17360_track_types,
                    R.array.Podcast17360_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info shown, a max age of 0 is passed, otherwise MAX_CACHE_AGE; a
                // recreated activity with the info dialog open passes 0L.
                loadPlaylistFromFile(showingTrackInfo || trackInfoShown ? 0L : MAX_CACHE_AGE);
            }
            else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown immediately, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                .setName("Podcast17360/podcast_playlist_550333_529694_17360")
                .setTrackResources(this, R.array.Podcast17360_track_files, R.array.Podcast17360_track_titles, R.array.Podcast17360_track_descriptions, R.array.Podcast17360_track_types)
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17360_Episode")
                .build();

                updateList(list);
            }
        }
        else {
            // After recreation these flags come from the bundle; only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17360_track_types,
                        R.array.Podcast17360_track_files);

                needRefreshAction = playlistExpandable;
            }

            boolean expanding = Podcast17360_PlaylistManager.isExpanding(this);
            // An expansion in progress shows the spinner again, or marks it pending until the menu
            // exists.
            if (expanding) {
                showRefreshProgress();
            }
        }

        // Let the volume buttons control music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu, putting the option in the group id and the raw list position in the
     * item id, which onContextItemSelected reads back. Rows outside the playlist get no entries.
     * Without a bound cache service only share and track info are offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        AudioItem item = null;

        int position = info.position;

        int adapterPosition = position + positionOffset;

        if (playlist != null && playlist.isValidIndex(adapterPosition))
        {
            item = playlist.getItem(adapterPosition);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null)
            {
                // The first branch covers items where item.isDownloadable() holds, item.isLocalFile() does not, and
                // cacheService.isDownloaded is false: download, cancel, stream, pause, stop and rewind. The
                // second covers the rest: play, pause, stop, rewind and delete.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isDownloaded(item.getUri()))
                {
                    if (downloadEnabled)
                    {
                        String fileName = item.getUri();
                        boolean canDownload = false;
                        if (cacheService != null)
                        {
                            CacheStatus status = cacheService.getStatus(fileName);
                            // Download is offered unless the item is QUEUED, DOWNLOADING,
                            // DOWNLOADED or PLAYING.
                            canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        }

                        if (canDownload)
                        {
                            // Download-and-play is also withheld while the item is STREAMING;
                            // plain download is not.
                            if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING)
                            {
                                menu.add(OPTION_DOWNLOAD_AND_PLAY_ITEM, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(OPTION_DOWNLOAD_ITEM, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel appears only while DOWNLOADING, not for a QUEUED item.
                    if (cacheService != null && cacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING)
                    {
                        menu.add(OPTION_CANCEL_DOWNLOAD_ITEM, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    String streamFileName = item.getUri();
                    boolean canStream = false;
                    if (cacheService != null)
                    {
                        CacheStatus status = cacheService.getStatus(streamFileName);
                        // Stream is hidden while the item is STREAMING, DOWNLOADING, DOWNLOADED or
                        // PLAYING.
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }

                    if (canStream)
                    {
                        menu.add(OPTION_STREAM_ITEM, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // True only for the row the service is on, in this same playlist.
                    boolean playlistIsPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterPosition);

                    // Pause requires actual playback, while stop below also accepts a paused
                    // player.
                    if (playlistIsPlaying && audioService.isPlaying())
                    {
                        menu.add(OPTION_PAUSE_ITEM, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (playlistIsPlaying && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(OPTION_STOP_ITEM, info.position, 0, R.string.audio_context_menu_stop);

                        // Rewind is offered when audioService.getPosition() or, for other rows,
                        // cacheService.getProgress for the item is positive.
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(OPTION_REWIND_ITEM, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.getUri()) > 0)
                    {
                        menu.add(OPTION_REWIND_ITEM, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    boolean playlistIsPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterPosition);
                    // In this branch the entries follow the playlist's stored player state, while
                    // the first branch asks the service directly.
                    PlayerState status = playlist.getPlayerState();
                    // Play is offered on every row except the current one while its state is
                    // Playing.
                    if (!playlistIsPlaying || status != PlayerState.Playing)
                    {
                        menu.add(OPTION_PLAY_ITEM, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (playlistIsPlaying)
                    {
                        if (status == PlayerState.Playing || status == PlayerState.Preparing)
                        {
                            menu.add(OPTION_PAUSE_ITEM, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        // Stop shows for any state but Stopped, for example Paused or Preparing.
                        if (status != PlayerState.Stopped)
                        {
                            menu.add(OPTION_STOP_ITEM, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(OPTION_REWIND_ITEM, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (cacheService.getProgress(item.getUri()) > 0)
                    {
                        menu.add(OPTION_REWIND_ITEM, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items the cache reports as downloaded.
                    if (item != null && cacheService.isDownloaded(item.getUri()))
                    {
                        menu.add(OPTION_DELETE_ITEM, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            {
                // Share and track info are added for every valid row, with or without a cache
                // service; share also needs shareEnabled.
                if (shareEnabled)
                {
                    menu.add(OPTION_SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
                }
                menu.add(OPTION_TRACK_INFO_ITEM, info.position, 0, R.string.track_info_dialog_title);
            }
        }
    }

    /**
     * DIALOG_STREAM_INFO inflates the info layout and keeps it in trackInfoView for
     * onPrepareDialog to fill; DIALOG_PLAYLIST_INFO is an indeterminate progress dialog shown
     * while metadata loads; id 0 comes from DialogFactory. The framework keeps managed dialogs
     * created here and calls onPrepareDialog before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case DIALOG_STREAM_INFO:
            // Inflated with no parent because the dialog, not the activity layout, hosts it.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Podcast17360_StreamInfoOkListener(this))
                    .setOnCancelListener(new PlaylistDismissCancelListener(this))
                    .create();

            break;

        case DIALOG_PLAYLIST_INFO:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Podcast17360_ProgressCancelListener(this));

        }
            break;

        case 0:
            dialog = DialogFactory.createDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share item is removed unless shareInMenu is set, and shareInMenu starts false. When set,
     * the share provider gets an intent built now, so it describes what is playing when the menu
     * is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = this.getSupportMenuInflater();
        mi.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareInMenu)
        {
           MenuItem shareItem = menu.findItem(R.id.share);
           if (shareItem != null) {
              ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
              if (shareActionProvider != null) {
            	  shareActionProvider.setShareHistoryFileName("share_history.xml");
          
                 Intent intent = createShareIntent();
                 shareActionProvider.setShareIntent(intent);
              }
           }
        }
        else {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(mi, menu);

        // The refresh item is kept only when needRefreshAction is set; its reference is held for
        // the spinner, and a spinner request made before the menu existed is applied now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // With the reference cleared, showRefreshProgress only sets refreshPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the references to the service, the pending item
     * and the background image view, clearing the view's drawables first.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist travels through the manager's
     * static current playlist and the index through TRACK_INDEX, and ActivityTracker.launch runs
     * the start. Negative indices open nothing, but the superclass still sees the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int adapterPosition = position + positionOffset;
        if (adapterPosition >= 0)
        {
            final Intent intent = new Intent(this, Podcast17360_Episode.class);
            // CLEAR_TOP brings back an episode screen already in the task, removing those above
            // it, instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("TRACK_INDEX", adapterPosition);
            Podcast17360_PlaylistManager.setCurrentPlaylist(this.playlist);

            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here return true; otherwise ActionBarHelper and then the superclass get a
     * chance. The two shuffle items change only the playlist and are not marked handled, so they
     * still reach ActionBarHelper and the superclass. The repeat items count as handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        final int itemId = item.getItemId();
        if (itemId == R.id.stop)
        {
            if (audioService != null)
            {
                // Stop
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

            handled = true;
        }
        else if (itemId == R.id.preferences)
        {
            Intent preferencesActivity = new Intent(this, PodcastPreferences.class);
            startActivity(preferencesActivity);

            handled = true;
        }
        else if (itemId == R.id.refresh)
        {
            // The scroll position is saved first, so updateList returns to it when the expanded
            // playlist is shown.
            saveListPosition();

            expandPlaylist();
            Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17360");
            Analytics.logSecondaryEvent("Podcast", "Refresh", null);

            handled = true;
        }
        else if (itemId == R.id.share)
        {
           startActivity(createShareIntent());

           handled = true;
        }
        else if (itemId == R.id.shuffle_mode_on)
        {
            ShuffleMode order = ShuffleMode.SHUFFLE;
            if (playlist != null) playlist.setShuffleMode(order);
        }
        else if (itemId == R.id.shuffle_mode_off)
        {
            ShuffleMode order = ShuffleMode.SEQUENTIAL;
            if (playlist != null) playlist.setShuffleMode(order);
        }
        else if (itemId == R.id.repeat_mode_off)
        {
            if (playlist != null)
        	{
	        	setRepeatMode(RepeatMode.OFF, null);
	        	handled = true;
        	}
        }
        else if (itemId == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (itemId == R.id.goto_current_track)
        {
            // Opens the current track only when the service holds this playlist and an index is
            // set; every other case shows the no_current_track toast.
            if (playlist != null && audioService != null)
            {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackPosition = playlist.getCurrentIndex();
                if (playlistIsPlaying && trackPosition != -1)
                {
                    final Intent intent = new Intent(this, Podcast17360_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("TRACK_INDEX", trackPosition);
                    Podcast17360_PlaylistManager.setCurrentPlaylist(this.playlist);

                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }

            handled = true;
        }

        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll position each time the activity leaves the foreground and resets
     * configChanging, which onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();

        configChanging = false;
    }

    /**
     * For the stream info dialog, each of the artist, album, year, stream and description rows,
     * with heading, divider line and text, is shown only when its text is non-empty, and an empty
     * title shows track_has_no_title. For the playlist info dialog it starts the fetch: live
     * streams go to MetadataFetchTask, assets to AssetTrackInfoTask and other items to
     * StreamInfoTask, each kept in infoTask. A null pendingItem posts an error toast instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case 0:
        	DialogFactory.prepareDialog(dialog);
        	break;
        case DIALOG_STREAM_INFO:
            // Nothing is filled unless showingTrackInfo is set and the view was inflated; the
            // dialog then keeps its previous content.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A null or empty title falls back to the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);

                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);

                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);

                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);

                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);

                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null)
                        {
                            // Posted to the scroller instead of run directly, so it runs after
                            // this method returns and the new text is in place.
                            scroller.post(new Podcast17360_ScrollDescriptionRunnable(this, scroller));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }

            break;

        case DIALOG_PLAYLIST_INFO:
            // pendingItem is read once here; every path below either starts a task or ends in
            // finishTrackInfo or an error runnable.
            AudioItem item = pendingItem;
            if (item != null)
            {
            	if (item.getTrackType().isLiveStream()) {
            		// MetadataFetchTask runs only when hasNewHtml(item.getUri()) is true; otherwise the
            		// result is finished immediately with the StreamMetadata.empty() instance.
            		if (hasNewHtml(item.getUri()))
            		{
            		    pendingItem = item;

            			PlaylistPlaybackListener callback = new PlaylistPlaybackListener(
            					this, item);
            		    
            			MetadataFetchTask task = new MetadataFetchTask(callback);
            		    infoTask = task;

            		    task.execute(new String[] { item.getUri() });
            		}
            		else
            		{
            		    finishTrackInfo(item, StreamMetadata.empty());
            		}
            	}
                else {
                    pendingItem = item;
                    
                    PlaylistMetadataCallback callback = new PlaylistMetadataCallback(
                            this, item);
    	            
                    // When item.isAsset() holds, the file is opened from assets, prefixed by the
                    // playlist folder when one is set. For example, folder "audio" and file
                    // "ep1.mp3" give "audio/ep1.mp3". A null or empty folder leaves the name as
                    // is.
                    if (item.isAsset()) {
                		AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        infoTask = task;
                        
                        try {
	                        String fileName = item.getUri();
	                        String folder = playlist != null ? playlist.getFolder() : null;
	                        if (folder != null && !"".equals(folder)) {
	                        	fileName = folder + "/" + fileName;
	                        }
		                    // openFd throws IOException for an asset name it cannot open, which
		                    // lands in the catch below.
		                    AssetFileDescriptor descriptor = getAssets().openFd(fileName);
	
	    		            task.execute(new AssetFileDescriptor[] { descriptor });
                        }
                        catch (IOException ioe) {
                        	ioe.printStackTrace();
                        	
                        	// The fetch state is cleared so a later request can start, and the
                        	// error is shown through uiHandler on its thread.
                        	infoTask = null;
    	                    pendingItem = null;

    	                    if (uiHandler != null)
    	                    {
    	                        uiHandler.post(new ShowPlaylistErrorInfoRunnable(this, item));
    	                    }
                        }
                	}
                	else {
	                    // Items that are neither live streams nor assets are read from their URI
	                    // by StreamInfoTask.
	                    StreamInfoTask task = new StreamInfoTask(callback);
	                    infoTask = task;
	
	                    task.execute(new String[] { item.getUri() });
                	}
            	}
            }
            else
            {
                // With no item to describe, the error toast is posted and the event is logged
                // instead of starting a task.
                if (uiHandler != null) 
                {
                    uiHandler.post(new ShowListTrackInfoErrorToast(this));
                }
                
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
            break;
        }
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and it has a current
     * index, the same test onOptionsItemSelected applies before opening the track.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackPosition = playlist.getCurrentIndex();

                menuItem.setVisible(playlistIsPlaying && trackPosition != -1);
            }
            else
            {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status picks the next step: EXPANDED starts a
     * new expansion, SAVED reloads the saved file with the MAX_CACHE_AGE limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Podcast17360_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistFromFile(MAX_CACHE_AGE);
            }
        }
    }

    /**
     * The list state is held until onResume, when the list view applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and dropped, so later resumes keep the current scroll
     * position.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Sets configChanging, which onPause clears; the superclass result is returned unchanged.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes everything onCreate reads back, under the same keys, plus the list state read in
     * onRestoreInstanceState. GettingTrackInfo is written only while a fetch is pending, and
     * onCreate treats its presence as track info shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while the info dialog is shown with its view inflated;
        // otherwise onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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

    /**
     * Binds both services and registers the four receivers. Each bind and each registration is
     * guarded by flags or a null field, so a repeated onStart without onStop adds nothing.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);

        // Re-read on each start, so a change made in the preferences screen applies when the user
        // comes back.
        streamMode = PodcastPreferences.getPlayMode(this);

        bindPlayer();

        // cacheBinding is set before bindService, so a second onStart before the connection
        // answers does not bind again.
        if (!cacheBound && !cacheBinding)
        {
            cacheBinding = true;

            Intent cacheService = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this,
                    AudioCacheService.class);

            bindService(cacheService, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Covers every action the cache receiver handles, including CANCELLED, whose branch there
        // does nothing.
        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast17360$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
            {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17360$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17360$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17360$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Undoes onStart: saves an expandable playlist, cancels the cache-load task, unbinds the
     * player, detaches the cache service from the adapter before unbinding it, unregisters all
     * four receivers and drops cached views, so the next onStart starts from the same state.
     */
    @Override
    protected void onStop()
    {
       super.onStop();

       // An expandable playlist is saved on stop unless Podcast17360_PlaylistManager.isSavingOrExpanding(this) is
       // true.
       if (playlistExpandable && !Podcast17360_PlaylistManager.isSavingOrExpanding(this))
       {
           savePlaylist();
       }

       // A load task still running when the activity stops is cancelled and dropped; the cache
       // receiver starts a fresh one on the next LOADED broadcast.
       if (cacheLoadTask != null)
       {
          cacheLoadTask.cancel(true);
          cacheLoadTask = null;
       }
       
        // Unbinds when a bind is pending as well as when it is established, then clears both flags
        // so bindPlayer can bind again on the next start.
        if (serviceBound || serviceBinding)
        {
            unbindService(playerConnection);

            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache service reference before the cache bind goes away below.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheService((PlaylistListener) null);
        }

        if (cacheBound || cacheBinding)
        {
            unbindService(cacheConnection);

            cacheBound = false;
            cacheBinding = false;
        }

        // Each receiver field is nulled after unregistering, which lets onStart create and
        // register a new one.
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);

            cacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            
            playlistReceiver = null;
        }
        
        // With progressBar null, the position branch of AudioServiceReceiver does nothing, and
        // setStatusText looks the title view up again.
        titleView = null;
        progressBar = null;

        // Also clears refreshPending, so no spinner is replayed when the menu is next created.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService tempService = audioService;
    }

    private int lastRotation = -1;
    /**
     * Group ids for context-menu entries: onCreateContextMenu sets them and onContextItemSelected
     * switches on them, so each value must stay distinct.
     */
    private static final int OPTION_RINGTONE_ITEM = 1;
    private static final int OPTION_NOTIFICATION_ITEM = 2;
    private static final int OPTION_ALARM_ITEM = 3;
    private static final int OPTION_SHARE_ITEM = 4;
    private static final int OPTION_TRACK_INFO_ITEM = 6;
    private static final int OPTION_DOWNLOAD_AND_PLAY_ITEM = 11;
    private static final int OPTION_DOWNLOAD_ITEM = 12;
    private static final int OPTION_CANCEL_DOWNLOAD_ITEM = 13;
    private static final int OPTION_STREAM_ITEM = 14;
    private static final int OPTION_PLAY_ITEM = 15;
    private static final int OPTION_PAUSE_ITEM = 16;
    private static final int OPTION_STOP_ITEM = 17;
    private static final int OPTION_REWIND_ITEM = 18;
    private static final int OPTION_DELETE_ITEM = 19;


}

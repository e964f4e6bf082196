/*
 * Shows one podcast's episodes as a list and drives their playback, downloading and track details
 * through two bound services: AudioService plays a playlist and AudioCacheService downloads and
 * tracks cached files. The playlist is either built directly from resource arrays or, when
 * expandable, loaded, expanded and saved by the playlist manager service, which reports back
 * through broadcasts. Four receiver classes handle those broadcasts and write straight into this
 * activity's package-private fields. onStart binds the services and registers the receivers, and
 * onStop unbinds and unregisters them, so service references can be null at any point and most
 * methods check them. The context menu, options menu and button clicks control playback by sending
 * action intents carrying a track index to the service.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast17357 extends SherlockListActivity implements View.OnClickListener {
    private static ThemeHelper metadataHelper = new ThemeHelper();
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper. It selects the navigation
     * entry in onStart and gives the activity title used as share fallback text.
     */
    int themeId = -1;
    /**
     * Playlist shown in the list. It is replaced by the playlist manager receiver after each load
     * or expansion, and it can be null until the first one arrives.
     */
    Playlist playlist;
    PlaylistListener playlistTask;
    /**
     * True when the track resources need expansion by the playlist manager. In that case the
     * playlist arrives asynchronously, is saved in onStop and is re-fetched in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next updateListAdapter call made with both a playlist and a service starts
     * track 0 if the service is stopped, or is paused on another playlist. That call then clears
     * the flag.
     */
    boolean needsPlaylistSync;
    private ImageView backgroundImage;

    /**
     * Cache-load task started by the cache receiver when this playlist's cache file loads; onStop
     * cancels it.
     */
    Podcast17357_CacheLoadTask trackInfoTask;
    /**
     * The list's scroll state, carried from onRestoreInstanceState to onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Refresh action found in the options menu. It is null before the menu is built and when the
     * menu drops the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was requested before the refresh item existed, so onCreateOptionsMenu
     * shows it later; it is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Track whose details the progress dialog 3 is fetching. It is saved across recreation so
     * onCreate can see a fetch was running, and cleared when the fetch resolves or is cancelled.
     */
    AudioItem trackInfoItem;
    /**
     * Running details fetch, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared with a stream URI by isNewBadHtml; when they are equal, no metadata fetch starts
     * and empty metadata is shown. It is saved and restored across recreation.
     */
    volatile String lastBadHtml;
    /**
     * True while the details dialog 2 should show its content. It gates filling that dialog and
     * saving its scroll offset, and the dialog's OK and cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings are the texts shown by the details dialog. Each null or empty one
     * hides its section, and all of them are saved across recreation.
     */
    String trackInfoTitle;
    /**
     * Vertical scroll offset of the details dialog, captured on save and reapplied after the
     * dialog has laid out.
     */
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Stream server status built by applyStreamMetadata; empty when no metadata is available.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Created with dialog 2. onPrepareDialog and onSaveInstanceState look up its children, so it
     * is null until that dialog has been created.
     */
    private View trackInfoView;

    /**
     * Handler on the thread that creates the activity; fetch results are posted through it so
     * dialog updates run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Cached title label. playTrack and onStop clear it so the next setTrackTitle looks it up
     * again.
     */
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle; it is saved and re-applied in onCreate after recreation.
     */
    private String statusText;
    /**
     * Seek bar moved by the audio receiver; onStop nulls it, which stops those updates.
     */
    SeekBar progressBar;

    /**
     * One toast reused for repeat-mode messages, so quick taps change its text instead of queueing
     * new toasts.
     */
    private Toast toast = null;

    TextView timeCurrentView;
    /**
     * The ringtone, notification and alarm flags start false, so selecting those context groups
     * does nothing. canShare starts true and also decides whether the share item is added to the
     * context menu.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * Bound AudioService instance. It is null while unbound and after onDestroy.
     */
    AudioService audioService;
    /**
     * audioServiceBound and audioCacheBound together guard binding the cache connection in onStart
     * and unbinding it in onStop; both are cleared there.
     */
    boolean audioServiceBound;
    private boolean audioCacheBound;
    AudioCacheService audioCacheService;

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * While false, onCreateOptionsMenu removes the share action instead of attaching an intent to
     * it.
     */
    private boolean showShareAction = false;
    boolean updatePending = false;

    /**
     * Receivers registered in onStart and unregistered and nulled in onStop; the null checks keep
     * each one from being registered twice.
     */
    private Podcast17357$AudioServiceReceiver audioServiceReceiver;
    private Podcast17357$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast17357$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast17357$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Play mode read from preferences on every onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;

    private ProgressTimer albumArtLoader = new ProgressTimer(new Podcast17357_ProgressTimerTask(this));
    /**
     * Static, so it is shared by every instance; when false, the download items are left out of
     * the context menu.
     */
    private static boolean showDownloadMenu = true;

    /**
     * serviceBound marks a completed audio-service bind, and serviceBinding a bind call in flight.
     * startAudioService and playTrack use them to avoid a second bind, and onStop unbinds if
     * either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    private boolean isPaused;
    /**
     * Added to list positions to turn them into playlist indexes in the context menu and list
     * click handlers.
     */
    private int firstVisibleOffset;

    private ServiceConnection audioServiceConnection = new Podcast17357_AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new Podcast17357_AudioCacheServiceConnection(this);

    Runnable refreshRunnable = new Podcast17357_RefreshRunnable(this);

    /**
     * Builds share text for a track. It starts with the title, adds a parenthesised list of
     * whichever of artist, album and formatted date are present, joined by commas, then adds the
     * URI, and wraps the result in the listening_to string. For example, title T, artist A, no
     * album and date D give "T (A, D) uri". With no title the text is just the URI; with a null
     * track it is empty.
     */
    private String buildTrackLabel(AudioItem track) {
        String text = "";
        if(track != null) {
            String s = track.getTitle();
            if(s != null && s.length()>0) {
                text = s;
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getPubDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear) {
                    text = (text + " (");
                    if(hasArtist) {
                        text +=  artist;
                        if(hasAlbum) {
                            text = (text + ", " + album);
                        }
                        if(hasYear) {
                            // The publication date string is parsed and formatted as an
                            // abbreviated date in the device locale.
                            text= (text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    }
                    else if(hasAlbum) {
                        text = (text + album);
                        if(hasYear) {
                            text = (text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    }
                    else if(hasYear) {
                        text = (text + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                    }
                    text = text +")";
                }
                // The title is non-empty on this path, so a space always separates the label from
                // the URI.
                if(text.length() > 0) {
                    text = (text + " ");
                }
                text = (text + track.getUri());
            }
            else {
                s = track.getUri();
                if(s != null && s.length()>0) {
                    text = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sends a track to SetRingtoneService as a ringtone, notification or alarm sound. Each check
     * runs in turn: external storage must be mounted, a playlist must exist, the index must be
     * valid, and the track must not be a live stream. The first failing check shows a toast and
     * nothing is sent.
     */
    private void setAsRingtone(int fileNum, int ringtoneTypeId) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem track;
            if (playlist != null) {
                track = playlist.isValidIndex(fileNum) ? playlist.getItem(fileNum) : null;
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneTypeId)}), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
                        // A phone type of 0 means the device has no telephony radio; then only the
                        // ringtone type (1) is refused, while notification and alarm sounds still
                        // go through.
                        if ((telephonyManager != null && telephonyManager.getPhoneType() == 0 ? 0 : 1) == 0 && ringtoneTypeId == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneTypeId);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for a type other than the three RingtoneManager types, so
            // an unknown type fails here even without storage.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneTypeId)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMs as the maximum
     * age; callers pass 86400000 (one day) or 0. The outcome returns as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to the playlist manager receiver.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent startIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.LOAD", null, this, Podcast17357_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17357_playlist.json");
        startIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(startIntent);
    }

    /**
     * On the first call it creates the adapter; later calls point the existing adapter at the
     * current playlist and cache service. It then restores the scroll position saved by
     * saveListState and, when needsPlaylistSync is set, may start track 0. A null listView makes
     * the whole call do nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17357);
                setListAdapter(adapter);
            }
            else {
                // The cast holds because this method is the only place in the class that sets an
                // adapter, and it always uses a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        // A null cache service is not passed on, so the adapter keeps the one it
                        // had until onStop clears it.
                        adapter.setCacheService(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // Defaults of 0 put a list with no saved state at its first row with no offset.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if(needsPlaylistSync && playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only if the service is stopped, or paused on a different
                // playlist; a service playing anything, or paused on this playlist, is left alone.
                if(audioService.isStopped() || (audioService.isPaused() && !playlistActive)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Ends a details fetch: clears the pending task and the item being fetched, then posts a
     * runnable built from the track and metadata to the UI handler.
     */
    void resolveTrackInfo(AudioItem track, StreamMetadata metadata) {
        pendingTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Podcast17357_StreamTrackInfoRunnable(this, track, metadata));
        }
    }

    // Fills the track info fields from a live stream's status metadata.
    void applyStreamMetadata(AudioItem track, StreamMetadata metadata) {
        // The empty value from StreamMetadata.empty() is recognised by identity. With it or with
        // null, the title is the track title alone and the status text is empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song goes under the track title, after a blank line.
                trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            // Status text has one line each for online or offline (a non-zero status counts as
            // online), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Streams provide no artist, album or year here, so those fields are blanked and the
        // details dialog hides their sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    boolean isCachedFileAvailable(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the cache path for
        // it exists on disk; a null or empty URI gives false without asking the service.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    boolean isNewBadHtml(String html) {
        // A null lastBadHtml makes every non-null value count as new; a null html is never new.
        return html != null && !html.equals(lastBadHtml);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // If the service already holds this activity's current playlist instance, its
                // index is left as is and only the player state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service on a different playlist is left untouched: the method returns
                    // without handing newPlaylist over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int playingPos = servicePlaylist.getCurrentIndex();
                    // The service's own index is used only when it points at the item the service
                    // reports as current. Otherwise that current item is looked up in newPlaylist,
                    // first as an item and then by URI; with no current item the position is -1.
                    if (playingPos == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(playingPos), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            playingPos = newPlaylist.indexOf(currentItem);
                            if (playingPos == -1) {
                                playingPos = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            playingPos = -1;
                        }
                    }
                    // Only a valid position is applied; otherwise newPlaylist keeps the current
                    // index it already had.
                    if (newPlaylist.isValidIndex(playingPos)) {
                        newPlaylist.setCurrentIndex(playingPos);
                    }
                }
                // Copying the player state lets the new instance show the service's playing or
                // paused state in the list.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Starts playing the track at index. It marks the track current in the playlist, hands the
     * playlist to the service, and sends the service's play action with the index. When the cache
     * has a saved position it is sent too, so playback resumes from it. If not bound yet, it binds
     * with the same intent. Nothing is sent while the service is null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter, not the playlist, so an adapter must already be set
        // when this runs.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getProgress(item.getUri());
                // Only a non-negative saved position is sent as SEEK_TO. For example, after a
                // rewind stores 0, the track starts from the beginning.
                if (seekTo >= 0) {
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                }
            }
            startService(playIntent);
            // Cleared so the next setTrackTitle looks the label up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed while
                // bound.
                bindService(playIntent, audioServiceConnection, 1);
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist and stores its name under REPEAT_MODE
     * in shared preferences. The repeat indicator reads that name back to choose the next mode. A
     * non-empty message is shown in the shared toast; null shows nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void setTrackTitle(String text) {
        // The text is stored before the lookup, so it is kept for saving even when the layout has
        // no title label.
        statusText = text;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Builds a named playlist without track resources and publishes it as the manager's current
     * playlist. It then asks the manager to fill that playlist from the four track resource arrays
     * and save it to the playlist file. The spinner shows until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast is shown and the
     * list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17357_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .setName("Podcast17357/podcast_playlist_550333_529694_17357")
                .setSource(PlaylistSource.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17357_Episode")
                .build();
        if (pl != null) {
            // Set before the service starts, so the manager's current playlist is this new one
            // when the expansion runs and when its result is read back.
            Podcast17357_PlaylistManager.setCurrentPlaylist(pl);
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17357_track_files);
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17357_track_titles);
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17357_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17357_track_types);
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17357_playlist.json");
            expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateListAdapter(getListView());
    }

    final ShuffleMode getPlaybackOrder() {
        ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;

        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.getShuffleMode();
            } else if (audioService != null) {
                playbackOrder = audioService.getShuffleMode();
            } else {
                playbackOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    /**
     * Saves the first visible row and its pixel offset, plus the playlist's player state and
     * current index, in the activity's private preferences; updateListAdapter reads listIndex and
     * listTop back. An empty list stores an offset of 0.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * True only when both the service and the playlist exist and the service holds the same
     * playlist. Receivers and the prev and next buttons use it to decide whether to control the
     * service or only move the selection.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service is active, the text is the
     * now-playing text wrapped in listening_to (skipped if it is the no_track placeholder),
     * followed by the current item's URI. Otherwise it is the label of the playlist's current
     * track. If both are empty, it falls back to listening_to with the activity title.
     */
    private Intent buildShareIntent() {
        String trackText = "";
        if (audioService != null && audioService.isActive()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (trackText.length() > 0) {
                    trackText = (trackText + " ");
                }
                trackText = (trackText + item.getUri());
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackText = buildTrackLabel(playlist.getCurrentItem());
        }
        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        return sendIntent;
    }

    /**
     * Shows the spinner in the refresh item when that item exists. Before the menu is built it
     * only sets refreshInProgress, which onCreateOptionsMenu checks to show the spinner later; the
     * flag is cleared once the spinner is shown.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            return;
        }
        refreshInProgress = true;
    }

    /**
     * Clears both the spinner and the deferred flag, so a later menu rebuild does not show it
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Publishes the current playlist to the manager, then sends SAVE for the same file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.SAVE", null, this, Podcast17357_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17357_playlist.json");
        Podcast17357_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    final void startAudioService() {
        // serviceBinding is set before bindService, so a second call made before the connection
        // reports returns here.
        if (serviceBound || serviceBinding) {
            return;
        }
        serviceBinding = true;
        Intent startServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
        startServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
        // Unlike playTrack, this binds without starting playback; the START action and player type
        // 2 only reach the service through the bind intent.
        bindService(startServiceIntent, audioServiceConnection, 1);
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
     * Handles the transport buttons. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist. Pause and stop send the service's own actions. Prev and next
     * go to the service only when it holds this playlist; otherwise they move the playlist's
     * selection. The repeat box cycles the stored repeat mode.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
        int vId = v.getId();
            if(vId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // A playlist whose current index is -1 passes -1 as TRACK_INDEX, which the
                    // service receives unchanged.
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17357");
                }
            }
            else if(vId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if(vId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if(vId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    // With the service on another playlist, prev only moves this playlist's
                    // current index and redraws the list, without starting playback; next behaves
                    // the same way below.
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(vId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(vId == R.id.indicator_shuffle_box) {
                if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                }
                else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            else if(vId == R.id.indicator_repeat_box) {
                // The current mode is read from preferences, not from the playlist, and advances
                // OFF to ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws if the stored
                // name is not a RepeatMode.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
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
     * onCreateContextMenu stores the list position as the item id and the action as the group id.
     * Adding firstVisibleOffset to the position gives the playlist index. Handled groups return
     * true. Unknown groups, and items with id -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent;
        Intent intent;
        boolean haveItem;
        int track;
        AudioItem audioItem;
        shareIntent = null;
        if(item.getItemId() != -1) {
            track = item.getItemId()+firstVisibleOffset;
            switch (item.getGroupId()) {
                case 1: // set ringtone
                    if(canSetRingtone) {
                        setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set notification sound
                    if(canSetNotification) {
                        setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set alarm sound
                    if(canSetAlarm) {
                        setAsRingtone(track, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (canShare) {
                        String shareTrackText;
                        if (playlist != null) {
                            AudioItem shareTrack = playlist.getItem(track);
                            if (shareTrack != null) {
                                shareTrackText = buildTrackLabel(shareTrack);
                                if (shareTrackText.length() == 0) {
                                    shareTrackText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                                }
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareTrackText);
                                shareIntent = sendIntent;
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
                case 6: // show track info
                    if(playlist != null) {
                        AudioItem track2 = playlist.getItem(track);
                        if (track2 != null) {
                            track2.getTrackType().isLiveStream();
                            trackInfoItem = track2;
                            // Only stores the track and opens progress dialog 3; onPrepareDialog
                            // then starts the fetch for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // download track and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument is true here and false in group 12, matching
                                // the AUTOPLAY extra on the intent path. Without a bound cache
                                // service, a DOWNLOAD intent carries the request instead. The
                                // cache receiver starts playback when DOWNLOADED or
                                // ALREADY_IN_CACHE arrives with AUTOPLAY set.
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                startService(i);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17357");
                        }
                    }
                    break;
                case 12: // download track
                    if (playlist != null) {
                        audioItem = playlist.getItem(track);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;

                case 13: // cancel download
                    if(playlist != null && audioCacheService != null) {
                        AudioItem trackToCancel = playlist.getItem(track);
                        if (trackToCancel != null) {
                            audioCacheService.cancelDownload(trackToCancel.getUri());
                        }
                    }
                    break;
                case 14: // stream track
                    // Stream and play both go through playTrack, which resumes from any saved
                    // cache position.
                    playTrack(track);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17357");
                    break;
                case 15: // play track
                    playTrack(track);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17357");
                    break;
                case 16: // pause
                    // Pause and stop apply only when the selected row is the current track of the
                    // playlist the service is playing; otherwise the selection is consumed without
                    // effect.
                    if(audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track))) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                        startService(intent);
                    }
                    break;
                case 17: // stop
                    if(audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track))) {
                        audioService.updatePlaylist();
                        audioService.setUserInitiated(true);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18: // rewind
                    // Rewind on the playing track seeks the service to 0 and also resets the saved
                    // position if the cache is bound. On any other track it only resets the saved
                    // position, which needs the cache service. The list is redrawn only when one
                    // of these ran.
                    if(audioService != null && playlist != null) {
                        haveItem = false;
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(track)) {
                            haveItem = true;
                            audioService.updatePlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(track), 0);
                            }
                        }
                        else if(audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(track), 0);
                            haveItem = true;
                        }
                        if(haveItem) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete cached file
                    if (playlist != null) {
                        AudioItem toDelete = playlist.getItem(track);
                        if (toDelete != null) {
                            if(audioCacheService != null) {
                                // With the cache service bound, the deletion is direct and the
                                // break skips the intent; otherwise a DELETE intent starts the
                                // cache service to do it.
                                audioCacheService.deleteItem(toDelete.getUri());
                                break;
                            }
                            Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", toDelete.getUri());
                            startService(i);

                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Podcast17357 podcast = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        boolean showTrackInfo = false;
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex((Context) podcast);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, metadataHelper.getIcon(podcast, "list"));
            ActionBarHelper.setupNavigation(podcast, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a details fetch was running; that also makes the load
            // below use a max age of 0.
            if (trackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner wanted before recreation is shown again once the refresh item exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        if (!Podcast17357_PlaylistManager.isLoadingOrExpanding(podcast)) {
            playlistExpandable = Playlist.isExpandable((Context) podcast, R.array.Podcast17357_track_types, R.array.Podcast17357_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is one day; any sign of track-info state switches it to 0.
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(podcast);
                playlist = builder.setName("Podcast17357/podcast_playlist_550333_529694_17357")
                        .setTrackResources(podcast, R.array.Podcast17357_track_files,
                                R.array.Podcast17357_track_titles, R.array.Podcast17357_track_descriptions,
                                R.array.Podcast17357_track_types)
                        .setSource(PlaylistSource.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev529694.app550333.Podcast17357_Episode")
                        .build();
                // The playlist is ready at this point, so the list is built now instead of waiting
                // for a broadcast.
                updateListAdapter(listView);
            }
        } else {
            // Without a saved bundle nothing restored these flags, so they are recomputed from the
            // resources.
            if (savedInstanceState == null) {
                boolean playlistCached = Playlist.isExpandable((Context) podcast, R.array.Podcast17357_track_types, R.array.Podcast17357_track_files);
                playlistExpandable = playlistCached;
                needRefreshAction = playlistCached;
            }
            // While an expansion runs, the spinner is requested again; it appears once the refresh
            // item exists.
            if (Podcast17357_PlaylistManager.isExpanding(podcast)) {
                showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(podcast, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(podcast);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        position += firstVisibleOffset;
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(audioCacheService != null) {
                String url;
                CacheStatus cacheStatus;
                if(audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCacheService.isDownloaded(audioItem.getUri())) {

                    if(showDownloadMenu) {
                        boolean downloadEnabled = false;
                        url = audioItem.getUri();
                        if(audioCacheService != null) {
                            cacheStatus = audioCacheService.getStatus(url);
                            // Download is offered only when the URI is not queued, downloading,
                            // downloaded or playing; download-and-play is also left out while the
                            // URI is streaming.
                            if (cacheStatus != CacheStatus.QUEUED && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING) {
                                downloadEnabled = true;
                            }
                        }
                        if (downloadEnabled) {
                            if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean cancelDownloadEnabled = false;
                    url = audioItem.getUri();
                    if(audioCacheService != null) {
                        cacheStatus = audioCacheService.getStatus(url);
                        // Cancel is offered only while a download is actually running, not while
                        // it is queued.
                        if (cacheStatus == CacheStatus.DOWNLOADING) {
                            cancelDownloadEnabled = true;
                        }
                    }
                    if (cancelDownloadEnabled) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean streamEnabled = false;
                    url = audioItem.getUri();
                    if(audioCacheService != null) {
                        cacheStatus = audioCacheService.getStatus(url);
                        // Stream is offered unless the URI is already streaming, downloading,
                        // downloaded or playing.
                        if (cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING) {
                            streamEnabled = true;
                        }
                    }
                    if (streamEnabled) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // canControl means the row is the current track of the playlist the service is
                    // playing. Pause then needs isPlaying, stop needs playing or paused, and
                    // rewind needs a position above 0. For any other row, rewind appears when a
                    // saved cache position above 0 exists.
                    boolean canControl = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (canControl && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (canControl && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    boolean canControl = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // For downloaded or local tracks, the playlist's own player state decides.
                    // Play is hidden only on the current row while Playing, pause shows while
                    // Playing or Preparing, and stop shows whenever the state is not Stopped.
                    PlayerState playerState = playlist.getPlayerState();
                    if (!canControl || playerState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (canControl) {
                        if(playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if(audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) {
                        // Delete is offered only for a downloaded copy.
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if(canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(6, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // Closing the details clears the flag, so onPrepareDialog stops
                            // filling the view and onSaveInstanceState stops saving its scroll
                            // offset.
                            showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and forgets the item,
                        // so a recreated activity does not see a fetch in progress.
                        if(pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                        }
                        trackInfoItem = null;
                    }
                });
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
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    // ShareActionProvider records recent share targets in this history file to
                    // rank them.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }

        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService loggingService = audioService;
        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int trackIndex;
        trackIndex = position+firstVisibleOffset;
        if(trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast17357_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast17357_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, intent));

        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list returns to the same row when the
                // expanded playlist rebuilds the adapter.
                saveListState();
                expandPlaylist();
                Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17357");
                Analytics.logSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // A null message means the mode changes without a toast; without a playlist
                    // the item is not handled here.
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
                if (playlist != null && audioService != null) {
                    boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // Needs the service to hold this playlist with a current index; otherwise a
                    // toast says there is no current track.
                    if (!isPlaylistActive || currentIndex == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        handled = true;
                    } else {
                        Intent episodeIntent = new Intent(this, Podcast17357_Episode.class);
                        episodeIntent.addFlags(67108864);
                        episodeIntent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast17357_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeIntent);
                        handled = true;
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
        }
        if(handled) {
            return true;
        }
        else {
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        isPaused = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView text;
                View heading;
                View line;
                TextView text2;
                text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(text != null) {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section shows its heading, line and text together, or hides all three with
                // GONE so no gap is left; album, year, status and description follow the same
                // pattern.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(text2 != null) {
                        text2.setText(trackInfoArtist);
                        text2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(text2 != null) {
                        text2.setText(trackInfoAlbum);
                        text2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text2 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text2 != null) {
                        text2.setText(trackInfoYear);
                        text2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text2 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(text2 != null) {
                        text2.setText(trackInfoShoutcast);
                        text2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text2 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(text2 != null) {
                        text2.setText(trackInfoDescription);
                        text2.setVisibility(View.VISIBLE);
                        // The saved offset can only be applied after layout, so the restore is
                        // posted. On API levels above 10 it waits until the description has a
                        // height and then posts the scroll once more. If the description has no
                        // height yet, the restore is skipped.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    if(dialog != null && dialog.isShowing()) {
                                        View textView;
                                        if (android.os.Build.VERSION.SDK_INT > 10) {
                                            textView = trackInfoView.findViewById(R.id.description_text);
                                            if (textView != null && textView.getHeight() > 0) {
                                                scrollView.post(new Runnable() {
                                                    public void run() {
                                                        scrollView.scrollTo(0, trackInfoScrollY);
                                                    }
                                                });
                                                return;
                                            }
                                            return;
                                        }
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                }
                            });
                        }
                    }
                }
                else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(id == 3) {
            final AudioItem track = trackInfoItem;
            if (track != null) {
                if (track.getTrackType().isLiveStream()) {
                    // For live streams, a URI that differs from lastBadHtml starts a metadata
                    // fetch. A matching URI resolves at once with empty metadata, so only the
                    // title shows.
                    if(isNewBadHtml(track.getUri())) {
                        trackInfoItem = track;
                        MetadataFetchTask task = new MetadataFetchTask(new Podcast17357_StreamMetadataCallback(this, track));
                        pendingTask = task;
                        task.execute(new String[]{track.getUri()});
                    }
                    else {
                        resolveTrackInfo(track, StreamMetadata.empty());
                    }
                }
                else  {
                    trackInfoItem = track;
                    Podcast17357_TrackInfoCallback listener = new Podcast17357_TrackInfoCallback(this, track);
                    // Asset tracks are opened from the app's assets, under the playlist folder
                    // when one is set; for example, folder "a" and file "b.mp3" open "a/b.mp3".
                    // Other tracks are fetched from their URI.
                    if (track.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                        pendingTask = assetTask;
                        try {
                            String filename = track.getUri();
                            String path;
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            if (assetPath != null && !"".equals(assetPath)) {
                                path = assetPath + "/" + filename;
                            }
                            else {
                                path = filename;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e5) {
                            e5.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Podcast17357_AssetTrackInfoErrorRunnable(this, track));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{track.getUri()});
                    }
                }
            }
            else {
                // With no item to describe, a runnable reporting that is posted and the event is
                // logged.
                if(uiHandler != null) {
                    uiHandler.post(new Podcast17357_NoTrackInfoRunnable(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem serviceConfig = menu.findItem(R.id.goto_current_track);
        if (serviceConfig != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                serviceConfig.setVisible(isPlaylistActive && currentIndex != -1);
            } else {
                serviceConfig.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus currentStatus = Podcast17357_PlaylistManager.getStatus(this);
            if (currentStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (currentStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in a field because the adapter may not be set yet; onResume applies the state.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        isPaused = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if(trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View sclView = trackInfoView.findViewById(R.id.scrollview);
            if(sclView != null) {
                trackInfoScrollY = sclView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getPlayMode(this);
        startAudioService();
        // Both flags are cleared together in onStop, so the cache connection is bound at most once
        // between a start and a stop.
        if(!audioServiceBound && !audioCacheBound) {
            audioCacheBound = true;
            bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, 1);
        }
        IntentFilter filter;
        if(audioCacheServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");

            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Podcast17357$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, filter);
            }
        }
        if(audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17357$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast17357$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if(playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast17357$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        Analytics.trackScreen(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable && !Podcast17357_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if(serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if(adapter != null) {
            // The cast decides which setCacheService overload receives the null.
            adapter.setCacheService((PlaylistListener)null);
        }
        if(audioServiceBound || audioCacheBound) {
            unbindService(audioCacheConnection);
            audioServiceBound = false;
            audioCacheBound = false;
        }
        if(audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        // Clears the spinner and the deferred flag, so a restart does not show a spinner for a
        // refresh that was not restarted.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}

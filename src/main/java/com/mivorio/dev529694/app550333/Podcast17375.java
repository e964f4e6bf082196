/*
 * Lists the podcast's episodes from a Playlist and drives playback, downloads and track info for
 * them. The playlist is either built straight from resource arrays or loaded and expanded by
 * Podcast17375_PlaylistManager, whose broadcasts return the result through
 * PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and registers four
 * receivers that feed broadcasts back into this activity's fields; onStop saves, unbinds and
 * unregisters. Context menu groups and button ids map to service intents, and showDialog(3) starts
 * the background fetches whose text fields dialog 2 displays.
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

/**
 * Implements View.OnClickListener for the playback buttons and the repeat and shuffle indicators
 * handled in onClick.
 */
public class Podcast17375 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static flag; when false, the context menu offers no download items, even for downloadable
     * tracks.
     */
    private static boolean offlineEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * At most one cache load runs: startCacheLoad cancels the previous task, and onStop cancels
     * and drops it.
     */
    Podcast17375_CacheLoadTask cacheLoadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is captured in onSaveInstanceState while the
     * dialog shows and restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the text of dialog 2. onPrepareDialog hides any section whose
     * string is null or empty, and the strings survive rotation through the saved state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as GettingTrackInfo, so when it is non-null
     * after recreation, onCreate loads the playlist with max age 0. postTrackInfo clears it once a
     * result is posted.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewTrackHtml and saved under LastBad7Html. It is volatile, so a write on one
     * thread is seen by reads on another.
     */
    volatile String lastHtml;
    /**
     * True when the track resources allow expansion. In that case the list comes from the manager,
     * a refresh action is shown and onStop saves the list.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a bound service may start track 0; onCreate and
     * refreshList clear it.
     */
    boolean restoreSelectionPending;
    private boolean retainingConfig;
    /**
     * List scroll state from the saved bundle; onResume applies it once and then drops it.
     */
    private Parcelable listState;
    /**
     * Null whenever the options menu has no refresh item, and then spinner requests are only
     * remembered.
     */
    private MenuItem refreshItem;
    /**
     * Spinner requested while refreshItem was null. onCreateOptionsMenu shows it once the item
     * exists, and the flag is saved across rotation.
     */
    private boolean refreshProgressPending;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to every adapter position to get the playlist index, in the context menu and click
     * handlers.
     */
    private int listOffset;
    /**
     * The list shown. PlaylistManagerReceiver replaces it after loads and expansions, and the same
     * list is handed to AudioService before playback.
     */
    Playlist playlist;
    PlaylistListener playlistObserver;
    SeekBar progressBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private String statusText;
    /**
     * Null while unbound, and cleared in onDestroy.
     */
    AudioService audioService;
    private Podcast17375$AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBound and audioCacheBinding together stop onStart from binding twice and tell
     * onStop whether an unbind is needed.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast17375$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17375$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast17375$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means not yet computed; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Reread from PodcastPreferences in each onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;
    /**
     * One Toast that setRepeatMode reuses, so quick repeated taps update the same toast text
     * instead of stacking new ones.
     */
    private Toast toast = null;
    /**
     * The binding flag is set before bindService, so startAudioService and playTrack do not bind
     * twice. onStop unbinds if either flag is set and then clears both.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * These flags gate context menu groups 1 to 4 in onContextItemSelected; canShare also decides
     * whether the share item is added.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * Chooses, in onCreateOptionsMenu, between setting up a share action provider and removing the
     * share item.
     */
    private boolean showShareAction = false;
    boolean restorePending = false;
    /**
     * Created on the thread that builds the activity, so posted runnables run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation, read in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Connection objects passed to bindService and unbindService; the same instances must be used
     * for both calls.
     */
    private ServiceConnection audioServiceConnection = new Podcast17375_AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new Podcast17375_AudioCacheConnection(this);
    private ProgressTimer trackInfoLoader = new ProgressTimer(new Podcast17375_ProgressListener(this));
    Runnable refreshRunnable = new Podcast17375_RefreshRunnable(this);

    /**
     * Builds the share text for an item. It takes the title, adds a bracketed list of artist,
     * album and formatted publication date when any of these is present, then a space and the URI.
     * All of this goes into the listening_to string. For title T, artist A, no album and a date,
     * the inner text is T (A, <date>) <uri>. With no title, only the URI is used. A null item, or
     * one with neither title nor URI, gives an empty inner text.
     */
    private String buildTrackDescription(final AudioItem item) {
        String description;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String date = item.getPubDate();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;
                // Parts are joined with ", " and only non-empty ones appear, so the brackets are
                // left out entirely when all three are empty.
                if (hasArtist || hasAlbum || hasDate) {
                    String s = title + " (";
                    if (hasArtist) {
                        s = s + artist;
                        if (hasAlbum) {
                            s = s + ", " + album;
                        }
                        if (hasDate) {
                            // DateParser turns the stored date string into a Date; the abbreviated
                            // date-only format drops the time of day.
                            s = s + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum) {
                        s = s + album;
                        if (hasDate) {
                            s = s + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate) {
                        s = s + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title = s + ")";
                }
                description = (title.length() > 0 ? title + " " : title) + item.getUri();
            }
            else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
        }
        else {
            description = "";
        }
        // listening_to takes the description as its format argument.
        return this.getString(R.string.listening_to, description);
    }

    /**
     * Checks that a track can become a ringtone, notification or alarm sound, then hands the item,
     * playlist folder and type to SetRingtoneService. Failures are reported by toast: no mounted
     * external storage, no playlist, an invalid index, a live stream, or a ringtone request on a
     * device without a phone. soundType must be 1, 2 or 4, because soundTypeName throws for
     * anything else on the error paths.
     */
    private void setTrackAsSound(final int position, final int soundType) {
        // "mounted" is Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
                        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. Only ringtones (type
                        // 1) are refused on such devices; notification and alarm sounds still go
                        // through.
                        final boolean noPhone = telephonyManager != null && telephonyManager.getPhoneType() == 0;
                        if (noPhone && soundType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // SetRingtoneReceiver listens for this service's RINGTONE_SET and
                            // ERROR actions.
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", soundType);
                            this.startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Podcast17375_PlaylistManager to load the saved JSON playlist. Its PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts are handled by PlaylistManagerReceiver. maxAgeMillis is
     * forwarded unchanged as MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.LOAD", null, this, Podcast17375_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17375_playlist.json");
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows the current playlist. The first call creates a PlaylistAdapter; later calls swap the
     * playlist, and the cache service when bound, into the existing adapter. The scroll position
     * saved by saveListPosition is then restored. A null listView makes the call do nothing.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast17375));
            }
            else {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                    // A null cache service is not pushed here, so the adapter keeps its previous
                    // one; onStop is what detaches it.
                    if (this.audioCacheService != null) {
                        listAdapter.setCacheService(this.audioCacheService);
                    }
                }
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                // listIndex and listTop are the first visible row and its pixel offset. For
                // example, 12 and -30 put row 12 at the top, scrolled 30 px up.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // Runs at most once per pending flag, because the flag is cleared whether or not
            // playback restarts. It restarts from track 0 when the service is stopped, or when it
            // is paused on a different playlist. A service paused on this same playlist is left
            // alone.
            if (this.restoreSelectionPending && this.playlist != null && this.audioService != null) {
                final boolean matches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !matches)) {
                    this.playTrack(0);
                }
                this.restoreSelectionPending = false;
            }
        }
    }

    /**
     * Called when a track info result is ready. Clearing trackInfoTask and trackInfoItem first
     * means onSaveInstanceState no longer records a fetch in progress. The work is then posted to
     * the handler rather than run directly.
     */
    void postTrackInfo(final AudioItem audioItem, final StreamMetadata streamMetadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Podcast17375_PostTrackInfoRunnable(this, audioItem, streamMetadata));
        }
    }

    /**
     * Fills the dialog text fields from an item and optional stream metadata; item must be
     * non-null. With real metadata, the title gains the song title after a blank line, and the
     * stream section lists status, listeners, peak, maximum and bitrate, one per line. Artist,
     * album and year are always emptied, so those sections are hidden when dialog 2 is prepared.
     */
    void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // StreamMetadata.empty() marks the absence of metadata and is compared by identity.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies a repeat mode to the service and the playlist, whichever exist, and saves it under
     * REPEAT_MODE. The repeat indicator in onClick reads that stored value to choose the next
     * mode, so the cycle depends on this save. A null or empty message shows no toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the stored mode is current before the next tap
                // reads it.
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
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service maps it to.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Null is never new. Otherwise any string that differs from lastHtml counts as new, including
     * the first one while lastHtml is null.
     */
    boolean isNewTrackHtml(final String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Starts playback at the given playlist index. It marks the index current, hands the playlist
     * to the service and sends the play intent, resuming from the cache service's stored progress
     * when that is 0 or more. For example, a stored progress of 90000 adds SEEK_TO 90000. The list
     * adapter must already exist, since the item is read from it. Without a bound service, nothing
     * is started.
     */
    void playTrack(final int index) {
        if (this.playlist != null) {
            // The index is set before the service gets the playlist, so the service sees this
            // track as current.
            this.playlist.setCurrentIndex(index);
        }
        final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setUserInitiated(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                final int progress = this.audioCacheService.getProgress(audioItem.getUri());
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", progress);
                }
            }
            this.startService(intent);
            // Forces showTrackTitle to look the view up again.
            this.trackTitleView = null;
            if (!this.audioServiceBound) {
                this.audioServiceBinding = true;
                // Flag 1 is Context.BIND_AUTO_CREATE; the play intent itself is reused for
                // binding.
                this.bindService(intent, this.audioServiceConnection, 1);
            }
        }
    }

    // Brings a freshly loaded playlist in line with the one the audio service is playing.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service already holds this very playlist object, only the player state
                // is copied. Otherwise the new list must match the service's list, or the method
                // returns without touching the service at all.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Finds the service's track in the new list. The service's own index is kept
                    // if it still points at the service's current item; otherwise the item is
                    // searched by equality and then by URI. For example, if the playing item moved
                    // from index 5 to 7, 7 is chosen. A result of -1 leaves the new list's index
                    // alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs in both the same-instance case and the matching-list case, so the new list
                // carries the service's play state.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            // Also reached when the service has no list, which simply hands the new list over.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }

    /**
     * Stores the text as statusText even when the view is missing, so onSaveInstanceState keeps it
     * and onCreate shows it again. The view is looked up lazily and cached until onStop or
     * playTrack clears it.
     */
    void showTrackTitle(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Maps 1, 2 and 4 to the localized ringtone, notification and alarm names; these match the
     * type codes setTrackAsSound passes on.
     */
    private String soundTypeName(final int soundType) {
        String name;
        switch (soundType) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * Builds a named playlist with source and modes but no track resources, and puts it in the
     * manager's current slot. It then asks the manager to expand that playlist from the four track
     * resource arrays and save it as JSON. PlaylistManagerReceiver picks up the expanded list from
     * that slot on PLAYLIST_EXPANDED, and the refresh spinner shows until that broadcast or an
     * expansion error. If the builder yields null, a toast appears and the existing list is
     * redisplayed.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast17375_PlaylistManager.class);
        final Playlist build = new PlaylistBuilder(this).setName("Podcast17375/podcast_playlist_550333_529694_17375").setSource(PlaylistSource.MANUAL).setShuffleMode(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast17375_Episode").build();
        if (build != null) {
            Podcast17375_PlaylistManager.setCurrentPlaylist(build);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17375_track_files);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17375_track_titles);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17375_track_descriptions);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17375_track_types);
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17375_playlist.json");
            intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    final ShuffleMode getPlayOrder() {
        ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getShuffleMode();
            }
            else if (this.audioService != null) {
                playOrder = this.audioService.getShuffleMode();
            }
            else {
                playOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Saves the list scroll position, plus the playlist's player state and current index, in the
     * activity's private preferences. The top offset is 0 when the list has no visible child.
     * refreshList reads listIndex and listTop back. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service holds a matching
     * playlist. The receivers and the prev and next buttons use it to decide whether the service
     * or the local list handles navigation.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Builds a plain-text SEND intent. While the service is active, the text is the now-playing
     * line, followed by the current item's URI; the line is skipped if it is empty or the no_track
     * placeholder. Otherwise buildTrackDescription describes the playlist's current item. If both
     * yield nothing, it falls back to listening_to with the activity title.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.isActive()) {
            final String trackName = this.audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, trackName);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildTrackDescription(this.playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0
                ? this.getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId))
                : text;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Looks the time view up on first use and caches it; calls made before the layout has the view
     * do nothing.
     */
    void showCurrentTime(final String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    /**
     * Replaces the refresh item with an indeterminate progress view. If the menu has not been
     * created yet, it records the request so onCreateOptionsMenu can apply it.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressPending = false;
        }
        else {
            this.refreshProgressPending = true;
        }
    }

    /**
     * Restores the refresh icon and drops any pending spinner request, so a later menu creation
     * does not show it again.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshProgressPending = false;
    }

    /**
     * Restarts the cache load: any running task is cancelled with interruption before a new one
     * executes. The LOADED receiver calls this when the cache file is reloaded.
     */
    void startCacheLoad() {
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
        }
        this.cacheLoadTask = new Podcast17375_CacheLoadTask(this);
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * The intent names only the file. The playlist to save passes through the manager's static
     * current slot, which is set just before the service starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.SAVE", null, this, Podcast17375_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17375_playlist.json");
        Podcast17375_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Binds to AudioService with a START intent and player type 2, unless a bind is done or in
     * flight. It binds without calling startService, and flag 1 is BIND_AUTO_CREATE.
     */
    final void startAudioService() {
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Tells ActivityTracker first, then lets the default handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the repeat indicator. Play resends the playlist and asks
     * the service for the playlist's current index, or 0 without a playlist. Prev and next go to
     * the service only when it plays this list; otherwise they move the local index and redraw the
     * rows.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17375");
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter) this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (this.getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    final ShuffleMode playOrder = ShuffleMode.SHUFFLE;
                    this.getString(R.string.audio_shuffle_is_on);
                } else {
                    final ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
                    this.getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the saved mode and advances it from OFF to ONE_TRACK to ALL_TRACKS and
                // back to OFF, saving the new one through setRepeatMode. valueOf throws
                // IllegalArgumentException if the stored string is not a constant name.
                switch (RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches context menu choices by group id. The item id carries the row's adapter position,
     * and listOffset is added to it to get the playlist index. Groups 1 to 4 set sounds or share,
     * 6 opens track info, 11 to 13 download-and-play, download or cancel, 14 and 15 play, 16 and
     * 17 pause and stop, 18 rewinds and 19 deletes the cached file. Unknown groups and an item id
     * of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        Intent shareIntent = null;
        final int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int position = itemId + this.listOffset;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.canSetRingtone) {
                        this.setTrackAsSound(position, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.canSetNotification) {
                        this.setTrackAsSound(position, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.canSetAlarm) {
                        this.setTrackAsSound(position, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.canShare) {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(position);
                            if (item != null) {
                                final String description = this.buildTrackDescription(item);
                                final String text = description.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId))
                                        : description;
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
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            this.trackInfoItem = item;
                            // Opens the progress dialog; onPrepareDialog for id 3 then starts
                            // fetching info for trackInfoItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                // Groups 11 and 12 differ only in this last argument and in the
                                // AUTOPLAY extra. With autoplay, AudioCacheServiceReceiver starts
                                // playback on DOWNLOADED.
                                this.audioCacheService.requestDownload(item.getUri(), false, true);
                            }
                            else {
                                // Without a bound cache service, the request goes out as a
                                // DOWNLOAD intent, and startService also starts the service.
                                final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                            Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17375");
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(item.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(position);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17375");
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17375");
                    break;
                }
                case 16: {
                    // Pause and stop act only on the track the service is currently on in this
                    // same list; a menu opened on another row does nothing.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setUserInitiated(true);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setUserInitiated(true);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewound;
                        // For the current track, the player seeks to 0 and the stored progress is
                        // reset. For any other row, only the stored progress is reset, which needs
                        // the cache service. Rows are redrawn only when something was reset.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.updatePlaylist();
                            this.audioService.setUserInitiated(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            rewound = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            rewound = true;
                        }
                        else {
                            rewound = false;
                        }
                        if (rewound) {
                            final BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                // A bound service deletes directly; otherwise a DELETE intent is
                                // sent. The DELETED broadcast shows a toast when the file was in
                                // this playlist.
                                this.audioCacheService.deleteItem(item.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Every known group counts as handled, even when its guard skipped the action.
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Sets up the list screen, restores dialog and refresh state from the bundle, and starts
     * getting a playlist. When the manager is idle, an expandable list is loaded, while a fixed
     * list is built from the resource arrays and shown at once. When the manager is busy, its
     * broadcasts will deliver the list, so only the flags and spinner are set.
     */
    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getActivityIndex(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, themeHelper.getIcon(this, "list"));
            ActionBarHelper.setupNavigation(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        // A long press on a row opens the context menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedState != null) {
            final boolean wasShowingTrackInfo = this.showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedState.getString("LastBad7Html");
            final String string = "got mLastBad7Html: " + this.lastHtml;
            this.trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // A pending info fetch counts as showing track info.
            restoringTrackInfo = this.trackInfoItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            // Restores the status line, such as an error text shown before rotation.
            if (this.statusText != null) {
                this.showTrackTitle(this.statusText);
            }
            this.refreshProgressPending = savedState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        this.restoreSelectionPending = false;
        // While the manager is still loading or expanding, no new request is sent here.
        if (!Podcast17375_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17375_track_types, R.array.Podcast17375_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age 0 when the track info dialog was showing or being fetched; otherwise
                // 86400000 ms, which is 24 × 60 × 60 × 1000, or 24 hours.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else {
                this.playlist = new PlaylistBuilder(this).setName("Podcast17375/podcast_playlist_550333_529694_17375").setTrackResources(this, R.array.Podcast17375_track_files, R.array.Podcast17375_track_titles, R.array.Podcast17375_track_descriptions, R.array.Podcast17375_track_types).setSource(PlaylistSource.MANUAL).setShuffleMode(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast17375_Episode").build();
                this.refreshList(listView);
            }
        }
        else {
            if (savedState == null) {
                // Only on a fresh start; after rotation, the bundle has already restored both
                // flags.
                this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17375_track_types, R.array.Podcast17375_track_files));
            }
            if (Podcast17375_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        // "window" is Context.WINDOW_SERVICE.
        final Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the per-row menu from the item's cache and playback state, only for a row that maps
     * to a valid playlist index. Each item's id is the adapter position, not the playlist index,
     * which is why onContextItemSelected adds listOffset again. Cache and playback entries appear
     * only while the cache service is bound; the share entry (when canShare is set) and track info
     * are added either way.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        final int n = adapterContextMenuInfo.position;
        final int position = this.listOffset + n;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                // This branch covers remote, downloadable tracks not yet downloaded; everything
                // else, including local and downloaded tracks, falls to the else branch.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !this.audioCacheService.isDownloaded(item.getUri())) {
                    if (offlineEnabled) {
                        final String uri = item.getUri();
                        CacheStatus status;
                        // Download entries are hidden while the track is queued, downloading,
                        // already downloaded or playing; download-and-play is also hidden while
                        // streaming.
                        final boolean canDownload = this.audioCacheService != null
                                && (status = this.audioCacheService.getStatus(uri)) != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                contextMenu.add(11, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    final String uri = item.getUri();
                    if (this.audioCacheService != null && this.audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    final String streamUri = item.getUri();
                    CacheStatus streamStatus;
                    // Stream is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    final boolean canStream = this.audioCacheService != null
                            && (streamStatus = this.audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING
                            && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED
                            && streamStatus != CacheStatus.PLAYING;
                    if (canStream) {
                        contextMenu.add(14, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as current only when it is the current index of the same list
                    // the service holds.
                    final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position);
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for a current track that is playing or paused. Rewind then
                    // needs a player position above 0, while other rows need stored progress above
                    // 0.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getProgress(item.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position);
                    final PlayerState state = this.playlist.getPlayerState();
                    // Here the playlist's recorded player state decides. Play is hidden only for
                    // the current row while Playing, pause shows while Playing or Preparing, and
                    // stop shows unless Stopped.
                    if (!isCurrent || state != PlayerState.Playing) {
                        contextMenu.add(15, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getProgress(item.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for files the cache service reports as downloaded.
                    if (item != null && this.audioCacheService.isDownloaded(item.getUri())) {
                        contextMenu.add(19, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.canShare) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
            contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Creates the managed dialogs: 3 is the indeterminate progress shown while track info loads, 2
     * is the track info dialog, and 0 comes from DialogFactory. The Activity reuses a created
     * dialog for later showDialog calls, so per-show content is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast17375_ProgressCancelListener(this));
                return progressDialog;
            }
            case 2: {
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and its scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Podcast17375_OkClickListener(this)).setOnCancelListener(new Podcast17375_DismissListener(this)).create();
            }
            case 0: {
                return DialogFactory.createDialog(this);
            }
        }
    }

    /**
     * Inflates the menu, then either sets up the share provider with the current share intent or
     * removes share. It keeps the refresh item only when needRefreshAction is set, which lets
     * showRefreshProgress and hideRefreshProgress swap its action view. A spinner requested
     * earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created.
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(supportMenuInflater, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressPending) {
                this.showRefreshProgress();
            }
        }
        else {
            // With no refresh item, spinner calls only toggle the pending flag.
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task, drops references to the item and the service, and clears the
     * background image view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped playlist index. Flag 67108864 is
     * Intent.FLAG_ACTIVITY_CLEAR_TOP. The playlist is published through the manager's static slot
     * rather than the intent, and the launch goes through ActivityTracker.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long id) {
        final int position = this.listOffset + n;
        if (position >= 0) {
            final Intent intent = new Intent(this, Podcast17375_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", position);
            Podcast17375_PlaylistManager.setCurrentPlaylist(this.playlist);
            ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }
        super.onListItemClick(listView, view, n, id);
    }

    /**
     * Handles menu commands. Anything not marked handled, including both shuffle items, falls
     * through to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    // Counts as handled even when no service is bound.
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saving first lets refreshList return to the same rows once the expanded list is
                // shown.
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17375");
                Analytics.logSecondaryEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                // Starts the SEND intent directly, without a chooser.
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                final ShuffleMode playOrder = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                	playlist.setShuffleMode(playOrder);
                }
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                final ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                	playlist.setShuffleMode(playOrder);
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                // Opens the current track only when this list is the service's list and has a
                // current index; otherwise a toast appears. onPrepareOptionsMenu hides the item
                // under the same test.
                if (this.playlist != null && this.audioService != null) {
                    final boolean matches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    final int index = this.playlist.getCurrentIndex();
                    if (matches && index != -1) {
                        final Intent intent = new Intent(this, Podcast17375_Episode.class);
                        intent.addFlags(67108864);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast17375_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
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
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll position and player state each time the activity leaves the foreground, and
     * clears retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Runs before each display of a managed dialog. For 2, it fills the title, artist, album,
     * year, stream and description sections from the trackInfo fields, hiding a section's heading,
     * rule and text when its string is empty. For 3, it starts the fetch that matches
     * trackInfoItem's type; for 0, it defers to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is set.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        // An empty title still shows, with a placeholder string.
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this preparation
                            // returns.
                            scrollView.post(new Podcast17375_ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                // Live streams fetch stream metadata only when the URI differs from lastHtml;
                // otherwise empty metadata is posted at once.
                if (trackInfoItem.getTrackType().isLiveStream()) {
                    if (this.isNewTrackHtml(trackInfoItem.getUri())) {
                        this.trackInfoItem = trackInfoItem;
                        final Podcast17375_MetadataListener metadataListener = new Podcast17375_MetadataListener(this, trackInfoItem);
                        final MetadataFetchTask metadataFetchTask = new MetadataFetchTask(metadataListener);
                        this.trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                    else {
                        this.postTrackInfo(trackInfoItem, StreamMetadata.empty());
                    }
                }
                else {
                    this.trackInfoItem = trackInfoItem;
                    final Podcast17375_TrackInfoListener trackInfoListener = new Podcast17375_TrackInfoListener(this, trackInfoItem);
                    // Bundled assets are read through an AssetFileDescriptor opened under the
                    // playlist folder. For example, folder audio and URI ep1.mp3 open
                    // audio/ep1.mp3, and a null or empty folder opens ep1.mp3.
                    if (trackInfoItem.isAsset()) {
                        final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoListener);
                        this.trackInfoTask = assetTask;
                        try {
                            final String path = trackInfoItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Podcast17375_ShowErrorRunnable(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        // Any other item is read from its URI by StreamInfoTask.
                        final StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else {
                if (this.handler != null) {
                    // With no item to inspect, a runnable is posted and the failure is logged.
                    this.handler.post(new Podcast17375_ShowNullRunnable(this));
                }
                Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Shows goto_current_track only when this list is the service's list and has a current index,
     * the same check onOptionsItemSelected makes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean visible = false;
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean matches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int index = this.playlist.getCurrentIndex();
                if (matches && index != -1) {
                    visible = true;
                }
                item.setVisible(visible);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, returning to the activity re-expands when the manager's last status is
     * EXPANDED, or reloads with a one-day max age when it is SAVED; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Podcast17375_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Keeps the list state; onResume applies it once and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: list scroll, a pending info item, lastHtml, the dialog
     * flag and texts, the spinner and refresh flags, and the status text. The dialog's scroll
     * offset is read only while the dialog is showing; otherwise the last stored value is kept.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        // Saved only during a fetch, so a null GettingTrackInfo on restore means no fetch was
        // running.
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService and AudioCacheService and registers the four receivers. Each step is
     * guarded, so a repeated onStart without onStop does not bind or register twice. onStop undoes
     * each step, so the receivers and bindings are active only between the two.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(this.getSupportActionBar(), this.themeId);
        this.streamMode = PodcastPreferences.getPlayMode(this);
        this.startAudioService();
        // Binds with BIND_AUTO_CREATE (flag 1) and a START action.
        if (!this.audioCacheBound && !this.audioCacheBinding) {
            this.audioCacheBinding = true;
            this.bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, 1);
        }
        if (this.audioCacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            // Each filter gets the DEFAULT category; a broadcast matches only if it carries no
            // categories or just this one.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast17375$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter2.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast17375$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter2);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Podcast17375$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Podcast17375$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter4);
            }
        }
        Analytics.trackScreen(this, "Podcast");
    }

    /**
     * Undoes onStart. It saves an expandable list unless the manager is already saving or
     * expanding, cancels the cache load, unbinds both services, detaches the cache service from
     * the adapter and unregisters every receiver. It also drops cached views. Hiding the spinner
     * here also clears any pending request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast17375_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        if (this.audioServiceBound || this.audioServiceBinding) {
            this.unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
        if (playlistAdapter != null) {
            // The cast picks the PlaylistListener overload of setCacheService for the null
            // argument.
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
        if (this.audioCacheBound || this.audioCacheBinding) {
            this.unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up again after the next start.
        this.trackTitleView = null;
        this.progressBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}

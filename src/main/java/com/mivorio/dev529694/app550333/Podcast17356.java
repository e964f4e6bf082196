/*
 * Shows one podcast's episode list and drives playback, downloads, sharing, ringtone setting and a
 * track-info dialog from it. The playlist is either built directly from resource arrays or, when
 * expandable, loaded and expanded by Podcast17356_PlaylistManager, which replies by broadcast and
 * hands the result over through its static current-playlist slot. AudioService and
 * AudioCacheService are bound in onStart and unbound in onStop, and four broadcast receivers are
 * registered and unregistered on the same schedule; most user actions become intents sent with
 * startService. Track info is fetched asynchronously from onPrepareDialog, and a progress dialog
 * is then swapped for an info dialog whose text lives in fields saved in the instance-state
 * bundle.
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
import java.util.Date;

/**
 * onClick handles clicks for the views with ids play, pause, stop, prev, next,
 * indicator_shuffle_box and indicator_repeat_box.
 */
public class Podcast17356 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not yet resolved; onCreate replaces it with ActionBarHelper.getActivityIndex, and
     * the value then selects the navigation entry and supplies the fallback share title.
     */
    int themeId = -1;
    /**
     * Shared by every instance; here it only supplies the action bar icon in onCreate.
     */
    private static ThemeHelper actionBarHelper = new ThemeHelper();
    
    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Progress dialog shown while track info is fetched; onPrepareDialog starts the fetch, and
     * postTrackMetadata replaces this dialog with DIALOG_TRACK_INFO. Id 0 is handled separately
     * through DialogFactory.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Added to list positions to get playlist indices in onListItemClick, onCreateContextMenu and
     * onContextItemSelected; context menu items store the raw list position as their id, so the
     * offset must be added exactly once when an item is handled.
     */
    private int playlistOffset;
    Playlist playlist;
    PlaylistListener playlistListener;
    /**
     * Metadata task currently running for the track-info dialog; its callback clears it, and
     * onDestroy cancels it if it is still set.
     */
    TrackInfoTask pendingTask;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and searched in
     * onPrepareDialog and onSaveInstanceState; null until that dialog has first been created.
     */
    private View trackInfoView;
    /**
     * Restarted whenever the cache broadcasts that Podcast17356_cache.dat was loaded, and
     * cancelled in onStop.
     */
    Podcast17356_TrackInfoTask2 trackInfoTask;
    private Podcast17356.AudioServiceReceiver audioReceiver;
    private Podcast17356.SetRingtoneReceiver ringtoneReceiver;
    private Podcast17356.PlaylistManagerReceiver playlistReceiver;
    private Podcast17356.AudioCacheServiceReceiver audioCacheReceiver;
    private MenuItem refreshMenuItem;
    /**
     * Set just before the info dialog is shown; saved in the bundle, where it also makes onCreate
     * load the playlist with a zero max age.
     */
    boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's text, read from the dialog in onSaveInstanceState and
	 * reapplied in onPrepareDialog.
	 */
	int trackInfoScrollY;
    /**
     * Text for the info dialog's sections; a null or empty value hides its section. setTrackInfo
     * writes all six, and each is restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Whether the track arrays describe a playlist the manager must expand; decides between the
     * load/expand path and building the list directly, and whether onStop and onRestart involve
     * the manager.
     */
    private boolean playlistExpandable;
    private PlayMode playbackSource = PlayMode.STREAM;
	private ProgressTimer metadataFetcher = new ProgressTimer(new Podcast17356_ProgressTimerListener(this));
	private Toast toast;
	/**
	 * ListView state taken in onRestoreInstanceState and applied once in onResume, then cleared so
	 * later resumes keep the user's own scrolling.
	 */
	private Parcelable listState;
	/**
	 * Uri of the last live stream whose metadata fetch failed with error -1 or -3; hasNewHtml
	 * compares against it so later requests for that uri skip the network. Saved in and restored
	 * from the bundle.
	 */
	volatile String lastPageHtml;
	/**
	 * POSITION_CHANGED broadcasts update it only while it is non-null; onStop clears it.
	 */
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView frostingImage;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable and
	 * saved across recreation.
	 */
	private boolean needsRefreshAction;
	/**
	 * A progress request made while the refresh menu item did not exist yet; onCreateOptionsMenu
	 * replays it, and it is saved in the bundle so a refresh started before rotation still shows
	 * its spinner.
	 */
	private boolean refreshInProgress;
	AudioService audioService;
	/**
	 * Item whose track info is being fetched; the context menu sets it, the fetch callbacks clear
	 * it, and onSaveInstanceState saves it only while it is non-null.
	 */
	AudioItem pendingItem;
	/**
	 * Together with bindingRequested, guards bindService so only one binding to AudioService is
	 * asked for at a time; onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindingRequested = false;
	/**
	 * Gate the ringtone, notification, alarm and share context actions in onContextItemSelected;
	 * only share starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = false;
	/**
	 * Same guard pair as serviceConnected and bindingRequested, for the binding to
	 * AudioCacheService made in onStart.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
    boolean dialogPending = false;
    private String statusText;
    private boolean retainedForConfigChange;
    /**
     * When false, the download entries are left out of the context menu.
     */
    private static boolean autoDownloadEnabled = true;
    /**
     * Constructed with the activity on the main thread, so its posts run on the main looper; used
     * to defer dialog swaps until after onPrepareDialog has returned.
     */
    private final Handler mainHandler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * When set, the next refreshListAdapter that finds both a playlist and a service may start
     * track 0 and then clears the flag; onCreate resets it to false.
     */
    boolean pendingSync;
	Runnable progressUpdater = new Podcast17356_ProgressUpdater(this);
    
    /**
     * Both connections are passed to bindService and later to unbindService in onStop, so the same
     * objects must be kept for the activity's lifetime.
     */
    private ServiceConnection playerConnection = new Podcast17356_PlayerConnection(this);
    private ServiceConnection cacheConnection = new Podcast17356_CacheConnection(this);

	/**
	 * Builds the share text for one item: title, then artist, album and publication date in
	 * brackets when present, then the item's uri. Example: title "Intro", artist "Host", album
	 * "Show" and a publication date give "Intro (Host, Show, <abbreviated date>) <uri>", wrapped
	 * in the listening_to string.
	 */
	private String trackLabel(AudioItem track) {
		String label = "";
		if (track != null) {
			label = track.getTitle();
			if (label != null && label.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String date = track.getPubDate();
				// Each part counts only when it is non-null and non-empty; the brackets are added
				// only if at least one counts.
				boolean artistGiven = (artist != null && artist.length() > 0);
				boolean albumGiven = (album != null && album.length() > 0);
				boolean dateGiven = (date != null && date.length() > 0);
				if (artistGiven || albumGiven || dateGiven) {
					label += " (";
					if (artistGiven) {
						label += artist;
						if (albumGiven) {
							label += ", " + album;
						}
						if (dateGiven) {
							// DateParser turns the stored publication date into a Date, and
							// DateUtils prints it as an abbreviated date for the context's locale.
							Date dt = DateParser.parse(date);
							label += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (albumGiven) {
						label += album;
						if (dateGiven) {
							Date dt = DateParser.parse(date);
							label += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (dateGiven) {
						Date dt = DateParser.parse(date);
						label += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					label += ")";
				}
				// label starts with the non-empty title here, so a space always separates it from
				// the uri.
				if (label.length() > 0) {
					label += " ";
				}
				String fileName = track.getUri();
				label += fileName;
			} else {
				// Without a title only the uri is used; with neither, label stays empty.
				String fileName = track.getUri();
				if (fileName != null && fileName.length() > 0) {
					label = track.getUri();
				}
			}
		}
		// The result is always wrapped in the listening_to string, even when label stayed empty
		// because the item or its uri was missing.
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and the device can take the requested sound; the first failing
	 * check shows its own toast. When all pass, SetRingtoneService receives the item, the playlist
	 * folder and the RingtoneManager type, and reports back by broadcast to SetRingtoneReceiver.
	 */
	private void setSoundAs(int position, int soundType) {
		String eState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(eState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (!audioItem.getTrackType().isLiveStream()) {
						// Devices without a phone can't set a ringtone
						boolean gsmPhone = true;
				        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// If the telephony service is missing, the device is still treated as a
						// phone.
						if (tmgr != null && tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							gsmPhone = false;
						}
						// Only TYPE_RINGTONE is refused on a device with PHONE_TYPE_NONE;
						// notification and alarm sounds still go through.
						if (gsmPhone || (!gsmPhone && soundType != RingtoneManager.TYPE_RINGTONE)) {
							Intent ringtoneIntent = new Intent(this, com.mivorio.dev529694.app550333.SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", audioItem);
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(ringtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist; the answer reaches PlaylistManagerReceiver
	 * as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads to expandPlaylist. maxAgeMillis is
	 * passed through unchanged: onCreate passes a day, or 0 when restoring the info dialog, and
	 * onRestart passes a day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.LOAD", null, this, Podcast17356_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17356_playlist.json");
		loadIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist and,
	 * when bound, the cache service, so the existing adapter is reused. It then restores the
	 * scroll written by savePosition and handles a pending sync with the service.
	 */
	private void refreshListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17356));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both default to 0, so with nothing saved the list starts at the top; row 12 with
				// top -30 puts row 12 thirty pixels above the list's top edge.
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(idx, top);
			}
			if (pendingSync && playlist != null && audioService != null) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts the first track when the service is stopped, or paused on a different
				// playlist; a service paused on this same list is left to resume where it was.
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);						
				}
				pendingSync = false;
			}
		}
	}
	
    /**
     * Called from the fetch callbacks and from the shortcuts for live streams that failed before.
     * pendingTask and pendingItem are cleared first so onSaveInstanceState stops saving the item
     * once a result exists. The work goes through mainHandler and then runOnUiThread, so the
     * dialog swap runs after the current main-thread message, even when this is called from inside
     * onPrepareDialog.
     */
    private void postTrackMetadata(final AudioItem audioItem, final StreamMetadata metadata) {
    	pendingTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							setTrackInfo(audioItem, metadata);
							// The fields alone showed nothing: the progress dialog is swapped for the info dialog.
							removeDialog(DIALOG_GETTING_TRACK_INFO);
							// Must be set before showDialog, because onPrepareDialog fills the
							// views only while it is true.
							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
					});
				}
			});
		}
    }

	/**
	 * Non-empty metadata, which only the live-stream fetch delivers, adds the current song under
	 * the title and builds the listener and bitrate summary; otherwise the title is the item's own
	 * and the stream section is emptied. Artist, album and year are reset to empty in both cases,
	 * so those sections stay hidden for freshly fetched info.
	 */
	private void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Compared by identity with StreamMetadata.empty(), the value passed by every failure and
		// non-stream path here.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Morning Live" and song title "Tune" give "Morning Live", a
				// blank line, then "Tune".
				trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Applies the mode to the service and to the playlist when present, and stores its name under
	 * REPEAT_MODE in the preference file that onClick reads to choose the next mode. A null or
	 * empty message, as sent from the options menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One Toast is created and then reused, so quick repeated taps replace its text.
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
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * cache path for that uri.
	 */
	boolean isCachedFileOnDisk(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Called with a stream uri: false when it equals the uri recorded after a failed fetch, which
	 * makes onPrepareDialog skip the network and show the dialog at once.
	 */
	private boolean hasNewHtml(String page) {
		return page != null && !page.equals(lastPageHtml);
	}

	/**
	 * Stores the text in statusText, which is saved in the bundle and reapplied in onCreate, and
	 * shows it when the track_title view exists. The view is looked up lazily because playTrack
	 * and onStop drop the cached reference.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
    
	/**
	 * position serves as both playlist index and adapter position. The playlist is handed to the
	 * service before the play intent, and saved progress from the cache service becomes SEEK_TO so
	 * the episode resumes; a negative value means none, and the extra is left out.
	 * bindingRequested is set before binding so bindAudioService and onStop see the pending
	 * binding.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		Object item = getListAdapter().getItem(position);
		AudioItem audioItem = (AudioItem) item;
		// Nothing is sent unless both the item and the service exist; the current index has
		// already been moved either way.
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getProgress(audioItem.getUri());
				if (seekTo >= 0) {
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
				}
			}
			startService(playIntent);
			titleView = null;
			if (!serviceConnected) {
				bindingRequested = true;
				bindService(playIntent, playerConnection, AudioService.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's place in it. When the service
	 * holds a different playlist object with the same contents, the index of the item it is
	 * playing is carried over; when the contents differ, the service keeps its own list and this
	 * method returns early.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// prepareComparison runs before any of the comparisons below.
				Playlist.prepareComparison();
				// When the service already holds this activity's playlist object, its index stays
				// as it is and only the player state is copied.
				if (!serviceList.isSameInstance(playlist)) {
					// Keep the service's position only when both lists hold the same episodes
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service's list has current index 2 but is playing the item
					// found at index 4 of newPlaylist; the lookup below, by item and then by uri,
					// makes 4 the new current index.
					int trackIndex = serviceList.getCurrentIndex();
					// If the service's current track isn't the item it is playing, look that item up
					if (trackIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's player state onto the new list, which onCreateContextMenu
				// later reads to choose its play, pause and stop entries.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
    
	/**
	 * Maps the three RingtoneManager types used by setSoundAs to display names; any other value
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String name = null;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE : 
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION: 
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM: 
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * Builds a manual playlist with name, play order, repeat off and detail activity but no track
	 * resources, publishes it through the manager's static slot and asks the manager to fill it
	 * from the four track resource arrays and save it to the JSON file. Completion arrives as
	 * PLAYLIST_EXPANDED and failure as an ERROR broadcast with ERROR_EXPANDING; both hide the
	 * refresh progress started here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17356_PlaylistManager.class);
		Playlist pl = (new PlaylistBuilder(this))
			.setName("Podcast17356/podcast_playlist_550333_529694_17356")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17356_Episode")
			.build();
		// If the builder returns null, no request is sent and the current list is just refreshed.
		if (pl != null) {
            Podcast17356_PlaylistManager.setCurrentPlaylist(pl);
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17356_track_files);
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17356_track_titles);
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17356_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17356_track_types);
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17356_playlist.json");
			expandIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	//--------------------------------------------------
	final ShuffleMode getPlayOrder() {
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
	 * Stores the first visible row and its pixel offset for refreshListAdapter, plus the
	 * playlist's player state and current index. Example: row 12 scrolled 30 px off the top gives
	 * listIndex 12 and listTop -30. Called from onPause and before a refresh.
	 */
	private void savePosition() {
		// Remember where we were
		int idx = getListView().getFirstVisiblePosition(); 
		View v = getListView().getChildAt(0);
		// With no child views the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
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
	 * True whenever the service holds a playlist matching this one, whatever its player state;
	 * AudioServiceReceiver and the previous/next buttons use it to decide whether the service or
	 * the local list cursor should act.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Picks the share text in three steps: while the service is active, its now-playing text
	 * followed by the current item's uri; otherwise the label of the playlist's current item; and
	 * when both yield nothing, the listening_to string around the activity title.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		if (this.audioService != null && this.audioService.isActive()) {
			String trackTitle = this.audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, trackTitle);
			}
			AudioItem cachePlayerItem = this.audioService.getCurrentItem();
			if (cachePlayerItem != null) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += cachePlayerItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = trackLabel(playlist.getCurrentItem());
		}
		if (trackLabel.length() == 0) {
			String appName = ActionBarHelper.getActivityTitle(this, this.themeId);
			trackLabel = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}
    
	/**
	 * Swaps the refresh item for a spinner when the menu exists; before onCreateOptionsMenu has
	 * run, only refreshInProgress records the request, and that method replays it.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request, so a later menu creation shows no
	 * progress.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The playlist travels through the manager's static slot, which must be set before the service
	 * runs; the intent only names the file.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.SAVE", null, this, Podcast17356_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17356_playlist.json");
		Podcast17356_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * BIND_AUTO_CREATE creates the service when needed; PLAYER_TYPE 2 matches the value sent with
	 * the play intents in onClick and AudioCacheServiceReceiver.
	 */
	final void bindAudioService() {
		if (!serviceConnected && !bindingRequested) {
			bindingRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, playerConnection, AudioService.BIND_AUTO_CREATE);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		} 
		int id = view.getId();
		// Play hands the current playlist to the service and starts it at the playlist's current
		// index, or at 0 without a playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int idx = 0;
				if (playlist != null) {
					idx = playlist.getCurrentIndex();						
				}
				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", idx);
				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
				startService(playIntent);
		        Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17356");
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
			// While the service plays this list it moves tracks itself; otherwise only the local
			// cursor moves and the list redraws to show it.
			if (isPlaylistPlaying()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistPlaying()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			String message = null;
			if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
				message = getString(R.string.audio_shuffle_is_on);
			} else {
				message = getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat_box) {
			SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE);
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current mode from
			// the value setRepeatMode writes; a stored name that is not a RepeatMode makes valueOf
			// throw IllegalArgumentException.
			switch (RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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

	/**
	 * Group ids name the action and item ids carry the list position, so the item id plus
	 * playlistOffset is the playlist index. Groups 1 to 4 set a sound or share, 6 opens the info
	 * dialog, 11 and 12 download with and without autoplay, 13 cancels a download, 14 and 15 play,
	 * 16 to 18 pause, stop and rewind the current track, and 19 deletes the cached file; unknown
	 * groups go straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int menuIndex = item.getItemId();
		if (menuIndex != -1) {
			menuIndex += playlistOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setSoundAs(menuIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setSoundAs(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setSoundAs(menuIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares the label of the chosen row, not of the track currently playing.
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(menuIndex);
							if (audioItem != null) {
								String trackLabel = trackLabel(audioItem);
								if (trackLabel.length() == 0) {
									String appName = ActionBarHelper.getActivityTitle(this, this.themeId);
									trackLabel = getString(R.string.listening_to, appName);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
		            if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(menuIndex);
		            	if (audioItem != null) {
		            		audioItem.getTrackType().isLiveStream();
		                    // Remembering the item lets onPrepareDialog start the fetch and lets
		                    // onSaveInstanceState keep it across rotation.
		                    pendingItem = audioItem;
		                    showDialog(DIALOG_GETTING_TRACK_INFO);
		            	}
		            }
					break;
				case 11:
		            if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(menuIndex);
		            	// Only downloadable, non-live items are queued. Without a bound cache
		            	// service the request goes out as a DOWNLOAD intent; the AUTOPLAY extra
		            	// makes AudioCacheServiceReceiver start playback once the file arrives.
		            	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		            		if (audioCacheService != null) {
		            			audioCacheService.requestDownload(audioItem.getUri(), false, true);
		            		} else {
		            			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            			intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
		            			intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
		            			startService(intent);
		            		}
		            		Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17356");
		            	}
		            }
					break;
				case 12:
		            if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(menuIndex);
		            	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		            		if (audioCacheService != null) {
		            			audioCacheService.requestDownload(audioItem.getUri(), false, false);
		            		} else {
		            			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		            			intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
		            			intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
		            			startService(intent);
		            		}
		            	}
		            }
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(menuIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(menuIndex);
			        Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17356");
					break;
				case 15:
					playTrack(menuIndex);
			        Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17356");
					break;
				case 16:
					// Pause, stop and rewind act only when the chosen row is the current track of
					// the playlist the service holds.
					if (audioService != null && playlist != null) {
						boolean samePlaylistAsService = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean samePosition = samePlaylistAsService && playlist.isCurrentIndex(menuIndex);
						if (samePosition) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean samePlaylistAsService = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean samePosition = samePlaylistAsService && playlist.isCurrentIndex(menuIndex);
						if (samePosition) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 18:
					boolean progressReset = false;
					if (audioService != null && playlist != null) {
						boolean samePlaylistAsService = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean samePosition = samePlaylistAsService && playlist.isCurrentIndex(menuIndex);
						// Rewinding the active track seeks the player to 0 and clears its cached
						// progress; for another row only the cached progress is reset, so
						// playTrack's SEEK_TO later starts it from 0.
						if (samePosition) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							progressReset = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
							progressReset = true;
						}
					}
					// The list redraws only when progress was actually reset.
					if (progressReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
        						audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Restores saved state, then either starts loading or expanding the playlist through the
		// manager or builds it directly from resources, and finally sets up volume keys,
		// ActivityTracker, ScreenHelper and the display rotation.
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		Analytics.setAppContext(this);
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, this.themeId);
		}
		ListView list = getListView();
        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
	        // Fills the frosting view with a half-transparent dark grey; 0x7f is the alpha byte of
	        // the ARGB value.
	        frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean restoringTrackInfo;
		if (icicle != null) {
			// Restore activity state
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastPageHtml = icicle.getString("LastBad7Html");
			String callLog = "got mLastBad7Html: " + lastPageHtml;
			pendingItem = icicle.getParcelable("GettingTrackInfo");
			// A saved pendingItem means a fetch was in flight, which counts as restoring the info
			// dialog even if it was not yet showing.
			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle"); 
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			this.refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			this.needsRefreshAction = icicle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Load the playlist from cache if we aren't already busy expanding or loading
        pendingSync = false;
		// If the manager is already loading or expanding, its broadcast will deliver the playlist,
		// so nothing new is started.
		if (!Podcast17356_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17356_track_types, R.array.Podcast17356_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				long maxAge = 0;
				// A fresh start accepts a saved playlist up to a day old; restoring the info
				// dialog passes 0 instead.
				if (!showingTrackInfo && !restoringTrackInfo) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist comes straight from the resource arrays and is shown
				// at once, without the manager.
				playlist = (new PlaylistBuilder(this))
				.setName("Podcast17356/podcast_playlist_550333_529694_17356")
				.setTrackResources(this, R.array.Podcast17356_track_files, R.array.Podcast17356_track_titles, R.array.Podcast17356_track_descriptions, R.array.Podcast17356_track_types)
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17356_Episode")
				.build();
				refreshListAdapter(list);
			}
		} else {
			// After recreation these flags come from the bundle; only a fresh start recomputes
			// them.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17356_track_types, R.array.Podcast17356_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Podcast17356_PlaylistManager.isExpanding(this)) {
				// Show refresh progress while the playlist expands
				showRefreshing();
			}
		}
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	     
		ScreenHelper.init(this);
        
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
	        // Recorded once here; stays -1 if no display is returned.
	        displayRotation = display.getRotation();
        }
	}

	/**
	 * Item ids store the raw list position and group ids the action read back by
	 * onContextItemSelected. With a bound cache service, items still to be fetched get download,
	 * cancel, stream and playback entries, while local or already downloaded items get play,
	 * pause, stop, rewind and delete; without the cache service only share and info are offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		// Rows outside the playlist get no menu at all.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		
		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (audioCacheService != null) {
			if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCacheService.isDownloaded(audioItem.getUri())) {
				if (autoDownloadEnabled) {
		    		String fromUri = audioItem.getUri();
		    		boolean queueUp = true;
		    		if (audioCacheService != null) {
		    			CacheStatus status = audioCacheService.getStatus(fromUri);
		    			// Items already queued, downloading, downloaded or playing from cache get
		    			// no download entries; download-and-play is also left out while the item
		    			// is streaming.
		    			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
		    				queueUp = false;
		    			}
		    		}
		    		if (queueUp) {
	    				if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
				            menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
	    				}
			            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		    		} 
				}
        		String fromUri = audioItem.getUri();
        		boolean downloading = false;
        		if (audioCacheService != null) {
        			CacheStatus status = audioCacheService.getStatus(fromUri);
        			if (status == CacheStatus.DOWNLOADING) {
        				downloading = true;
        			}
        		}
        		if (downloading) {
		            menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
        		}
	        	String uri = audioItem.getUri();
	    		boolean canStream = true;
	    		if (audioCacheService != null) {
	    			CacheStatus status = audioCacheService.getStatus(uri);
	    			// Stream is offered only when the cache is not already streaming, downloading,
	    			// holding or playing the item.
	    			if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
	    				canStream = false;
	    			}
	    		}
	    		if (canStream) {
		            menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
	    		}
				boolean samePlaylistAsService = this.audioService != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
				boolean samePosition = samePlaylistAsService && playlist.isCurrentIndex(position);
				// Pause needs the service to be playing this exact row of this playlist.
				if (samePosition && this.audioService.isPlaying()) {
					menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
				}
				if (samePosition && (this.audioService.isPlaying() || this.audioService.isPaused())) {
					menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		            if (this.audioService != null && this.audioService.getPosition() > 0) {
		            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		            }
				} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
	            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean samePlaylistAsService = this.audioService != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
				boolean samePosition = samePlaylistAsService && playlist.isCurrentIndex(position);
		        // Here the playlist's own player state, copied from the service by
		        // syncServicePlaylist, decides the entries.
		        PlayerState state = playlist.getPlayerState();
				// Play is offered unless this row is current and already playing.
				if (!samePosition || state != PlayerState.Playing) {
		            menu.add(15, info.position, 0, R.string.audio_context_menu_play);
				}
				if (samePosition) {
					if (state == PlayerState.Playing || state == PlayerState.Preparing) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (state != PlayerState.Stopped) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
					}
		            if (this.audioService != null && this.audioService.getPosition() > 0) {
		            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		            }
				} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
	            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				}
				if (audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) {
		            menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
		        }
			}
	
		}
		if (shareAllowed) {
	        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
		menu.add(6, info.position, 0, R.string.track_info_dialog_title);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Each dialog is built once here; onPrepareDialog fills it every time it is shown.
		Dialog dialog = null;
		switch (dialogId) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17356_OnClickListener2(this))
					.setOnCancelListener(new Podcast17356_OnCancelListener2(this));
				dialog = b.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog prog = new ProgressDialog(this);
				dialog = prog;
				prog.setMessage(getString(R.string.getting_track_info));
				prog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by a separate listener class.
				prog.setOnCancelListener(new Podcast17356_OnCancelListener0(this));
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share and refresh are removed when they do not apply, and the refresh item is kept so
        // showRefreshing can swap it for a spinner.
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // Set an intent for the share action
        if (shareMenuVisible) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
		        // The provider keeps its own share history file; its intent is built once here,
		        // from the track at the time the menu is created.
		        ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
		        if (shareAction != null) {
		        	shareAction.setShareHistoryFileName("share_history.xml");
		        	shareAction.setShareIntent(buildShareIntent());
				}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);
        if (this.needsRefreshAction) {
			// refreshMenuItem must be set before the deferred request is replayed, because
			// showRefreshing only records a request while the item is null.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				showRefreshing();
			}
        } else {
	        refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
		// Cancels any running metadata task and drops references to the service, the pending item
		// and the frosting image's drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen for the tapped row; the playlist goes through the manager's
		// static slot rather than the intent, and CLEAR_TOP reuses an episode activity already in
		// the task. The launch is handed to ActivityTracker as an IntentRunnable.
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, com.mivorio.dev529694.app550333.Podcast17356_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
	        Podcast17356_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Items not handled here go to ActionBarHelper and then to the superclass.
		switch (item.getItemId()) {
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
				// The list position is saved first, so refreshListAdapter can restore it when the
				// expanded list arrives.
				savePosition();
				expandPlaylist();
		        Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17356");
		        Analytics.logSecondaryEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on: {
				ShuffleMode requested = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					playlist.setShuffleMode(requested);
				}
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode requested = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(requested);
				}
				break;
			}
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
				if (playlist != null && audioService != null) {
					boolean listIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackNum = playlist.getCurrentIndex();
					if (listIsCurrent && trackNum != -1) {
						Intent intent = new Intent(this, com.mivorio.dev529694.app550333.Podcast17356_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackNum);
				        Podcast17356_PlaylistManager.setCurrentPlaylist(playlist);
				        startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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
	
	@Override
	protected void onPause() {
		// Saves list position and player state on every pause, so refreshListAdapter can later
		// restore the scroll.
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		this.retainedForConfigChange = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// For the info dialog, copies the stored fields into its views; for the progress dialog,
		// starts the metadata fetch for pendingItem; id 0 is prepared by DialogFactory.
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == DIALOG_TRACK_INFO) {
			// Each of the five sections is shown with its heading and divider only when its text
			// is non-empty; otherwise all three views are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView txt = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (txt != null) {
					// An empty title shows the track_has_no_title string instead.
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						txt.setText(getString(R.string.track_has_no_title));
					} else {
						txt.setText(trackInfoTitle);
					}
				}
				View hdr1 = trackInfoView.findViewById(R.id.artist_heading);
				View line1 = trackInfoView.findViewById(R.id.artist_line);
				TextView artist_txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (hdr1 != null) {
						hdr1.setVisibility(View.VISIBLE);
					}
					if (line1 != null) {
						line1.setVisibility(View.VISIBLE);
					}
					if (artist_txt != null) {
						artist_txt.setText(trackInfoArtist);
						artist_txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (hdr1 != null) {
						hdr1.setVisibility(View.GONE);
					}
					if (line1 != null) {
						line1.setVisibility(View.GONE);
					}
					if (artist_txt != null) {
						artist_txt.setVisibility(View.GONE);
					}
				}
				View hdr2 = trackInfoView.findViewById(R.id.album_heading);
				View line2 = trackInfoView.findViewById(R.id.album_line);
				TextView album_txt = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (hdr2 != null) {
						hdr2.setVisibility(View.VISIBLE);
					}
					if (line2 != null) {
						line2.setVisibility(View.VISIBLE);
					}
					if (album_txt != null) {
						album_txt.setText(trackInfoAlbum);
						album_txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (hdr2 != null) {
						hdr2.setVisibility(View.GONE);
					}
					if (line2 != null) {
						line2.setVisibility(View.GONE);
					}
					if (album_txt != null) {
						album_txt.setVisibility(View.GONE);
					}
				}
				View hdr3 = trackInfoView.findViewById(R.id.year_heading);
				View line3 = trackInfoView.findViewById(R.id.year_line);
				TextView year_txt = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (hdr3 != null) {
						hdr3.setVisibility(View.VISIBLE);
					}
					if (line3 != null) {
						line3.setVisibility(View.VISIBLE);
					}
					if (year_txt != null) {
						year_txt.setText(trackInfoYear);
						year_txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (hdr3 != null) {
						hdr3.setVisibility(View.GONE);
					}
					if (line3 != null) {
						line3.setVisibility(View.GONE);
					}
					if (year_txt != null) {
						year_txt.setVisibility(View.GONE);
					}
				}
				View hdr4 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View line4 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast_txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (hdr4 != null) {
						hdr4.setVisibility(View.VISIBLE);
					}
					if (line4 != null) {
						line4.setVisibility(View.VISIBLE);
					}
					if (shoutcast_txt != null) {
						shoutcast_txt.setText(trackInfoShoutcast);
						shoutcast_txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (hdr4 != null) {
						hdr4.setVisibility(View.GONE);
					}
					if (line4 != null) {
						line4.setVisibility(View.GONE);
					}
					if (shoutcast_txt != null) {
						shoutcast_txt.setVisibility(View.GONE);
					}
				}
				View hdr5 = trackInfoView.findViewById(R.id.description_heading);
				View line5 = trackInfoView.findViewById(R.id.description_line);
				TextView description_txt = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (hdr5 != null) {
						hdr5.setVisibility(View.VISIBLE);
					}
					if (line5 != null) {
						line5.setVisibility(View.VISIBLE);
					}
					if (description_txt != null) {
						description_txt.setText(trackInfoDescription);
						description_txt.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so the scroll runs after the new text has been laid out; a
							// ScrollView clamps scrollTo to its current content height.
							sv.post(new Runnable() {
								public void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (hdr5 != null) {
						hdr5.setVisibility(View.GONE);
					}
					if (line5 != null) {
						line5.setVisibility(View.GONE);
					}
					if (description_txt != null) {
						description_txt.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
			// The fetch starts here each time the progress dialog is shown, for the item set by
			// the context menu or restored from the bundle.
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					String url = audioItem.getUri();
					// A uri that failed before is not fetched again; empty metadata is posted at
					// once.
					final boolean currentPage = hasNewHtml(url);
					if (currentPage) {
						pendingItem = audioItem;
						PlaybackListener callback = new PlaybackListener() {
							public void onStreamMetadata(StreamMetadata metadata) {
								pendingTask = null;
								pendingItem = null;
								postTrackMetadata(audioItem, metadata);
							}
							public void onError(String uri, int errorCode) {
								// Only errors -1 and -3 mark the uri as failed; every error still
								// shows the dialog with empty stream info.
								if (errorCode == -1 || errorCode == -3) {
									lastPageHtml = uri;
								}
								postTrackMetadata(audioItem, StreamMetadata.empty());
							}
						};
						MetadataFetchTask fetcher = new MetadataFetchTask(callback);
						pendingTask = fetcher;
						fetcher.execute(url);
					} else {
						postTrackMetadata(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingItem = audioItem;
    				final AudioItem uriItem = audioItem;
					MetadataCallback callback = new MetadataCallback() {
						public void onMetadataReady(MetadataInfo info) {
							pendingTask = null;
							pendingItem = null;
							postTrackMetadata(uriItem, StreamMetadata.empty());
						}
					};
					// Assets are opened under the playlist folder, so folder "a" and file "b.mp3"
					// open "a/b.mp3". A missing asset swaps straight to the info dialog with the
					// fields left as they were.
					if (audioItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						pendingTask = task;
						try {
							String fileName = audioItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}
							AssetFileDescriptor assetFd = this.getAssets().openFd(fileName);
							task.execute(assetFd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										showDialog(DIALOG_TRACK_INFO);
									}
								});								
							}
						}
					} else {
						// Items that are neither live streams nor assets are read from their uri.
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingTask = task;
						task.execute(audioItem.getUri());						
					}
				}
			} else {
				// With no item to fetch, the progress dialog is removed on the next turn of the
				// main loop, and the case is logged.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
		        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (dialogId == 0) {
				DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track is visible only when the service holds this playlist and it has a
		// current index, the same checks onOptionsItemSelected makes.
		MenuItem set = menu.findItem(R.id.goto_current_track);
		if (set != null) {
			if (playlist != null && audioService != null) {
				boolean listIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackNum = playlist.getCurrentIndex();
				set.setVisible(listIsCurrent && trackNum != -1);							
			} else {
				set.setVisible(false);
			}
		}
		boolean handled = super.onPrepareOptionsMenu(menu);
		
		return handled;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, acts on the manager's last status: an expanded list is
		// expanded again and a saved one is reloaded with the one-day max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17356_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only the list state is taken here; the rest of the bundle is read in onCreate.
		listState = state.getParcelable("listState");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and cleared, so a later resume keeps the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is kept for a configuration change; onPause clears it.
		this.retainedForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Written only while set, so onCreate's null check tells whether a fetch was in flight.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);			
		}
		outState.putString("LastBad7Html", lastPageHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the dialog only while it shows; otherwise it is not
		// written and onCreate falls back to 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); 
			}
		}
		// Preserve the track info so it's still there after rotating 
		outState.putString("TrackInfoTitle", this.trackInfoTitle); 
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds both services and registers the four receivers; each receiver is created only
		// while its field is null, and onStop unregisters and nulls it, so every start pairs with
		// one stop.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		// The playback source is reread from the preferences on every start.
		playbackSource = PodcastPreferences.getPlayMode(this);
		bindAudioService();
		// The guard pair stops a second binding to the cache service while one is pending or
		// active.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheServiceIntent, cacheConnection, AudioCacheService.BIND_AUTO_CREATE);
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
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		Analytics.trackScreen(this, "Podcast");
}

	@Override
	protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels trackInfoTask, unbinds both services, detaches the cache service from
        // the adapter and unregisters every receiver.
        super.onStop();

		if (playlistExpandable && !Podcast17356_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds even while the binding is still pending, so no binding outlives the stop.
		if (serviceConnected || bindingRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindingRequested = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}

		if (audioCacheBound || audioCacheBinding) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		// With these cleared, POSITION_CHANGED broadcasts skip the progress update.
		progressBar = null;
		hideRefreshing();
		
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}
	
    @Override
	protected void onUserLeaveHint() {
    	AudioService svc = audioService;
    }
    
	/**
	 * Registered from onStart to onStop; turns cache broadcasts into list redraws, autoplay,
	 * toasts and a restart of trackInfoTask.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast17356 podcast;
		
		public AudioCacheServiceReceiver(Podcast17356 p) {
			podcast = p;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					int trackIndex = -1;
					if (podcast.playlist != null) {
						trackIndex = podcast.playlist.indexOfUri(fromUri);
					}
					// Autoplay needs the uri to belong to this playlist and the AUTOPLAY extra
					// from the download request; the service then gets this playlist and a PLAY
					// intent for that index, and bindAudioService reconnects when needed.
					if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
						if (podcast.audioService != null) {
					        podcast.audioService.setPlaylist(podcast.playlist);
					        podcast.audioService.updatePlaylist();
					        podcast.audioService.setUserInitiated(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, podcast, AudioService.class);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent);
						podcast.bindAudioService();
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				// The toast is shown only for files that belong to this playlist.
				if (fromUri != null && fromUri.length() > 0 && podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
				// Only the load of this podcast's cache file restarts trackInfoTask; a running
				// task is cancelled first.
				if (fileName != null && fileName.equals("Podcast17356_cache.dat")) {
					if (podcast.trackInfoTask != null) {
						podcast.trackInfoTask.cancel(true);
					}
					podcast.trackInfoTask = new Podcast17356_TrackInfoTask2(podcast);
					if (podcast.trackInfoTask != null) {
				        podcast.trackInfoTask.execute();
					}
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
				// A null or empty error message shows no toast.
				String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast17356 podcast;
	
		public AudioServiceReceiver(Podcast17356 p) {
			podcast = p;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this playlist.
			if (podcast.isPlaylistPlaying()) {
				if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
					int type = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
					// Update the list
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
					if (podcast.progressBar != null) {
						// Example: a SEEK_POSITION of 75000 moves the bar to 75000, and
						// TimeFormatter.formatMillis gives the text for time_current from the same
						// value.
						int pos = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
						podcast.progressBar.setProgress(pos);
						String current = TimeFormatter.formatMillis(pos);
						if (podcast.currentTimeView == null) {
							podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
						}
						if (podcast.currentTimeView != null) {
							podcast.currentTimeView.setText(current);
						}
					}
				} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
					// Service errors replace the title line through setTrackTitle, so they are
					// also saved in the bundle.
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");		
					if (errorMessage != null) {
						podcast.setTrackTitle(errorMessage);
					}
				}
			}
		}
		
	}

	/**
	 * Registered from onStart to onStop; takes loaded or expanded playlists from the manager's
	 * static slot, falls back to expanding when nothing was loaded, and hides the refresh progress
	 * when an expansion ends.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast17356 podcast;

		public PlaylistManagerReceiver(Podcast17356 p) {
			podcast = p;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Hand the playlist to the service only if it has none or already holds this one
				boolean samePlaylistOnService = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
				
				// samePlaylistOnService was computed from the old playlist, before the field is
				// replaced below, so it records whether the service had no list or held the
				// previous version of this one.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode playOrder = podcast.getPlayOrder();
				
				Playlist loadedPlaylist = Podcast17356_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// The loaded list gets repeat off and the activity's play order, is reconciled
					// with the service, shown, and written back to the JSON file.
					podcast.playlist = loadedPlaylist;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(playOrder);
					podcast.syncServicePlaylist(podcast.playlist);
					podcast.refreshListAdapter(podcast.getListView());
					podcast.savePlaylist();
					                    			
					if (samePlaylistOnService) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.updatePlaylist();
					}
					podcast.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand the base playlist if we can't find a saved one
				podcast.expandPlaylist();
			} else if ("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Computed before the field is replaced, as in the loaded case.
				boolean samePlaylistOnService = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

			    ShuffleMode mode = podcast.getPlayOrder();
				RepeatMode repeatMode = RepeatMode.OFF;
				
				Playlist pl = Podcast17356_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					podcast.playlist = pl;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(mode);
					podcast.syncServicePlaylist(podcast.playlist);

					podcast.refreshListAdapter(podcast.getListView());
					if (samePlaylistOnService) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.updatePlaylist();
					}
					podcast.invalidateOptionsMenu();
				}
				// Remove the progress indicator
				podcast.hideRefreshing();
		} else if ("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException on an unknown status name; only
					// ERROR_EXPANDING is acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							// Remove the progress indicator
							podcast.hideRefreshing();
							break;
						default:
							break;
					}
				}
			}
		}
		
	}

	/**
	 * Registered from onStart to onStop for the RINGTONE_SET and ERROR broadcasts of
	 * SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast17356 podcast;
		
		public SetRingtoneReceiver(Podcast17356 p) {
			podcast = p;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}

/*
 * Shows a podcast playlist as a list screen, plays it through a bound audio service and downloads
 * it through a bound cache service. On create it either builds the playlist from resource arrays
 * or asks a playlist manager service to load or expand a saved JSON playlist. Broadcasts from that
 * service later install the result and bind the list adapter. onStart binds both services and
 * registers four broadcast receivers, and onStop undoes these steps, so the activity reacts to
 * service events only while started. Taps on controls, options items and row context menu entries
 * become intents sent to the services, and background tasks fill a track info dialog by posting
 * their results back through a handler.
 */
package com.mivorio.dev529694.app550333;

import android.annotation.SuppressLint;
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

/**
 * Holds the playlist, the two service references and the track info dialog state as fields.
 * Lifecycle callbacks, click handlers and the nested receivers all share these fields, and the
 * receivers reach them through their activity reference.
 */
public class Podcast17354 extends SherlockListActivity implements View.OnClickListener {
	
	// Themes
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Index of the activity in the action bar navigation. -1 means not yet known, and onCreate
	 * asks ActionBarHelper for it only in that case.
	 */
	int themeId = -1;

	// Activity UI state
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * List scroll state captured in onSaveInstanceState and read back in onRestoreInstanceState,
	 * then applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * One reused toast for repeat mode messages, so a new message replaces the text on screen
	 * instead of stacking toasts.
	 */
	private Toast toast = null;
	/**
	 * When true, bindListAdapter may start track 0 once the playlist and the audio service both
	 * exist; it clears the flag after that check.
	 */
	boolean pendingRestore;
	/**
	 * Refresh action item from the options menu. It stays null until onCreateOptionsMenu finds it,
	 * and again when the refresh action is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that refresh progress was requested before the menu existed, so onCreateOptionsMenu
	 * can show it once refreshItem is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Last text put in the track title view, kept so it survives recreation through the saved
	 * state bundle.
	 */
	private String statusText;
	/**
	 * Cached title view. It is set back to null wherever the layout may change, so setStatusText
	 * looks it up again.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Connection callback object for the audio service; the same instance is passed to bindService
	 * and to unbindService.
	 */
	private ServiceConnection audioConnection = new Podcast17354_AudioServiceConnection(this);
	/**
	 * True once the audio service connection is up; together with audioServiceBinding it keeps
	 * startAudioService from binding twice.
	 */
	boolean audioServiceBound = false;
	/**
	 * True from the bindService call until onStop, covering the gap before the connection callback
	 * sets audioServiceBound.
	 */
	private boolean audioServiceBinding = false;

	// Audio Service
	AudioService audioService;
	
	/**
	 * Set before the cache service is bound in onStart and cleared when onStop unbinds it.
	 */
	private boolean cacheServiceBound;
	/**
	 * Cache service reference used for download status, resume positions and file paths; several
	 * paths send intents to the service class instead when it is null.
	 */
	AudioCacheService audioCache;
	/**
	 * Set true when the activity is retaining state for a configuration change, and reset in
	 * onPause.
	 */
	private boolean retainingConfig;

	// Action bar
	private boolean needRefreshAction;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
	 * it.
	 */
	private boolean shareActionEnabled = false;

	// Share
	private boolean shareEnabled = true;

	// Playlist
	private boolean playlistExpandable;
	/**
	 * Playlist shown in the list; it is replaced when the playlist manager broadcasts a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;

	// Track info
	volatile String lastBad7Html;
	/**
	 * True while the track info dialog is up; it is saved across recreation so the dialog contents
	 * and the playlist request can take it into account.
	 */
	boolean showingTrackInfo;
	/**
	 * Text fields shown in the track info dialog. Each section is hidden when its field is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Root view of the inflated track info dialog, used by onPrepareDialog and onSaveInstanceState
	 * to reach its child views.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved with the instance state and handed to the
	 * scroll restore runnable.
	 */
	int trackInfoScrollY;

	// Download
	private static boolean downloadEnabled = true;
	
	// Broadcast receivers
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Each receiver field is created and registered in onStart only when it is null, and onStop
	 * unregisters and nulls it, so a receiver is never registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	// Metadata
	AudioItem pendingItem;
	/**
	 * Bound to the looper of the thread that constructs the activity, so runnables posted from
	 * background task callbacks run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Background task now fetching track info; it is cancelled in onDestroy and cleared when its
	 * result is posted.
	 */
	TrackInfoTask infoTask;

	// SeekBar
	SeekBar seekBar;
	private ProgressTimer progressTimer = new ProgressTimer(new Podcast17354_ProgressTimerCallback(this));
	
	Runnable tickRunnable = new Podcast17354_ProgressTickRunnable(this);
	
	/**
	 * Current-position label, looked up lazily by AudioServiceReceiver on the first position
	 * broadcast.
	 */
	TextView timeCurrentView;

	// Screen rotation
	private int rotation = -1;

	// Offset added to list positions to get playlist indexes
	private int listOffset;
	
	// Ringtone
	private boolean ringtoneAllowed = false;
	/**
	 * The ringtone, notification and alarm flags gate the matching context menu groups 1, 2 and 3
	 * in onContextItemSelected.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	
	/**
	 * Builds the share text for one item: the title, then any album, artist and publish date in
	 * parentheses joined by commas, then the URI. For example, title "Ep 1", album "Show", no
	 * artist and a date give "Ep 1 (Show, <short date>) <uri>". With no title only the URI is
	 * used, and a null item or URI gives an empty description. The result is always wrapped in the
	 * listening_to format string.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if ((itemTitle != null) && (itemTitle.length() > 0)) {
				String itemAlbum = item.getAlbum();
				String itemArtist = item.getArtist();
				String itemDate = item.getPubDate();
				boolean hasAlbum = ((itemAlbum != null) && (itemAlbum.length() > 0));
				boolean hasArtist = ((itemArtist != null) && (itemArtist.length() > 0));
				boolean hasDate = ((itemDate != null) && (itemDate.length() > 0));
				if (hasAlbum || hasArtist || hasDate) {
					itemTitle = itemTitle + " (";
					if (hasAlbum) {
						itemTitle = itemTitle + itemAlbum;
						if (hasArtist) {
							itemTitle = itemTitle + ", " + itemArtist;
						}
						if (hasDate) {
							// The date string is parsed by DateParser and formatted as a short
							// abbreviated date for the device locale; the same step repeats in
							// each branch.
							itemTitle = itemTitle + ", " + DateUtils.formatDateTime(Podcast17354.this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						itemTitle = itemTitle + itemArtist;
						if (hasDate) {
							itemTitle = itemTitle + ", " + DateUtils.formatDateTime(Podcast17354.this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						itemTitle = itemTitle + DateUtils.formatDateTime(Podcast17354.this, DateParser.parse(itemDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					itemTitle = itemTitle + ")";
				}
				// Adds the space that separates the title part from the URI.
				if (itemTitle.length() > 0) {
					itemTitle = itemTitle + " ";
				}
				String itemFile = item.getUri();
				description = itemTitle + itemFile;
			} else {
				description = item.getUri();
				if ((description == null) || (description.length() <= 0)) {
					description = "";
				}
			}
		}
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Hands the chosen playlist item to SetRingtoneService for the given RingtoneManager type.
	 * Several checks come first, and each failure ends in a long toast: external storage must be
	 * mounted, a playlist and a valid item must exist, and the item must not be a live stream.
	 */
	private void setRingtone(int itemIndex, int type) {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem itemToSet = null;
				if (playlist.isValidIndex(itemIndex)) {
					itemToSet = playlist.getItem(itemIndex);
				}
				if (itemToSet != null) {
					if (itemToSet.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean canSetRingtone = true;
						// A device with phone type NONE cannot take a call ringtone, but
						// notification and alarm sounds are still allowed there.
						TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (telephony != null) {
							if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								canSetRingtone = false;
							}
						}
						if (canSetRingtone || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							// The service receives the item, the playlist's folder and the sound
							// type as extras.
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", itemToSet);
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis
	 * through as the oldest acceptable age. The result arrives later as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
	 */
	private void requestPlaylist(long maxAgeMillis) {
		final Intent intent =
			new Intent("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast17354_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17354_playlist.json");
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Attaches the playlist to the list: the first call creates the adapter, and later calls swap
	 * the playlist and cache service into the existing one. It then scrolls to the position
	 * saveListState stored. If a restore is pending, it starts track 0 when the service is
	 * stopped, or paused on another playlist.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast17354);
				setListAdapter(playlistAdapter);
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					// The adapter keeps its earlier cache service when none is bound yet.
					if (audioCache != null) {
						playlistAdapter.setCacheService(audioCache);
					}
				}
			}
			// Activity-private preferences written by saveListState; missing keys scroll to the
			// top of the list.
			final SharedPreferences privatePrefs = getPreferences(MODE_PRIVATE);
			if (privatePrefs != null) {
				final int listIndex = privatePrefs.getInt("listIndex", 0);
				final int listTop = privatePrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingRestore && (playlist != null) && (audioService != null)) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playlistMatch)) {
					playTrack(0);
				}
				// The restore check runs at most once; the flag is cleared whether or not a track
				// was started.
				pendingRestore = false;
			}
		}
	}
	
	/**
	 * Called when a metadata lookup finishes. It first clears the pending item and the task, so a
	 * later save or destroy no longer sees a running lookup, then posts the ready runnable to
	 * apply the result on the handler's thread.
	 */
	@SuppressLint("NewApi")
	void postMetadata(AudioItem forItem, StreamMetadata metadata) {
		pendingItem = null;
		infoTask = null;
		if (handler != null) {
			handler.post(new Podcast17354_TrackInfoReadyRunnable(this, forItem, metadata));
		}
	}

	// Fills the track info fields from the stream metadata, if there is any
	void applyMetadata(AudioItem forItem, StreamMetadata metadata) {
		// Compares by reference with the shared empty instance, which is what postMetadata
		// receives when a live stream lookup is skipped.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			final String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Radio" and song "Tune" give "Radio", two line separators, then
			// "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = forItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = forItem.getTitle();
			}
			// Builds five lines: online or offline from a non-zero status, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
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
		} else {
			trackInfoTitle = forItem.getTitle();
			trackInfoShoutcast = "";
		}
		// These fields are cleared on both paths, so their dialog sections end up hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = forItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service maps the URI to.
	 */
	boolean isTrackCached(String uri) {
		return (audioCache != null) && (uri != null) && (uri.length() > 0) && new File(audioCache.getPath(uri)).exists();
	}

	/**
	 * Applies a repeat mode to the service and the playlist when each is present. It also stores
	 * the mode's enum name under REPEAT_MODE in the named preference file that onClick reads back
	 * for the repeat button cycle. A null or empty toastText shows nothing, which is how the
	 * options menu items call it.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the next repeat tap reads the value just stored.
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			if ((toastText != null) && (toastText.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	/**
	 * True when the value is non-null and differs from lastBad7Html. The track info path passes a
	 * live stream URI here and skips the network lookup when this returns false.
	 */
	private boolean isUnseen(String busyMessage) {
		return (busyMessage != null) && !busyMessage.equals(lastBad7Html);
	}
	
	/**
	 * Starts playback at this adapter position. It marks the item current in the playlist, hands
	 * the playlist to the service and sends the play action with the index. If the cache holds a
	 * resume position of 0 or more for the URI, SEEK_TO makes the service start from there.
	 * Nothing is sent when the adapter has no item at that position or the service is not yet
	 * bound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Reads the item through the list adapter, so index must be a valid adapter position.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			final Intent intent =
				new Intent(audioService.getPlayAction(),
					null,
					Podcast17354.this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
			
			if (audioCache != null) {
				String track = item.getUri();
				int cachePos = audioCache.getProgress(track);
				if (cachePos >= 0) {
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", cachePos);
				}
			}
			
			startService(intent);

			// Forces setStatusText to look the title view up again.
			trackTitleView = null;

			// Binding with the play intent also connects the activity on a first play, and
			// audioServiceBinding stops startAudioService from binding a second time.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	// Connect the playlist to the audio service, if necessary
	static void syncPlaylist(Podcast17354 activity, Playlist playlist) {
		// When the service holds a playlist with the same content as a different instance, the
		// current index is carried over. It uses the service's own index if that still points at
		// the item being played, otherwise a search by item and then by URI. A service playing
		// some other playlist is left alone by returning early, so it never receives this
		// playlist.
		if ((activity.audioService != null) && (playlist != null)) {
			Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList != null) {
				// Must run before the comparison calls below.
				Playlist.prepareComparison();
				if (!serviceList.isSameInstance(activity.playlist)) {
					if (serviceList.isSamePlaylist(playlist)) {
						int index = serviceList.getCurrentIndex();
						if ((index == -1) || !AudioItem.isSameItem(serviceList.getItem(index), activity.audioService.getCurrentItem())) {
							index = -1;
							final AudioItem currentlyPlayingItem = activity.audioService.getCurrentItem();
							if (currentlyPlayingItem != null) {
								index = playlist.indexOf(currentlyPlayingItem);
								if (index == -1) {
									final String uri = currentlyPlayingItem.getUri();
									index = playlist.indexOfUri(uri);
								}
							}
						}
						if (playlist.isValidIndex(index)) {
							playlist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				// Copies the service's player state so the row indicators match what is actually
				// playing.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}
			// Also reached when the service has no playlist, in which case this playlist is simply
			// installed.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.updatePlaylist();
		}
	}

	/**
	 * Stores the text so it can be saved, then shows it in the track title view if the current
	 * layout has one.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other type throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String ringtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Starts a refresh. An empty playlist with this screen's name and settings becomes the
	 * manager's current playlist, and the manager is asked to expand it from the four resource
	 * arrays and save the result to the JSON file. Progress shows until a PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast is shown and the
	 * existing playlist is bound again.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
			"com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Podcast17354_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(Podcast17354.this)
			.setName("Podcast17354/podcast_playlist_550333_529694_17354")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17354_Episode")
			.build();
		if (newPlaylist != null) {
			// Must be set before startService, because the manager works on the playlist held in
			// this slot.
			Podcast17354_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17354_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17354_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17354_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17354_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17354_playlist.json");
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Supplies the shuffle mode for the playlists built or received in this file. With forcedMode
	 * set to SEQUENTIAL, that value is what callers get.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode forcedMode = ShuffleMode.SEQUENTIAL;
		if (forcedMode != null) {
			return forcedMode;
		} else if (playlist != null) {
			return playlist.getShuffleMode();
		} else if (audioService != null) {
			return audioService.getShuffleMode();
		} else {
			return ShuffleMode.SEQUENTIAL;
		}
	}
	
	/**
	 * Stores the first visible row and its pixel offset from the list top, plus the playlist's
	 * player state name and current index, in activity-private preferences. bindListAdapter reads
	 * the row and offset back; this is called from onPause and before a refresh.
	 */
	private void saveListState() {
		final int firstPos = getListView().getFirstVisiblePosition();
		final View firstView = getListView().getChildAt(0);
		// An empty list has no child view, so an offset of 0 is stored.
		final int top = (firstView == null) ? 0 : firstView.getTop();
		final SharedPreferences privatePrefs = getPreferences(MODE_PRIVATE);
		if (privatePrefs != null) {
			final SharedPreferences.Editor editor = privatePrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPos);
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
	 * True only when a playlist and the service both exist and the service holds a playlist with
	 * the same content. Prev, next and the service receiver use it to decide whether the service
	 * is playing this list.
	 */
	final boolean hasActivePlayback() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. While the service is active, the text is the
	 * now-playing text in the listening_to format, unless it equals the no_track string, followed
	 * by the current item's URI. Otherwise it describes the playlist's current item. If none of
	 * that yields text, it falls back to listening_to with the activity title.
	 */
	private Intent buildShareIntent() {
		String shareSuffix = "";
		if ((audioService != null) && audioService.isActive()) {
			String radioStation = audioService.getNowPlayingText();
			if ((radioStation != null) && (radioStation.length() > 0) &&
					!radioStation.equals(getString(R.string.no_track))) {
				radioStation = getString(R.string.listening_to, radioStation);
				shareSuffix = radioStation;
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null) {
				// The space is added only when there is text before the URI.
				if (shareSuffix.length() > 0) {
					shareSuffix = shareSuffix + " ";
				}
				shareSuffix = shareSuffix + currentTrack.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			shareSuffix = describeItem(item);
		}
		if (shareSuffix.length() == 0) {
			shareSuffix = getString(R.string.listening_to,
					ActionBarHelper.getActivityTitle(this, themeId));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSuffix);
		return shareIntent; 
	}
	
	/**
	 * Shows a spinning action view on the refresh item. Before the menu exists it only sets
	 * progressWhenReady, so onCreateOptionsMenu can call back in.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the spinner and any deferred request, so a menu created later will not show progress.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Asks the manager to write the current playlist to the JSON file. The playlist is handed over
	 * through the manager's static current-playlist slot before the intent starts, and completion
	 * comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylistFile() {
		final Intent intent =
				new Intent("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.SAVE",
					null,
					this,
					Podcast17354_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17354_playlist.json");
		
		Podcast17354_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Binds to the audio service with the START action and player type 2 unless a bind is already
	 * done or under way. The connection object then supplies audioService.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			final Intent intent =
				new Intent("com.mivorio.dev529694.app550333.audio.action.START",
					null,
					this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets ActivityTracker see the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the player buttons. Play, pause and stop send the service's own action strings to
	 * its class and do nothing until the service is bound; play also pushes the playlist and
	 * current index first. Prev and next go through the service when it is playing this playlist,
	 * and otherwise only move the playlist's current index and redraw the rows. The repeat box
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					final Intent intent =
						new Intent(audioService.getPlayAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					// With no playlist, the service is told to play index 0.
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17354");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent =
						new Intent(audioService.getPauseAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent =
						new Intent(audioService.getStopAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (hasActivePlayback()) {
					final Intent intent =
						new Intent(audioService.getPreviousAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						// Without active playback only the highlighted row changes; nothing starts
						// playing.
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (hasActivePlayback()) {
					final Intent intent =
						new Intent(audioService.getNextAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode newShuffleMode =
						(getShuffleMode() == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
				String toastText = "";
				if (newShuffleMode == ShuffleMode.SEQUENTIAL) {
					toastText = getString(R.string.audio_shuffle_is_off);
				} else {
					toastText = getString(R.string.audio_shuffle_is_on);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Reads the stored mode back by name, and a missing value means OFF, so the first
				// tap selects ONE_TRACK. valueOf throws IllegalArgumentException for a stored name
				// that is not a RepeatMode constant.
				RepeatMode currentRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				RepeatMode newRepeatMode;
				String toastText = "";
				switch (currentRepeatMode) {
					case OFF:
						newRepeatMode = RepeatMode.ONE_TRACK;
						toastText = getString(R.string.repeating_current_song);
						break;
					case ONE_TRACK:
						newRepeatMode = RepeatMode.ALL_TRACKS;
						toastText = getString(R.string.repeating_all_songs);
						break;
					case ALL_TRACKS:
						newRepeatMode = RepeatMode.OFF;
						toastText = getString(R.string.repeat_is_off);
						break;
					default:
						return;
				}
				applyRepeatMode(newRepeatMode, toastText);
			}
		}
	}
	
	/**
	 * Runs a context menu choice. The item id carries the list position set by
	 * onCreateContextMenu, and the group id picks the action; adding listOffset turns the position
	 * into a playlist index. An item id of -1 and any unknown group go to the superclass. Every
	 * known group counts as handled, even when its checks stopped it from acting.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handledLocally = false;
		final int index = item.getItemId();
		if (index != -1) {
			final int adapterIndex = index + listOffset;
			switch (item.getGroupId()) {
				// Groups 1 to 3 need the matching allowed flag before a sound is set.
				case 1: // Set Ringtone
					if (ringtoneAllowed) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Set Notification
					if (notificationAllowed) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Set Alarm
					if (alarmAllowed) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							final AudioItem selectedItem = playlist.getItem(adapterIndex);
							if (selectedItem != null) {
								String text = describeItem(selectedItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to,
											ActionBarHelper.getActivityTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
				case 6: // Show Track Info
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(adapterIndex);
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							pendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				// Download and play: with the cache bound, the request goes straight to it;
				// otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache service. The
				// later DOWNLOADED broadcast plays the track through AudioCacheServiceReceiver.
				case 11: // Download and Play
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(adapterIndex);
						if ((selectedItem != null) && selectedItem.isDownloadable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCache != null) {
									audioCache.requestDownload(selectedItem.getUri(), false, true);
								} else {
									final Intent serviceIntent =
											new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);

									serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
								Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17354");
							}
						}
					}
					break;
				// Same as group 11 but with autoplay off, so the file is only stored.
				case 12: // Download
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(adapterIndex);
						if ((selectedItem != null) && selectedItem.isDownloadable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCache != null) {
									audioCache.requestDownload(selectedItem.getUri(), false, false);
								} else {
									final Intent serviceIntent =
											new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);

									serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}
					break;
				case 13: // Cancel Download
					if ((playlist != null) && (audioCache != null)) {
						final AudioItem selectedItem = playlist.getItem(adapterIndex);
						if (selectedItem != null) {
							audioCache.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				// Stream and Play both start playback at this position through playTrack.
				case 14: // Stream
					playTrack(adapterIndex);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17354");
					break;
				case 15: // Play
					playTrack(adapterIndex);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17354");
					break;
				case 16: // Pause
				{
					boolean itemPlaying = false;
					if ((audioService != null) && (playlist != null)) {
						// Pause acts only when this row is the current item of the playlist the
						// service holds.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex)) {
							itemPlaying = true;
						}
					}
					if (itemPlaying) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						final Intent intent =
							new Intent(audioService.getPauseAction(),
								null,
								Podcast17354.this,
								audioService.getClass());
						startService(intent);
					}
					break;
				}
				case 17: // Stop
				{
					boolean itemPlaying = false;
					if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex)) {
							itemPlaying = true;
						}
					}
					if (itemPlaying) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						final Intent intent =
							new Intent(audioService.getStopAction(),
								null,
								Podcast17354.this,
								audioService.getClass());
						startService(intent);
					}
					break;
				}
				// Rewind: for the playing row, the service seeks to 0 and the cached resume
				// position is reset; for any other row, only the cached position is reset.
				// itemPlaying is reused here to mean that something changed, which redraws the
				// list.
				case 18: // Rewind
				{
					boolean itemPlaying = false;
					if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adapterIndex)) {
							itemPlaying = true;
						}
						if (itemPlaying) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCache != null) {
								String track = playlist.getUri(adapterIndex);
								audioCache.setProgress(track, 0);
							}
						} else if (audioCache != null) {
							String track = playlist.getUri(adapterIndex);
							audioCache.setProgress(track, 0);
							itemPlaying = true;
						}
						if (itemPlaying) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Delete goes to the bound cache, or as a DELETE intent to the cache service when
				// it is not bound; the DELETED broadcast then shows a toast.
				case 19: // Delete
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(adapterIndex);
						if (selectedItem != null) {
							if (audioCache != null) {
								audioCache.deleteItem(selectedItem.getUri());
							} else {
								final Intent serviceIntent =
										new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);

								serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			handledLocally = true;
		} else {
			handledLocally = super.onContextItemSelected(item);
		}

		return handledLocally;
	}

	/**
	 * Sets up the list screen and restores track info and refresh state from the bundle. It then
	 * gets the playlist directly from resource arrays when it is not expandable, or through a load
	 * request to the manager when it is. If the manager is already loading or expanding, no new
	 * request is made and the running one is left to broadcast its result.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.setAppContext(this);

		// themeId keeps its value if already set, so ActionBarHelper is asked only once.
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Needed for onCreateContextMenu to be called on long presses of list rows.
		registerForContextMenu(listView);
	
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Sets an ARGB colour on the frosting layer over the background.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean showWhileLoading = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String debugMsg = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog that was showing, or a lookup that was pending, makes the playlist load
			// below ask for a fresh copy.
			showWhileLoading = showingTrackInfo;
			if (pendingItem != null) {
				showWhileLoading = true;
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
				setStatusText(statusText);
			}
			// These three restore the refresh action state, so a refresh still running after
			// recreation keeps its spinner.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Every creation starts without a pending restore.
		pendingRestore = false;

		// Get playlist
		if (!Podcast17354_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17354_track_types, R.array.Podcast17354_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A maximum age of 0 is passed when track info is involved, and one day
				// (DateUtils.DAY_IN_MILLIS) otherwise.
				requestPlaylist(showingTrackInfo || showWhileLoading ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// so the list can be bound at once.
				playlist =
					new PlaylistBuilder(this)
						.setName("Podcast17354/podcast_playlist_550333_529694_17354")
						.setTrackResources(this, R.array.Podcast17354_track_files, R.array.Podcast17354_track_titles, R.array.Podcast17354_track_descriptions, R.array.Podcast17354_track_types)
						.setSource(PlaylistSource.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17354_Episode")
						.build();

				bindListAdapter(listView);
			}
		} else {
			// After recreation the saved flags are kept; on a fresh start they are computed from
			// the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17354_track_types, R.array.Podcast17354_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows the spinner; a plain load does not.
			if (Podcast17354_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
				
		// Makes the volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.onCreate(this, contentLayout);

		ScreenHelper.init(this);
		// Keep track of screen orientation
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the long-press menu for a row. Each entry's item id is the raw list position and its
	 * group id is the action, which onContextItemSelected decodes. With the cache bound, items
	 * that can play without a download get play, pause, stop, rewind and delete; other items get
	 * download, cancel, stream, pause, stop and rewind according to cache status. Share and track
	 * info are added for any valid index, and nothing at all for an invalid one.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		final int menuIndex = listOffset + info.position;

		if (playlist != null) {
			if (playlist.isValidIndex(menuIndex)) {
				AudioItem selectedItem = playlist.getItem(menuIndex);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				if (audioCache != null) {
					// Items that need no download are offered direct playback controls here.
					if ((selectedItem == null) || !selectedItem.isDownloadable() || selectedItem.isLocalFile() || audioCache.isDownloaded(selectedItem.getUri())) {
						boolean itemPlaying = false;
						if ((audioService != null) && (playlist != null)) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
								itemPlaying = true;
							}
						}
						
						final PlayerState playerState = playlist.getPlayerState();
						// Play is offered unless this row is the one already playing.
						if (!itemPlaying || (playerState != PlayerState.Playing)) {
							menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
						}
						if (itemPlaying) {
							if ((playerState == PlayerState.Playing) || (playerState == PlayerState.Preparing)) {
								menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
							}
							if (playerState != PlayerState.Stopped) {
								menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
							}

							// Rewind appears for the playing row only once the service position is
							// past 0, and for other rows when the cache holds a resume position
							// above 0.
							if ((audioService != null) && (audioService.getPosition() > 0)) {
								menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						} else if (audioCache.getProgress(selectedItem.getUri()) > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}

						if ((selectedItem != null) && audioCache.isDownloaded(selectedItem.getUri())) {
							menu.add(MENU_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
						}
					} else {
						if (downloadEnabled) {
							String track = selectedItem.getUri();
							boolean canDownload = false;
							if (audioCache != null) {
								final CacheStatus status = audioCache.getStatus(track);
								// Download is offered only when the file is not queued,
								// downloading, downloaded or playing; Download and Play is also
								// withheld while it streams.
								canDownload = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
										&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
							}
							if (canDownload) {
								if (audioCache.getStatus(selectedItem.getUri()) != CacheStatus.STREAMING) {
									menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
								}
								menu.add(MENU_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
							}
						}
						
						String track = selectedItem.getUri();
						// Cancel appears only during an active download.
						boolean canCancel = (audioCache != null) ? audioCache.getStatus(track) == CacheStatus.DOWNLOADING : false;
						if (canCancel) {
							menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
						}
						
						track = selectedItem.getUri();
						boolean canStream = false;
						if (audioCache != null) {
							final CacheStatus status = audioCache.getStatus(track);
							// Stream is hidden while the file streams, downloads, is downloaded or
							// plays; a queued file can still be streamed.
							canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING)
									&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
						}
						if (canStream) {
							menu.add(MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
						}
						
						boolean itemPlaying = false;
						if ((audioService != null) && (playlist != null)) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
								itemPlaying = true;
							}
						}
						
						if (itemPlaying) {
							if (audioService.isPlaying()) {
								menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
							}
						}
						
						if (itemPlaying && (audioService.isPlaying() || audioService.isPaused())) {
							menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);

							if ((audioService != null) && (audioService.getPosition() > 0)) {
								menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
							}
						} else if (audioCache.getProgress(selectedItem.getUri()) > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				}
				
				if (shareEnabled) {
					menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
				// Group 6 is the track info action in onContextItemSelected.
				menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			}
		}
	}

	/**
	 * Creates each managed dialog once for its id: the shared error dialog, the track info dialog
	 * around a freshly inflated layout, or an indeterminate progress dialog shown while info is
	 * fetched. onPrepareDialog fills in the contents each time a dialog is shown.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ERROR_DIALOG:
				dialog = DialogFactory.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
			{
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
				// fields inside this dialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17354_TrackInfoDismissListener(this))
					.setOnCancelListener(new Podcast17354_TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Podcast17354_GettingTrackInfoCancelListener(this));
				dialog = progress;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the options, then wires or removes the share provider, adds ActionBarHelper's items
	 * and keeps or removes the refresh item. refreshItem is only found here, so a spinner
	 * requested earlier through progressWhenReady is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, from the playback state
					// at that moment.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the service reference and the background image
	 * drawables, so the destroyed activity no longer holds them.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen for the tapped row, passing its playlist index and making this
	 * playlist the manager's current one so that screen can read it. CLEAR_TOP reuses an episode
	 * screen already in the task, and ActivityTracker performs the launch.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adapterIndex = listOffset + position;
		if (adapterIndex >= 0) {
			final Intent intent = new Intent(this, Podcast17354_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", adapterIndex);

			Podcast17354_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu; any item not marked handled here is offered to ActionBarHelper and
	 * then to the superclass. The shuffle items change only the playlist and are not marked
	 * handled. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledLocally = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					final Intent intent =
						new Intent(audioService.getStopAction(),
							null,
							Podcast17354.this,
							audioService.getClass());
					startService(intent);
				}
				handledLocally = true;
				break;
			}
			case R.id.share: {
				final Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handledLocally = true;
				break;
			}
			case R.id.refresh: {
				// Saving the scroll position first lets bindListAdapter return to it when the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17354");
				Analytics.logSecondaryEvent("Podcast", "Refresh", null);
				handledLocally = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				final ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					playlist.setShuffleMode(newShuffleMode);
				}
				break;
			}
			case R.id.shuffle_mode_off: {
				final ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(newShuffleMode);
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handledLocally = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handledLocally = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handledLocally = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				boolean currentItemPlaying = false;
				if ((playlist != null) && (audioService != null)) {
					currentItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int playlistPos = playlist.getCurrentIndex();
					// Opens the episode screen only for this playlist's current track while the
					// service holds the same playlist, matching the visibility rule in
					// onPrepareOptionsMenu.
					if (currentItemPlaying && (playlistPos != -1)) {
						final Intent intent = new Intent(this, Podcast17354_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", playlistPos);
						
						Podcast17354_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handledLocally = true;
				break;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				handledLocally = true;
				break;
			}
		}
		
		handledLocally = handledLocally || ActionBarHelper.handleMenuItem(this, item);

		return handledLocally || super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the list scroll position and playback position each time the screen leaves the
	 * foreground.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;			
	}

	/**
	 * Fills a dialog each time it is shown. For track info, each of the five sections shows its
	 * text, heading and divider when non-empty and hides all three otherwise. For the progress
	 * dialog, it starts the lookup for pendingItem: live streams use a metadata fetch, assets a
	 * file-descriptor task and anything else a stream info task, with results coming back through
	 * listener objects. A null pending item posts the no-info runnable and logs an event.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Sections are filled only while showingTrackInfo is set.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll offset is applied after the text has been laid
							// out.
							scrollView.post(new Podcast17354_ScrollRestoreRunnable(this, scrollView));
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem forItem = pendingItem;
			if (forItem != null) {
				if (forItem.getTrackType().isLiveStream()) {
					// When the URI matches lastBad7Html, no fetch runs and empty metadata is
					// posted, leaving only the title and description.
					if (isUnseen(forItem.getUri())) {
						pendingItem = forItem;
						final Podcast17354_StreamMetadataListener callback = new Podcast17354_StreamMetadataListener(this, forItem);
						final String url = forItem.getUri();
						final MetadataFetchTask infoTask = new MetadataFetchTask(callback);
						this.infoTask = infoTask;
						infoTask.execute(url);
					} else {
						postMetadata(forItem, StreamMetadata.empty());
					}
				} else {
					pendingItem = forItem;
					final Podcast17354_TrackInfoListener callback = new Podcast17354_TrackInfoListener(this, forItem);
					if (forItem.isAsset()) {
						final AssetTrackInfoTask infoTask = new AssetTrackInfoTask(callback);
						this.infoTask = infoTask;
						try {
							String url = forItem.getUri();
							// Asset items live under the playlist folder; a null or empty folder
							// means the URI is already the asset path. Example: folder "audio" and
							// URI "a.mp3" give "audio/a.mp3".
							String folderName = playlist != null ? playlist.getFolder() : null;
							if ((folderName != null) && !"".equals(folderName)) {
								url = folderName + "/" + url;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(url);
							infoTask.execute(assetFd);
						} catch (IOException e) {
							e.printStackTrace();
							this.infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Podcast17354_TrackInfoErrorRunnable(this, forItem));
							}
						}
					} else {
						final StreamInfoTask infoTask = new StreamInfoTask(callback);
						this.infoTask = infoTask;
						infoTask.execute(forItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Podcast17354_NoTrackInfoRunnable(this));
				}
				Analytics.logSecondaryEvent("Podcast",  "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ERROR_DIALOG) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Shows go-to-current-track only when the service plays this playlist and the playlist has a
	 * current index other than -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean currentItemPlaying = false;
			if ((playlist != null) && (audioService != null)) {
				currentItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistPos = playlist.getCurrentIndex();
				gotoItem.setVisible(currentItemPlaying && (playlistPos != -1));
			} else {
				gotoItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, checks what the manager last did. After an expansion it expands
	 * again, and after a save it reloads the file with a one-day maximum age; other states make no
	 * request.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17354_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Only the list scroll state is read here; onCreate reads the other saved values.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the list scroll state once and clears it, so a later resume does not jump back.
	 */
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
	 * Marks that a configuration change is keeping state; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, any pending track info item, the dialog state and texts, the refresh
	 * flags and the status text under the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The dialog's live scroll offset is read only while it is showing; otherwise the
				// last stored value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Reads the play mode preference, binds the audio and cache services and registers the four
	 * receivers. Each receiver is registered only if its field is null, so onStop must clear the
	 * fields it unregisters.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		
		playMode = PodcastPreferences.getPlayMode(this);

		startAudioService();
		
		// The cache service is bound only when neither audioBound nor cacheServiceBound is set;
		// onStop clears both after unbinding.
		if (!audioBound) {
			if (!cacheServiceBound) {
				cacheServiceBound = true;
				final Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
				bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
			}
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
		
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		Analytics.trackScreen(this, "Podcast");
	}


	/**
	 * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, then cancels the cache load task and unbinds both services. It also detaches the
	 * cache from the adapter, unregisters every receiver, drops view references and hides refresh
	 * progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Podcast17354_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinds even while binding is still in progress, because bindService was already called.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null) {
			// The cast picks the PlaylistListener overload when passing null.
			playlistAdapter.setCacheService((PlaylistListener) null);
		}
		
		if (audioBound || cacheServiceBound) {
			unbindService(cacheConnection);
			audioBound = false;
			cacheServiceBound = false;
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
		
		trackTitleView = null;
		// Position broadcasts skip the seek bar while it is null.
		seekBar = null;
		
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.startTracking(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
	
	/**
	 * Connection for the cache service, bound in onStart and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new Podcast17354_AudioCacheConnection(this);
	
	/**
	 * Reacts to cache service broadcasts for the activity it was made with. Status changes redraw
	 * the list, and a finished download with autoplay plays that track. Deleting a track in this
	 * playlist shows a toast, loading the cache file restarts the cache load task, and errors that
	 * carry a message show it as a toast.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast17354 activity;

		public AudioCacheServiceReceiver(Podcast17354 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					int index = -1;
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(fromUri);
					}
					// Broadcasts for URIs that are not in this playlist are ignored.
					if (index != -1) {
						if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
							if (activity.audioService != null) {
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.updatePlaylist();
								activity.audioService.setUserInitiated(true);
							}
							// The PLAY intent goes to the service even when it is not bound yet;
							// startAudioService then binds so audioService gets set.
							final Intent serviceIntent =
								new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
									null,
									activity,
									AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
							serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
							activity.startService(serviceIntent);
							activity.startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					int index = -1;
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(fromUri);
					}
					if (index != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
				// Only the load of this screen's cache file restarts the task, and a running task
				// is cancelled first so two never run together.
				if ((filename != null) && filename.equals("Podcast17354_cache.dat")) {
					if (activity.cacheLoadTask != null) {
						activity.cacheLoadTask.cancel(true);
					}
					activity.cacheLoadTask = new Podcast17354_CacheLoadTask(activity);
					if (activity.cacheLoadTask != null) {
						activity.cacheLoadTask.execute();
					}

					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Task started when the cache file loads; it is cancelled when replaced and in onStop.
	 */
	Podcast17354_CacheLoadTask cacheLoadTask;

	/**
	 * Installs playlists produced by the manager service. LOADED and EXPANDED both take the
	 * manager's current playlist, force repeat OFF and the shuffle mode from getShuffleMode, sync
	 * it with the service and bind the list. LOADED also saves it, and EXPANDED also hides the
	 * spinner. NOT_LOADED starts an expansion instead.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast17354 activity;

		public PlaylistManagerReceiver(Podcast17354 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Evaluated before activity.playlist is replaced, so it compares the service
				// against the old list; a service with no playlist also counts.
				boolean wasPlaying = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.getShuffleMode();
				final Playlist playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					Podcast17354.syncPlaylist(activity, activity.playlist);
					activity.bindListAdapter(activity.getListView());
					activity.savePlaylistFile();
					// Handing the new list to the service again covers the case where syncPlaylist
					// returned early because the content changed.
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					activity.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.getShuffleMode();
				final Playlist playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					Podcast17354.syncPlaylist(activity, activity.playlist);
					activity.bindListAdapter(activity.getListView());
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					activity.invalidateOptionsMenu();
				}
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast17354 activity;

		public SetRingtoneReceiver(Podcast17354 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Checked together with cacheServiceBound before the cache service is bound, and cleared in
	 * onStop.
	 */
	boolean audioBound;

	/**
	 * Handles audio service broadcasts only while hasActivePlayback is true, so events about
	 * another playlist are dropped. State changes redraw the rows, position changes move the seek
	 * bar and time label, and errors become the status text.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast17354 activity;

		public AudioServiceReceiver(Podcast17354 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (activity.hasActivePlayback()) {
				
				if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
					final String playerState = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
					final int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// Example: a position of 65000 ms sets the seek bar progress to 65000 and
						// the label to TimeFormatter.formatMillis(65000).
						int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						if (activity.timeCurrentView == null) {
							activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
						}
						if (activity.timeCurrentView != null) {
							activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
						}
					}
				} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setStatusText(errorMessage);
					}
				}
			}
		}
	}
	
	boolean audioSetUp = false;
	
	/**
	 * Context menu group ids; each must match a case label in onContextItemSelected.
	 */
	private static final int MENU_GROUP_PLAY = 15; 
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;
	private static final int MENU_GROUP_SHARE = 4;
	
	/**
	 * Dialog ids for showDialog; the track info lookup is opened with showDialog(3), which is
	 * DIALOG_GETTING_TRACK_INFO.
	 */
	private static final int DIALOG_ERROR_DIALOG = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
}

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
import java.util.Date;

/**
 * Episode list for this podcast. While started it binds to AudioService and AudioCacheService and
 * registers four broadcast receivers, and onStop releases all of them. Its Playlist either comes
 * from Podcast17369_PlaylistManager, which loads or expands it, or is built directly from the
 * track resource arrays.
 */
public class Podcast17369 extends SherlockListActivity
	implements View.OnClickListener {

	/**
	 * Static, so one value is shared by every instance. It gates the download entries in
	 * onCreateContextMenu.
	 */
	private static boolean downloadEnabled = true;

	Podcast17369_CacheLoadTask cacheLoadTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * onPrepareDialog compares this with a stream's URI to decide whether to fetch metadata again.
	 * It is saved and restored under "LastBad7Html".
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;
	/**
	 * Cleared by updateListAdapter only once both a playlist and a bound service exist.
	 */
	boolean pendingAutoStart;
	private MenuItem refreshItem;
	/**
	 * True means a spinner was requested before the refresh menu item existed, and
	 * onCreateOptionsMenu applies it later. It is also saved across configuration changes.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices, in the context menus and in
	 * onListItemClick.
	 */
	private int headerOffset;
	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private String statusText;
	AudioService audioService;
	private Podcast17369$AudioServiceReceiver audioReceiver;
	/**
	 * cacheBinding stops a second bindService while one is pending. onStop resets both flags so
	 * the next onStart binds again.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	private Podcast17369$AudioCacheServiceReceiver cacheReceiver;
	private Podcast17369$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17369$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 means not looked up yet, and onCreate fetches the theme only in that case.
	 */
	int themeId = -1;
	private PlayMode streamMode = PlayMode.STREAM;
	/**
	 * One Toast is reused, so each repeat-mode message replaces the text of the one before.
	 */
	private Toast toast = null;
	/**
	 * Same pattern as the cache flags: bindPlayer checks both, and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean showShareAction = false;
	boolean playRequested = false;
	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new Podcast17369_PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new Podcast17369_CacheServiceConnection8(this);
	Runnable progressUpdater = new Podcast17369_ProgressUpdateRunnable(this);

	// Format a track name and maybe some info about it
	private String formatItemTitle(AudioItem item) {
		// Default to empty text
		String title = "";

		// Get the audio item's title
		if (item != null) {
			// Album, artist and date are added only when the title is non-empty. An empty title
			// falls back to the bare URI, or to "" if there is none. A null item also gives ""
			// wrapped in the listening_to string.
			title = item.getTitle();

			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getPubDate();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);

				// The parentheses appear only if at least one field is present. Fields always come
				// in the order album, artist, date, joined by ", ". For example, title "Intro",
				// artist "Band" and URI "x.mp3" give "Intro (Band) x.mp3".
				if (hasAlbum || hasArtist || hasDate) {
					title = title + " (";

					if (hasAlbum) {
						title += album;

						if (hasArtist) {
							title += ", " + artist;
						}

						if (hasDate) {
							// The raw date is reparsed and shown as an abbreviated local date
							// without a time.
							Date localDate = DateParser.parse(date);
							long timestamp = localDate.getTime();
							date = DateUtils.formatDateTime(this, timestamp,
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

							title += ", " + date;
						}
					} else if (hasArtist) {
						title += artist;

						if (hasDate) {
							Date localDate = DateParser.parse(date);
							long timestamp = localDate.getTime();
							date = DateUtils.formatDateTime(this, timestamp,
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

							title += ", " + date;
						}
					} else if (hasDate) {
						Date localDate = DateParser.parse(date);
						long timestamp = localDate.getTime();
						date = DateUtils.formatDateTime(this, timestamp,
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						title += date;
					}

					title += ")";
				}

				// Add the track name
				if (title.length() > 0) {
					// The title is non-empty on this branch, so a space always separates it from
					// the URI.
					title += " ";
				}
				title += item.getUri();
			} else {
				String track = item.getUri();
				if (track != null && track.length() > 0) {
					// Use the track name
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}

		// Wrap the title in the "listening to" text
		return getString(R.string.listening_to, title);
	}

	// Set a track as ringtone, notification sound or alarm sound
	private void setAsRingtone(int position, int ringtoneType) {
		// Setting a sound needs mounted external storage. Without it, only a toast naming the type
		// is shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Get the selected item or null if it couldn't be gotten
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					// Live streams are refused for all three types.
					if (item.getTrackType().isLiveStream()) {
						// Live streams can't be set
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							 getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Set the ringtone
						boolean cellPhone = true;
						TelephonyManager telephonyManager =
							(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// If the TelephonyManager is missing the device is treated as a phone.
						// Only PHONE_TYPE_NONE marks a device without a phone.
						if (telephonyManager != null &&
							telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							cellPhone = false;
						}

						// On devices without a phone only the ringtone type is refused.
						// Notification and alarm sounds still go ahead.
						if (!cellPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work with the item, its folder and the
							// type. Its result comes back as a broadcast to SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
							String folder = playlist.getFolder();
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", folder);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// Load a saved playlist if we have one
	private void loadPlaylist(long maxAge) {
		// The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. NOT_LOADED leads to
		// expandPlaylist. The file name must match the one savePlaylist and expandPlaylist use.
		Intent manager = new Intent(
			"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.LOAD", null, this,
			Podcast17369_PlaylistManager.class);
		manager.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
			"Podcast17369_playlist.json");

		// Set the max age of the playlist file
		manager.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		// Start the service
		startService(manager);
	}

	// Update all the list adapter settings
	void updateListAdapter(ListView listView) {
		// Set the list adapter and scrolling position
		if (listView != null) {
			// The adapter is created only once. Later calls swap in the current playlist, and the
			// cache service only when it is non-null, so a null never replaces the one the adapter
			// already has.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
					cacheService, R.layout.podcast_list_row_podcast17369);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheService(cacheService);
					}
				}
			}

			// Restore the user's location in the list
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Keys written by saveListPosition. Defaults of 0 and 0 mean the top of the list.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Start playing if a start is pending
			if (pendingAutoStart && playlist != null && audioService != null) {
				// Auto-start plays the first track when the service is waiting for a playlist, or
				// when it is paused on a list that isn't equivalent to ours.
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped()) {
					// Audio service is waiting on playlist
					playTrack(0);
				} else if (audioService.isPaused() && !sameList) {
					// Audio service is paused with a different list
					playTrack(0);
				}

				pendingAutoStart = false;
			}
		}
	}

	// Show metadata for a track
	void showTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// Forget the pending request
		trackInfoTask = null;
		// Clearing these first means onSaveInstanceState no longer records a pending fetch.
		trackInfoItem = null;

		// Show what we've got
		if (handler != null) {
			// Posted to the handler, which was created with the activity, so the dialog update
			// runs on its thread even when a background task calls this.
			Runnable runnable = new Podcast17369_ShowMetadataRunnable(this, item, metadata);
			handler.post(runnable);
		}
	}

	// Fill in the track info fields from an item and its stream metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity, so that exact instance counts as no
		// metadata. item must be non-null on both branches.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title takes two lines. For example, item "Radio"
				// and song "Tune" give "Radio", a blank line, then "Tune".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (any status other than 0 counts as online), current
			// and unique listeners, peak listeners, max listeners, bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
					metadata.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Always blanked, so onPrepareDialog hides the artist, album and year sections for these
		// items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Set the repeat mode for the audio service and our playlist
	private void setRepeatMode(RepeatMode mode, String message) {
		// Get the audio service
		AudioService service = audioService;

		// Update the repeat mode
		if (service != null) {
			// The mode goes to the service, the playlist and the preferences, in that order. mode
			// must be non-null because its name() is stored.
			service.setRepeatMode(mode);
		}

		// Update our playlist too
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Store the repeat mode for next time we run
		SharedPreferences preferences = getSharedPreferences(
			"com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		// Stored as the enum name under "REPEAT_MODE" in the shared "SoundBoardActivity"
		// preferences file, not in this activity's own preferences.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Empty message isn't displayed
		if (message != null && message.length() > 0) {
			// Display a message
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

	// See if a response has changed since last time
	boolean isNewHtml(String html) {
		// Null is never new. A value equal to the last stored one returns false.
		return (html != null && !html.equals(lastHtml));
	}

	// Check whether a track's file is in the cache
	boolean hasCachedFile(String uri) {
		// Checks for the file on disk at the cache service's path, not the service's cache status.
		// Returns false while the cache service is unbound.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}

	// Play a track
	void playTrack(int track) {
		// Update our playlist to keep it in sync
		if (playlist != null) {
			// track is a playlist index. The same index is used to read the adapter, so
			// getListAdapter must be non-null here.
			playlist.setCurrentIndex(track);
		}

		// Start the track if there is one
		AudioItem item = (AudioItem)getListAdapter().getItem(track);
		if (item != null && audioService != null) {
			// Make sure the player knows about our playlist
			audioService.setPlaylist(playlist);

			// Get the player ready
			audioService.updatePlaylist();

			// Tell it to start this track if not cued up
			audioService.setUserInitiated(true);

			// Create an intent to play a track
			Intent intent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", track);

			// Resume from the saved position if we have a cache service
			if (cacheService != null) {
				// A saved position of 0 or more resumes there, and a negative one starts from the
				// beginning. The lookup is skipped while the cache service is unbound.
				int position = cacheService.getProgress(item.getUri());
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
				}
			}

			// Start the service playing the correct track
			startService(intent);

			// Make sure we're bound to the service
			trackTitleView = null;
			// Binds using the same play intent if no binding exists yet.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Can't reassign the playlist, so sync it with the service instead
	void syncPlaylistWithService(Playlist playlist) {
		// Sanity check
		if (audioService != null && playlist != null) {
			// Maybe merge track states from a service if it has an equivalent list
			Playlist currentPlaylist = audioService.getPlaylist();
			// If the service holds our exact playlist object, only the resume info is copied
			// below.
			if (currentPlaylist != null) {
				Playlist.prepareComparison();
				if (!currentPlaylist.isSameInstance(this.playlist)) {
					// Leave the service alone if it plays another list
					if (!currentPlaylist.isSamePlaylist(playlist)) {
						// The service is playing a different list, so neither its playlist nor its
						// preparation is touched.
						return;
					}

					// Get the current track, or the track associated with the current item
					int trackIndex = currentPlaylist.getCurrentIndex();
					// The list's own current index is trusted only if it points at the item the
					// service is actually playing. Otherwise that item is looked up in the new
					// list, first as an item and then by URI.
					if (trackIndex == -1 ||
						!AudioItem.isSameItem(currentPlaylist.getItem(trackIndex),
						audioService.getCurrentItem())) {
						AudioItem currentService = audioService.getCurrentItem();
						if (currentService != null) {
							// Find the current track in the passed in playlist
							trackIndex = playlist.indexOf(currentService);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentService.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// Update the track used by the service
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}

				// Make sure the playlist resumes from the correct position
				playlist.setPlayerState(audioService.getPlayerState());
			}

			// Make sure the service is using the same playlist
			audioService.setPlaylist(playlist);

			// Make sure we can play
			audioService.updatePlaylist();
		}
	}

	// Update the title text with a message
	void setStatusText(String message) {
		// Kept so onSaveInstanceState can restore it under "StatusText". The view is looked up
		// lazily because onStop and playTrack clear the reference.
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	// Get a string representing the ringtone type
	private String getTypeLabel(int type) {
		String label;
		// Only the three RingtoneManager types are accepted. Any other value throws
		// IllegalArgumentException, even on the error paths of setAsRingtone.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	// Expand the playlist from the track resources
	final void expandPlaylist() {
		// Create an intent to use for expanding lists
		Intent new_playlist = new Intent("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast17369_PlaylistManager.class);

		// Create a playlist builder
		Playlist playlist = new PlaylistBuilder(
			this).setName("Podcast17369/podcast_playlist_550333_529694_17369")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17369_Episode").build();

		// The playlist goes through the manager's static holder, and the resource array ids go
		// through the intent. The result arrives as PLAYLIST_EXPANDED, or as ERROR with
		// ERROR_EXPANDING, and both hide the spinner.
		if (playlist != null) {
			// Configure the playlist
			Podcast17369_PlaylistManager.setCurrentPlaylist(playlist);

			// Copy track file names
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17369_track_files);

			// Copy track titles
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17369_track_titles);

			// Copy track descriptions
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17369_track_descriptions);

			// Copy track types
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17369_track_types);

			// File name for the saved playlist
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
				"Podcast17369_playlist.json");

			// Save the playlist after expanding
			new_playlist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Start the service
			startService(new_playlist);

			// Show progress in the action bar
			showRefreshProgress();
		} else {
			// Build failed, so the list is refreshed with whatever playlist is current.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();

			// Make sure the list is up to date
			updateListAdapter(getListView());
		}
	}

	// Get the play order for playlists created by this activity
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

	// Save the list position for restoring later
	private void saveListPosition() {
		// Save the location in the list so we can restore it later
		int index = getListView().getFirstVisiblePosition();
		// Pixel offset of the first visible row, so the row can be restored partly scrolled. It is
		// 0 when the list has no children.
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// commit writes synchronously, so the values are stored before the activity goes on
		// pausing. Player state and current track are saved only when a playlist exists.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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

	// Is our playlist playing?
	final boolean isPlayingOurList() {
		// Check for null
		return (audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private static ThemeHelper listConfigurator = new ThemeHelper();

	// Set up sharing for the options menu
	private Intent createShareIntent() {
		String title = "";
		// The service's now-playing text is used unless it is empty or the no_track placeholder.
		// The current item's URI is then appended after a space.
		if (audioService != null && audioService.isActive()) {
			String container = audioService.getNowPlayingText();
			if (container != null && container.length() > 0 &&
				!container.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, container);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = formatItemTitle(playlist.getCurrentItem());
		}

		// Falls back to the app name when there is nothing else.
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

	// Update the current time text view
	void showCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	// Show a spinner in place of the refresh action, or remember to do it later
	private void showRefreshProgress() {
		// The flag only records a request that is still pending. Once the spinner is on the menu
		// item the flag is cleared.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	// Remove the spinner from the action bar
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	// Execute our cache load task
	void startCacheLoadTask() {
		// Cancelled with interruption in onStop. The cache receiver starts it each time this
		// activity's cache file is loaded.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
		}
		cacheLoadTask = new Podcast17369_CacheLoadTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	// Save the playlist
	final void savePlaylist() {
		Intent intent = new Intent(
			"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.SAVE", null, this,
			Podcast17369_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
			"Podcast17369_playlist.json");
		// The static holder must be set before the service starts, because the intent carries only
		// the file name.
		Podcast17369_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Bind to the audio service unless already bound or binding
	final void bindPlayer() {
		// Both flags guard against a second bind while one is pending. PLAYER_TYPE is the same
		// value used by the play intents in onClick and in the cache receiver.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Make sure the player knows about our playlist
					audioService.setPlaylist(playlist);

					// Get the player ready
					audioService.updatePlaylist();

					// Create an intent to play a track
					Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					// The playlist's current index is used, or 0 without a playlist.
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

					// Start the service playing the correct track
					startService(intent);

					// Update analytics with what we're doing
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17369");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If the service plays an equivalent list it is asked to move. Otherwise only our
				// playlist's cursor moves and the rows are redrawn.
				if (isPlayingOurList()) {
					startService(new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingOurList()) {
					startService(new Intent(audioService.getNextAction(), null,
						this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getPlayOrder();
				String message = "";
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Decide which mode to switch to
				SharedPreferences preferences = getSharedPreferences(
					"com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
				RepeatMode mode = RepeatMode.valueOf(
					preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
					case OFF:
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode, getString(R.string.repeating_current_song));
					break;

					case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, getString(R.string.repeating_all_songs));
					break;

					case ALL_TRACKS:
					mode = RepeatMode.OFF;
					setRepeatMode(mode, getString(R.string.repeat_is_off));
					break;

					default:
					// Unreachable
					break;
				}
			}
		}
	}

	// Handle long-press context menu
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// If there is a item id, we're on a list item
		int listId = item.getItemId();
		// -1 means the item did not come from a list row, so the superclass handles it.
		if (listId != -1) {
			handled = true;

			// Take the offset into account
			int position = listId + headerOffset;

			// It's meant for us now
			switch (item.getGroupId()) {
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null &&
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()) {
						// If there is an audio cache service, use it
						if (cacheService != null) {
							// The last argument matches the AUTOPLAY extra of the fallback intent:
							// true here and false in case 12. Without a bound cache service the
							// request goes by intent instead.
							cacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
								audioItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
							startService(intent);
						}

						// Update analytics with what we're doing
						Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17369");
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null &&
						audioItem.isDownloadable() &&
						!audioItem.getTrackType().isLiveStream()) {
						// If there is an audio cache service, use it
						if (cacheService != null) {
							cacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
								audioItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(position);

				// Update analytics with what we're doing
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17369");
				break;

			case 15:
				playTrack(position);

				// Update analytics with what we're doing
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17369");
				break;

			case 16:
				// Pause and stop reach the service only when it holds an equivalent list and this
				// row is its current track.
				if (audioService != null && playlist != null) {
					boolean pause = false;

					// Only pause this track, not another one
					if (playlist.isSamePlaylist(
						audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
						pause = true;
					}

					// Pause if we can
					if (pause) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean stop = false;

					// Only stop this track, not another one
					if (playlist.isSamePlaylist(
						audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
						stop = true;
					}

					// Stop if we can
					if (stop) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean clear = false;

					// Rewind the player if this is its current track
					if (playlist.isSamePlaylist(
						audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// The current track of an equivalent list is rewound both in the player
						// and in the saved cache position. Any other row only has its saved
						// position cleared, which needs the cache service.
						clear = true;
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);

						// Always reset the position
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
					}

					// Clear the saved position if it isn't playing and we have a cache service
					if (!clear && cacheService != null) {
						clear = true;
						cacheService.setProgress(playlist.getUri(position), 0);
					}

					// Tell the underlying list that something has changed
					if (clear) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// If there is an audio cache service, use it
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI",
								audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			case 4:
				if (canShare) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Describe the selected track
							String title = formatItemTitle(audioItem);

							if (title.length() == 0) {
								title = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 1:
				if (canSetRingtone) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (canSetNotification) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (canSetAlarm) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						boolean isStream = audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// Only the item is stored here. onPrepareDialog starts the fetch when the
						// dialog is shown.
						showDialog(DIALOG_FETCHING_STREAM);
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Let the parent class handle it
		super.onCreate(savedInstanceState);

		// Inflate our UI from its XML layout description.
		setContentView(R.layout.audio_list);

		// Set up analytics
		Analytics.setAppContext(this);

		// Find out what theme the user selected
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}

		// Configure the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
				listConfigurator.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}

		// Get the list
		ListView listView = getListView();

		// Add the list to the context menu
		registerForContextMenu(listView);

		// Tint the background frosting
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		// Get any configuration information from our activity
		boolean gettingTrackInfo = false;
		// Restores the track info dialog state and the refresh flags. A pending fetch is detected
		// by the presence of the "GettingTrackInfo" item.
		if (savedInstanceState != null) {
			// Remember info about track info dialogs
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore any status text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			// Restore refresh progress setting from previous config
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// Get action bar setup information
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// No pending autostart
		pendingAutoStart = false;

		// Load or build the playlist unless the playlist manager is already working
		if (!Podcast17369_PlaylistManager.isLoadingOrExpanding(this)) {
			// Can the playlist be expanded?
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Podcast17369_track_types, R.array.Podcast17369_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Load the saved playlist, accepting any age while track info is being shown
				long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// No playlist, use a fixed list of uris instead
				playlist = new PlaylistBuilder(this)
				.setName("Podcast17369/podcast_playlist_550333_529694_17369")
				.setTrackResources(this, R.array.Podcast17369_track_files,
					R.array.Podcast17369_track_titles,
					R.array.Podcast17369_track_descriptions,
					R.array.Podcast17369_track_types)
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17369_Episode").build();
				// A non-expandable list is built synchronously, so the adapter can be set
				// immediately.
				updateListAdapter(listView);
			}
		} else {
			// Flags are re-derived only on a fresh start. After a configuration change the
			// restored values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast17369_track_types, R.array.Podcast17369_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast17369_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// We're playing music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

		// Grab the current rotation
		Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			rotation = disp.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Take the offset into account
		int itemIndex = info.position + headerOffset;

		// Don't create a menu if we don't have a list
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache service only the share entry is offered.
			if (cacheService != null) {
				String uri;
				// This branch covers remote items that are neither local files nor cached.
				if (item != null && item.isDownloadable() && !item.isLocalFile()
					&& !cacheService.isDownloaded(item.getUri())) {
					// Allow download and play only if downloading is enabled
					if (downloadEnabled) {
						// Don't offer download if it is in progress or complete
						uri = item.getUri();
						CacheStatus status;
						// Download is offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED
						// or PLAYING. Download and play is also hidden while STREAMING.
						boolean enabled = (cacheService != null && ((status = cacheService.getStatus(uri)) != CacheStatus.QUEUED &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING));

						if (enabled) {
							// Offer download and play if not already streaming
							if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, Menu.NONE,
									R.string.audio_context_menu_download_and_play);
							}

							// Offer download
							menu.add(12, info.position, Menu.NONE,
								R.string.audio_context_menu_download);
						}
					}

					// Offer cancel download if appropriate
					uri = item.getUri();
					boolean enabled = (cacheService != null && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);

					if (enabled) {
						menu.add(13, info.position, Menu.NONE,
							R.string.audio_context_menu_cancel_download);
					}

					// Don't offer streaming if it is in progress or has been downloaded
					String file = item.getUri();
					CacheStatus status;
					// Stream is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED or
					// PLAYING.
					enabled = (cacheService != null && ((status = cacheService.getStatus(file)) != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING));
					if (enabled) {
						menu.add(14, info.position, Menu.NONE,
							R.string.audio_context_menu_stream);
					}

					// Offer stop, pause and rewind if the track is playing or paused
					boolean trackPlaying = (((audioService != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()))) && (playlist.isCurrentIndex(itemIndex)));
					if (trackPlaying && audioService.isPlaying()) {
						menu.add(16, info.position, Menu.NONE,
							R.string.audio_context_menu_pause);
					}
					if (trackPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, Menu.NONE,
							R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, Menu.NONE,
								R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
				} else {
					// Local or cached items. Here the playlist's player state decides which
					// entries are shown.
					boolean trackPlaying = (((audioService != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()))) && (playlist.isCurrentIndex(itemIndex)));
					PlayerState playerState = playlist.getPlayerState();
					if (!trackPlaying || playerState != PlayerState.Playing) {
						// Offer play if it isn't currently playing
						menu.add(15, info.position, Menu.NONE,
							R.string.audio_context_menu_play);
					}
					if (trackPlaying) {
						// Offer pause if this track is playing
						if (playerState == PlayerState.Playing ||
							playerState == PlayerState.Preparing) {
							menu.add(16, info.position, Menu.NONE,
								R.string.audio_context_menu_pause);
						}

						// Offer stop if this track isn't stopped
						if (playerState != PlayerState.Stopped) {
							menu.add(17, info.position, Menu.NONE,
								R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, Menu.NONE,
								R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, Menu.NONE,
							R.string.audio_context_menu_rewind);
					}
					if (item != null && cacheService.isDownloaded(item.getUri())) {
						menu.add(19, info.position, Menu.NONE,
							R.string.audio_context_menu_delete);
					}
				}
			}

			// Offer sharing if enabled
			if (canShare) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
			menu.add(6, info.position, Menu.NONE, R.string.track_info_dialog_title);
		}
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_FETCHING_STREAM = 3;

	PlaylistListener pendingTask;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields. The dialog is built once, and its contents are filled in on each showing.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Podcast17369_OkListener(this))
				.setOnCancelListener(new Podcast17369_InfoCancelListener(this))
				.create();
			break;

		case DIALOG_FETCHING_STREAM:
			ProgressDialog dialog2 = new ProgressDialog(this);
			dialog = dialog2;

			dialog2.setMessage(getString(R.string.getting_track_info));
			dialog2.setIndeterminate(true);
			dialog2.setOnCancelListener(new Podcast17369_ProgressCancelListener5(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	// Create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// Add a share button if we have one
		if (showShareAction) {
			// Also set the intent using a provider
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider)
					share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// Replace the refresh icon with a progress indicator if we need to
		if (needRefreshAction) {
			// The item is kept so showRefreshProgress can set the spinner later. It is null when
			// there is no refresh action, so requests stay pending.
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;

		// Cancel any track info request
		if (trackInfoTask != null) {
			// Any running fetch is cancelled with interruption allowed, and the pending item is
			// dropped with it.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		// Release the image
		if (albumArtView != null) {
			// Drops the drawable references along with the view.
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	// Open the episode for a clicked list item
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The episode screen gets the playlist index through TRACK_INDEX and the playlist through
		// the manager's static holder, set before launch.
		int itemIndex = headerOffset + position;
		if (itemIndex >= 0) {
			Intent intent = new Intent(this, Podcast17369_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", itemIndex);
			Podcast17369_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	// Handle the action bar menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
					null, this, audioService.getClass()));
			}

			handled = true;
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;

		case R.id.refresh:
			// Remember the list position and expand the playlist again
			saveListPosition();
			expandPlaylist();

			// Update analytics with what we're doing
			Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17369");
			Analytics.logSecondaryEvent("Podcast", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			handled = false;
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			}
			break;

		case R.id.shuffle_mode_off:
			handled = false;
			ShuffleMode sequential = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(sequential);
			}
			break;

		case R.id.repeat_mode_off:
			// Menu selections pass a null message, so no toast appears. Without a playlist the
			// item counts as unhandled.
			if (playlist != null) {
				RepeatMode mode = RepeatMode.OFF;
				setRepeatMode(mode, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ONE_TRACK;
				setRepeatMode(mode, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ALL_TRACKS;
				setRepeatMode(mode, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean ourList = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// Same condition that onPrepareOptionsMenu uses to show this item.
				if (ourList && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast17369_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);

					// Configure the playlist
					Podcast17369_PlaylistManager.setCurrentPlaylist(playlist);

					// Show the current episode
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

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					handled = false;
				} else {
					handled = true;
				}
			} else {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Remember the location in the list so we can restore it later
		saveListPosition();

		// Forget we're changing configuration
		configChanging = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// If we have the info, populate the ui
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(
					R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null &&
						trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				// Show or hide the artist fields based on whether there is data
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View rule = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(
					R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				// Show or hide the album fields based on whether there is data
				view = trackInfoView.findViewById(R.id.album_heading);
				rule = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(
					R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				// Show or hide the year fields based on whether there is data
				view = trackInfoView.findViewById(R.id.year_heading);
				rule = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(
					R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				// Show or hide the shoutcast fields based on whether there is data
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				rule = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(
					R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				// Show or hide the description fields based on whether there is data
				view = trackInfoView.findViewById(R.id.description_heading);
				rule = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(
					R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the dialog's views are laid out.
							scrollView.post(new Podcast17369_ScrollToEndRunnable3(this, scrollView));
						}
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_FETCHING_STREAM) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String uri = item.getUri();
					// A fetch starts only when the URI differs from lastHtml. Otherwise empty
					// metadata is shown at once.
					if (isNewHtml(uri)) {
						// Hold on to it so we can try again later
						trackInfoItem = item;

						// Fetch a raw response from the server
						Podcast17369_RingtoneInfoCallback callback = new Podcast17369_RingtoneInfoCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackMetadata(item, StreamMetadata.empty());
					}
				} else {
					// Hold on to it so we can try again later
					trackInfoItem = item;

					// Read the track's metadata
					Podcast17369_TrackInfoCallback6 callback = new Podcast17369_TrackInfoCallback6(this, item);
					if (item.isAsset()) {
						// Asset file
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset tracks live under the playlist folder when it is non-empty,
							// for example "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}

							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								Runnable errorRunnable = new Podcast17369_InfoErrorRunnable(this, item);
								handler.post(errorRunnable);
							}
						}
					} else {
						// Remote file
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					Runnable errorRunnable = new Podcast17369_NullItemRunnable2(this);
					handler.post(errorRunnable);
				}

				// Log the error
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Enable return to track
		MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
		if (gotoTrack != null) {
			// Visible only when the service holds an equivalent list with a current track.
			if (playlist != null && audioService != null) {
				boolean ourList = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				gotoTrack.setVisible(ourList && trackIndex != -1);
			} else {
				gotoTrack.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Expand or reload the playlist depending on its status
			PlaylistStatus status = Podcast17369_PlaylistManager.getStatus(this);
			// EXPANDED expands again and SAVED reloads with a 24-hour limit. Other statuses do
			// nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// Restore list location
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list location
		if (listState != null) {
			// Applied once and then cleared, so a later resume doesn't jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		// Start tracking again
		ActivityTracker.onResume(this);
	}

	private Parcelable listState;

	// Remember that the configuration is changing
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		// Save list location
		listState = getListView().onSaveInstanceState();
		savedState.putParcelable("listState", listState);

		// Remember that we're getting track info for when dialogs may be reused
		AudioItem item = trackInfoItem;
		// Written only while a fetch is pending, because onCreate treats the key's presence as a
		// pending fetch.
		if (item != null) {
			savedState.putParcelable("GettingTrackInfo", item);
		}
		savedState.putString("LastBad7Html", lastHtml);
		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Get the scroller
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				// The scroll offset is saved only while the track info dialog is showing.
				trackInfoScrollY = scroller.getScrollY();
				savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Remember the content
		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);

		// Remember refresh progress if the user is waiting
		savedState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Keep updated regardless of player state
		savedState.putString("StatusText", statusText);
	}


	private ProgressTimer rowTaskRunner = new ProgressTimer(
		new Podcast17369_RowTaskListener(this));

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		// Update the action bar theme
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);

		// Get the stream mode from settings
		streamMode = PodcastPreferences.getPlayMode(this);

		// Bind to the player service
		bindPlayer();

		// Make sure we are connected to the caching service
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent cache = new Intent(
				"com.mivorio.dev529694.app550333.AudioCache.action.START", null, this,
				AudioCacheService.class);
			bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Dispatch intents we care about to our receiver
			cacheReceiver = new Podcast17369$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Dispatch intents we care about to our receiver
			audioReceiver = new Podcast17369$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
				"com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Dispatch intents we care about to our receiver
			ringtoneReceiver = new Podcast17369$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
				"com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Dispatch intents we care about to our receiver
			playlistReceiver = new Podcast17369$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Start analytics tracking
		Analytics.trackScreen(this, "Podcast");
	}

	// Clean up resources
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist
		if (playlistExpandable && !Podcast17369_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel any pending task
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Disconnect from the player service
		if (serviceBound || serviceBinding) {
			// Flags are reset so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Stop listening for playlist events
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// Removes the adapter's listener so it no longer calls this activity.
			adapter.setCacheService((PlaylistListener) null);
		}

		// Disconnect from the cache service
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}

		// Stop receiving cache updates
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Stop receiving audio updates
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Stop receiving set ringtone notifications
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Stop receiving playlist updates
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Get rid of view references so they can be garbage collected
		trackTitleView = null;
		seekBar = null;

		// Get rid of the progress indicator in the action bar
		hideRefreshProgress();

		// Stop tracking
		ActivityTracker.onStop(this);

		// End the analytics session
		Analytics.startTracking(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService server = audioService;
	}

}

package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper methods to load and save playlists in background.
 */
public class Podcast17357_PlaylistManager extends IntentService {

	/**
	 * Name of preference holding status.
	 */
	private static final String STATUS_PREF = "STATUS";

	/**
	 * Preference file to save playlist status in.
	 */
	private static final String STATUS_PREF_FILE = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager";

	/**
	 * Action to load a playlist.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.LOAD";

	/**
	 * Broadcast on error.
	 */
	private static final String ACTION_ERROR = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.ERROR";

	/**
	 * Broadcast when playlist was loaded.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast when playlist was not loaded.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * The filename of the playlist file.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME";

	/**
	 * Cache maximum age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * The status of the loading/expanding task.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS";

	/**
	 * The id of the playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Action to expand a playlist.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.EXPAND";

	/**
	 * Broadcast when playlist was expanded.
	 */
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * The resource id for the files array.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * The resource id for the titles array.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * The resource id for the descriptions array.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * The resource id for the track types array.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Save to file after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Broadcast when playlist has been saved.
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Action to save the playlist.
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.SAVE";

	/**
	 * The playlist being loaded or saved.
	 */
    static private Playlist currentPlaylist = null;

	/**
	 * The playlist store used to load and save files.
	 */
	private volatile PlaylistStore fileStore;

	/**
	 * Flag to cancel loading or saving.
	 */
	private volatile boolean cancelled;

	/**
	 * The playlist builder used to expand the playlist, if necessary.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Action to cancel any active load/save/expansion tasks.
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.action.CANCEL";

	/**
	 * Status of playlist.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Creates the service; the name is used for its worker thread.
	 */
    public Podcast17357_PlaylistManager() {
        // IntentService handles one intent at a time on a single worker thread, so LOAD, EXPAND
        // and SAVE never overlap within one instance.
        super(Podcast17357_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns the playlist that has been loaded by the PlaylistManager
	 * @return the current playlist, may be null.
	 */
	static Playlist getCurrentPlaylist() {
		// This field is static, so it outlives the service instance. It stays null until a load
		// succeeds or setCurrentPlaylist is called.
		return Podcast17357_PlaylistManager.currentPlaylist;
	}

	/**
	 * Loads a playlist file from storage.
	 * @param filename the absolute or relative (to app cache dir) filename
	 * @param maxAge the maximum age to use the cached file
	 * @return a playlist, possibly expanded, null if not found or too old
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward its age.
				long now = System.currentTimeMillis();

				// Load file
				fileStore.load(this, filename);

				// Look for saved playlist
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;
					// A maxAge of zero or less accepts any age. With the default of 86,400,000 ms,
					// a file stamped 3,600,000 ms ago is fresh and one stamped 90,000,000 ms ago
					// is stale. A timestamp later than now gives a negative age and also counts as
					// stale.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// Deserialize
						playlist = fileStore.readPlaylist(this);
						// FRESH is recorded only after readPlaylist returns. If it throws, the
						// IOException branch records ERROR_LOADING instead.
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This catch must stay above the IOException one, because FileNotFoundException is
				// a subclass and the reversed order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// If the store reports cancelled, no status is written here, so the recorded
		// status stays at LOADING as the caller set it.
		return playlist;
	}

	/**
	 * Reads the last status from preferences
	 * @param context a context to get the preferences
	 * @return the last recorded status (if none recorded returns UNKNOWN)
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. Reading the status from preferences lets any context query it,
		// and the value persists after the service stops.
		SharedPreferences prefs = context.getSharedPreferences(STATUS_PREF_FILE, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant, so renaming a constant breaks values stored under the old name.
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Podcast17357_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Serializes the playlist to file.
	 * @param playlist the playlist to serialize
	 * @param filename the (absolute or relative to app cache dir) filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, writes nothing; it only records
		// ERROR_SAVING and broadcasts an error.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Save playlist to file
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast the save
					Intent msgIntent = new Intent();
					msgIntent.setAction(ACTION_PLAYLIST_SAVED);
					msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
					msgIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(msgIntent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Sets and saves the current status.
	 * @param status the current status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it.
		this.status = status;

		// Save to preferences
		SharedPreferences prefs = getSharedPreferences(STATUS_PREF_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_PREF, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Send an error broadcast intent.
	 * @param filename the filename, may be null
	 * @param playlistId the id of the playlist that caused the problem, may be null
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the error
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			msgIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(msgIntent);
	}

	/**
	 * Determines if the last recorded status is that it is expanding a playlist
	 * @param context a context to get the preferences
	 * @return true if playlist is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted value, not live state, so they report the last recorded
		// status even after the service has stopped.
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines if the last recorded status is that it is loading or expanding a playlist
	 * @param context a context to get the preferences
	 * @return true if playlist is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines if the last recorded status is that it is saving or expanding a playlist
	 * @param context a context to get the preferences
	 * @return true if playlist is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unless saving, cancel a running load or save task
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null) {
				if (fileStore.isPending() || fileStore.isRunning()) {
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}

		// Cancel expansion, if necessary
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Get whatever action is required at this time
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Get the list filename
				Playlist playlist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day (86,400,000 ms). Pass zero or less to accept a cached file
				// of any age.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename is reported as ERROR_LOADING without touching storage.
				if (filename != null && !"".equals(filename)) {
					// Load file
					playlist = loadPlaylist(filename, maxAge);

					// Check for cancellation after loading
					if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						// Once a CANCEL sets cancelled, it stays true for this instance, so any
						// later LOAD handled by the same instance is also reported as cancelled.
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Broadcast loaded
						if (playlist != null) {
							// Broadcast the play list being loaded
							Intent msgIntent = new Intent();
							msgIntent.setAction(ACTION_PLAYLIST_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before sending, so receivers can fetch the
							// playlist through getCurrentPlaylist.
							Podcast17357_PlaylistManager.currentPlaylist = playlist;
							msgIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(msgIntent);
						}
					}
					else {
						// Send a broadcast for error
						Intent msgIntent = new Intent();
						msgIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						msgIntent.putExtra(EXTRA_STATUS, status.name());
						msgIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(msgIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist
				Playlist current = Podcast17357_PlaylistManager.currentPlaylist;
				Playlist playlist = null;
				String playlistId = null;
				// EXPAND works on whichever playlist is current when this intent runs. With none,
				// it reports ERROR_EXPANDING without an id.
				if (current != null) {
					playlistId = current.getId();

					// All four resource ids are required. A missing extra yields 0, for which
					// getStringArray throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the extra set to true and a non-empty filename.
					// A null filename passes this test but is then rejected by savePlaylist with
					// ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Check for cancellation before proceeding
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
					}
					else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							// Load required resources
							expander = new PlaylistBuilder(current.getId(), current.getTitle());
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] types = null;
							if (expander != null) {
								// The builder is already held in the field, so a CANCEL or
								// onDestroy on another thread can reach it while the arrays load
								// and build runs.
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descResId);
								types =  res.getStringArray(typesResId);
								// The id and name come through the constructor and these four
								// fields are copied from the current playlist. Tracks come only
								// from the resource arrays.
								playlist = expander
											.setAudioBook(current.getAudioBook())	// AudioBook
											.setAuthor(current.getAuthor()) 	// Author
											.setAlbum(current.getAlbum()) 	// Album
											.setGenre(current.getGenre())	// Genre
											.addTracks(files, titles,descriptions, types)
											.build();
							}
						}
					}

					// Check if cancelled after expanding the playlist
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					}
					else if (expander != null && expander.isCancelled()) {
						// A cancel can reach the builder during build, so it is checked afterwards
						// and any result is discarded.
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						// Broadcast expanded
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Broadcast the playlist being expanded
							Intent msgIntent = new Intent();
							msgIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so a later SAVE writes the expanded version.
							Podcast17357_PlaylistManager.currentPlaylist = playlist;
							msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(msgIntent);
						}

						// Check for save
						if (saveAfter) {
							// This runs after the EXPANDED broadcast, so the recorded status then
							// moves on to SAVING and then to SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					playlist = null;
					playlistId = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Serialize playlist to file
					setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever playlist is current when this intent is handled, not when
				// it was sent.
				Playlist playlist = Podcast17357_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancel is handled in onStartCommand

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle cancel immediately!
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while the worker is still busy. The volatile fields make the change
			// visible there.
			if (ACTION_CANCEL.equals(action)) {
				// Set flag to stop processing
				cancelled = true;

				// Cancel load, if necessary
				if (fileStore != null) {
					// Unlike onDestroy, this also marks a running save as cancelled.
					fileStore.state = TaskState.CANCELLED;
				}

				// Cancel expansion, if necessary
				if (expander != null) {
					expander.cancel();
				}

				// Stop the service
				stopSelf();
			}
		}

		// The cancel intent is still queued by the superclass, and onHandleIntent treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}

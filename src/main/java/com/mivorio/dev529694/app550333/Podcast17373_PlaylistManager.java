/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is caught earlier on the main thread. LOAD reads a file through
 * PlaylistStore and, if the file is fresh enough, makes it the shared static current playlist.
 * EXPAND rebuilds that playlist with extra tracks from string-array resources, and SAVE writes the
 * current playlist back to a file. Each step records a PlaylistStatus both in a field and in
 * private shared preferences, so other components can poll it with getStatus, and each outcome is
 * announced by a broadcast intent carrying the filename or playlist id. Requests run in arrival
 * order, so a SAVE or EXPAND queued after a LOAD sees the playlist that LOAD produced.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17373_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of the service and by other code in the package through the
	 * accessors below. LOAD and EXPAND replace it, and EXPAND and SAVE read it. It outlives the
	 * service, so a later instance starts from whatever the last one left.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
 
	/**
	 * Last status set by updateStatus on the worker thread. It is volatile because onDestroy reads
	 * it on the main thread. broadcastError copies it into the STATUS extra, so it must be updated
	 * before an error is broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Reads the status from preferences rather than from the field, so it works without a service
	 * instance and still reports the last status after the service has stopped. A missing key
	 * gives UNKNOWN, and a stored string that is not a constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences keyValuePairs = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager", MODE_PRIVATE);
		if(keyValuePairs != null) { 
			if(keyValuePairs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(keyValuePairs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Tasks of the request in progress, kept in fields so the main thread can cancel them. Each
	 * LOAD or SAVE replaces playlistStorage and each EXPAND replaces playlistExpander; neither is
	 * cleared, so after a request ends they still point at its finished task.
	 */
	private volatile PlaylistStore playlistStorage;
	private volatile PlaylistBuilder playlistExpander;

	// Set once a cancel request has arrived
	private volatile boolean cancelled = false;

	public Podcast17373_PlaylistManager() {
		super("Podcast17373_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread as each command arrives, before it is queued, so CANCEL takes effect
	 * while an earlier request is still running in onHandleIntent. The cancelled flag is never
	 * reset, so once set it affects every later request this instance handles.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// check for cancel action
		if(intent != null && "com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(playlistStorage != null) {
				playlistStorage.state = TaskState.CANCELLED;
			}
			if(playlistExpander != null) {
				playlistExpander.cancel();
			}
			// make sure we stop immediately rather than waiting for task to complete
			stopSelf();
		}
		// IntentService queues every command for onHandleIntent
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stops tasks that are still pending or running when the service is torn down. A store task is
	 * left alone while status is SAVING, so a write in progress is not cut short; a load task is
	 * cancelled by setting its state directly.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING && playlistStorage != null) {
			if(playlistStorage.isPending() || playlistStorage.isRunning()) {
				playlistStorage.state = TaskState.CANCELLED;
			}
		}
		if(playlistExpander != null) {
			if(playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
 
	/**
	 * Called on the single worker thread, one intent at a time, so the LOAD, EXPAND and SAVE
	 * branches never overlap. Each branch stores its in-progress status first, so getStatus
	 * callers see LOADING, EXPANDING or SAVING while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Load playlist from file
			if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// Defaults to 24*60*60*1000 = 86,400,000 ms, one day, when the extra is absent. A
				// value of 0 or less turns off the age check in loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 1 * (24 * 60 * 60 * 1000));
				// A null or empty filename skips loading and ends with ERROR_LOADING; with a null
				// name the error broadcast carries no FILENAME extra.
				if(filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel can land on the flag, on the store or on the expander, so all three
					// are checked. Any of them turns the result into CANCELLED_LOADING, even when
					// a playlist was read.
					if(! cancelled && (playlistStorage == null || ! playlistStorage.isCancelled()) && (playlistExpander == null || ! playlistExpander.isCancelled())) {
						if(playlist != null) {
							// Success - we have a playlist
							if(playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so a receiver that calls getCurrentPlaylist
								// sees the new playlist. The status stays FRESH, as loadPlaylist
								// left it.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// STATUS carries what loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or FRESH when the store gave no playlist.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Usually the playlist a preceding LOAD set. With none, the request ends with
				// ERROR_EXPANDING and an ERROR broadcast that has neither filename nor id.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if(playlist != null) {
					final String playlistId = playlist.getId();
					// The four resource ids must name string arrays; the default 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// Only an empty filename forces this off. A null filename keeps the extra's
					// value, and savePlaylist then rejects the name and reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false :
						intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel that arrived before this request skips the build and reports
					// CANCELLED_EXPANDING with the playlist id.
					if(cancelled) {
						expandedPlaylist = null;
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if(playlist != null) {
						final Resources res = getResources();
						if(res != null) {
							// Stored in the field before building, so onStartCommand and onDestroy
							// can cancel it mid-build. The chain starts from the current
							// playlist's tracks, position, repeat and shuffle modes and passes the
							// four resource arrays to addTracks before build().
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if(playlistExpander != null) {
								final String[] files      = res.getStringArray(filesResId);
								final String[] titles     = res.getStringArray(titlesResId);
								final String[] desc       = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								final Playlist partiallyExpandedPlayList =
										playlistExpander
										.setTracks(playlist.getTracks())
										.setPosition(playlist.getPosition())
										.setRepeatMode(playlist.getRepeatMode())
										.setShuffleMode(playlist.getShuffleMode())
										.addTracks(files, titles, desc, trackTypes)
										.build();
								expandedPlaylist = partiallyExpandedPlayList;
							}
						}
					}
					
					// A cancel that reached the builder during build() wins over any result it
					// returned. The result is then dropped and currentPlaylist is left unchanged.
					if(playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(! cancelled) {
						// EXPANDED is stored before the broadcast, so receivers calling getStatus
						// see it. A following save then moves the status on.
						if(expandedPlaylist != null) {
							// Success - we have an expanded playlist
							updateStatus(PlaylistStatus.EXPANDED);

							if(expandedPlaylist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast so receivers read the expanded
								// playlist; a following save writes this same object.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							
							// Runs inline on the worker thread, so within one request the status
							// goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
							if(saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							// A null result without a cancel, for example when getResources()
							// returned null, counts as ERROR_EXPANDING.
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Write playlist to file
			else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Saves whatever is current when this request is handled, which reflects any LOAD
				// or EXPAND queued before it. A null playlist or filename ends in ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.CANCEL".equals(action)) {
				// already handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns null on cancel, failure, stale or missing file, or an I/O error. Cancel leaves the
	 * status at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result = null;
		// A new store for each load, kept in the field so a cancel can mark it while load() runs.
		playlistStorage = new PlaylistStore();
		if(playlistStorage != null) {
			try {
				// Taken before load(), so the time spent reading does not add to the file's age.
				final long now = System.currentTimeMillis();
				playlistStorage.load(Podcast17373_PlaylistManager.this, filename);
				if(playlistStorage.isCancelled()) {
					// loading was cancelled, nothing to return
				}
				else if(playlistStorage.isFailed()) {
					// loading failed, nothing to return
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					final long fileTimestamp = playlistStorage.timestamp;
					final long age = now - fileTimestamp;
					// If file timestamp indicates file is too old, throw away its results
					if(maxAge > 0 && (age < 0 || age > maxAge )) {
						updateStatus(PlaylistStatus.STALE);
					}
					else {
						final Playlist playlist = playlistStorage.readPlaylist(Podcast17373_PlaylistManager.this);
						if(playlist != null) {
							result = playlist;
						}
						// This is set even when readPlaylist returns null, and the caller then
						// broadcasts PLAYLIST_NOT_LOADED with FRESH.
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so this catch must come first for a
				// missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Writes the playlist through a new PlaylistStore and announces PLAYLIST_SAVED. A null
	 * playlist, a null or empty filename, or an IOException from save() ends in ERROR_SAVING and
	 * an ERROR broadcast. success is set only after the broadcast, so an IOException before that
	 * point falls through to the error path.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean success = false;
		// Check error conditions
		if(playlist != null && filename != null && ! "".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Replacing the field lets onDestroy see the save task, which it leaves running while
			// status is SAVING.
			playlistStorage = new PlaylistStore(playlist);
			if(playlistStorage == null) {
				return;
			}
			else {
				try {
					playlistStorage.save(Podcast17373_PlaylistManager.this, filename);
					updateStatus(PlaylistStatus.SAVED);

					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					success = true;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(! success) {
			// error processing, notify UI
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	// Update status and write it to shared settings so that activities can view it
	private void updateStatus(final PlaylistStatus newStatus) {
		// The field is set first so broadcastError reads the new value. The preferences name
		// matches the one getStatus reads.
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager", MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit(); 
			if(editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit() blocks until the status is written, so readers see it right away
				editor.commit();
			}
		}
	}

	 //Send error notification to UI using broadcast intent
	private void broadcastError(final String filename, final String playlistId) {
		// Example: after updateStatus(CANCELLED_LOADING), broadcastError(filename, null) sends
		// ERROR with STATUS "CANCELLED_LOADING" and FILENAME but no PLAYLIST_ID. A null argument
		// just leaves its extra out.
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
}

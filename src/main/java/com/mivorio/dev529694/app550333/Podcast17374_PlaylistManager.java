/*
 * Handles queued playlist requests on the IntentService worker thread. LOAD reads a file through
 * PlaylistStore and, if the file is fresh enough, publishes it as the static current playlist.
 * EXPAND builds a larger playlist from that one plus string-array resources, and SAVE writes the
 * current playlist to a file. A CANCEL request is acted on in onStartCommand on the main thread,
 * by marking the running store or builder. Every stage writes a PlaylistStatus to a field and to
 * private shared preferences, readable through getStatus, and each result goes out as a broadcast
 * that carries the filename or playlist id.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast17374_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared across service instances and with package code through the
	 * accessors. LOAD and EXPAND set it, and EXPAND and SAVE read it when their request is
	 * handled, not when it was sent.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
 
	/**
	 * Written on the worker thread by updateStatus and read on the main thread in onDestroy, hence
	 * volatile. broadcastError puts its value in the STATUS extra, so callers update it first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Uses the preferences copy, so it needs no running service and shows the last status even
	 * after the service has stopped. With no STATUS key it returns UNKNOWN; a stored name that
	 * matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences keyValuePairs = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager", MODE_PRIVATE);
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
	 * References to the running request's tasks, reachable from the main thread for cancelling.
	 * LOAD and SAVE each replace playlistStorage and EXPAND replaces playlistExpander; nothing
	 * clears them, so they keep the last finished task.
	 */
	private volatile PlaylistStore playlistStorage;
	private volatile PlaylistBuilder playlistExpander;

	// Set once a cancel request has arrived
	private volatile boolean cancelled = false;

	public Podcast17374_PlaylistManager() {
		super("Podcast17374_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Sees each command on the main thread before it is queued, so a CANCEL reaches a request
	 * already running in onHandleIntent. cancelled is never set back to false, so it stays in
	 * force for every later request this instance handles.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// check for cancel action
		if(intent != null && "com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
	 * On teardown, cancels tasks still pending or running. A store task is skipped while status is
	 * SAVING, so a write in progress can finish, but a load is cancelled through its state field.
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
	 * The worker thread delivers one intent at a time, so these branches never run concurrently.
	 * Each one writes its in-progress status before starting, and getStatus shows LOADING,
	 * EXPANDING or SAVING meanwhile.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Load playlist from file
			if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// When the extra is missing, 1 * (24 * 60 * 60 * 1000) = 86,400,000 ms, one day.
				// Zero or a negative value disables the age test in loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 1 * (24 * 60 * 60 * 1000));
				// A null or empty name never reaches the store and ends in ERROR_LOADING; a null
				// name also means the ERROR broadcast has no FILENAME extra.
				if(filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation may be recorded on the flag, the store or the builder, so each
					// is tested. If any is set, the request reports CANCELLED_LOADING even when a
					// playlist was read.
					if(! cancelled && (playlistStorage == null || ! playlistStorage.isCancelled()) && (playlistExpander == null || ! playlistExpander.isCancelled())) {
						if(playlist != null) {
							// Success - we have a playlist
							if(playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast, so receivers calling
								// getCurrentPlaylist get this playlist. No status change here; it
								// remains FRESH from loadPlaylist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// STATUS holds what loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or FRESH with no playlist.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
			else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Normally set by an earlier LOAD. When it is null, the request reports
				// ERROR_EXPANDING with an ERROR broadcast that has no filename or id.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if(playlist != null) {
					final String playlistId = playlist.getId();
					// Each of the four ids must refer to a string array; the default 0 is not a
					// valid resource id, and getStringArray throws Resources.NotFoundException for
					// it.
					final int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// Only an empty string turns saving off here. A null filename keeps the
					// extra's value, and savePlaylist then reports ERROR_SAVING for it.
					final boolean saveAfterExpanding = "".equals(filename) ? false :
						intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Read once, so the check just below and the reporting after the build agree
					// on it. A cancel arriving after this point is seen only through the builder's
					// own cancelled state.
					final boolean cancelledAtStart = cancelled;
					if(cancelledAtStart) {
						expandedPlaylist = null;
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if(playlist != null) {
						final Resources res = getResources();
						if(res != null) {
							// Assigned to the field before building, so a CANCEL or onDestroy can
							// reach it during build(). The builder starts from the current tracks,
							// position, repeat and shuffle modes, then receives the four resource
							// arrays through addTracks.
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
					
					// Keeps a request cancelled at the start out of the checks below, so it is
					// reported only once. Later cancels are detected through
					// playlistExpander.isCancelled(), since the else branch does not read the flag
					// again.
					if(cancelledAtStart) {
						// cancellation already reported above
					}
					else if(playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						// EXPANDED is stored before broadcasting so that getStatus in receivers
						// sees it. A save that follows then moves the status on.
						if(expandedPlaylist != null) {
							// Success - we have an expanded playlist
							updateStatus(PlaylistStatus.EXPANDED);

							if(expandedPlaylist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Swapped in before sending so receivers read the expanded
								// playlist. A save after expanding writes this same instance.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							
							// Called directly on the worker thread, so one request moves the
							// status through EXPANDED, SAVING and then SAVED or ERROR_SAVING.
							if(saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							// A null result with no cancel, for instance when getResources()
							// returned null, is reported as ERROR_EXPANDING.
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
			else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Whatever is current at handling time, after any LOAD or EXPAND queued ahead of
				// this request. A null playlist or filename leads to ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.action.CANCEL".equals(action)) {
				// already handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns null after a cancel, a failure, a stale or missing file, or an I/O error. Cancel
	 * keeps the status at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result = null;
		// A fresh store for each load, held in the field so a cancel can mark it while load() is
		// running.
		playlistStorage = new PlaylistStore();
		if(playlistStorage != null) {
			try {
				// Taken before load(), so reading time is not counted in the file's age.
				final long now = System.currentTimeMillis();
				playlistStorage.load(Podcast17374_PlaylistManager.this, filename);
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
						final Playlist playlist = playlistStorage.readPlaylist(Podcast17374_PlaylistManager.this);
						if(playlist != null) {
							result = playlist;
						}
						// FRESH is stored even if readPlaylist returns null, and the caller then
						// sends PLAYLIST_NOT_LOADED with FRESH.
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// Caught before IOException, its supertype, so a missing file reports NOT_FOUND
				// instead of ERROR_LOADING.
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
	 * Saves through a new PlaylistStore and, once save() returns, stores SAVED and broadcasts
	 * PLAYLIST_SAVED. A null playlist, a null or empty filename, or an IOException leaves success
	 * false and leads to ERROR_SAVING plus an ERROR broadcast with the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean success = false;
		// Check error conditions
		if(playlist != null && filename != null && ! "".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Held in the field so onDestroy can find this task; while status is SAVING it does
			// not cancel it.
			playlistStorage = new PlaylistStore(playlist);
			if(playlistStorage == null) {
				return;
			}
			else {
				try {
					playlistStorage.save(Podcast17374_PlaylistManager.this, filename);
					updateStatus(PlaylistStatus.SAVED);

					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		// Set before the preferences write so a following broadcastError reads the new status. The
		// preferences name is the same one getStatus uses.
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager", MODE_PRIVATE);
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
		// Example: after updateStatus(ERROR_SAVING), broadcastError("list.dat", null) sends ERROR
		// with STATUS "ERROR_SAVING" and FILENAME "list.dat", without PLAYLIST_ID. An extra is
		// added only for a non-null argument.
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.ERROR");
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

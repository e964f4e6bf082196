/*
 * Processes playlist load, expand and save requests in order on the IntentService worker thread.
 * The most recent loaded or expanded playlist is held in a static field that other classes reach
 * through getCurrentPlaylist. Every step records a status in memory and in a private preferences
 * file, which static queries such as isSavingOrExpanding read from any context. Loading rejects
 * stored playlists older than an age limit. Expanding rebuilds the current playlist with tracks
 * from string-array resources and may then save it. Outcomes are broadcast with the default
 * category, and a cancel request flags the service and cancels the active store or builder.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17354_PlaylistManager extends IntentService {
	/**
	 * A single value for the whole process. It is replaced only by a successful load or expand, or
	 * by setCurrentPlaylist, and failures keep the previous playlist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the main thread sets cancellation in onStartCommand while
	 * the worker thread checks it.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Holds the latest status set by setStatus. Error and not-loaded broadcasts copy it into their
	 * status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast17354_PlaylistManager() {
		super("Podcast17354_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Produces a playlist only when the store neither fails nor is cancelled and is within
	 * maxAgeMillis. Otherwise it returns null with STALE, ERROR_LOADING or NOT_FOUND. A cancel
	 * leaves LOADING in place for the caller to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field so that onStartCommand can cancel this load while it runs.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The clock is read before loading, so the age is measured from when the request
				// started.
				long curMillis = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long ageMillis = curMillis - store.timestamp;
					// A limit of zero or less disables the check, and a timestamp in the future
					// makes the age negative, which counts as stale. Example: with a limit of
					// 86400000 and a store saved 100000000 ms earlier, the age exceeds the limit,
					// giving STALE.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted value, so it works after the service has stopped, and gives UNKNOWN when
	 * no value has been stored. Enum.valueOf throws IllegalArgumentException for text that is not
	 * a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Podcast17354_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null filename or an empty filename, as well as an IOException from save,
	 * all lead to ERROR_SAVING and an error broadcast. Success sets SAVED and broadcasts
	 * PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// onDestroy leaves this store alone while the status is SAVING.
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent localIntent = new Intent();
				localIntent.setAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_SAVED");
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(localIntent);
				// Returning here avoids the error tail shared by invalid input and IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the field and then persists the value with commit, which writes synchronously, so a
	 * later getStatus sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so the failure status must be set before this call.
	 * The filename and id extras are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(localIntent);
	}

	/**
	 * These helpers go by the persisted value. They are true only while an in-progress status is
	 * stored, and become false once a result status overwrites it.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels a store or builder that is still pending or running, but not a store while the
	 * status is SAVING, so a save is allowed to finish.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is set before the filename check, so even an immediate failure shows
				// that the request began.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// A missing limit defaults to 86400000 ms, which is 24 hours.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancellation signal overrides a loaded result and is reported as
					// CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist changes before the loaded broadcast is sent.
							currentPlaylist = playlist;
							localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					} else {
						Intent localIntent = new Intent();
						localIntent.setAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers the reason, such as STALE, NOT_FOUND,
						// ERROR_LOADING, or FRESH when readPlaylist gave null.
						localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(localIntent);
					}
				}
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = currentPlaylist;
				if (playlist != null) {
					// The id is saved first so that later error broadcasts can still identify the
					// playlist.
					String playlistId = playlist.getId();
					// A missing extra gives 0. getStringArray throws Resources.NotFoundException
					// when no resource matches the id.
					int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// Only the empty string is excluded, so a null filename still enables saving
					// and then fails inside savePlaylist.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel that arrives before building is reported here. The status check
					// after the build prevents a second report.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Held in the field so a cancel or onDestroy can stop the build.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The rebuilt playlist keeps the current one's id and metadata and
								// adds tracks from the four resource arrays.
								playlist = expander.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setAuthor(playlist.getAuthor()).setCategory(playlist.getCategory())
										.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// The checks run in this order: an early cancel is already reported, a cancel
					// during the build comes next, and only then is a non-null playlist counted as
					// a success.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							localIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(localIntent);
						}
						// The expanded broadcast is sent before saving, and the save writes the
						// newly built playlist.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Without a current playlist the error broadcast carries neither a filename
					// nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.SAVE".equals(action)) {
				// Set before validation, so even a rejected save passes through SAVING on its way
				// to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// Saves whatever the static field holds when this intent is handled.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17354.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without a start id stops the service even with requests still pending,
				// which triggers onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

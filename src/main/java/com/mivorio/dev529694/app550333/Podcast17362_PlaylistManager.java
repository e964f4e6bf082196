/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD restores a stored
 * playlist if it is no older than a maximum age. EXPAND adds tracks from string-array resources to
 * the shared current playlist, and SAVE writes that playlist out through PlaylistStore. Every
 * change of state goes through setStatus into private SharedPreferences for the static query
 * methods, and each outcome is sent as a broadcast. A CANCEL intent is acted on in onStartCommand,
 * ahead of the queue, by setting a flag and cancelling the active store or builder.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17362_PlaylistManager extends IntentService {

	protected static final String PREF_NAME = "com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager";
	protected static final String STATUS_KEY = "STATUS";
	/**
	 * EXPAND and SAVE read this. LOAD and a successful EXPAND replace it, and a null value makes
	 * EXPAND and SAVE report an error.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These are volatile because the main thread, in onStartCommand and onDestroy, reads and
	 * cancels them while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStore cache;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Podcast17362_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Falls back to UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public Podcast17362_PlaylistManager() {
		super("Podcast17362_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Any pending or running load store is marked cancelled when the service is destroyed,
		// except while the status is SAVING, so that a save is not interrupted. A pending or
		// running builder is always cancelled.
		if (this.status != PlaylistStatus.SAVING && this.cache != null
				&& (this.cache.isPending() || this.cache.isRunning())) {
			this.cache.state = TaskState.CANCELLED;
		}
		if (this.expander != null
				&& (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				String filename = intent
						.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// A missing extra means a one-day limit in milliseconds. Zero or a negative value
				// disables the age check.
				long maxAge = intent
						.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS",
								AlarmManager.INTERVAL_DAY);

				// Fails without touching the store. The error broadcast omits the filename extra
				// when the name is null.
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// If the store only reports failure, loadPlaylist records ERROR_LOADING and
					// PLAYLIST_NOT_LOADED carries it.
					Playlist result = loadPlaylist(filename, maxAge);

					// Any cancellation wins over a loaded result, which is then discarded and not
					// made current.
					if (cancelled || (this.cache != null && this.cache.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result != null) {
						if (result != null) {
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(result); // directly set the
														// current playlist here
							broadcast
									.putExtra(
											"com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(broadcast);
						}
					} else {
						// The status extra carries the reason loadPlaylist left behind, such as
						// STALE or NOT_FOUND.
						Intent broadcast = new Intent();
						broadcast
								.setAction("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(
								"com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS",
								this.status.name());
						broadcast
								.putExtra(
										"com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
										filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.EXPAND"
					.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				Playlist result = null;

				if (playlist != null) {
					String sourcePlaylistId = playlist.getId();
					int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String filename = intent
							.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// A missing filename is not the empty string, so the flag is still read. The
					// later save then fails with ERROR_SAVING.
					boolean saveAfterLoading = false;
					if (!"".equals(filename)) {
						saveAfterLoading = intent
								.getBooleanExtra(
										"com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Returning here skips the result checks below, so the cancellation is
						// broadcast only once.
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the field so that a CANCEL handled in
							// onStartCommand can reach it during build.
							this.expander = new PlaylistBuilder(
									playlist.getId(), playlist.getTitle());
							if (this.expander != null) {
								String[] albumFiles = resources
										.getStringArray(filesResId);
								String[] albumTitles = resources
										.getStringArray(titlesResId);
								String[] albumDescriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								result = this.expander
										.setTracks(playlist.getTracks()).setDescription(playlist.getDescription())
										.setType(playlist.getType()).setImageUrl(playlist.getImageUrl())
										.addTracks(albumFiles, albumTitles,
												albumDescriptions, trackTypes)
										.build();
							}
						}
					}

					// A set cancelled flag has already returned above, so only a builder cancelled
					// during build is caught here. It is reported with the id captured before
					// building.
					if ((this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else if (result != null) {
						// The status becomes EXPANDED before the optional save, which then moves
						// it on to SAVING and then SAVED or ERROR_SAVING.
						this.setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(result); // directly set the
														// current playlist here
							broadcast.putExtra(
									"com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID",
									result.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterLoading) {
							savePlaylist(result, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.SAVE"
					.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				savePlaylist(getCurrentPlaylist(), filename);
			} else if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.CANCEL"
					.equals(action)) {

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService runs onStartCommand on the main thread before queueing, so cancellation
		// does not wait for earlier intents to finish.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;

		this.cache = new PlaylistStore();
		if (this.cache != null) {
			try {
				long now = System.currentTimeMillis();
				this.cache.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null. onHandleIntent
				// then sees cache.isCancelled and reports CANCELLED_LOADING.
				if (this.cache.isCancelled()) {
					// do nothing
				} else if (this.cache.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long cacheAge = now - this.cache.timestamp;
					if (maxAgeMillis > 0
							&& (cacheAge < 0 || cacheAge > maxAgeMillis)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						result = cache.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException, its superclass, for a missing file to
				// be reported as NOT_FOUND.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// The store for the save replaces the shared field. While the status is SAVING,
			// onDestroy leaves it uncancelled.
			this.cache = new PlaylistStore(playlist);
			if (this.cache != null) {
				try {
					this.cache.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast
							.setAction("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(
							"com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit is synchronous, so the static query methods see this status as soon as it returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status name is always sent. The filename and playlist id appear only when the caller
	 * passes them non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17362.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS",
				this.status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING == getStatus(contextWrapper);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return PlaylistStatus.LOADING == status
				|| PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return PlaylistStatus.SAVING == status
				|| PlaylistStatus.EXPANDING == status;
	}
}

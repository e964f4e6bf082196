/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a saved playlist through
 * PlaylistStore and checks its age, EXPAND appends tracks from string-array resources to the
 * current playlist with PlaylistBuilder, and SAVE writes the current playlist back to a file.
 * Results go into the static playlist and are announced by broadcasts whose extras carry the
 * filename, playlist id or status. Each status change goes both to a volatile field and to
 * SharedPreferences, so the static helpers can poll state from any context. CANCEL is caught in
 * onStartCommand on the main thread, which flags the running store and expander, and
 * onHandleIntent checks those flags after each step.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17375_PlaylistManager extends IntentService {
	
	/**
	 * Holds the current playlist for callers in this process. Only a successful LOAD or EXPAND, or
	 * setCurrentPlaylist, replaces it.
	 */
	private static Playlist playlist = null;
	/**
	 * Task for the current load or save, replaced on each call. onStartCommand and onDestroy read
	 * it from the main thread to cancel it, which is why it is volatile.
	 */
	private volatile PlaylistStore store;
	/**
	 * Builder from the latest EXPAND. It stays set afterwards, so later LOAD requests in the same
	 * service instance also check whether it is cancelled.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared in this instance. Once it is set,
	 * every later LOAD, and every EXPAND that has a base playlist, reports a cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status written by setStatus. broadcastError and onDestroy read
	 * this field, not the stored preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast17375_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super(Podcast17375_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return Podcast17375_PlaylistManager.playlist;
	}
	
	/**
	 * Returns null when the store is cancelled, failed, stale or missing. A cancelled store
	 * leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.store = new PlaylistStore();
		if (null != this.store) {
			try {
				// The clock is read before the load starts, so age is measured from the request.
				// With the default maxAge of 86400000, a store stamped 90000000 ms before now
				// gives 90000000 > 86400000 and is STALE.
				long now = System.currentTimeMillis();
				this.store.load(this, filename);
				// Only a store that ended neither cancelled nor failed is checked for age. A
				// maxAge of zero or less turns the age check off, so any such store is read.
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					// A timestamp in the future also counts as stale
					if ((0 < maxAge) && (now - this.store.timestamp < 0 || now - this.store.timestamp > maxAge))
						this.setStatus(PlaylistStatus.STALE);
					else {
						// readPlaylist runs only in this branch, so a stale file is never parsed.
						playlist = this.store.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.store.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so it works from any component without a running
	 * service. With no stored value it returns UNKNOWN. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences statePreferences = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager", Context.MODE_PRIVATE);
    	if (null != statePreferences && statePreferences.contains("STATUS"))
    		status = PlaylistStatus.valueOf(statePreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Seeds the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast17375_PlaylistManager.playlist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from the store all end in
	 * ERROR_SAVING and an ERROR broadcast carrying the filename, if there is one. The new store
	 * goes into the field, and onDestroy skips cancelling it while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist && null != filename && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING); 
			this.store = new PlaylistStore(playlist);
			if (null == this.store)
				return;
			try {
				this.store.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);

				// Broadcast that save is complete
				Intent loadedIntent = new Intent();
				loadedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_SAVED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(loadedIntent);
				
				// Returning here keeps a successful save from falling through to the error report
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call made after this returns sees the new value.
	 * Callers set the status before calling broadcastError, because that method reads the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences statePreferences = this.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager", Context.MODE_PRIVATE);
    	if (null != statePreferences) {
    		SharedPreferences.Editor editor = statePreferences.edit();
        	if (null != editor) {
        		editor.putString("STATUS", status.name());
        		editor.commit();
        	}
    	}
	}
	
	/**
	 * The status extra is taken from the current status field. The filename and playlist id extras
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast errors
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", this.status.name());
		if (null != filename) errorIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
		if (null != playlistId) errorIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These read the persisted status, so a process that ends mid-operation leaves LOADING,
	 * EXPANDING or SAVING stored until the next setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// Cancel store
		if (this.status != PlaylistStatus.SAVING) {
			// Reached only when the status is not SAVING, so a save in progress keeps running,
			// while a pending or running load is flagged cancelled.
			if (null != this.store && (this.store.isPending() || this.store.isRunning())) {
				this.store.state = TaskState.CANCELLED;
			}
		}
		
		// Cancel expander
		if (null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
	 * EXPAND and SAVE never overlap within an instance. Each branch stores its in-progress status
	 * first, so the static helpers report it while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age is 86400000 ms, which is 24 hours.
				long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null or empty filename skips the store and reports ERROR_LOADING.
				if (null != filename && !"".equals(filename)) {
					Playlist theResult = this.loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after the load returns. A CANCEL during the load
					// therefore reports CANCELLED_LOADING even when a playlist was read, and the
					// static playlist is left unchanged. An expander left cancelled by an earlier
					// EXPAND in this instance has the same effect.
					if (!cancelled && (null == this.store || !this.store.isCancelled()) && (null == this.expander || !this.expander.isCancelled())) {
						if (null != theResult) {
							if (null != theResult) {
								// Broadcast that playlist is loaded
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so that receivers calling getCurrentPlaylist
								// get the new playlist.
								Podcast17375_PlaylistManager.playlist = theResult;
								loadedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(loadedIntent);
							}
						}
						else {
							// Broadcast that playlist could not be loaded
							Intent loadFailedIntent = new Intent();
							loadFailedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra gives the reason, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							loadFailedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", this.status.name());
							loadFailedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(loadFailedIntent);
						}
					}
					else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist left by an earlier LOAD or by setCurrentPlaylist. Without
				// one it reports ERROR_EXPANDING with no id.
				Playlist base_playlist = Podcast17375_PlaylistManager.playlist;
				if (null != base_playlist) {
					String baseId = base_playlist.getId();
					// Each id extra must name a string-array resource. The default 0 names none
					// and makes getStringArray throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so SAVE_AFTER_EXPANDING with
					// no filename still calls savePlaylist, which then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist theResult = null;
					// A CANCEL that arrived before this point stops the expand before any builder
					// is made, and the return skips the reporting below.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, base_playlist.getId());
						return;
					}
					else if (null != base_playlist) {
						Resources resources = this.getResources();
						if (null != resources) {
							// The builder keeps the base id and title and copies tracks, image,
							// description and source before addTracks appends the resource arrays.
							this.expander = new PlaylistBuilder(base_playlist.getId(), base_playlist.getTitle());
							if (null != this.expander) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								theResult = this.expander
										.setTracks(base_playlist.getTracks())
										.setImageUrl(base_playlist.getImageUrl())
										.setDescription(base_playlist.getDescription())
										.setSource(base_playlist.getSource())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}
					// A CANCEL during the build shows up as a cancelled expander. It is reported
					// with the base id captured earlier, and the static playlist stays the base
					// one.
					if (null != this.expander && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, baseId);
					}
					else if (null != theResult) {
						this.setStatus(PlaylistStatus.EXPANDED);

						// Broadcast that playlist is expanded
						if (null != theResult) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, as in LOAD, so receivers reading
							// getCurrentPlaylist get the expanded playlist.
							Podcast17375_PlaylistManager.playlist = theResult;
							expandedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", theResult.getId());
							this.sendBroadcast(expandedIntent);
						}

						// Saving follows the EXPANDED broadcast, so the status moves on to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) this.savePlaylist(theResult, filename);
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, baseId);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself. With no current playlist it reports
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Podcast17375_PlaylistManager.playlist;
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach work already
	 * running on the worker thread. The fields it writes are volatile for that reason.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (null != this.store) {
					this.store.state = TaskState.CANCELLED; 
				}
				if (null != this.expander) {
					this.expander.cancel();
				}
				// stopSelf leads to onDestroy, which again cancels whatever store or expander is
				// pending or running.
				this.stopSelf();
			}
		}
		// CANCEL is passed on too, and its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

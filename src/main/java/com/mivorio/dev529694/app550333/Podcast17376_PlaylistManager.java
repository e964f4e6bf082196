/*
 * Handles queued playlist requests on an IntentService worker thread. A LOAD request reads a
 * stored playlist via PlaylistStore and rejects it when stale, EXPAND rebuilds the current
 * playlist with extra tracks from string-array resources, and SAVE persists the current playlist.
 * The static playlist holds each successful result, and a broadcast announces every outcome with
 * its filename, playlist id or status. Status is kept in a volatile field and mirrored into
 * SharedPreferences for the static polling helpers. A CANCEL request is handled in onStartCommand
 * on the main thread, and the worker checks the resulting flags between steps.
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

public class Podcast17376_PlaylistManager extends IntentService {
	
	/**
	 * This is the playlist callers in this process read through getCurrentPlaylist. It changes only on a
	 * successful LOAD or EXPAND, or through setCurrentPlaylist.
	 */
	private static Playlist playlist = null;
	/**
	 * Holds the load or save task in progress. It is read from the main thread by onStartCommand
	 * and onDestroy, so it is volatile.
	 */
	private volatile PlaylistStore store;
	/**
	 * Set by each EXPAND and kept afterwards, so a LOAD later in this instance also sees whether
	 * it was cancelled.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Written only by CANCEL and never reset in this instance. After that, LOAD and any EXPAND
	 * with a base playlist report a cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Last value passed to setStatus. broadcastError and onDestroy use this field instead of the
	 * preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast17376_PlaylistManager() {
		// Names the worker thread that IntentService creates.
		super(Podcast17376_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return Podcast17376_PlaylistManager.playlist;
	}
	
	/**
	 * Gives null for a stale, missing, failed or cancelled store. When the store is cancelled, the
	 * status stays at LOADING; a failed store sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.store = new PlaylistStore();
		if (null != this.store) {
			try {
				// now is taken before the load starts. For example, with maxAge 86400000, a store
				// timestamped 100000000 ms ago gives 100000000 > 86400000 and yields STALE.
				long now = System.currentTimeMillis();
				this.store.load(this, filename);
				// Age is checked only for a store that was neither cancelled nor failed. A maxAge
				// of zero or below disables the age test.
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					// A timestamp in the future also counts as stale
					if ((0 < maxAge) && (now - this.store.timestamp < 0 || now - this.store.timestamp > maxAge))
						this.setStatus(PlaylistStatus.STALE);
					else {
						// Parsing happens only here, after the age test passed, so a stale store
						// is never read.
						playlist = this.store.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.store.isFailed())
					this.setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Works without a running service because it reads the persisted value. A missing key gives
	 * UNKNOWN, and a stored name that matches no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences statePreferences = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager", Context.MODE_PRIVATE);
    	if (null != statePreferences && statePreferences.contains("STATUS"))
    		status = PlaylistStatus.valueOf(statePreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Supplies the playlist that later EXPAND and SAVE requests operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast17376_PlaylistManager.playlist = playlist;
	}

	/**
	 * Any null playlist, null or empty filename, or IOException leads to ERROR_SAVING and an ERROR
	 * broadcast that includes the filename when present. The store is kept in the field, and
	 * onDestroy does not cancel it while the status is SAVING.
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
				loadedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_SAVED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(loadedIntent);
				
				// Prevents the success path from reaching the ERROR_SAVING report below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Because commit is synchronous, a getStatus right after this call reads the new value.
	 * broadcastError reads the field, so the status must be set before it is called.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences statePreferences = this.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager", Context.MODE_PRIVATE);
    	if (null != statePreferences) {
    		SharedPreferences.Editor editor = statePreferences.edit();
        	if (null != editor) {
        		editor.putString("STATUS", status.name());
        		editor.commit();
        	}
    	}
	}
	
	/**
	 * Puts the current status field into the status extra, and adds filename and playlist id only
	 * if non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast errors
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.ERROR");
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
	 * Stored states outlive the process, so one killed mid-operation leaves LOADING, EXPANDING or
	 * SAVING until setStatus runs again.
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
			// Only reached outside SAVING, so a running save is not flagged, but a pending or
			// running load is.
			if (null != this.store && (this.store.isPending() || this.store.isRunning())) {
				this.store.state = TaskState.CANCELLED;
			}
		}
		
		// Cancel expander
		if (null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
			// The expander is cancelled in any status, unlike the store.
			this.expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Called on the IntentService worker thread for one intent at a time, in the order received,
	 * so operations within an instance never overlap. Every branch first stores its in-progress
	 * status, which the static helpers can then report.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				// The fallback age, 86400000 ms, equals 24 hours.
				long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// With a null or empty filename no store is created, and the result is
				// ERROR_LOADING.
				if (null != filename && !"".equals(filename)) {
					Playlist theResult = this.loadPlaylist(filename, maxAgeMilliseconds);
					// Because this runs after loadPlaylist returns, a CANCEL arriving mid-load
					// gives CANCELLED_LOADING even if a playlist was read, leaving the static
					// playlist as it was. A cancelled expander from an earlier EXPAND in this
					// instance does the same.
					if (!cancelled && (null == this.store || !this.store.isCancelled()) && (null == this.expander || !this.expander.isCancelled())) {
						if (null != theResult) {
							if (null != theResult) {
								// Broadcast that playlist is loaded
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before broadcasting so that receivers reading
								// getCurrentPlaylist see this playlist.
								Podcast17376_PlaylistManager.playlist = theResult;
								loadedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(loadedIntent);
							}
						}
						else {
							// Broadcast that playlist could not be loaded
							Intent loadFailedIntent = new Intent();
							loadFailedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers get the reason here, for example STALE, NOT_FOUND or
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
			else if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Works on the playlist set by an earlier LOAD or EXPAND, or by
				// setCurrentPlaylist. Without one, it reports ERROR_EXPANDING with no id.
				Playlist base_playlist = Podcast17376_PlaylistManager.playlist;
				if (null != base_playlist) {
					String baseId = base_playlist.getId();
					// Each id extra has to refer to a string-array resource. The fallback 0 refers
					// to none, and getStringArray then throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
					// A null filename is not equal to the empty string, so requesting
					// SAVE_AFTER_EXPANDING without a filename still calls savePlaylist, which
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist theResult = null;
					// There is no return here. theResult stays null, and the status test after the
					// build block keeps this cancellation from being reported twice.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, base_playlist.getId());
					}
					else if (null != base_playlist) {
						Resources resources = this.getResources();
						if (null != resources) {
							// Keeps the base id and title, copies tracks, image, description and
							// source, then hands the four resource arrays to addTracks.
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
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported before building.
					}
					else if (null != this.expander && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, baseId);
					}
					else if (null != theResult) {
						this.setStatus(PlaylistStatus.EXPANDED);

						// Broadcast that playlist is expanded
						if (null != theResult) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so getCurrentPlaylist already returns the
							// expanded playlist to receivers.
							Podcast17376_PlaylistManager.playlist = theResult;
							expandedIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", theResult.getId());
							this.sendBroadcast(expandedIntent);
						}

						// The save runs after the EXPANDED broadcast, moving the status through
						// SAVING to SAVED or ERROR_SAVING.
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
			else if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING itself as well. If no playlist is current, it ends in
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Podcast17376_PlaylistManager.playlist;
				String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Executes on the main thread before queuing, which lets CANCEL affect a task the worker is
	 * already running. The volatile fields exist for this cross-thread access.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (null != this.store) {
					this.store.state = TaskState.CANCELLED; 
				}
				if (null != this.expander) {
					this.expander.cancel();
				}
				// Stopping the service triggers onDestroy, which cancels any pending or running
				// store or expander again.
				this.stopSelf();
			}
		}
		// CANCEL is still handed to the queue, where its onHandleIntent branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

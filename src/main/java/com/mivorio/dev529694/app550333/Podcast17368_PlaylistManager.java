/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD restores a saved
 * playlist if it is recent enough, EXPAND rebuilds the shared current playlist with tracks listed
 * in string-array resources, and SAVE writes that playlist to a file. setStatus persists every
 * step to a private SharedPreferences file that the static getStatus helpers read from any
 * context. Each LOAD, EXPAND and SAVE ends with a broadcast reporting success or the failing
 * status. A CANCEL takes effect in onStartCommand on the main thread, ahead of the queue.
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

public class Podcast17368_PlaylistManager extends IntentService {

	/**
	 * Returns UNKNOWN until setStatus has stored something. After that it turns the stored enum
	 * name back into a status, whichever instance wrote it.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True from the moment a LOAD or EXPAND starts until it stores its result status. Because the
	 * value is persisted, it also stays true if the process ends mid-job.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Static, so it outlives this service instance. A later EXPAND or SAVE works on what an
	 * earlier LOAD or EXPAND left here, and outside code can replace it with setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Points at whichever store the last load or save created. The main thread cancels it by
	 * writing its state field.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Only a CANCEL sets it and nothing clears it, so every later LOAD with a filename in this
	 * instance ends as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistBuilder expander;

	public Podcast17368_PlaylistManager() {
		super(Podcast17368_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns null unless the file loads and is fresh enough. A max age of zero or less skips the
	 * age check. Example: with the 86400000 ms default, a file saved 25 hours ago is STALE. A
	 * timestamp later than now gives a negative age and is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisec) {
		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					if (maxAgeInMillisec > 0 && (age < 0 || age > maxAgeInMillisec)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					// A cancelled load is recorded here as CANCELLED_LOADING; any other failed
					// load becomes ERROR_LOADING.
					setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Success sets SAVED, broadcasts PLAYLIST_SAVED and returns early. Every other outcome,
	 * including a null playlist, a null or empty filename or an IOException, falls through to
	 * ERROR_SAVING and the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// From here a CANCEL marks this save's store, while onDestroy skips it because the
			// status is SAVING.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so
     * getStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
    }
    
    /**
     * The STATUS extra carries the failing status. Filename and playlist id are included only when
     * non-null, so receivers must handle either one being missing.
     */
    private void broadcastError(String filename, String playlistId) {
	    Intent broadcast = new Intent();
	    broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.ERROR");
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
	    if (filename != null) {
	        broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
	    }
	    if (playlistId != null) {
	        broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    }
	    sendBroadcast(broadcast);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Teardown cancels a pending or running load, but a store that is busy while the status is
		// SAVING is left to finish.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
			playlistFile.state = TaskState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        if ("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.LOAD".equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	        	final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
	        	final long maxAge = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	        	// A null or empty filename is not loaded. It ends as ERROR_LOADING with the error
	        	// broadcast instead of PLAYLIST_NOT_LOADED.
	        	if (filename != null && !"".equals(filename)) {
		    		Playlist playlist = loadPlaylist(filename, maxAge);
		        	// loadPlaylist may already have set CANCELLED_LOADING. This check also catches
		        	// the flag and a builder cancelled in an earlier EXPAND of this instance, and
		        	// it drops any loaded playlist without changing currentPlaylist.
		        	if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(filename, null);
		        	} else if (playlist != null) {
			    		if (playlist != null) {
			    		    Intent broadcast = new Intent();
			    		    broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    			currentPlaylist = playlist;
			    		    broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
			    		    sendBroadcast(broadcast);
			    		}
		        	} else {
		    		    // Reached for STALE, NOT_FOUND or ERROR_LOADING, or for a fresh file whose
		    		    // readPlaylist gave null; the STATUS extra tells which.
		    		    Intent broadcast = new Intent();
		    		    broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		    broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
		    		    broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
		    		    sendBroadcast(broadcast);
		        	}
	        	} else {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
	        	}
	        } else if ("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.EXPAND".equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	Playlist oldPlaylist = currentPlaylist;
	        	if (oldPlaylist != null) {
		        	final String playlistId = oldPlaylist.getId();
		        	final int filesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
		        	final int titlesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
		        	final int descriptionsResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	final int trackTypesResId = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		        	final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
		        	// An empty filename disables saving regardless of the flag.
		        	final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    		Playlist playlist = null;
		    		// Snapshot of the flag. The check after the build uses it to tell a cancel
		    		// already reported here from one that arrived later.
		    		final boolean cancelledBeforeExpanding = cancelled;
		    		if (cancelledBeforeExpanding) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, oldPlaylist.getId());
		    		} else if (oldPlaylist != null) {
			    		Resources res = getResources();
			    		if (res != null) {
			    			expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
			        		if (expander != null) {
				        			String[] files = res.getStringArray(filesResId);
					    			String[] titles = res.getStringArray(titlesResId);
					    			String[] descriptions = res.getStringArray(descriptionsResId);
					    			String[] trackTypes = res.getStringArray(trackTypesResId);
					    			// Builds a new playlist with the old title, author, label and
					    			// description plus the tracks from the four string-array
					    			// resources. A null from build ends as ERROR_EXPANDING.
					    			playlist = expander.setTitle(oldPlaylist.getTitle())
						        			.setAuthor(oldPlaylist.getAuthor())
						        			.setLabel(oldPlaylist.getLabel())
						        			.setDescription(oldPlaylist.getDescription())
						        			.addTracks(files, titles, descriptions, trackTypes)
						        			.build();
			        		}
			    		}
		    		}
		    		if (cancelledBeforeExpanding) {
		    			// Already reported as cancelled above.
		    		} else if (expander != null && expander.isCancelled()) {
		    			// After the snapshot, cancellation is detected only through the builder.
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
		    		} else if (playlist == null) {
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
		            } else {
		            	setStatus(PlaylistStatus.EXPANDED);
			    		if (playlist != null) {
			    		    Intent broadcast = new Intent();
			    		    broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			    		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    			currentPlaylist = playlist;
			    		    broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			    		    sendBroadcast(broadcast);
			    		}
			    		// The optional save runs inside this job, taking the status from EXPANDED
			    		// to SAVING and then to SAVED or ERROR_SAVING.
			    		if (saveAfterExpanding)
				    		savePlaylist(playlist, filename);
			    	}
	        	} else {
	    			// No current playlist means there is nothing to expand, so the error broadcast
	    			// carries no filename or id.
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
	        	}
	        } else if ("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.SAVE".equals(action)) {
	        	// Set before savePlaylist validates anything, so even a SAVE with no current
	        	// playlist passes through SAVING before ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	        	Playlist playlist = currentPlaylist;
	        	String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
	        	savePlaylist(playlist, filename);
	        } else if ("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.CANCEL".equals(action)) {
		    	// cancelling is handled in onStartCommand
	        }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
	        // Handled here on the main thread, outside the job queue, so it can reach the job the
	        // worker is running now through the volatile fields.
	        if ("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelled = true;
	        	if (playlistFile != null)
	        		playlistFile.state = TaskState.CANCELLED;
	        	if (expander != null)
	        		expander.cancel();
	        	stopSelf();
	        }
		}
		// The CANCEL intent is still passed to the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests as an IntentService and announces each
 * result by broadcast, tracking progress as a PlaylistStatus. Work intents reach onHandleIntent
 * one at a time on the worker thread, which hands LOAD to loadPlaylist, builds EXPAND results
 * inline and passes SAVE to savePlaylist. CANCEL is acted on in onStartCommand on the main thread
 * by flagging the current store or builder. A static field holds the playlist last loaded or
 * expanded, so EXPAND and SAVE use it and other code reads it through getCurrentPlaylist.
 * setStatus records every status change in memory and in private preferences, which the static is*
 * queries read.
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

public class Podcast17356_PlaylistManager extends IntentService
{

	// Actions etc. for broadcasting messages about various playlist events
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_SAVED = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_NOT_LOADED = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_LOADED = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_LOADED";	
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_EXPANDED = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public static final String ACTION_PLAYLISTMANAGER_ERROR = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.broadcast.ERROR";	
	public static final String EXTRA_PLAYLISTMANAGER_STATUS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLISTMANAGER_PLAYLIST_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Shared by all instances of this service and by getCurrentPlaylist and setCurrentPlaylist
	 * callers. A successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it, so without an
	 * earlier LOAD or setCurrentPlaylist they find null.
	 */
	private static Playlist sharedPlaylist;
	
    /**
     * LOAD, EXPAND and SAVE are handled in onHandleIntent. CANCEL works through onStartCommand
     * before queuing, because a queued intent waits until the current one finishes.
     */
    public static final String ACTION_PLAYLISTMANAGER_LOAD = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.LOAD";
    public static final String ACTION_PLAYLISTMANAGER_EXPAND = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.EXPAND";
    public static final String ACTION_PLAYLISTMANAGER_SAVE = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.SAVE";
    public static final String ACTION_PLAYLISTMANAGER_CANCEL = "com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager.action.CANCEL";

	// Parameters for the LOAD action
	public static final String EXTRA_PLAYLISTMANAGER_MAX_AGE_MILLISECS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Parameters for the EXPAND action
	public static final String EXTRA_PLAYLISTMANAGER_FILES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PLAYLISTMANAGER_TITLES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_PLAYLISTMANAGER_DESCRIPTIONS_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_PLAYLISTMANAGER_TRACK_TYPES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Parameter for the LOAD, EXPAND & SAVE actions
	public static final String EXTRA_PLAYLISTMANAGER_FILENAME = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME";

	// Parameter for the EXPAND action
	public static final String EXTRA_PLAYLISTMANAGER_SAVE_AFTER_EXPANDING = "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These point to the store of the newest load or save and the builder of the newest expand.
	 * They are volatile because onStartCommand and onDestroy read them on the main thread to
	 * cancel work running on the worker thread. Each operation overwrites the field, so a cancel
	 * reaches only the newest one.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder expander;
	/**
	 * Last value given to setStatus. broadcastError and the NOT_LOADED broadcast send its name,
	 * and onDestroy uses it to spare a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only CANCEL sets this, and nothing in the class resets it, so every later LOAD or EXPAND on
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	
	// ==========================================================================
	static Playlist getCurrentPlaylist()
	// ==========================================================================
	{
		return(sharedPlaylist);
	}
			
	// ==========================================================================
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	// ==========================================================================
	{
		// A playlist comes back only if the store loads uncancelled and unfailed and its timestamp
		// is within maxAgeMillisecs. Otherwise the result is null, with NOT_FOUND, STALE or
		// ERROR_LOADING set, or with the status unchanged when the store was cancelled.
		Playlist playlist = null;
		// A fresh store per load replaces the previous one, so cancellation from onStartCommand or
		// onDestroy hits this load.
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try 
			{
				// This is captured before load, so age is measured from the start of the load. A
				// timestamp of 2,000,000 ms with now at 2,600,000 ms gives an age of 600,000.
				long now = System.currentTimeMillis(); 
				playlistStore.load(this, filename);
				// If the store was cancelled, the status is left as the caller set it; if it failed
				// without throwing, the status becomes ERROR_LOADING. Either way null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					long ageMillisecs = now - playlistStore.timestamp;
					// The age check is off when maxAgeMillisecs is zero or negative. Otherwise a
					// future timestamp (negative age) or an age above the limit is STALE. Against
					// the default 86,400,000 ms, an age of 100,000,000 is stale and 7,200,000 is
					// fresh.
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The store is read only once the age check passes, so a stale store
						// returns null unread.
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!playlistStore.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException extends IOException, so it has to be caught first for a
				// missing file to show as NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return(playlist);
	}
	
	// ==========================================================================
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	// ==========================================================================
	{
		// Reads what setStatus persisted, letting any component check progress without binding, so
		// the preferences name has to equal the one in setStatus. It returns UNKNOWN if nothing is
		// stored. A stored name that matches no PlaylistStatus constant makes Enum.valueOf throw
		// IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			String defaultValue = PlaylistStatus.UNKNOWN.name();
			String statusStr = prefs.getString("STATUS", defaultValue);
			status = Enum.valueOf(PlaylistStatus.class, statusStr);
		}
		
		return(status);
	}
	
	// ==========================================================================
	static void setCurrentPlaylist(Playlist playlist)
	// ==========================================================================
	{
		// The LOAD and EXPAND handlers use this too. Setting null clears the shared playlist, so
		// later EXPAND and SAVE requests report errors.
		Podcast17356_PlaylistManager.sharedPlaylist = playlist;
	}
	
	// ==========================================================================
	private void savePlaylist(Playlist playlist, String filename)
	// ==========================================================================
	{
		// A null playlist, or a null or empty filename, ends at once in ERROR_SAVING and an error
		// broadcast, and playlistStore stays unchanged.
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// This is repeated because EXPAND calls in here directly with status EXPANDED. While
			// the status is SAVING, onDestroy does not cancel the store.
			setStatus(PlaylistStatus.SAVING);
			
			// The field points to the saving store so that a CANCEL during the save reaches it.
			playlistStore = new PlaylistStore(playlist);

			if (playlistStore != null)
			{
				try 
				{
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast a message to indicate that the playlist has been saved
					Intent playlistIntent = new Intent();
					playlistIntent.setAction(ACTION_PLAYLISTMANAGER_PLAYLIST_SAVED);
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
					sendBroadcast(playlistIntent);	
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	// ==========================================================================
	private void setStatus(PlaylistStatus status)
	// ==========================================================================
	{
		// The field is set before anything else because broadcastError reads it, so callers must
		// set the status before broadcasting an error.
		this.status = status;
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17356.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit() is synchronous, so getStatus calls after this see the new value, and
				// the value stays stored after this service instance ends.
				editor.commit();
			}
		}
	}
	
	// ==========================================================================
	private void broadcastError(String filename, String playlistId)
	// ==========================================================================
	{
		// Broadcast a message to indicate that an error occurred
		Intent playlistIntent = new Intent();
		playlistIntent.setAction(ACTION_PLAYLISTMANAGER_ERROR);
		playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn from the status name which operation failed and in what way. The
		// filename and id extras appear only when non-null, so receivers must handle their
		// absence.
		playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_STATUS, status.name());
		if (filename != null) playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
		if (playlistId != null) playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_PLAYLIST_ID, playlistId);
		sendBroadcast(playlistIntent);	
	}
	
	// ==========================================================================
	static boolean isExpanding(ContextWrapper contextWrapper)
	// ==========================================================================
	{
		// This and the two checks below use the persisted status, not the field, so they give the
		// last written status even when the service is no longer running.
		boolean expanding = (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
		return(expanding);
	}
	
	// ==========================================================================
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	// ==========================================================================
	{
		PlaylistStatus status = getStatus(contextWrapper);
		boolean loadingOrExpanding = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
		return(loadingOrExpanding);
	}
	
	// ==========================================================================
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	// ==========================================================================
	{
		PlaylistStatus status = getStatus(contextWrapper);
		boolean savingOrExpanding = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
		return(savingOrExpanding);
	}
	
	// ==========================================================================
	public Podcast17356_PlaylistManager()
	// ==========================================================================
	{
		// IntentService names its worker thread with this string.
		super("Podcast17356_PlaylistManager");
	}

	// ==========================================================================
	@Override
	public void onCreate()
	// ==========================================================================
	{
		super.onCreate();
	}

	// ==========================================================================
	@Override
	public void onDestroy()
	// ==========================================================================
	{
		// Make sure any playlist processing is stopped if the service is being stopped
		// Do not interrupt a save operation - let it complete or fail on its own
		if ((status != PlaylistStatus.SAVING) && 
			(playlistStore != null) && 
			(playlistStore.isPending() || playlistStore.isRunning()))
		{
			// The store is cancelled by writing its state field directly, as onStartCommand also
			// does.
			playlistStore.state = TaskState.CANCELLED;
		}
		
		// The builder is cancelled regardless of status, even during a save that follows an
		// expand.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// ==========================================================================
	@Override
	protected void onHandleIntent(Intent workIntent) 
	// ==========================================================================
	{
		// Gets data from the incoming Intent
		if (workIntent != null)
		{
			// Intents with a null or unknown action fall through every branch and are ignored.
			String action = workIntent.getAction();
			
			if (ACTION_PLAYLISTMANAGER_LOAD.equals(action)) 
			{
				// LOADING is written before the filename check so that isLoadingOrExpanding
				// reports it immediately.
				setStatus(PlaylistStatus.LOADING);
				
				// Retrieve parameters from the intent for the LOAD action
				String filename = workIntent.getStringExtra(EXTRA_PLAYLISTMANAGER_FILENAME);
				// The default maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
				long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_PLAYLISTMANAGER_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				
				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Make sure the load wasn't cancelled while in progress
					if ((cancelled) || ((playlistStore != null) && playlistStore.isCancelled()) || ((expander != null) && expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// The status extra holds what loadPlaylist set, such as NOT_FOUND or
						// STALE, so receivers can tell a missing file from an outdated one.
						if (playlist == null)
						{
							// Broadcast a message to indicate that the playlist was not loaded
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(ACTION_PLAYLISTMANAGER_PLAYLIST_NOT_LOADED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_STATUS, status.name());
							playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
							sendBroadcast(playlistIntent);
						}
						else
						{
							if (playlist != null)
							{
								// Broadcast a message to indicate that the playlist was loaded
								Intent playlistIntent = new Intent();
								playlistIntent.setAction(ACTION_PLAYLISTMANAGER_PLAYLIST_LOADED);
								playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so receivers that call
								// getCurrentPlaylist() get this playlist.
								Podcast17356_PlaylistManager.setCurrentPlaylist(playlist);
								playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
								sendBroadcast(playlistIntent);
							}
						}
					}
				}
			}
			else if (ACTION_PLAYLISTMANAGER_EXPAND.equals(action)) 
			{
				// EXPANDING is written before the playlist check so that isExpanding and
				// isSavingOrExpanding are true while building.
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND relies on a playlist from an earlier LOAD or setCurrentPlaylist. Without
				// one it reports an error carrying no filename or id.
				Playlist sharedPlaylist = Podcast17356_PlaylistManager.getCurrentPlaylist();
				if (sharedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// Retrieve parameters from the intent for the EXPAND action
					String expandedPlaylistId = sharedPlaylist.getId();
					// Each of the four ids must name a string-array resource. The value 0, used
					// when an extra is absent, names none.
					int filesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_FILES_RES_ID, 0);
					int titlesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_TITLES_RES_ID, 0);
					int descriptionsResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_TRACK_TYPES_RES_ID, 0);
					String filename = workIntent.getStringExtra(EXTRA_PLAYLISTMANAGER_FILENAME);
					boolean saveAfterExpanding = false;
					// Only an empty filename blocks the save here. A null filename still sets the
					// flag, and savePlaylist then fails with ERROR_SAVING.
					if (!("".equals(filename)) && workIntent.getBooleanExtra(EXTRA_PLAYLISTMANAGER_SAVE_AFTER_EXPANDING, false))
					{
						saveAfterExpanding = true;
					}
					
					Resources resources;
					String files[];
					String titles[];
					String descriptions[];
					String trackTypes[];
					Playlist expandedPlaylist = null;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sharedPlaylist.getId());
						// Returning here skips the build and the checks below, so this is the only
						// broadcast for a cancel seen before building.
						return;
					}
					else
					{ 
						resources = this.getResources();
						if (resources != null)
						{
							// The builder is stored in the field before building so that a CANCEL
							// during the build reaches it via onStartCommand.
							expander = new PlaylistBuilder(sharedPlaylist.getId(), sharedPlaylist.getTitle());
							if (expander != null)
							{
								files = resources.getStringArray(filesResourceId);
								titles = resources.getStringArray(titlesResourceId);
								descriptions = resources.getStringArray(descriptionsResourceId);
								trackTypes = resources.getStringArray(trackTypesResourceId);
								// The id, title, description, image URL, link and author are taken
								// from the shared playlist, and the tracks come from the four
								// resource arrays.
								expandedPlaylist = expander.setDescription(sharedPlaylist.getDescription()).
										setImageUrl(sharedPlaylist.getImageUrl()).
										setLink(sharedPlaylist.getLink()).
										setAuthor(sharedPlaylist.getAuthor()).
										addTracks(files, titles, descriptions, trackTypes).
										build();
							}
						}
					}
					
					// User may have cancelled the expand operation while it was in progress
					// If so, tell the listeners, otherwise just check for valid playlist
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
					else if  (expandedPlaylist == null)
					{
						// A null result also covers the case where resources were unavailable and
						// no builder was made.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							// Broadcast a message to indicate that the playlist was expanded
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(ACTION_PLAYLISTMANAGER_PLAYLIST_EXPANDED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before broadcasting so that receivers calling
							// getCurrentPlaylist see the expanded playlist. A later SAVE writes
							// this one.
							Podcast17356_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistIntent);
						}
						
						if (saveAfterExpanding)
						{
							// The save follows the EXPANDED broadcast, so receivers get
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			}
			else if (ACTION_PLAYLISTMANAGER_SAVE.equals(action)) 
			{

				// SAVING is written first so that onDestroy leaves the save alone and
				// isSavingOrExpanding reports it. savePlaylist then repeats it or switches to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// This saves whichever playlist is shared at this moment. With none, savePlaylist
				// reports ERROR_SAVING.
				Playlist sharedPlaylist = Podcast17356_PlaylistManager.getCurrentPlaylist();
				String filename = workIntent.getStringExtra(EXTRA_PLAYLISTMANAGER_FILENAME);
				savePlaylist(sharedPlaylist, filename);
			}
			else if (ACTION_PLAYLISTMANAGER_CANCEL.equals(action)) 
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	// ==========================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	// ==========================================================================
	{

		// This runs on the main thread even while onHandleIntent is busy, so the cancel reaches
		// the running work instead of waiting in the queue.
		if ((intent != null) && (ACTION_PLAYLISTMANAGER_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			
			// The store and builder are both flagged, whichever operation is running, a save
			// included.
			if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			
			// stopSelf asks the system to stop the service, which leads to onDestroy.
			stopSelf();
		}
		
		// IntentService still queues the CANCEL intent, and onHandleIntent then does nothing with
		// it.
		return(super.onStartCommand(intent, flags, startId));
	}
}

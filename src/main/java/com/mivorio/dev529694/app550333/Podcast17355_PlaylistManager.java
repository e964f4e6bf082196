/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests as an IntentService, reporting each outcome
 * by broadcast and recording progress as a PlaylistStatus. onHandleIntent handles one work intent
 * at a time on the worker thread and dispatches by action to loadPlaylist, the inline expand step
 * or savePlaylist. onStartCommand catches CANCEL on the main thread and flags the running store or
 * builder. The playlist last loaded or expanded sits in a static field, so SAVE and EXPAND act on
 * it and other code reads it through getCurrentPlaylist. Every status change goes through
 * setStatus, which also persists it so the static is* queries can read it from any context.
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

public class Podcast17355_PlaylistManager extends IntentService
{

	// Actions etc. for broadcasting messages about various playlist events
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_SAVED = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_NOT_LOADED = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_LOADED = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.broadcast.PLAYLIST_LOADED";	
	public static final String ACTION_PLAYLISTMANAGER_PLAYLIST_EXPANDED = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.broadcast.PLAYLIST_EXPANDED";	
	public static final String ACTION_PLAYLISTMANAGER_ERROR = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.broadcast.ERROR";	
	public static final String EXTRA_PLAYLISTMANAGER_STATUS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLISTMANAGER_PLAYLIST_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Shared by every instance of this service and by callers of getCurrentPlaylist and
	 * setCurrentPlaylist. A successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it, so
	 * either of those without an earlier LOAD or setCurrentPlaylist finds null.
	 */
	private static Playlist sharedPlaylist;
	
    /**
     * LOAD, EXPAND and SAVE are handled in onHandleIntent. CANCEL takes effect in onStartCommand
     * before it is queued, because queued intents only run after the current one finishes.
     */
    public static final String ACTION_PLAYLISTMANAGER_LOAD = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.action.LOAD";
    public static final String ACTION_PLAYLISTMANAGER_EXPAND = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.action.EXPAND";
    public static final String ACTION_PLAYLISTMANAGER_SAVE = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.action.SAVE";
    public static final String ACTION_PLAYLISTMANAGER_CANCEL = "com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager.action.CANCEL";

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
	 * These hold the store of the latest load or save and the builder of the latest expand. They
	 * are volatile because onStartCommand and onDestroy read them on the main thread to cancel
	 * work that onHandleIntent runs on the worker thread. Each new operation replaces the field,
	 * so a cancel reaches only the latest one.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last value passed to setStatus. broadcastError and the NOT_LOADED
	 * broadcast send its name, and onDestroy checks it so that a save is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL in onStartCommand sets this, and nothing here clears it, so once it is set
	 * every later LOAD or EXPAND handled by this instance ends as cancelled.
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
		// A playlist is returned only when the store loads without being cancelled or failing and
		// its timestamp is within maxAgeMillisecs. Every other path returns null after setting
		// NOT_FOUND, STALE or ERROR_LOADING.
		Playlist playlist = null;
		// Each load gets a new store that replaces any earlier one, so onStartCommand and
		// onDestroy cancel this load and not a finished one.
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try 
			{
				// This is read before load, so the age counts from the start of the load. With a
				// store stamped 1,000,000 ms and now at 1,500,000 ms, the age is 500,000.
				long now = System.currentTimeMillis(); 
				playlistStore.load(this, filename);
				// A cancelled or failed load that throws nothing sets ERROR_LOADING and returns
				// null; the caller reports a cancelled load as cancelled.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					long ageMillisecs = now - playlistStore.timestamp;
					// A maxAgeMillisecs of zero or less turns the age check off. Otherwise a
					// timestamp in the future (negative age) or an age past the limit is STALE.
					// With the default of 86,400,000 ms, an age of 90,000,000 is stale and
					// 3,600,000 is fresh.
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// readPlaylist is called only after the age check passes, so a stale store
						// yields null without being read.
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{
				// This catch comes before the IOException catch, since FileNotFoundException is a
				// subclass. A missing file is therefore reported as NOT_FOUND rather than
				// ERROR_LOADING.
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
		// Reads the value persisted by setStatus, so any component can query it without binding to
		// the service. The preferences name must match the one in setStatus exactly. With no
		// STATUS entry it returns UNKNOWN. A stored string that names no PlaylistStatus constant
		// makes Enum.valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager", Context.MODE_PRIVATE);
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
		// The LOAD and EXPAND handlers also call this. Passing null clears the shared playlist,
		// after which EXPAND and SAVE report errors.
		Podcast17355_PlaylistManager.sharedPlaylist = playlist;
	}
	
	// ==========================================================================
	private void savePlaylist(Playlist playlist, String filename)
	// ==========================================================================
	{
		// A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
		// broadcast, and playlistStore is left as it was.
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// This is set again because EXPAND calls this method directly while the status is
			// EXPANDED. While the status is SAVING, onDestroy leaves the store running.
			setStatus(PlaylistStatus.SAVING);
			
			// The new store replaces the field, so a CANCEL that arrives during the save reaches
			// this store.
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
		// The field is updated first so that broadcastError, which reads it, sends the status just
		// set. Callers must therefore call setStatus before broadcastError.
		this.status = status;
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17355.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so a getStatus call made after this returns sees
				// the new value. The stored value also stays after the service instance is gone.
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
		// The status name tells receivers which operation failed and how, for example
		// ERROR_LOADING or CANCELLED_EXPANDING. Filename and playlist id are added only when
		// given, so receivers must allow for either to be missing.
		playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_STATUS, status.name());
		if (filename != null) playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
		if (playlistId != null) playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_PLAYLIST_ID, playlistId);
		sendBroadcast(playlistIntent);	
	}
	
	// ==========================================================================
	static boolean isExpanding(ContextWrapper contextWrapper)
	// ==========================================================================
	{
		// This and the two checks below read the persisted status rather than the field, so they
		// report the last status written even after the service has stopped.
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
	public Podcast17355_PlaylistManager()
	// ==========================================================================
	{
		// IntentService uses this name for its worker thread.
		super("Podcast17355_PlaylistManager");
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
			// The store's state field is written directly here, the same way onStartCommand
			// cancels it.
			playlistStore.state = TaskState.CANCELLED;
		}
		
		// Unlike the store, the builder is cancelled whatever the status is, including during a
		// save that follows an expand.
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
			// A null or unknown action matches none of the branches, so the intent is ignored.
			String action = workIntent.getAction();
			
			if (ACTION_PLAYLISTMANAGER_LOAD.equals(action)) 
			{
				// LOADING is stored before the filename check so that isLoadingOrExpanding reports
				// it at once.
				setStatus(PlaylistStatus.LOADING);
				
				// Retrieve parameters from the intent for the LOAD action
				String filename = workIntent.getStringExtra(EXTRA_PLAYLISTMANAGER_FILENAME);
				// Without this extra, the maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one
				// day.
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
						// The status extra carries what loadPlaylist set, such as NOT_FOUND or
						// STALE, so receivers can tell a missing file from an old one.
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
								// Published before the broadcast so receivers calling
								// getCurrentPlaylist() get the new playlist.
								Podcast17355_PlaylistManager.setCurrentPlaylist(playlist);
								playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_FILENAME, filename);
								sendBroadcast(playlistIntent);
							}
						}
					}
				}
			}
			else if (ACTION_PLAYLISTMANAGER_EXPAND.equals(action)) 
			{
				// EXPANDING is stored before the playlist check so that isExpanding and
				// isSavingOrExpanding report true while the builder runs.
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist. Without one
				// it fails with neither filename nor id.
				Playlist sharedPlaylist = Podcast17355_PlaylistManager.getCurrentPlaylist();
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
					// when an extra is missing, names none.
					int filesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_FILES_RES_ID, 0);
					int titlesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_TITLES_RES_ID, 0);
					int descriptionsResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = workIntent.getIntExtra(EXTRA_PLAYLISTMANAGER_TRACK_TYPES_RES_ID, 0);
					String filename = workIntent.getStringExtra(EXTRA_PLAYLISTMANAGER_FILENAME);
					boolean saveAfterExpanding = false;
					// Only an empty filename stops the save here. A missing filename still sets
					// the flag, and savePlaylist then reports ERROR_SAVING.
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
					
					// A CANCEL that came before building skips the builder. The status set here
					// makes the check after the build skip its other branches, so only one error
					// is broadcast.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sharedPlaylist.getId());					
					}
					else
					{ 
						resources = this.getResources();
						if (resources != null)
						{
							// The builder goes into the field before building, so a CANCEL during
							// the build can reach it through onStartCommand.
							expander = new PlaylistBuilder(sharedPlaylist.getId(), sharedPlaylist.getTitle());
							if (expander != null)
							{
								files = resources.getStringArray(filesResourceId);
								titles = resources.getStringArray(titlesResourceId);
								descriptions = resources.getStringArray(descriptionsResourceId);
								trackTypes = resources.getStringArray(trackTypesResourceId);
								// The id, title, description, image URL, link and author come from
								// the shared playlist, and the tracks come from the four resource
								// arrays.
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
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Already reported before building.
					}
					else if ((cancelled) || ((expander != null) && (expander.isCancelled())))
					{
						// Checking the flag as well as the builder catches a CANCEL that landed
						// after the first check but before the builder existed, when
						// onStartCommand had no builder to cancel.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
					else if  (expandedPlaylist == null)
					{
						// A null result also covers missing resources, since in that case the
						// builder is never made.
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
							// The playlist is replaced before the broadcast so that receivers
							// reading getCurrentPlaylist get the expanded playlist. A later SAVE
							// writes this one.
							Podcast17355_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							playlistIntent.putExtra(EXTRA_PLAYLISTMANAGER_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistIntent);
						}
						
						if (saveAfterExpanding)
						{
							// The save runs after the EXPANDED broadcast, so receivers get
							// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			}
			else if (ACTION_PLAYLISTMANAGER_SAVE.equals(action)) 
			{

				// SAVING is stored first so that onDestroy does not cancel the save and
				// isSavingOrExpanding reports it. savePlaylist then sets it again or replaces it
				// with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// This saves whatever playlist is shared at that moment. If there is none,
				// savePlaylist reports ERROR_SAVING.
				Playlist sharedPlaylist = Podcast17355_PlaylistManager.getCurrentPlaylist();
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

		// This runs on the main thread while onHandleIntent may be busy, so the cancel reaches the
		// running work instead of waiting its turn in the queue.
		if ((intent != null) && (ACTION_PLAYLISTMANAGER_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			
			// Both the current store and the current builder are flagged, whichever operation is
			// running, including a save.
			if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			
			// stopSelf asks the system to stop this service, which leads to onDestroy.
			stopSelf();
		}
		
		// The CANCEL intent is still passed to IntentService, which queues it. onHandleIntent then
		// does nothing with it.
		return(super.onStartCommand(intent, flags, startId));
	}
}

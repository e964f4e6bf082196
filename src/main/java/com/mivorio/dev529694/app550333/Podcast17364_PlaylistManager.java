package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one shared playlist on a single worker thread, one
 * intent at a time. Progress is kept in the status field, saved to shared preferences and
 * announced by broadcasts whose actions carry this manager's own prefix.
 */
public class Podcast17364_PlaylistManager extends IntentService {
    //	  ******************  PlaylistManager  ***********************
    //
    // static data functions:
    // - getCurrentPlaylist()
    // - setCurrentPlaylist()
    // - getStatus()
    // - isLoadingOrExpanding()
    // - isSavingOrExpanding()
    // - isExpanding()
    //
    // handled intent actions:
    // - ACTION_LOAD
    // - ACTION_EXPAND
    // - ACTION_SAVE
    //
    // handled cancellation action:
    // - ACTION_CANCEL
    //
    // >>>>>>>>> STATIC DATA <<<<<<<<<<

    private static Playlist currentPlaylist = null;
    /**
     * In-memory copy of the last status. broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // cancellation...
    private volatile boolean cancelled;
    // NOTE: declared volatile as they might be handled by another thread
    private volatile PlaylistStore storage;
    /**
     * Written on the worker thread but cancelled from the main thread in onStartCommand and
     * onDestroy, hence volatile.
     */
    private volatile PlaylistBuilder expander;


    /**
     * The playlist is static, so it outlives each service instance and is shared by every caller
     * in the process. It stays null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    };
    static void setCurrentPlaylist(final Playlist value)
    {
        currentPlaylist = value;
    };

    /**
     * Reads the status that setStatus saved, so any component can check progress without binding
     * to the service. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(Podcast17364_PlaylistManager.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The stored string must be a PlaylistStatus constant name, which setStatus always writes;
        // any other value makes valueOf throw.
        if ((preferences != null) && (preferences.contains(PREF_STATUS)))
            result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return result;
    };

    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return
                ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
        ;
    };

    static boolean isExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return
                (status == PlaylistStatus.EXPANDING)
        ;
    };

    /**
     * Includes EXPANDING because an expand ends in a save when SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return
                ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
        ;
    };


//	******************  CONSTANTS  ***********************

    private static final String SERVICE_TAG = "PlaylistManager";
    /**
     * The preference file is per manager, so each podcast keeps its own status.
     */
    private static final String SHARED_PREF_NAME = "com.mivorio.dev529694.app550333.Podcast17364." + SERVICE_TAG;
    private static final String PREF_STATUS = "STATUS";

    /**
     * Actions and broadcasts include the podcast prefix so receivers can tell managers apart.
     * Extras use the shorter shared prefix and are built the same way for any manager.
     */
    private static final String AUTHORITY = "com.mivorio.dev529694.app550333.Podcast17364." + SERVICE_TAG;
    // extras use a prefix shared by all playlist managers
    private static final String EXTRA_AUTHORITY = "com.mivorio.dev529694.app550333." + SERVICE_TAG;

    // ACTIONS (TO HANDLE IN THIS SERVICE)
// - Load the playlist from the local filename ...
    private static final String ACTION_LOAD = AUTHORITY + ".action.LOAD";
    // - Expand the structure of the playlist by completing the missing details from resource string arrays
    private static final String ACTION_EXPAND = AUTHORITY + ".action.EXPAND";
    // - Save the playlist with all details in a local filename
    private static final String ACTION_SAVE = AUTHORITY + ".action.SAVE";

    // CANCELLATION ACTION
    private static final String ACTION_CANCEL = AUTHORITY + ".action.CANCEL";

    // EXTRAS (FOR BASIC INPUT DATA)
    // - storage file for the playlist structure
    private static final String EXTRA_FILENAME = EXTRA_AUTHORITY + ".extra.FILENAME";
    // - filter for maximum age of file (default is ONE DAY)...
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_AUTHORITY + ".extra.MAX_AGE_MILLISECS";
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms. A value of 0 or less sent in the extra turns
     * the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
    // - save the data after expanding
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_AUTHORITY + ".extra.SAVE_AFTER_EXPANDING";
    // - RESOURCE ID's for the various string arrays of data for the tracks on each playlist node
    private static final String EXTRA_FILES_RES_ID = EXTRA_AUTHORITY + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_AUTHORITY + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_AUTHORITY + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_AUTHORITY + ".extra.TRACK_TYPES_RES_ID";

    // BROADCASTS: PASSED OUT TO THE REGISTERED APPLICATION
// - Load: new playlist loaded from the local filename ...
    private static final String BROADCAST_LOAD = AUTHORITY + ".broadcast.PLAYLIST_LOADED";
    // - Expand: new playlist data fully expanded
    private static final String BROADCAST_EXPAND = AUTHORITY + ".broadcast.PLAYLIST_EXPANDED";
    // - Save: the playlist with all details has been saved in a local filename
    private static final String BROADCAST_SAVE = AUTHORITY + ".broadcast.PLAYLIST_SAVED";
    // - reported errors (these may include a filename and/or a playlist id)
    private static final String BROADCAST_ERROR = AUTHORITY + ".broadcast.ERROR";
    private static final String EXTRA_STATUS = EXTRA_AUTHORITY + ".extra.STATUS";
// - Not Load: playlist not loaded from the local filename ...
    private static final String BROADCAST_NOT_LOAD = AUTHORITY + ".broadcast.PLAYLIST_NOT_LOADED";
// -- identifier of the playlist
    private static final String EXTRA_PLAYLIST_ID = EXTRA_AUTHORITY + ".extra.PLAYLIST_ID";



    // >>>>>>>>>>> ***************  BASIC METHODS  **************** <<<<<<<<<<<<

    public Podcast17364_PlaylistManager() {
        // Name given to the worker thread that IntentService creates.
        super("Podcast17364_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // we use the Destroy function to cleanup before the service is closed completely.
    @Override
    public void onDestroy() {
        // 1) cancel the storage task unless it is saving
        if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning())) {
            // A save in progress is left running; any other pending or running store task is
            // marked cancelled.
            storage.state = TaskState.CANCELLED;
        }


        // 2) close down (just in case they aren't already terminated...)
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel(); // manual cancellation
        }

        super.onDestroy();
    }

    // We override this (pre handleIntent) method to provide the cancellation action...
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // IntentService handles intents one after another, so a cancel queued behind a long
            // load or expand would arrive too late. It is caught here on the main thread instead.
            if (ACTION_CANCEL.equals(action)) {
                // setting this flag stops the pending work
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // The cancelled flag is never cleared, so later loads and expands in this instance
                // report cancellation; a new instance starts with it false.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // main parameters (must be provided)
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The age limit falls back to one day when the extra is absent.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }
                // perform the actual task
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // Checked after the load because a cancel can arrive on the main thread while
                // loadPlaylist runs. A cancelled result is dropped even if a playlist was read.
                if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                if (playlist != null) {
                    // tell listener(s) this stage is DONE (+ we keep static data)
                    if (playlist != null) {
                        Intent message = new Intent();
                        message.setAction(BROADCAST_LOAD);
                        message.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist replaces the shared one before listeners are told.
                        currentPlaylist = playlist;
                        // the filename that was loaded
                        message.putExtra(EXTRA_FILENAME, filename);

                        // Broadcasts the Intent to receivers in this app.
                        sendBroadcast(message);
                    }
                } else {
                    // A null playlist without cancellation comes from a stale, missing or
                    // unreadable file. The status set in loadPlaylist is sent so listeners can
                    // tell which.
                    Intent message = new Intent();
                    message.setAction(BROADCAST_NOT_LOAD);
                    message.addCategory(Intent.CATEGORY_DEFAULT);
                    // status and filename for the error report
                    message.putExtra(EXTRA_STATUS, status.name());
                    message.putExtra(EXTRA_FILENAME, filename);

                    // Broadcasts the Intent to receivers in this app.
                    sendBroadcast(message);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);


                // build (expand) the important data of a channel playlist structure
                // (usually after loading)
                Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // main parameters (must be provided)
                    int fileListResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Every array id must be supplied. The default 0 names no resource, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int titleListResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descListResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeListResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off here. A null one passes this test, but
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());
                    } else {
                        Resources res = getResources();

                        if (res != null) {
                            // The builder is kept in a field so onStartCommand and onDestroy can
                            // cancel it while build runs.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                // get the asset file names & text entries to expand the tracks in the channels.
                                String[] files = res.getStringArray(fileListResourceId);
                                String[] titles = res.getStringArray(titleListResourceId);
                                String[] descriptions = res.getStringArray(descListResourceId);
                                String[] trackTypes = res.getStringArray(trackTypeListResourceId);

                                // build the playlist
                                expanded = expander
                                        // channel data
                                        .setChannels(playlist.getChannels())
                                        .setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setLink(playlist.getLink())
                                        // complete the data for all episodes and tracks
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after building because cancel may be called on the builder from the
                    // main thread during build.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);

                    } else if (expanded != null) { // currentPlaylist is only set here
                        setStatus(PlaylistStatus.EXPANDED);

                        // tell listener(s) this stage is DONE (+ we keep static data)
                        if (expanded != null) {
                            Intent message = new Intent();
                            message.setAction(BROADCAST_EXPAND);
                            message.addCategory(Intent.CATEGORY_DEFAULT);

                            // channel data
                            currentPlaylist = expanded;
                            // Listeners receive only the id and read the expanded playlist through
                            // getCurrentPlaylist, which is replaced just before this broadcast.
                            message.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());

                            // Broadcasts the Intent to receivers in this app.
                            sendBroadcast(message);
                        }

                        // save in the data file if requested
                        if (saveAfterExpanding) {
                            // Status then moves from EXPANDED to SAVING and on to SAVED or
                            // ERROR_SAVING, with its own save or error broadcast.
                            savePlaylist(expanded, filename);
                        }

                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist so onDestroy does not cancel the store during the save.
                setStatus(PlaylistStatus.SAVING);

                // save the data
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand...
            }
        }
    }


    // >>>>>>>>>>> ***************  BASIC PRIVATE METHODS  **************** <<<<<<<<<<<<
    private void setStatus(final PlaylistStatus value) {
        // The field is set first so broadcasts sent after this call report the new status.
        status = value;
        // persist the status so that other components can read it
        SharedPreferences preferences = getSharedPreferences(Podcast17364_PlaylistManager.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, value.name());
                // commit writes synchronously, so getStatus in another component sees the value
                // once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status with an optional filename and playlist id; callers set the status
     * first.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent message = new Intent();
        message.setAction(BROADCAST_ERROR);
        message.addCategory(Intent.CATEGORY_DEFAULT);
        // status, filename and playlist id for the error report
        message.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            message.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            message.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        // Broadcasts the Intent to receivers in this app.
        sendBroadcast(message);
    }

    /**
     * Returns the playlist only when the file is read and is no older than maxAgeMilliSecs.
     * Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING recorded. The store stays
     * in the field so it can be cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist result = null;

        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is taken before loading so the load itself does not add to the age.
                long now = System.currentTimeMillis();

                storage.load(this, filename);

                if (storage.isCancelled() || storage.isFailed()) {
                    // nothing loaded
                    if (storage.isFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING); // problem with loading PLAYLIST file
                } else {
                    // calculate the age of the local storage file
                    long age = now - storage.timestamp;
                    // now we have to check the datafile age to see if it has expired
                    if ((maxAgeMilliSecs > 0) && ((0 > age) || (age > maxAgeMilliSecs))) {
                        // A timestamp in the future gives a negative age and also counts as stale.
                        // With the default limit, a file 90,000,000 ms old is over 86,400,000 and
                        // is stale.
                        setStatus(PlaylistStatus.STALE); // playlist file was too old
                    } else {
                        // now we load the PLAYLIST into memory
                        result = storage.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH); // good from local file
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to record NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND); // couldnt find the local PLAYLIST file
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING); // problem with loading PLAYLIST file
            }
        }

        return result;
    }

    /**
     * Saves only when there is a playlist and a non-empty filename. Every other path, including an
     * IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            // (re)build the local storage from the current playlist
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }

            // now we save the PLAYLIST into the storage file
            try {
                storage.save(this, fileName);

                setStatus(PlaylistStatus.SAVED);

                // tell listener(s) this stage is DONE (+ we keep static data)
                Intent message = new Intent();
                message.setAction(BROADCAST_SAVE);
                message.addCategory(Intent.CATEGORY_DEFAULT);
                // the filename that was saved
                message.putExtra(EXTRA_FILENAME, fileName);

                // Broadcasts the Intent to receivers in this app.
                sendBroadcast(message);
                // Skips the error report below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(fileName, null);
    }

}

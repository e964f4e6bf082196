/*
 * Loads, expands and saves a playlist, one queued request at a time, on the IntentService worker
 * thread. A load keeps the file's playlist only if its stored timestamp is recent enough, an
 * expand builds a new playlist from the current one plus tracks taken from string-array resources,
 * and a save writes the current playlist to a named file. Each outcome goes into the status field,
 * into a private SharedPreferences entry that static helpers read back, and into a broadcast. The
 * working playlist lives in a static field shared with getCurrentPlaylist and setCurrentPlaylist.
 * A cancel request is handled on the main thread in onStartCommand by flagging the active store or
 * builder.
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

public class Podcast17360_PlaylistManager extends IntentService
{
    /**
     * Preference key holding the status enum name written by setStatus.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * LOAD, SAVE and EXPAND run in onHandleIntent; CANCEL takes effect in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.action.CANCEL";

    /**
     * Extra keys used by both start intents and result broadcasts; they carry no class-specific
     * segment.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the playlist survives the service being destroyed and is visible to callers of
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread and read on the worker thread, hence volatile; once set it is
     * never reset on this instance.
     */
    private volatile boolean cancelled;
    /**
     * Task references the worker keeps so that a cancel or onDestroy on the main thread can stop
     * them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;
    /**
     * Last status passed to setStatus; error and NOT_LOADED broadcasts read it, so it must be set
     * before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast17360_PlaylistManager() {
        super("Podcast17360_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    //////////////////////////////////////////////////
    //    INTERNAL UTILITY METHODS
    //////////////////////////////////////////////////

    /**
     * Loads and returns the playlist if it's not stale.
     *
     * @param filename The filename of the file from which to load the playlist.
     * @param maxAgeMillis The maximum number of milliseconds the cache is considered fresh.
     *
     * @return The Playlist, or null if it couldn't be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Only the path that records FRESH parses the playlist. Every other path returns null,
        // leaving STALE, NOT_FOUND, ERROR_LOADING or, after a cancelled read, the LOADING set by
        // the caller.
        Playlist result = null;

        store = new PlaylistStore();
        if(store != null) {
            try {
                // Taken before the read, so the read's own duration does not add to the age.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled read returns null and leaves the status at LOADING; a failed one
                // records ERROR_LOADING.
                if(!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // Example: a max age of 86400000 with an age of 90000000 is stale, and nothing
                    // is parsed. An age below zero, meaning a stored time ahead of the clock, is
                    // stale too, and a max age of zero or less skips the check.
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        result = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns the shared preference STATUS value.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when no status is stored; valueOf throws IllegalArgumentException for
        // text that is not a PlaylistStatus name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Sets the playlist that later EXPAND and SAVE requests operate on.
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist to the specified filename.
     *
     * @param playlist The Playlist to save.
     * @param filename The filename of the file to which to save the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // only save when there is a playlist and a filename
        if(playlist != null && filename != null && !"".equals(filename)) {
            // Every failure path, which is a null playlist, a null or empty filename or an
            // IOException from save, falls through to ERROR_SAVING and an error broadcast.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if(store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    //Send the broadcast
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                    // Keeps a successful save from reaching the error tail.
                    return;
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename is attached only if non-null.
        broadcastError(filename, null);
    }

    /**
     * Sets this service's playlist status and saves it to shared prefs.
     */
    private void setStatus(PlaylistStatus status) {
        // commit writes synchronously, so readers using getStatus see the new value once this
        // returns.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString(STATUS_KEY, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends an appropriate ERROR broadcast.
     * @param filename The filename.
     * @param playlistId The playlist ID.
     */
    private void broadcastError(String filename, String playlistId) {
        //Send the broadcast
        Intent broadcastIntent = new Intent();
        // Reports whatever status the caller set just before; the optional extras are added only
        // when non-null.
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true if the playlist is currently being expanded according to shared preferences.
     *
     * @param contextWrapper The context from which the shared prefs manager will be obtained.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the playlist is currently loading or expanding according to shared preferences.
     *
     * @param contextWrapper The context from which the shared prefs manager will be obtained.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // These read the persisted value, so they work from any context without a running service;
        // a value left by an earlier run remains until the next setStatus.
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the playlist is currently being saved or expanded according to shared preferences.
     *
     * @param contextWrapper The context from which the shared prefs manager will be obtained.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //////////////////////////////////////////////////
    //    CONTROLS
    //////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is marked cancelled only if it is pending or running and no save is in progress;
        // an active builder is cancelled regardless.
        if(status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    //////////////////////////////////////////////////
    //    HANDLERS
    //////////////////////////////////////////////////

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if(intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // Persisted before the filename check, so pollers see LOADING while the read runs.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default max age is 1000*60*60*24 ms, one day; zero or less accepts any age.
            long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60 * 60 * 24);

            if(filename != null && !"".equals(filename)) {
                final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                // Cancellation overrides the status loadPlaylist left, even if a playlist was
                // read. A builder cancelled during an earlier EXPAND still sits in the expander
                // field and also leads here.
                if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if(playlist != null) {
                    if(playlist != null) {
                        //Send the broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the static playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else {
                // A null or empty filename skips the read.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        }
        else if(ACTION_EXPAND.equals(action)) {
            // EXPANDING is set before checking for a playlist; with none, the outer else replaces
            // it with ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);

            // A local copy, so the whole build uses one playlist even if setCurrentPlaylist runs
            // meanwhile.
            final Playlist original = currentPlaylist;
            String originalId = null;

            if(original != null) {
                originalId = original.getId();
                // Missing resource-ID extras default to 0, which getStringArray cannot resolve, so
                // all four must be supplied.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename extra still gives true when the flag is set, and savePlaylist
                // then records ERROR_SAVING.
                final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;

                // A cancel seen before building records CANCELLED_EXPANDING and then falls through
                // to the checks below, where expanded is still null.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.getId());
                }
                else if(original != null) {
                    // expand the playlist
                    Resources res = getResources();
                    if(res != null) {
                        // Stored in the field first so a cancel arriving on the main thread can
                        // reach the builder during build.
                        expander = new PlaylistBuilder(original.getId(), original.getTitle());

                        if(expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] types = res.getStringArray(trackTypesResId);

                            // The builder starts from the original's metadata and tracks, and
                            // addTracks then receives the four resource arrays; the ID and title
                            // come from the original.
                            expanded = expander
                                    .setDescription(original.getDescription())
                                    .setAuthor(original.getAuthor())
                                    .setImageUrl(original.getImageUrl())
                                    .setTracks(original.getTracks())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                    }
                }

                // A cancel during the build wins over any result and leaves the static playlist
                // alone.
                if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalId);
                }
                else if(expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if(expanded != null) {
                        //Send the broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Swapped before sending, so receivers calling getCurrentPlaylist see the
                        // expanded playlist.
                        currentPlaylist = expanded;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    // The save runs after the EXPANDED broadcast, so the status moves on to SAVING
                    // and then SAVED or ERROR_SAVING.
                    if(saveAfter) {
                        savePlaylist(expanded, filename);
                    }
                }
                else if(status != PlaylistStatus.CANCELLED_EXPANDING) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalId);
                }
            }
            else {
                // No current playlist, so the error broadcast carries no ID.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if(ACTION_SAVE.equals(action)) {
            // Set here and again inside savePlaylist; a null current playlist goes straight to
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if(ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super queues the intent, so a cancel reaches work already
        // running on the worker thread. stopSelf then asks for the service to stop, and the cancel
        // intent is still queued, where onHandleIntent does nothing with it.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(store != null) {
                store.state = TaskState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

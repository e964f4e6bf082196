/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * sharing the working playlist through a static field that other components also read and replace.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * the static status helpers can check progress from any Context. Each outcome is announced by a
 * broadcast carrying a file name, playlist ID or status name. EXPAND and SAVE need a current
 * playlist from an earlier LOAD or from setCurrentPlaylist. CANCEL is acted on in onStartCommand
 * on the main thread, setting flags that the worker checks after each step.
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

public class Podcast17377_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any single service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast report
     * this field, not the stored preference. It is volatile because onDestroy reads it on the main
     * thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and never cleared in this class, so every later LOAD or
     * EXPAND handled by the same instance takes its cancelled branch.
     */
    private volatile boolean cancelled = false;
    /**
     * Most recent load or save task, kept so onStartCommand and onDestroy can mark it cancelled
     * from the main thread; each loadPlaylist and savePlaylist call replaces it.
     */
    private volatile PlaylistStore store;
    /**
     * Builder from the most recent EXPAND; it is kept after that run ends, so its cancelled state
     * still counts in later LOAD cancellation checks.
     */
    private volatile PlaylistBuilder expander;

    public Podcast17377_PlaylistManager() {
        super("Podcast17377_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it is fresh enough, otherwise null with the reason
     * left in status. A validity period of zero or less disables the age check. Age is measured
     * from a time taken before load starts: with the default 86,400,000 ms and a timestamp two
     * hours earlier, age is 7,200,000, so the result is FRESH; a timestamp later than that start
     * gives a negative age and counts as STALE.
     */
    private Playlist loadPlaylist(String fileName, long validityPeriodInMillisecs) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                long currentTimeInMillisecs = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = currentTimeInMillisecs - store.timestamp;
                    if (validityPeriodInMillisecs <= 0 || (age >= 0 && age <= validityPeriodInMillisecs)) {
                        result = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status last written by setStatus, so any component with a Context can query
     * progress without the service running. It returns UNKNOWN when nothing has been stored; a
     * stored name matching no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }

        return result;
    }

    /**
     * Replaces the shared playlist; the worker reads the field at the start of each EXPAND or
     * SAVE, so the change applies to the next such request.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reports SAVED with a PLAYLIST_SAVED broadcast on success. A null playlist, a null or empty
     * file name, or an IOException all end in ERROR_SAVING and an ERROR broadcast, which carries
     * filename only when it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // EXPAND calls this method while status is EXPANDED, so this line is what marks a
            // save-after-expand as SAVING; onDestroy leaves the store alone only in that status.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }

            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent resultIntent = new Intent();
                resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_SAVED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(resultIntent);

                // Returning here skips the shared error handling below, which only the
                // rejected-input and IOException paths reach.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so getStatus sees the new value before any broadcast that
     * follows. It must run before broadcastError, which reports the status field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is assigned before the preference write, so broadcastError and onDestroy see
        // the new value at once.
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so each caller sets the specific failure
     * status first. Filename and playlistId are added only when non-null, so receivers must treat
     * both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(resultIntent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * Context, even while no service instance exists.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left running so shutdown does not cut off a write; a pending
        // or running load is marked cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        // Unlike the store, the expander is cancelled in any status; during a save-after-expand
        // its build has already returned.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
            // The default maximum age is 1000*60*60*24 = 86,400,000 ms, one day; the product fits
            // in an int before widening to long. Zero or less accepts a stored playlist of any
            // age.
            long validityPeriodInMillisecs = intent.getLongExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", (1000 * 60 * 60 * 24));
            if (filename != null && !"".equals(filename)) {
                Playlist result = loadPlaylist(filename, validityPeriodInMillisecs);

                // Cancellation is judged from the flag, the store's state and the expander's
                // state, all set on the main thread. Because expander survives earlier EXPAND
                // requests, a builder cancelled in an earlier run also sends this load down the
                // cancelled branch. Otherwise a null result is reported as PLAYLIST_NOT_LOADED,
                // with status naming why: STALE, NOT_FOUND, ERROR_LOADING, or FRESH if
                // readPlaylist returned null.
                if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (result != null) {
                        currentPlaylist = result;
                        if (currentPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(resultIntent);
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
                        resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(resultIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                // A null or empty file name is rejected before any store is created.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // The static playlist is read once into a local, so a setCurrentPlaylist call during
            // the build does not change what this run expands.
            Playlist toExpand = currentPlaylist;
            Playlist expandedPlaylist = null;

            if (toExpand != null) {
                String playlistId = toExpand.getId();

                int filesResId = intent.getIntExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
                int itemTitlesResId = intent.getIntExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
                int itemDescriptionsResId = intent.getIntExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int itemTypesResId = intent.getIntExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
                // Saving requires the SAVE_AFTER_EXPANDING extra and is blocked by an empty file
                // name but not a missing one, since "".equals(null) is false; such a request
                // reaches savePlaylist and ends as ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // A CANCEL that arrived before this point is reported at once, no builder is
                // created and expandedPlaylist stays null.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, toExpand.getId());
                } else {
                    if (toExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(toExpand.getId(), toExpand.getTitle());
                            if (expander != null) {
                                // Each resource ID extra defaults to 0, which names no resource,
                                // so getStringArray throws Resources.NotFoundException unless all
                                // four IDs are supplied.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(itemTitlesResId);
                                String[] descriptions = resources.getStringArray(itemDescriptionsResId);
                                String[] types = resources.getStringArray(itemTypesResId);

                                // The new playlist keeps the current ID, title, tracks,
                                // description, position and settings, then addTracks adds tracks
                                // from the four arrays.
                                expandedPlaylist = expander
                                        .setTracks(toExpand.getTracks())
                                        .setDescription(toExpand.getDescription())
                                        .setPosition(toExpand.getPosition())
                                        .setSettings(toExpand.getSettings())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                }

                // A builder cancelled from the main thread during the build is reported as
                // CANCELLED_EXPANDING even if build returned a playlist, and that playlist is
                // discarded.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // Status becomes EXPANDED before the broadcast, so a receiver calling
                    // isExpanding already sees false.
                    setStatus(PlaylistStatus.EXPANDED);
                    currentPlaylist = expandedPlaylist;
                    if (currentPlaylist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID",
                                currentPlaylist.getId());

                        sendBroadcast(resultIntent);
                    }

                    // The save runs on this worker thread before the next queued request, using
                    // the shared playlist that now holds the expanded result.
                    if (saveAfterExpanding) {
                        savePlaylist(currentPlaylist, filename);
                    }
                } else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // With no current playlist there is nothing to expand, so the error carries
                // neither file name nor ID.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.SAVE".equals(action)) {
            // SAVE always writes the static current playlist; savePlaylist reports ERROR_SAVING
            // when none is set.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME"));
        } else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.CANCEL".equals(action)) {
            // Nothing additional to do
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread while onHandleIntent may still be busy with
            // an earlier request, so CANCEL is handled here to reach that work; in onHandleIntent
            // it would only run after everything queued ahead of it.
            if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop; the CANCEL intent is still passed to super,
                // which queues it, and onHandleIntent then ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

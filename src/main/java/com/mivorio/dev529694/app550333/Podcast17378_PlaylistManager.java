/*
 * Serves queued LOAD, EXPAND and SAVE requests for a playlist on the single IntentService worker
 * thread, keeping the working playlist in a static field that other components can read and
 * replace. Progress is kept as a PlaylistStatus in a volatile field and mirrored to private
 * SharedPreferences, which the static status helpers read from any Context. Results go out as
 * broadcasts naming the file, playlist ID or status. EXPAND and SAVE operate on whatever playlist
 * is current, set by a prior LOAD or by setCurrentPlaylist. A CANCEL intent is intercepted in
 * onStartCommand on the main thread, where it flags and cancels the running task before the queue
 * reaches it.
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

public class Podcast17378_PlaylistManager extends IntentService {

    /**
     * Shared across service instances and with getCurrentPlaylist and setCurrentPlaylist callers;
     * replaced by a successful LOAD or EXPAND.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last setStatus value; broadcasts report this field, and the EXPAND path also
     * tests it to detect an already reported cancellation. Volatile because onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by CANCEL in onStartCommand and not reset anywhere in this class, so later LOAD and
     * EXPAND requests on this instance are also treated as cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * The latest load or save task, visible to the main thread so onStartCommand and onDestroy can
     * set its state to CANCELLED.
     */
    private volatile PlaylistStore store;
    /**
     * The latest expansion builder; it stays set after its run, so a cancelled builder also steers
     * later LOAD requests into the cancelled branch.
     */
    private volatile PlaylistBuilder expander;

    public Podcast17378_PlaylistManager() {
        super("Podcast17378_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only if it is within validityPeriodInMillisecs of the stored
     * timestamp, or if that period is zero or negative; otherwise null, with status recording why.
     * The clock is read before loading: for a one-day limit of 86,400,000 ms and a timestamp
     * thirty hours old, age is 108,000,000, so the result is STALE and null. A timestamp in the
     * future gives a negative age and is also STALE.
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
                } else if (!store.isCancelled()) {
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
     * Lets any Context read the status most recently committed by setStatus; UNKNOWN if nothing is
     * stored yet. valueOf throws IllegalArgumentException if the stored string matches no
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }

        return result;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE picks up when the worker reaches it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success the status becomes SAVED and PLAYLIST_SAVED is broadcast with the file name.
     * Missing playlist, null or empty file name, and IOException all fall through to ERROR_SAVING
     * plus an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // When called from EXPAND the status is still EXPANDED, so this marks the save as
            // SAVING, which onDestroy checks before cancelling the store.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }

            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent resultIntent = new Intent();
                resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_SAVED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(resultIntent);

                // The early return keeps the success path away from the error reporting after the
                // if block.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Assigns the field before writing the preference so broadcastError, which reads the field,
     * reports the value just set. Using commit rather than apply means the write has finished when
     * this returns, before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers set the failure status first; filename
     * and playlistId extras appear only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.ERROR");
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
     * Based on the persisted status, so these checks work from any Context and need no running
     * instance.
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
        // A save in progress is not cancelled on shutdown; a pending or running load has its state
        // set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status; a save-after-expand only starts after
        // build has returned.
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
        if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
            // Defaults to 1000*60*60*24 = 86,400,000 ms, computed in int without overflow; zero or
            // less removes the age limit.
            long validityPeriodInMillisecs = intent.getLongExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", (1000 * 60 * 60 * 24));
            if (filename != null && !"".equals(filename)) {
                Playlist result = loadPlaylist(filename, validityPeriodInMillisecs);

                // Any of the flag, a cancelled store, or a cancelled expander left from an earlier
                // EXPAND sends this load to CANCELLED_LOADING. A null result otherwise becomes
                // PLAYLIST_NOT_LOADED, whose status extra is STALE, NOT_FOUND, ERROR_LOADING, or
                // FRESH when readPlaylist returned null.
                if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (result != null) {
                        currentPlaylist = result;
                        if (currentPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(resultIntent);
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
                // A null or empty file name fails before any store is built.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Reading the static field once means a concurrent setCurrentPlaylist cannot change
            // the playlist partway through this expansion.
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
                // An empty file name disables the save, but a null one does not because
                // "".equals(null) is false; that request reaches savePlaylist and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(
                        "com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // A CANCEL received before this point is reported here and no builder is made,
                // leaving expandedPlaylist null.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, toExpand.getId());
                } else {
                    if (toExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(toExpand.getId(), toExpand.getTitle());
                            if (expander != null) {
                                // The resource ID extras default to 0, which is never a valid
                                // resource ID, so getStringArray throws
                                // Resources.NotFoundException if any of the four is missing.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(itemTitlesResId);
                                String[] descriptions = resources.getStringArray(itemDescriptionsResId);
                                String[] types = resources.getStringArray(itemTypesResId);

                                // Starts from the current playlist's ID, title, tracks,
                                // description, position and settings, then addTracks adds tracks
                                // from the four resource arrays.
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

                // This request set EXPANDING on entry, so status can only be CANCELLED_EXPANDING
                // here if the cancelled branch above set it; checking it first stops the branches
                // below from reporting the same request again.
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported before any build was attempted.
                } else if (expander != null && expander.isCancelled()) {
                    // A builder cancelled from the main thread mid-build wins over any playlist
                    // build returned, which is then dropped.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // EXPANDED is stored before the broadcast so receivers querying isExpanding
                    // already see false.
                    setStatus(PlaylistStatus.EXPANDED);
                    currentPlaylist = expandedPlaylist;
                    if (currentPlaylist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID",
                                currentPlaylist.getId());

                        sendBroadcast(resultIntent);
                    }

                    // The save runs on the same worker thread before any later queued request,
                    // writing the just-expanded shared playlist.
                    if (saveAfterExpanding) {
                        savePlaylist(currentPlaylist, filename);
                    }
                } else {
                    // Reached when resources were null or build returned null; a cancelled request
                    // never gets here because the first branch caught it.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // No current playlist means nothing to expand; the error carries neither file name
                // nor ID.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.SAVE".equals(action)) {
            // SAVE writes the static current playlist; with none set, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(
                    "com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME"));
        } else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.CANCEL".equals(action)) {
            // Nothing additional to do
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread even while the worker is inside an earlier request, so
            // cancelling here reaches that work instead of waiting its turn in the queue.
            if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf requests shutdown, which triggers onDestroy's cancellation too; the
                // intent still goes to super and is queued, and onHandleIntent does nothing with
                // it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each result by broadcast. A LOAD reads a file through PlaylistStore, refuses it when the file's
 * timestamp is older than a maximum age, and publishes it as the shared current playlist. An
 * EXPAND builds a new playlist from that current one plus tracks from string-array resources, and
 * can go on to save it; a SAVE writes the current playlist. Each stage records a PlaylistStatus in
 * a field and in private SharedPreferences, so other components can query progress through the
 * static helpers. A CANCEL is acted on as soon as it arrives, by flagging the service and
 * cancelling the active store or builder.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast17365_PlaylistManager extends IntentService {

    /**
     * Static, so every instance in the process shares it: LOAD and EXPAND replace it, EXPAND and
     * SAVE read it, so one of them or setCurrentPlaylist must have set it before an EXPAND or SAVE
     * can do anything.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because the worker thread assigns them while onStartCommand and
     * onDestroy read them on the main thread to cancel work in progress.
     */
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStore storage;
    /**
     * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, so the status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only a CANCEL sets this, and nothing in the class resets it, so it stays true for the rest
     * of this instance, which stopSelf then ends.
     */
    private volatile boolean cancelled;

    public Podcast17365_PlaylistManager() {
        super("Podcast17365_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns a playlist only when the file loads and is fresh, and null otherwise; the reason
     * stays in the status, except on cancellation, which the caller detects through storage.
     */
    private Playlist loadPlaylist(final String filename, final long max_age) {
        Playlist loadedPlaylist = null;
        // A new store for each load is kept in the field, so a CANCEL arriving meanwhile can mark
        // this load cancelled.
        storage = new PlaylistStore();

        if (storage != null) {
            try {
                long last_modified = -1;
                // The time is read before the load, so time spent loading does not count toward
                // the file's age.
                long time_now = System.currentTimeMillis();
                storage.load(Podcast17365_PlaylistManager.this, filename);

                // we're here either by mistake, or the load's been cancelled
                if (storage.isCancelled()) { return null; }
                if (storage.isFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return null; }

                last_modified = storage.timestamp;
                // With the default max_age of one day (86,400,000 ms), a file stamped 90,000,000
                // ms ago has age > max_age and is STALE. A future timestamp gives a negative age,
                // also STALE, and a max_age of 0 or less skips the check.
                long age = time_now - last_modified;

                // only the age of the playlist's file, not its contents, is used to determine whether it's still fresh.
                if (max_age > 0 && (age < 0 || age > max_age)) {
                    // do nothing but set the status of the playlist manager.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // read in the playlist, when it's not stale.
                    loadedPlaylist = storage.readPlaylist(Podcast17365_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException extends IOException, so it must be caught first to report
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Reads the status that setStatus persisted, so any component with a context can call it
     * without a service reference; it gives UNKNOWN when nothing is stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf needs the stored text to match a constant name exactly, which holds because
            // setStatus stores name().
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The service calls this before each LOADED or EXPANDED broadcast, and EXPAND and SAVE read
     * the value it sets.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast, which carries the filename only when it is not null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // The new store wrapping this playlist replaces the field while the status is SAVING,
            // and onDestroy leaves the store alone in that state.
            storage = new PlaylistStore(playlist);
            if (storage == null) { return; }

            try {
                storage.save(Podcast17365_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                // Returning here skips the error path below, which every other route through the
                // method reaches.
                return;
            } catch (IOException ioe) { ioe.printStackTrace(); }
        }

        // there was an error saving the playlist.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so the status is stored before any broadcast that follows,
     * and receivers calling getStatus see it.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError reads the field, not the preferences.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * One ERROR action serves every failure; receivers tell cases apart by the STATUS extra, while
     * the filename and playlist id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) { broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename); }
        if (playlist_id != null) { broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlist_id); }

        sendBroadcast(broadcast);
    }

    /**
     * These helpers read the persisted status rather than the field, so any component holding a
     * context can query them.
     */
    static boolean isExpanding(final ContextWrapper context) { return (getStatus(context) == PlaylistStatus.EXPANDING); }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store keeps running; otherwise a pending or running load
        // is stopped by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD: a missing or empty FILENAME is an error; otherwise MAX_AGE_MILLISECS defaults
            // to AlarmManager.INTERVAL_DAY, one day in milliseconds.
            if ("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before any check, so isLoadingOrExpanding reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
                long max_age = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Cancellation is checked only after loadPlaylist returns, since a CANCEL can
                    // arrive during the load; a cancelled request reports CANCELLED_LOADING even
                    // if a playlist was read.
                    Playlist playlist = loadPlaylist(filename, max_age);

                    // check to see if the user has since cancelled this playlist.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist gets this one.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status here is what loadPlaylist left, such as STALE, NOT_FOUND
                            // or ERROR_LOADING, or FRESH when readPlaylist itself returned null.
                            broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            }

            else if ("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist; without one it ends in ERROR_EXPANDING and an
                // error broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                Playlist expanded = null;

                if (playlist != null) {
                    String id = playlist.getId();
                    // Each extra is the id of a string array resource, 0 when absent; the four
                    // arrays go to addTracks in this order.
                    int files_id = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_id = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrs_id = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracks_id = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
                    // A save follows only when SAVE_AFTER_EXPANDING is true and FILENAME is not
                    // empty; a missing FILENAME passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = (!("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL received before this point stops work before any builder is made,
                    // and the status check below then skips a second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources rsrcs = getResources();
                        if (rsrcs != null) {
                            // The builder goes into the field before build() runs, so
                            // onStartCommand or onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = rsrcs.getStringArray(files_id);
                                String[] names = rsrcs.getStringArray(titles_id);
                                String[] descrs = rsrcs.getStringArray(descrs_id);
                                String[] types = rsrcs.getStringArray(tracks_id);

                                // The result copies the current playlist's url, label, description
                                // and tracks, then appends the tracks from the resource arrays.
                                expanded = expander
                                        .setUrl(playlist.getUrl())
                                        .setLabel(playlist.getLabel())
                                        .setDescription(playlist.getDescription())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(files, names, descrs, types)
                                        .build();
                            }
                        }
                    }

                    // Outcomes are tested in order: an early cancel already reported, a builder
                    // cancelled during build, a non-null result, and otherwise ERROR_EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, the shared playlist is replaced before broadcasting,
                            // so receivers see the expanded one.
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current; savePlaylist sets SAVING again and
                // reports a null playlist or filename as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            }

            else if ("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * This runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while an earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev529694.app550333.Podcast17365.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and the cancelled store or builder state let the running request see
                // the cancel at its next check; stopSelf then ends the service, which leads to
                // onDestroy.
                cancelled = true;
                if (storage != null) { storage.state = TaskState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to IntentService to queue for onHandleIntent,
        // which does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}

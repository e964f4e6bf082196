/*
 * Runs playlist load, expand, save and cancel requests as a background IntentService and reports
 * each outcome by broadcast. Work intents are queued and handled one at a time on the worker
 * thread in onHandleIntent. CANCEL is acted on earlier, in onStartCommand on the main thread,
 * which is why the flag and task fields are volatile. The playlist being worked on sits in a
 * static field shared by every caller, so LOAD or setCurrentPlaylist must fill it before EXPAND or
 * SAVE can use it. Each status is also committed to a private preferences file, so other
 * components can poll it through the static helpers.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17369_PlaylistManager extends IntentService {

    /**
     * Preferences file holding only the latest status under PREF_STATUS; setStatus writes it and
     * the static getStatus reads it.
     */
    private static final String PREF_NAME = "com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Shared by all instances and static callers; it is replaced only by a successful LOAD or
     * EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Last status this instance set; the STATUS extra of error and NOT_LOADED broadcasts copies
     * its name, and onDestroy reads it to decide whether to cancel the store.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from the main thread by a CANCEL intent and read on the worker thread; nothing in this
     * class clears it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Store of the current load or save, held in a field so onStartCommand and onDestroy can mark
     * it CANCELLED from another thread.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistBuilder playlistExpander;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable. On cancel,
     * the status is left as the caller set it; on fail, it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long staleAfter) {

        // A new store for each load is published before loading starts, so a concurrent cancel
        // reaches this load.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The clock is read before load, so time spent loading is not counted in the
                // file's age.
                final long currentTime = System.currentTimeMillis();

                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // nothing was loaded
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                final long lastModified = playlistFile.timestamp;
                final long age = currentTime - lastModified;
                // A staleAfter of zero or less turns the check off. With the default 86,400,000
                // ms, a file stamped an hour ago (age 3,600,000) passes, one stamped 25 hours ago
                // fails, and a future stamp (negative age) also counts as stale.
                if (staleAfter > 0 && (age < 0 || age > staleAfter)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // FRESH is set only after readPlaylist returns; an IOException from it goes to the
                // catch below and gives ERROR_LOADING.
                final Playlist playlist = playlistFile.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                return playlist;

            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf needs an exact constant name, which
     * setStatus writes with name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(PREF_STATUS)) {
                playlistStatus = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so a getStatus call made after a following broadcast already
     * sees this value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING; SAVE with no
     * loaded playlist, for example, broadcasts ERROR with just the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    // SAVED is stored before PLAYLIST_SAVED is sent, and the return skips the
                    // error path below.
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast." + "PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                    this.sendBroadcast(broadcastIntent);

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
     * Sends one ERROR broadcast whose STATUS extra tells receivers which step failed or was
     * cancelled; FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status, so they show the last step recorded even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus ps = getStatus(contextWrapper);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus ps = getStatus(contextWrapper);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    public Podcast17369_PlaylistManager() {
        super("Podcast17369_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load is marked
        // CANCELLED; an expansion is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch sets a starting status first, so pollers see the step as soon as it begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
                // Without the extra, files older than one day are stale; a caller can pass zero or
                // less to accept any age.
                final long staleAfter = intent.getLongExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, staleAfter);
                    // Checked after loadPlaylist returns, this catches a CANCEL sent before or
                    // during the load, and it wins over any playlist that was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The LOADED broadcast carries only the filename, so receivers
                                // fetch the playlist itself with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                                this.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // With no cancel, a null result carries whichever status loadPlaylist
                            // left, such as STALE or NOT_FOUND.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // FILENAME is included here only when the name was the empty string rather
                    // than null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The shared playlist is read once, so a concurrent setCurrentPlaylist cannot swap
                // it during the expansion.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String basePlaylistId = playlist.getId();
                    // Each extra names an array resource; the four arrays go together to addTracks
                    // as files, titles, descriptions and types.
                    final int mediaFiles = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int mediaTitles = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int mediaDescriptions = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypes = intent.getIntExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test too; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // Sampled once, so the outcome below matches whether building was skipped.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else {
                        if (playlist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(mediaFiles);
                                    String[] titles = resources.getStringArray(mediaTitles);
                                    String[] descriptions = resources.getStringArray(mediaDescriptions);
                                    String[] types = resources.getStringArray(trackTypes);

                                    expandedPlaylist = playlistExpander
                                            .setDescription(playlist.getDescription())
                                            .setAuthor(playlist.getAuthor())
                                            .setImageUrl(playlist.getImageUrl())
                                            .setLink(playlist.getLink())
                                            .addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    // The first branch only keeps an early cancel from being reported twice; a
                    // builder cancelled during build gives CANCELLED_EXPANDING, a built playlist
                    // EXPANDED, and a null result ERROR_EXPANDING.
                    if (cancelledBeforeExpanding) {
                        // the cancel was already reported above
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // reading getCurrentPlaylist get the expanded one.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            this.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after EXPANDED is broadcast, moving the status on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // current playlist is null, so nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach the load or
     * expansion onHandleIntent is running now. The intent still goes to the queue through super,
     * where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistFile != null) {
                    // Unlike onDestroy, this marks the store cancelled even during a save.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

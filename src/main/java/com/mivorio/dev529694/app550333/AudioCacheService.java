/*
 * An Android service, both bound and started, that owns the in-memory audio cache map, saves it to
 * and restores it from named files, and drives file downloads for its items. The actual work runs
 * in AudioCacheSaver, AudioCacheLoader and FileDownloader, which are started with intents. Their
 * results come back as broadcasts to three receivers registered in onCreate; these update this
 * service's package-private fields and re-announce the results as AudioCache broadcasts.
 * savingFile, loadingFile and pendingLoad form a small state machine: selectCache saves the
 * current file, and the saver receiver then loads the pending one. After onDestroy the cache is
 * null, and every query and setter returns a default or does nothing.
 */
package com.mivorio.dev529694.app550333;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistListener {
    /**
     * Name of the file whose map is held in cache. Only the loader receiver sets it, after a
     * successful load, and it stays empty until then.
     */
    String loadedFile = "";
    // Cache file to load once the current cache has been saved
    String pendingLoad = "";

    CacheListener listener;
    /**
     * File of the save in progress, or empty when idle. saveCache skips a second save of the same
     * name, and the saver receiver ignores results for any other name.
     */
    String savingFile;
    /**
     * File of the load in progress, or empty when idle. It is used the same way by loadCache and
     * the loader receiver.
     */
    String loadingFile;
    boolean saving;
    boolean loading;

    /**
     * Declared as the interface but created as an AudioCacheMap. saveCache casts it back to send
     * it as a parcelable extra, so whatever is stored here must be an AudioCacheMap.
     */
    PlaylistListener cache = new AudioCacheMap();
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    private final Handler handler = new Handler();

    public AudioCacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A missing cache or the EMPTY instance is replaced with a fresh map, so the listener
        // below is never set on EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceListener(this));

        // Each receiver is created and registered only if its field is still null, which guards
        // against registering the same receiver twice.
        if (downloaderReceiver == null) {
            IntentFilter downloadIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADING");
            downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT lets intents that carry that category still match, since a
            // filter must list every category an intent carries.
            downloadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloadIntentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverIntentFilter);
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderIntentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it. Older versions register without the flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered and in-flight state is cleared before the final save. The
        // cleared savingFile lets saveCache start even if a save of the same name was underway.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Writes the current map under the loaded name; saveCache does nothing when loadedFile is
        // empty. This must run before cache is set to null, because saveCache requires a non-null
        // cache.
        saveCache(loadedFile);

        if (cache != null) {
            // Detaches the listener that onCreate set before the map is dropped.
            cache.setListener((CacheListener)null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.START")) {
        } else if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // An absent or empty filename falls back to the default cache file name, so
                // neither SAVE_CACHE nor LOAD_CACHE is dropped for lack of a name.
                filename = "com.mivorio.dev529694.app550333_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev529694.app550333_cache.dat";
            }
            // Loads directly, without first saving the current map the way selectCache does.
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
            requestDownload(fromUri, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev529694.app550333.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            deleteItem(fromUri);
        }
        // If the system kills the service, it is not recreated unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public final CacheItem getItem(String uri) {
        // Each query delegates to the map. Once onDestroy has set cache to null, it returns a
        // neutral default: an empty item, an empty string, NONE, -1 or false.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final String createPath(String fileNameFromUri) {
        return cache != null ? cache.createPath(fileNameFromUri) : "";
    }

    @Override
    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String getPath(String fromUri) {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    @Override
    public final CacheStatus getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheStatus.NONE;
    }

    @Override
    public final int getProgress(String fromUri) {
        return cache != null ? cache.getProgress(fromUri) : -1;
    }

    @Override
    public final boolean isDownloaded(String fromUri) {
        return cache != null ? cache.isDownloaded(fromUri) : false;
    }

    @Override
    public final boolean hasItem(String uri) {
        return cache != null ? cache.hasItem(uri) : false;
    }


    @Override
    public final void setListener(CacheListener listener) {
        // The listener is only stored here; it is separate from the listener onCreate attaches to
        // the map.
        this.listener = listener;
    }

    /**
     * Starts AudioCacheSaver with the map as an extra and records the name in savingFile; the
     * outcome arrives later through the saver receiver. Empty names and a repeat of the save
     * already running are ignored. A save under a different name may start while one runs, and
     * results for the earlier name then no longer match savingFile.
     */
    final void saveCache(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (cache != null) {
                if (!filename.equals(savingFile)) {
                    Intent i = new Intent(this, AudioCacheSaver.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", filename);
                    saving = true;
                    savingFile = filename;
                    startService(i);
                }
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the named file; the map itself is replaced only when the loader
     * receiver gets LOADED for the same name. A load of the name already in loadingFile is
     * ignored, and starting a load consumes a matching pendingLoad.
     */
    final void loadCache(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (cache != null) {
                if (!filename.equals(loadingFile)) {
                    Intent i = new Intent(this, AudioCacheLoader.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", filename);
                    loading = true;
                    loadingFile = filename;
                    startService(i);
                    if (filename.equals(pendingLoad)) {
                        pendingLoad = "";
                    }
                }
            }
        }
    }

    // Saves the currently loaded cache first; the pending file is loaded when the save finishes
    public final void selectCache(final String filename) {
        // Example: with loadedFile a.dat, selectCache(b.dat) sets pendingLoad to b.dat and saves
        // a.dat. When the saver reports any outcome for a.dat, its receiver calls
        // loadCache(b.dat). With nothing loaded yet, the file is loaded at once without a save.
        if (filename != null && filename.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                loadCache(filename);
            } else {
                if (!filename.equals(loadedFile)) {
                    pendingLoad = filename;
                    saveCache(loadedFile);
                } else {
                    // Selecting the file that is already loaded drops any earlier queued switch.
                    pendingLoad = "";
                }
            }
        }
    }

    /**
     * Returns true when the item is already on disk or a download was started. Returns false when
     * cache is null, the URI is empty, or external storage is unavailable.
     */
    public final boolean requestDownload(final String fromUri, boolean overwrite, boolean autoplay) {
        if (cache != null) {
            if (fromUri != null && fromUri.length() > 0) {
                // The download is skipped only if the item is marked downloaded and its file still
                // exists. A marked item whose file is gone falls through and downloads again.
                if (!overwrite && cache.isDownloaded(fromUri)) {
                    String toPath = cache.getPath(fromUri);
                    if (new File(toPath).exists()) {
                        cache.setStatus(fromUri, CacheStatus.READY);
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", fromUri);
                        i.putExtra("com.mivorio.dev529694.app550333.extra.TO_PATH", toPath);
                        i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", autoplay);
                        sendBroadcast(i);
                        return true;
                    }
                }
                // The item is queued, the cache directory created and a fresh path stored before
                // the downloader starts, so the TO_PATH sent is the one the cache holds.
                if (StorageChecker.isExternalStorageAvailable()) {
                    cache.setStatus(fromUri, CacheStatus.QUEUED);
                    new File(cache.getCacheDirPath()).mkdirs();

                    String toPath = cache.createPath(fromUri);
                    cache.setPath(fromUri, toPath);

                    Intent i = new Intent(this, FileDownloader.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", fromUri);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.TO_PATH", cache.getPath(fromUri));
                    // The downloader is asked for audio and told to reject HTML responses.
                    // OVERWRITE is sent as false, so the caller's overwrite flag only decides
                    // whether the cached copy above is reused.
                    i.putExtra("com.mivorio.dev529694.app550333.extra.ACCEPT_HEADER", "audio/*");
                    i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", autoplay);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.OVERWRITE", false);
                    ArrayList<String> arr = new ArrayList<>();
                    arr.add("text/html");
                    i.putStringArrayListExtra("com.mivorio.dev529694.app550333.extra.UNACCEPTABLE_MIME_TYPES", arr);
                    startService(i);
                    return true;
                }
            }
        }
        return false;
    }

    public final void cancelDownload(final String fromUri) {
        if (cache != null) {
            if (fromUri != null && fromUri.length() > 0) {
                // Only an item in the DOWNLOADING state gets a CANCEL intent to FileDownloader; no
                // other status sends anything.
                CacheStatus status = cache.getStatus(fromUri);
                if (status != null) {
                    if (status == CacheStatus.QUEUED) {
                    } else if (status == CacheStatus.DOWNLOADING) {
                        Intent i = new Intent("com.mivorio.dev529694.app550333.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", fromUri);
                        startService(i);
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever storage is available and the item is marked downloaded, even when the
     * path is empty and nothing is done. A file still on disk is deleted by a FileDeleteTask
     * started here, with FileDeleteCallback receiving the result.
     */
    public final boolean deleteItem(final String fromUri) {
        if (cache != null) {
            if (fromUri != null && fromUri.length() > 0) {
                if (StorageChecker.isExternalStorageAvailable()) {
                    if (cache.isDownloaded(fromUri)) {
                        String path = cache.getPath(fromUri);
                        if (path != null && path.length() > 0) {
                            if (new File(path).exists()) {
                                new FileDeleteTask(new FileDeleteCallback(this, fromUri, path)).execute(path);
                            } else {
                                // The file is already gone, so only the cache entry is reset:
                                // marked not downloaded, with status READY.
                                cache.setDownloaded(fromUri, false);
                                cache.setStatus(fromUri, CacheStatus.READY);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void setStatusAt(final String uri, final int index, final CacheStatus status) {
        // Each setter forwards to the map and silently does nothing once cache is null.
        if (cache != null) {
            cache.setStatusAt(uri, index, status);
        }
    }

    @Override
    public final void setStatus(final String uri, final CacheStatus status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setPath(final String uri, final String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    @Override
    public final void setDownloaded(final String uri, final boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(uri, downloaded);
        }
    }

    @Override
    public final void setProgress(final String uri, final int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    /**
     * Every broadcast below uses an implicit AudioCache action with CATEGORY_DEFAULT, so a
     * receiving filter must list that category.
     */
    final void broadcastSaved(String path) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", path);
        sendBroadcast(i);
    }

    final void broadcastLoaded(String path) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", path);
        sendBroadcast(i);
    }

    final void broadcastCancelled(String path) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", path);
        sendBroadcast(i);
    }

    final void broadcastDownloading(String path, String toPath) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", path);
        i.putExtra("com.mivorio.dev529694.app550333.extra.TO_PATH", toPath);
        sendBroadcast(i);
    }

    final void broadcastDeleted(String path, String toPath) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", path);
        i.putExtra("com.mivorio.dev529694.app550333.extra.TO_PATH", toPath);
        sendBroadcast(i);
    }

    final void broadcastDownloaded(String path, String toPath, boolean autoplay) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", path);
        i.putExtra("com.mivorio.dev529694.app550333.extra.TO_PATH", toPath);
        i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", autoplay);
        sendBroadcast(i);
    }

    /**
     * The three error broadcasts share one action but differ in their extras. This one carries
     * ERROR_MESSAGE and FROM_URI, while the other two carry FILE, which is empty in
     * broadcastError.
     */
    final void broadcastErrorMessage(String filename, String errorMessage) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE", errorMessage);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", filename);
        sendBroadcast(i);
    }

    final void broadcastFileError(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILE", filename);
        sendBroadcast(i);
    }

    final void broadcastError() {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILE", "");
        sendBroadcast(i);
    }

    final void broadcastStatusChange(String filename, CacheStatus status) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, so status must not be null.
        i.putExtra("com.mivorio.dev529694.app550333.extra.STATUS", status.name());
        i.putExtra("com.mivorio.dev529694.app550333.extra.FILE", filename);
        sendBroadcast(i);
    }
}

/*
 * Downloads one URL per queued intent into a file, on the service's worker thread, and reports
 * each stage through broadcasts keyed by the source URI. onHandleIntent reads the extras and calls
 * downloadFile, which picks the destination, holds a WiFi lock and saves the content through
 * HttpDownloads with a DownloadProgressListener. Cancel requests arrive in onStartCommand on the
 * main thread and set the volatile cancelled flag and the listener's flag. After downloadFile
 * returns, onHandleIntent checks that flag to choose between a CANCELLED and a DOWNLOADED
 * broadcast.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Set by onDestroy or a matching cancel request on the main thread, and read by onHandleIntent
     * on the worker thread, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * URI of the intent being handled, which onStartCommand compares with a cancel request's URI.
     */
    private volatile String currentUri;
    /**
     * Replaced at the start of each download so both cancel paths can set its cancelled field.
     */
    DownloadProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    public static final String ACTION_DOWNLOADING = "com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_DOWNLOADED = "com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_CANCELLED = "com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED";
    public static final String ACTION_ERROR = "com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR";
    public static final String ACTION_PROGRESS = "com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS";

    /**
     * Handled in onStartCommand before the intent is queued.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev529694.app550333.FileDownloader.action.CANCEL";

    public static final String EXTRA_FROM_URI = "com.mivorio.dev529694.app550333.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev529694.app550333.extra.TO_PATH";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev529694.app550333.extra.AUTOPLAY";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev529694.app550333.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev529694.app550333.extra.UNACCEPTABLE_MIME_TYPES";
    /**
     * Read with a default of true, so an intent without it replaces an existing file.
     */
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev529694.app550333.extra.OVERWRITE";

    /**
     * The keys from here on are only put on outgoing broadcasts.
     */
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev529694.app550333.extra.TOTAL_BYTES";


    /**
     * Downloads the specified URL and saves the result to a file.
     * Returns null if the download failed with an I/O error.
     */
    private File downloadFile(String urlString, String destPath,
                              String acceptHeader, final Collection unacceptableMimeTypes,
                              boolean overwrite) {
        // A null argument gives the same null result as an I/O failure.
        if (urlString == null || destPath == null) {
            return null;
        }

        File destFile = new File(destPath);
        if (destFile.isDirectory()) {
            // Only the URL is given, with no content disposition or MIME type, so the name comes
            // from the URL itself, for example song.mp3 from a URL ending in /a/song.mp3.
            String filename = URLUtil.guessFileName(urlString, null, null);
            if (filename == null) {
                // Thrown outside the try below, so it is not turned into an ERROR broadcast and
                // leaves onHandleIntent.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            destFile = new File(destFile, filename);
        }

        // If the file exists, don't bother
        if (!overwrite && destFile.exists()) {
            return destFile;
        }

        // Acquire a WiFi lock
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (wl != null) {
                // Not reference counted, so the single release in the finally block frees it.
                wl.setReferenceCounted(false);
                // If acquiring fails, the error is printed and the download goes on without the
                // lock.
                try {
                    wl.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String fromUri = urlString;
            final String destFilePath = destFile.getAbsolutePath();

            // Send a DOWNLOADING event
            Intent inFlightIntent = new Intent();
            inFlightIntent.setAction(ACTION_DOWNLOADING);
            inFlightIntent.addCategory(Intent.CATEGORY_DEFAULT);
            inFlightIntent.putExtra(EXTRA_FROM_URI, fromUri);
            inFlightIntent.putExtra(EXTRA_TO_PATH, destFilePath);
            sendBroadcast(inFlightIntent);

            // The field lets the cancel paths reach this listener, and the local copy is what
            // saveContent gets.
            progressListener = new DownloadProgressListener(this, urlString);
            DownloadProgressListener listener = progressListener;

            try {
                if (urlString == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                HttpURLConnection connection = HttpDownloads.openConnection(urlString, acceptHeader, null, 30000, 60000);
                // A null connection skips saving but still returns destFile as a success.
                if (connection != null) {
                    // FileNotFoundException is an IOException, so a rejected content type takes
                    // the catch below: an ERROR broadcast and a null result.
                    if (unacceptableMimeTypes != null && HttpDownloads.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        connection.disconnect();
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpDownloads.saveContent(connection, destFile, listener);
                }
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage());
                return null;
            }

            return destFile;
        } finally {
            // Runs on every exit, including the early null return and exceptions, so the lock is
            // never left held.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        }
    }

    private void broadcastCancelled(String fromUri) {
        Intent outIntent = new Intent();
        outIntent.setAction(ACTION_CANCELLED);
        outIntent.putExtra(EXTRA_FROM_URI, fromUri);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(outIntent);
    }

    private void broadcastError(String fromUri, String error) {
        Intent outIntent = new Intent();
        outIntent.setAction(ACTION_ERROR);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_FROM_URI, fromUri);
        outIntent.putExtra(EXTRA_ERROR_MESSAGE, error);
        sendBroadcast(outIntent);
    }

    /**
     * Sends bytes so far and the total for fromUri as a PROGRESS broadcast, and has package
     * access.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent outIntent = new Intent();
        outIntent.setAction(ACTION_PROGRESS);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_FROM_URI, fromUri);
        outIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        outIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(outIntent);
    }

    @Override
    public void onDestroy() {
        // Destroying the service is treated as a cancel, so a download still running is reported
        // as CANCELLED.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        // A null list turns off the content-type check in downloadFile.
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (currentUri != null && toPath != null) {
            File destFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
            // Checked before the result, so a cancelled download reports CANCELLED even if the
            // file was saved. onStartCommand has already sent one CANCELLED broadcast for it.
            if (cancelled) {
                broadcastCancelled(currentUri);
            } else if (destFile != null) {
                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                final String fromUri = currentUri;
                final String destFilePath = destFile.getAbsolutePath();

                // Send a DOWNLOADED event
                Intent outIntent = new Intent();
                outIntent.setAction(ACTION_DOWNLOADED);
                outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                outIntent.putExtra(EXTRA_FROM_URI, fromUri);
                outIntent.putExtra(EXTRA_TO_PATH, destFilePath);
                outIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(outIntent);
            }
        } else {
            // Reached when either the URI or the path is missing, so EXTRA_FROM_URI on the
            // broadcast may be null.
            broadcastError(currentUri, this.getString(R.string.error_invalid_parameters));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // A null URI cancels whatever is running; otherwise only the
                // current download is cancelled.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    // Sent right away with the current URI, which may be null if nothing has been
                    // handled yet.
                    broadcastCancelled(currentUri);
                    // Stopping leads to onDestroy, which sets the same flags again.
                    stopSelf();
                }
            }
        }

        // The superclass queues every intent for onHandleIntent, cancel requests included.
        return super.onStartCommand(intent, flags, startId);
    }
}

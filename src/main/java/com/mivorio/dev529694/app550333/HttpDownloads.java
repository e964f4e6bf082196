package com.mivorio.dev529694.app550333;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP GET of a file to disk, with progress and cancellation.
 */
final class HttpDownloads {
	private static final long PROGRESS_STEP = 16 * 1024;

	private HttpDownloads() {
	}

	/** Connects and reads the answer's headers; an HTTP error status throws. */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if (code >= 400) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return connection;
	}

	/** The answer's media type, without parameters, is one of the given ones. */
	static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<?> mimeTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		return mimeTypes.contains((semicolon < 0 ? type : type.substring(0, semicolon)).trim().toLowerCase());
	}

	/** Writes the body to the file; a cancel stops it and removes the part written. */
	static void saveContent(HttpURLConnection connection, File file, DownloadProgressListener listener) throws IOException {
		long total = connection.getContentLength();
		long done = 0;
		long reported = 0;
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; !listener.cancelled && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					if (done - reported >= PROGRESS_STEP || done == total) {
						reported = done;
						listener.onProgress(done, total);
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
			connection.disconnect();
		}
		if (listener.cancelled) {
			file.delete();
		}
	}
}

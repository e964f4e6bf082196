/*
 * Fetches the status page in the background and parses it, recording a code on each failure: -3
 * for a non-200 answer, -2 for an I/O failure and -1 for a body that is no status line.
 * onPostExecute then hands the listener either the metadata or the uri with that code.
 */
package com.mivorio.dev529694.app550333;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast status page (7.html on the stream's server), whose body is
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
class MetadataFetchTask extends TrackInfoTask<String, StreamMetadata> {
	private final PlaybackListener listener;
	private String uri;
	private int errorCode;

	MetadataFetchTask(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... uris) {
		uri = uris[0];
		try {
			URL stream = new URL(uri);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					errorCode = -3;
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					page.write(buffer, 0, n);
				}
				in.close();
				return parse(page.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			errorCode = -2;
			return null;
		}
	}

	/** Null, with error -1, when the page is not a status line. */
	StreamMetadata parse(String page) {
		// Drops everything up to and including the body tag, and everything from its end tag on,
		// matching case-insensitively across lines.
		String body = page.replaceAll("(?is).*<body>", "").replaceAll("(?is)</body>.*", "").trim();
		// The limit of 7 keeps commas inside the song title. For example,
		// "3,1,10,100,2,128,Artist, Song" gives "Artist, Song" as its last field.
		String[] fields = body.split(",", 7);
		try {
			if (fields.length == 7) {
				return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
						Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
			}
		} catch (NumberFormatException e) {
		}
		// Reached on a wrong field count or a field that is not an integer.
		errorCode = -1;
		return null;
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		if (metadata != null) {
			listener.onStreamMetadata(metadata);
		} else {
			listener.onError(uri, errorCode);
		}
	}
}

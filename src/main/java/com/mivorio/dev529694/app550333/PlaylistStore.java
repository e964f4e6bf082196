/*
 * Saves a Playlist as one JSON object holding a timestamp and the playlist, in an app-private
 * file. Reading it back takes two steps: load parses the file and takes the timestamp, then
 * readPlaylist rebuilds the Playlist through PlaylistBuilder on first use. The state field tracks
 * each operation, and load stops reading once it becomes CANCELLED. JSON errors are wrapped in
 * IOException, so callers handle a single exception type.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A playlist saved as a JSON file in app-private storage, with the time it was written.
 * state may be set to CANCELLED from another thread while a load runs.
 */
public class PlaylistStore {
	/** When the file was written, in ms since the epoch; read after load. */
	public long timestamp;
	/**
	 * Public and volatile, so another thread can cancel a load that is running.
	 */
	public volatile TaskState state = TaskState.PENDING;
	/**
	 * Set by the constructor for saving, or built from json on the first readPlaylist.
	 */
	private Playlist playlist;
	private JSONObject json;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Throws FileNotFoundException when there is no such file. */
	public void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		InputStream in;
		try {
			in = context.openFileInput(filename);
		} catch (IOException e) {
			// A missing file is recorded as FAILED before the exception goes on to the caller.
			state = TaskState.FAILED;
			throw e;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads 8192 bytes at a time and stops early once state is CANCELLED.
			for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED;) {
				bytes.write(buffer, 0, n);
			}
			if (state == TaskState.CANCELLED) {
				// A cancelled load returns normally, with json and timestamp unchanged and state
				// still CANCELLED, so callers must check isCancelled.
				return;
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			// getLong throws when the key is missing, so a file without a timestamp counts as a
			// failed load.
			timestamp = json.getLong("timestamp");
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} finally {
			// The stream is closed on every path, including cancel.
			in.close();
		}
	}

	public Playlist readPlaylist(Context context) throws IOException {
		// Built once and cached, so later calls return the same instance. Answers null when
		// nothing was loaded and no playlist was given.
		if (playlist == null && json != null) {
			try {
				playlist = fromJson(json.getJSONObject("playlist"));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		return playlist;
	}

	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject file = new JSONObject();
			// The timestamp records when the file was saved.
			file.put("timestamp", System.currentTimeMillis());
			file.put("playlist", toJson(playlist));
			// MODE_PRIVATE replaces any existing file of the same name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(file.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		// put drops a key whose value is null, and fromJson's optString with a null fallback reads
		// that missing key back as null.
		json.put("id", playlist.getId());
		json.put("title", playlist.getTitle());
		json.put("owner", playlist.getOwnerClassName());
		json.put("source", playlist.getSource().name());
		json.put("shuffleMode", playlist.getShuffleMode().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		json.put("position", playlist.getPosition());
		// The constructor of Playlist takes no current index, so fromJson sets it after build.
		json.put("currentIndex", playlist.getCurrentIndex());
		json.put("info", new JSONObject(playlist.info));
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			JSONObject track = new JSONObject();
			track.put("uri", item.getUri());
			track.put("title", item.getTitle());
			track.put("description", item.getDescription());
			track.put("pubDate", item.getPubDate());
			track.put("duration", item.getDuration());
			track.put("artist", item.getArtist());
			track.put("album", item.getAlbum());
			// Written as enum names and read back with valueOf. An unknown name throws
			// IllegalArgumentException, not JSONException.
			track.put("type", item.getTrackType().name());
			tracks.put(track);
		}
		json.put("tracks", tracks);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		JSONArray array = json.getJSONArray("tracks");
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			// Only uri and type are required; a missing duration reads as 0.
			tracks.add(new AudioItem(track.getString("uri"), track.optString("title", null), track.optString("description", null), track.optString("pubDate", null), track.optInt("duration"), track.optString("artist", null), track.optString("album", null), TrackType.valueOf(track.getString("type"))));
		}
		// Tracks go in through setTracks, not as entries, so build makes no network request here.
		PlaylistBuilder builder = new PlaylistBuilder(json.optString("id", null), json.optString("title", null)).setDetailActivity(json.optString("owner", null))
				.setSource(PlaylistSource.valueOf(json.getString("source"))).setShuffleMode(ShuffleMode.valueOf(json.getString("shuffleMode")))
				.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode"))).setPosition(json.optInt("position")).setTracks(tracks);
		JSONObject info = json.getJSONObject("info");
		for (Iterator<String> keys = info.keys(); keys.hasNext();) {
			String key = keys.next();
			builder.setInfo(key, info.getString(key));
		}
		// A fresh builder with no entries is never cancelled and reads no feed, so build returns a
		// Playlist here.
		Playlist playlist = builder.build();
		// A missing currentIndex becomes -1, which means no current track.
		playlist.setCurrentIndex(json.optInt("currentIndex", -1));
		return playlist;
	}
}

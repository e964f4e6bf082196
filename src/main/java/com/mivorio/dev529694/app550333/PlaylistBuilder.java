/*
 * Collects playlist settings, metadata and track entries through chained setters, then build()
 * makes the Playlist. build() starts with the tracks given whole through setTracks and then walks
 * the entries in order. A non-RSS entry becomes one AudioItem. An RSS entry is fetched over HTTP
 * and pull-parsed, and each feed item with an enclosure url becomes an AudioItem. The volatile
 * state records the progress of the build. cancel() may come from another thread and is checked
 * after each entry and at each parser event. Any read or parse failure drops the whole playlist.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes a Playlist from track entries: four parallel arrays of files, titles, descriptions and
 * types. build() turns each entry into a track, and an RSS entry into the items of its feed, so
 * it may block on the network. A cancel from another thread stops it between entries and items.
 */
public class PlaylistBuilder {
	/**
	 * Playlist's getFolder also answers this id.
	 */
	private String id;
	private String title;
	private String ownerClassName;
	private PlaylistSource source = PlaylistSource.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int position;
	/**
	 * The keys match the ones Playlist's getters read.
	 */
	private final Map<String, String> info = new HashMap<String, String>();
	/**
	 * These ready-made tracks come before the tracks of every entry in the result.
	 */
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Each element holds file, title, description and type, at indices 0 to 3.
	 */
	private final List<String[]> entries = new ArrayList<String[]>();
	/**
	 * Volatile, so a cancel set on another thread is seen by the thread that is building.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * The context is not kept, and id and title stay null until they are set.
	 */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistBuilder setName(String name) {
		this.id = name;
		return this;
	}

	public PlaylistBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	/** The class name of the episode screen for the tracks. */
	public PlaylistBuilder setDetailActivity(String className) {
		this.ownerClassName = className;
		return this;
	}

	public PlaylistBuilder setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setPosition(int position) {
		this.position = position;
		return this;
	}

	public PlaylistBuilder setTracks(List<AudioItem> tracks) {
		// Appends, so calling this twice keeps both lists.
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistBuilder setTrackResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId), resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// The loop is bounded by files alone, so titles, descriptions and types must be at least
		// as long, or indexing them throws.
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	/**
	 * PlaylistStore uses this to restore every saved key. A repeated key keeps the last value.
	 */
	PlaylistBuilder setInfo(String key, String value) {
		info.put(key, value);
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		return setInfo("description", description);
	}

	public PlaylistBuilder setAuthor(String author) {
		return setInfo("author", author);
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		return setInfo("imageUrl", imageUrl);
	}

	public PlaylistBuilder setLink(String link) {
		return setInfo("link", link);
	}

	public PlaylistBuilder setCategory(String category) {
		return setInfo("category", category);
	}

	public PlaylistBuilder setAudioBook(String audioBook) {
		return setInfo("audioBook", audioBook);
	}

	public PlaylistBuilder setAlbum(String album) {
		return setInfo("album", album);
	}

	public PlaylistBuilder setGenre(String genre) {
		return setInfo("genre", genre);
	}

	public PlaylistBuilder setType(String type) {
		return setInfo("type", type);
	}

	public PlaylistBuilder setChannels(String channels) {
		return setInfo("channels", channels);
	}

	public PlaylistBuilder setLabel(String label) {
		return setInfo("label", label);
	}

	public PlaylistBuilder setUrl(String url) {
		return setInfo("url", url);
	}

	public PlaylistBuilder setSettings(String settings) {
		return setInfo("settings", settings);
	}

	/** Null when cancelled or when a feed can't be read. */
	public Playlist build() {
		// The state is never reset, so a builder cancelled before build always answers null and
		// does no work.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		// The work goes into a copy, so the builder's own track list stays unchanged.
		List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		try {
			for (String[] entry : entries) {
				TrackType type = TrackType.fromName(entry[3]);
				if (type == TrackType.RSS) {
					readFeed(entry[0], items);
				} else {
					// A plain entry has no date, duration 0, no artist and no album.
					items.add(new AudioItem(entry[0], entry[1], entry[2], null, 0, null, null, type));
				}
				// A cancel that arrives during a feed read takes effect here, once that read has
				// returned.
				if (state == TaskState.CANCELLED) {
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		state = TaskState.FINISHED;
		// Playlist's constructor copies both info and items into its own collections.
		return new Playlist(id, title, ownerClassName, source, shuffleMode, repeatMode, position, info, items);
	}

	/** Adds the feed's items that have an enclosure, in the feed's order. */
	private void readFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 15000 ms, so a stalled server ends in an IOException instead of
		// blocking without end.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		InputStream in = null;
		try {
			in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the document.
			parser.setInput(in, null);
			String album = null;
			String author = null;
			Map<String, String> item = null;
			int event = parser.getEventType();
			// Cancel is checked at every event. A cancelled read returns with the items added so
			// far, and build then discards them by returning null.
			while (event != XmlPullParser.END_DOCUMENT && state != TaskState.CANCELLED) {
				// Joining the prefix lets names such as "itunes:author" match the checks below.
				String tag = parser.getPrefix() != null ? parser.getPrefix() + ":" + parser.getName() : parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(tag)) {
						// A new item start discards any item that was left unfinished.
						item = new HashMap<String, String>();
					} else if ("enclosure".equals(tag) && item != null) {
						item.put("url", XmlParsing.getAttributeValue(parser, "url"));
					} else if ("title".equals(tag) || "description".equals(tag) || "pubDate".equals(tag) || "itunes:author".equals(tag) || "itunes:duration".equals(tag)) {
						String text = XmlParsing.readText(parser);
						if (item != null) {
							item.put(tag, text);
						} else if ("title".equals(tag) && album == null) {
							album = text;
						} else if ("itunes:author".equals(tag)) {
							author = text;
						}
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag) && item != null) {
					String itemAuthor = item.get("itunes:author");
					// Items without a non-empty enclosure url are skipped.
					if (item.get("url") != null && item.get("url").length() > 0) {
						// The item's own author wins over the channel author. The duration comes
						// from parseDuration.
						items.add(new AudioItem(item.get("url"), item.get("title"), item.get("description"), item.get("pubDate"), parseDuration(item.get("itunes:duration")), itemAuthor != null ? itemAuthor : author, album, TrackType.AUDIO));
					}
					item = null;
				}
				event = parser.next();
			}
		} finally {
			// The finally block closes the stream and disconnects even when parsing throws.
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}

	/** Seconds, from "SS", "MM:SS" or "HH:MM:SS"; 0 when missing or unreadable. */
	static int parseDuration(String text) {
		// Each part shifts the total by 60. Example: "1:02:03" gives ((1*60)+2)*60+3 = 3723, and
		// "75" gives 75. "1:xx" and "" both hit NumberFormatException and give 0.
		int seconds = 0;
		if (text != null) {
			try {
				for (String part : text.trim().split(":")) {
					seconds = seconds * 60 + Integer.parseInt(part);
				}
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return seconds;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public void cancel() {
		// Only sets the flag; a running build notices it at its next check.
		state = TaskState.CANCELLED;
	}
}

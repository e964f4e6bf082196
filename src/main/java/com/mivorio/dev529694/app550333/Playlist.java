package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tracks of one podcast with the current position, the play modes and the feed's metadata.
 * Made by PlaylistBuilder. The id is the playlist's name, and also its asset folder.
 */
public class Playlist {
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final String ownerClassName;
	private final PlaylistSource source;
	private final int position;
	final Map<String, String> info;
	private final List<AudioItem> tracks;
	private volatile int currentIndex = -1;
	private volatile ShuffleMode shuffleMode;
	private volatile RepeatMode repeatMode;
	private volatile PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, String ownerClassName, PlaylistSource source, ShuffleMode shuffleMode, RepeatMode repeatMode, int position, Map<String, String> info, List<AudioItem> tracks) {
		this.id = id;
		this.title = title;
		this.ownerClassName = ownerClassName;
		this.source = source;
		this.shuffleMode = shuffleMode;
		this.repeatMode = repeatMode;
		this.position = position;
		this.info = new HashMap<String, String>(info);
		this.tracks = new ArrayList<AudioItem>(tracks);
	}

	/** True when the types name an RSS feed with a file entry, so the playlist is expanded from it. */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromName(types[i]) == TrackType.RSS && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Called before comparing playlists; nothing needs preparing. */
	public static void prepareComparison() {
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int size() {
		return tracks.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	public String getFolder() {
		return id;
	}

	/**
	 * Shuffle picks another track at random. At the end of the list, repeat starts it over; with
	 * repeat off a manual step stays on the last track and an automatic one leaves no current
	 * track. An automatic step keeps the track when one track repeats.
	 */
	public void moveToNext(AdvanceMode mode) {
		int count = tracks.size();
		if (count == 0 || (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK)) {
			return;
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && count > 1) {
			int next;
			do {
				next = random.nextInt(count);
			} while (next == currentIndex);
			currentIndex = next;
		} else if (currentIndex + 1 < count) {
			currentIndex++;
		} else if (repeatMode != RepeatMode.OFF) {
			currentIndex = 0;
		} else if (mode == AdvanceMode.AUTOMATIC) {
			currentIndex = -1;
		}
	}

	/** Before the first track, repeat goes round to the last one; with repeat off it stays on the first. */
	public void moveToPrevious() {
		if (tracks.isEmpty()) {
			return;
		}
		if (currentIndex > 0) {
			currentIndex--;
		} else {
			currentIndex = repeatMode == RepeatMode.OFF ? 0 : tracks.size() - 1;
		}
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/** The same playlist, possibly another instance: the same id and the same tracks in order. */
	public boolean isSamePlaylist(Playlist other) {
		if (other == null || !String.valueOf(id).equals(String.valueOf(other.id)) || other.tracks.size() != tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!tracks.get(i).getUri().equals(other.tracks.get(i).getUri())) {
				return false;
			}
		}
		return true;
	}

	public boolean isSameInstance(Object other) {
		return this == other;
	}

	/** The class name of the episode screen that shows this playlist's tracks, or null. */
	public String getOwnerClassName() {
		return ownerClassName;
	}

	/**
	 * The simple name of that screen. A playlist without one answers its id, which contains a '/'
	 * and so is part of no class name.
	 */
	public String getOwnerName() {
		return ownerClassName == null ? id : ownerClassName.substring(ownerClassName.lastIndexOf('.') + 1);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return info.get("description");
	}

	public String getAuthor() {
		return info.get("author");
	}

	public String getImageUrl() {
		return info.get("imageUrl");
	}

	public String getLink() {
		return info.get("link");
	}

	public String getCategory() {
		return info.get("category");
	}

	public String getAudioBook() {
		return info.get("audioBook");
	}

	public String getAlbum() {
		return info.get("album");
	}

	public String getGenre() {
		return info.get("genre");
	}

	public String getType() {
		return info.get("type");
	}

	public String getChannels() {
		return info.get("channels");
	}

	public String getLabel() {
		return info.get("label");
	}

	public String getUrl() {
		return info.get("url");
	}

	public String getSettings() {
		return info.get("settings");
	}

	public List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(tracks);
	}

	public PlaylistSource getSource() {
		return source;
	}

	public int getPosition() {
		return position;
	}
}

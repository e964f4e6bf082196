/*
 * An immutable description of one track, compared by uri and passed between the service and
 * screens as a Parcelable. A shared EMPTY instance stands for "no track".
 */
package com.mivorio.dev529694.app550333;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the key of every cache and player call; for an asset it is
 * the file name under the playlist's folder.
 */
public class AudioItem implements Parcelable {
	/**
	 * Only identity with this instance marks "no track"; isSameItem and AudioService.isActive both
	 * compare by reference.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", 0, "", "", TrackType.AUDIO);

	private final String uri;
	private final String title;
	private final String description;
	private final String pubDate;
	private final int duration;
	private final String artist;
	private final String album;
	private final TrackType trackType;

	AudioItem(String uri, String title, String description, String pubDate, int duration, String artist, String album, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.duration = duration;
		this.artist = artist;
		this.album = album;
		this.trackType = trackType;
	}

	/** The placeholder that matches no track. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public static boolean isSameItem(AudioItem a, AudioItem b) {
		// A null first argument gives false, so callers need no null check of their own.
		return a != null && a.isSameItem(b);
	}

	public boolean isSameItem(AudioItem other) {
		// Two tracks match when their uris are equal. EMPTY never matches, even another item with
		// an empty uri.
		return other != null && this != EMPTY && other != EMPTY && uri.equals(other.uri);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The raw date text of the feed, or null. */
	public String getPubDate() {
		return pubDate;
	}

	/** In seconds; 0 when unknown. */
	public int getDuration() {
		return duration;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public boolean isLocalFile() {
		return trackType == TrackType.FILE;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	public boolean isLiveStream() {
		return trackType.isLiveStream();
	}

	/**
	 * Only AUDIO tracks can be downloaded; assets, local files and live streams cannot.
	 */
	public boolean isDownloadable() {
		return trackType == TrackType.AUDIO;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(pubDate);
		out.writeInt(duration);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the write order. The
			// track type travels by enum name.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

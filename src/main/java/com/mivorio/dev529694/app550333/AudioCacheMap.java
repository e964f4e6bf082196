/*
 * Holds one podcast's download state as CacheItems keyed by uri, in insertion order. Getters never
 * add entries. Setters create an entry on first use, and only a real status change notifies the
 * listener. writeToParcel and CREATOR use the same field order; AudioCacheSaver and
 * AudioCacheLoader write and read the same fields to a file.
 */
package com.mivorio.dev529694.app550333;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache of one podcast: its entries by uri. Downloads go to the app's folder on external
 * storage. It travels to AudioCacheSaver and back from AudioCacheLoader as a Parcelable; the
 * listener stays behind.
 */
public class AudioCacheMap implements PlaylistListener, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * The LinkedHashMap keeps insertion order, so a map sent through a parcel or a file comes back
	 * in the same order.
	 */
	final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * This is the single place where entries are created; every setter goes through it.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown uri gets CacheItem.empty() instead of a new entry, so reads never grow the
		// map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		// Builds the path <external storage>/Android/data/<this package>/cache/audio.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getPath();
	}

	@Override
	public String createPath(String fileNameFromUri) {
		return new File(getCacheDirPath(), getFileName(fileNameFromUri)).getPath();
	}

	@Override
	public String getFileName(String uri) {
		// The file name is guessed from the URL. For example, a uri ending in /ep1.mp3 gives
		// ep1.mp3.
		return URLUtil.guessFileName(uri, null, null);
	}

	@Override
	public String getPath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public CacheStatus getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public int getProgress(String uri) {
		return getItem(uri).progress;
	}

	@Override
	public boolean isDownloaded(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setStatusAt(String uri, int position, CacheStatus status) {
		// The progress is stored before the status, so a listener told of the new status already
		// sees the new position.
		setProgress(uri, position);
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheStatus status) {
		CacheItem item = entry(uri);
		// Setting the same status again does nothing and fires no callback.
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(uri, status);
			}
		}
	}

	@Override
	public void setPath(String uri, String path) {
		entry(uri).path = path;
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		entry(uri).downloaded = downloaded;
	}

	@Override
	public void setProgress(String uri, int progress) {
		entry(uri).progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The record layout must match createFromParcel exactly: uri, status name, path, progress,
		// and downloaded stored as an int.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.status.name());
			out.writeString(item.path);
			out.writeInt(item.progress);
			out.writeInt(item.downloaded ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = in.readInt(); count > 0; count--) {
				CacheItem item = map.entry(in.readString());
				// The status travels by enum name, so renaming a CacheStatus constant makes older
				// data fail to load.
				item.status = CacheStatus.valueOf(in.readString());
				item.path = in.readString();
				item.progress = in.readInt();
				item.downloaded = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

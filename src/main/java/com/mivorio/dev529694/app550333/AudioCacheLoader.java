package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache written by AudioCacheSaver and answers LOADED with the FILENAME and the
 * AUDIO_CACHE, or ERROR. A file not written yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();
		Intent done = new Intent("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.LOADED");
		try {
			DataInputStream in = new DataInputStream(openFileInput(filename));
			try {
				for (int count = in.readInt(); count > 0; count--) {
					String uri = in.readUTF();
					cache.setStatus(uri, CacheStatus.valueOf(in.readUTF()));
					cache.setPath(uri, in.readUTF());
					cache.setProgress(uri, in.readInt());
					cache.setDownloaded(uri, in.readBoolean());
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing saved yet: the empty cache is loaded.
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			done.setAction("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.ERROR");
		}
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", filename);
		done.putExtra("com.mivorio.dev529694.app550333.extra.AUDIO_CACHE", cache);
		sendBroadcast(done);
	}
}

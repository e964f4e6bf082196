/*
 * Writes a parcelled AudioCacheMap to a private app file, one record per entry. It then broadcasts
 * SAVED or ERROR with the file name.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes an audio cache to its file in app storage and answers SAVED or ERROR with the FILENAME.
 * AudioCacheLoader reads the same format.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.AUDIO_CACHE");
		String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
		// The result stays ERROR unless the write and the close both finish; a missing cache is
		// also reported as ERROR.
		String result = "ERROR";
		if (cache != null) {
			try {
				// MODE_PRIVATE replaces any earlier file of the same name.
				DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
				try {
					// The layout is a count followed by, for each entry, uri, status name, path,
					// progress and downloaded. AudioCacheLoader reads fields in this order.
					out.writeInt(cache.items.size());
					for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
						CacheItem item = entry.getValue();
						out.writeUTF(entry.getKey());
						out.writeUTF(item.status.name());
						out.writeUTF(item.path);
						out.writeInt(item.progress);
						out.writeBoolean(item.downloaded);
					}
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The result word is appended to the action, giving ...AudioCacheSaver.broadcast.SAVED or
		// ...ERROR.
		Intent done = new Intent("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}

/*
 * Copies an episode's audio into the media store as a ringtone, notification or alarm sound and
 * makes it the default for that type. The source is an asset, optionally under a folder, or a
 * file. A local file is used as it is, and any other item uses its path in the audio cache. From
 * Android 10 the content resolver gives the output stream; before that, the file is written to the
 * public directory and then registered. A broadcast named PREFIX plus RINGTONE_SET or ERROR is
 * always sent at the end.
 */
package com.mivorio.dev529694.app550333;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an episode as the ringtone, notification or alarm sound: copies its audio (an asset, or the
 * downloaded file of the audio cache) into the media store, in the public folder for that kind
 * of sound, and makes it the default. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Prefix of the intent extra names and of the result broadcast actions.
	 */
	private static final String PREFIX = "com.mivorio.dev529694.app550333.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// Without a type extra, the sound is set as the ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays ERROR unless a media store URI was obtained and set as the default.
		String result = "ERROR";
		try {
			String name;
			InputStream in = null;
			OutputStream out = null;
			Uri uri;
			try {
			// An asset path is the URI alone when the folder is null or empty, else folder/URI.
			if (item.isAsset()) {
				name = item.getUri();
				in = getAssets().open(folder == null || folder.length() == 0 ? name : folder + "/" + name);
			} else {
				// A local file is read from its URI; other items are read from the file
				// AudioCacheMap derives from the URI.
				String path = item.isLocalFile() ? item.getUri() : new AudioCacheMap().createPath(item.getUri());
				name = URLUtil.guessFileName(path, null, null);
				in = new FileInputStream(path);
			}
			// Alarm and notification types get their own public folders; any other type goes to
			// the ringtones folder.
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is looked up from the file name's extension.
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
			// Exactly one of the three flags is true for the three known types, and IS_MUSIC keeps
			// it out of the music library.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			// From Android 10 the media store writes the file itself; before, the app writes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// When the insert gives no URI, there is no output stream; nothing is copied and
				// the result stays ERROR.
				out = uri != null ? getContentResolver().openOutputStream(uri) : null;
			} else {
				File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				// Creates the public folder if it does not exist yet.
				target.getParentFile().mkdirs();
				values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
				out = new FileOutputStream(target);
				// Before Android 10 the row points at the file through DATA, and the file is
				// opened before the insert.
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
			}
				byte[] buffer = new byte[8192];
				// Copies in 8 KiB chunks until end of stream; a null output skips the copy.
				for (int n; out != null && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = "RINGTONE_SET";
			}
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
		}
		// The result is sent as a broadcast in the default category in every case caught above.
		Intent done = new Intent(PREFIX + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(done);
	}
}

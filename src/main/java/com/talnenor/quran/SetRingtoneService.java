/*
 * Copies a track's audio into a public folder, registers it with MediaStore and makes it the
 * device default for the requested sound type, all on the IntentService worker thread. From
 * Android 10 the MediaStore entry is inserted first and the audio is written through the content
 * resolver. On older systems a plain file is written first and then registered by its absolute
 * path. Every request ends with exactly one broadcast, either the RINGTONE_SET result or the same
 * intent turned into ERROR.
 */
package com.talnenor.quran;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the device's ringtone (1), notification sound (2) or alarm (4): copies its
 * audio (an asset at folder/uri; a remote file from its cached copy or its URL) to external
 * storage, registers it with MediaStore and makes it the default of that type. Broadcasts
 * RINGTONE_SET, or ERROR with the message.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Prefixes both the extras read from the request and the action names of the broadcasts this
	 * service sends.
	 */
	private static final String PREFIX = "com.talnenor.quran.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// When the extra is missing, the type defaults to ringtone. Any type other than alarm or
		// notification goes to the Ringtones folder; a type outside the three sets all three IS_
		// flags false.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// The result starts as success; the catch block below only changes its action and adds the
		// message.
		Intent result = new Intent(PREFIX + "RINGTONE_SET");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			String uri = item.getUri();
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			// An existing folder is used as is; a folder that cannot be created aborts the request
			// as an ERROR broadcast.
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("Cannot create " + dir);
			// The file name is the URI's last path segment, so "tracks/recitation_74952.wav" gives
			// "recitation_74952.wav"; a URI without '/' is used whole, since lastIndexOf returns
			// -1 and the substring starts at 0.
			File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			// The MIME type is guessed from the file's extension; an extension the guess does not
			// know falls back to audio/mpeg.
			values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri sound = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Media files are written through MediaStore from Android 10 on.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir.getName());
				sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				// Below Android 10 the entry is located by this absolute path; it is inserted only
				// after the copy, further down.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			}
			// The cached path is computed for every item but is only opened for non-asset items.
			File cached = new File(new AudioCacheMap().getItemTempPath(uri));
			// Assets are opened under folder/uri, or under uri alone when folder is null or empty.
			// A remote item is read from its cached copy when one exists; otherwise it is
			// downloaded from its URL.
			try (InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
					: cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream();
					OutputStream out = sound != null ? getContentResolver().openOutputStream(sound) : new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read stops returning a positive count.
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			}
			// Below Android 10, registration happens only now, so the entry points at a fully
			// written file.
			if (sound == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// When no MediaStore URI came back, the default is set to the file's own file: URI.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound != null ? sound : Uri.fromFile(file));
		} catch (IOException | RuntimeException e) {
			result.setAction(PREFIX + "ERROR");
			result.putExtra(PREFIX + "ERROR_MESSAGE", e.toString());
		}
		// Sent on both paths, so a caller always receives one reply per request.
		sendBroadcast(result);
	}
}

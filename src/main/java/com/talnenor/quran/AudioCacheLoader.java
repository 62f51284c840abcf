/*
 * Background service that loads a saved cache map. It reads the named file fully into memory,
 * unmarshals the bytes into a Parcel and rebuilds an AudioCacheMap from it. It then broadcasts the
 * outcome with the file name.
 */
package com.talnenor.quran;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from a file of the app's and broadcasts LOADED with it; a file not yet
 * written loads as an empty cache, so that the service takes it and saves it later.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
		AudioCacheMap cache = null;
		try (FileInputStream in = openFileInput(filename)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file, and bytes collects every chunk, so the
			// parcel sees the whole file.
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// Unmarshalling leaves the position at the end, so it is reset to 0 before the map is
			// read.
			parcel.setDataPosition(0);
			cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
			parcel.recycle();
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		Intent done = new Intent("com.talnenor.quran.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.talnenor.quran.extra.FILENAME", filename);
		if (cache != null)
			done.putExtra("com.talnenor.quran.extra.AUDIO_CACHE", cache);
		sendBroadcast(done);
	}
}

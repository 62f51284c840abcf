/*
 * Background service that persists a cache map. It writes the map into a Parcel, stores the raw
 * bytes in a private file and broadcasts the result.
 */
package com.talnenor.quran;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the cache map it is given to a file of the app's, and broadcasts SAVED or ERROR with the file name. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.talnenor.quran.extra.AUDIO_CACHE");
		String result = "ERROR";
		Parcel parcel = Parcel.obtain();
		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
			// A missing map extra makes this call throw, and the exception is caught, so the
			// broadcast is ERROR.
			cache.writeToParcel(parcel, 0);
			out.write(parcel.marshall());
			result = "SAVED";
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			// The parcel is recycled on every path, including failure.
			parcel.recycle();
		}
		Intent done = new Intent("com.talnenor.quran.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.talnenor.quran.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}

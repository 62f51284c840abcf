/*
 * Runs each download request on the IntentService worker thread, one at a time, writing to TO_PATH
 * plus ".part" and renaming the file once it is complete. Cancel intents take another path:
 * onStartCommand, on the main thread, adds the URI to a shared set that the copy loop polls. A
 * DOWNLOADING broadcast goes out once the response passes its checks. Each request then ends with
 * one result broadcast, DOWNLOADED, CANCELLED or ERROR, carrying FROM_URI.
 */
package com.talnenor.quran;

import android.app.IntentService;
import android.content.Intent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one file a request with an HTTP GET that carries the given Accept header, refusing a
 * response of an unacceptable MIME type. The file takes its name only when complete; a CANCEL for
 * the URI stops a download while it runs, and a cancelled or failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {

	private static final String EXTRA = "com.talnenor.quran.extra.";
	/**
	 * The main thread adds cancelled URIs and the worker checks and removes them, so the set is
	 * synchronized.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/** Cancel is handled here, because the worker runs one request at a time. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel must not go through super, which would queue it behind the very download it is
		// meant to stop.
		if (intent != null && "com.talnenor.quran.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		// Example: a TO_PATH of "/x/a.mp3" is written as "/x/a.mp3.part" until complete.
		File file = new File(toPath + ".part");
		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA + "FROM_URI", fromUri);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
			// Any status but 200 becomes an IOException, so the error branch removes the partial
			// file and reports the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
			String type = connection.getContentType();
			ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			// Parameters are cut off before comparing: "audio/mpeg; charset=x" is checked as
			// "audio/mpeg". With no Content-Type or no refused list, the check is skipped.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim()))
				throw new IOException("Refused " + type + " for " + fromUri);
			// Sent only after the status and type checks pass, so listeners hear only of a
			// download that is really starting.
			Intent downloading = new Intent("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADING");
			downloading.addCategory(Intent.CATEGORY_DEFAULT);
			downloading.putExtra(EXTRA + "FROM_URI", fromUri).putExtra(EXTRA + "TO_PATH", toPath);
			sendBroadcast(downloading);
			// The streams are closed before the rename below, so the whole file has been written
			// out when it takes its final name.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// The loop ends at the end of the stream or when the URI is cancelled between
				// reads, so a cancel takes effect within one 8 KB read.
				for (int n; (n = in.read(buffer)) > 0 && !cancelled.contains(fromUri); )
					out.write(buffer, 0, n);
			}
			// remove both tests for the cancel and clears it, so a later request for the same URI
			// is not stopped by it.
			if (cancelled.remove(fromUri)) {
				file.delete();
				result.setAction("com.talnenor.quran.FileDownloader.broadcast.CANCELLED");
			} else {
				// A failed rename throws into the error branch, which deletes the ".part" file.
				if (!file.renameTo(new File(toPath)))
					throw new IOException("Could not move " + file + " to " + toPath);
				result.setAction("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADED");
				result.putExtra(EXTRA + "TO_PATH", toPath).putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
			}
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL or a refused type, leaves no partial file
			// behind.
			file.delete();
			result.setAction("com.talnenor.quran.FileDownloader.broadcast.ERROR");
			result.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			if (connection != null)
				connection.disconnect();
		}
		sendBroadcast(result);
	}
}

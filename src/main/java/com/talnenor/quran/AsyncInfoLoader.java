/*
 * Runs off the UI thread. doInBackground asks the stream's server for its status page, reads the
 * whole body and parses it. onPostExecute runs on the UI thread and hands the listener any error
 * code, then the metadata. Cancelling drops the listener, so a late result reaches nobody. url and
 * error are fields set during the run, so an instance serves one execute call.
 */
package com.talnenor.quran;

import android.os.AsyncTask;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream server's 7.html status page and parses it into StreamMetadata. Its error
 * codes: -1 a page that does not parse, -2 no answer, -3 an HTTP error. An error still delivers
 * the empty metadata, so that the screen closes its progress dialog.
 */
final class AsyncInfoLoader extends AsyncTask<String, Void, StreamMetadata> implements MetadataSource {
	private StreamInfoListener listener;
	private String url;
	private int error;

	AsyncInfoLoader(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls) {
		url = urls[0];
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(url);
			connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// SHOUTcast servers answer 7.html only to a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = -3;
				return StreamMetadata.empty();
			}
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; )
					page.write(buffer, 0, n);
			}
			// An IllegalArgumentException thrown while parsing is caught below and recorded as -1.
			return StreamMetadata.parse7Html(page.toString("UTF-8"));
		} catch (IllegalArgumentException e) {
			error = -1;
		} catch (IOException e) {
			error = -2;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return StreamMetadata.empty();
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		if (isCancelled() || listener == null)
			return;
		// The error is reported first and the metadata always follows, so an uncancelled task
		// calls onTrackReady exactly once, with empty metadata on failure.
		if (error != 0)
			listener.onError(url, error);
		listener.onTrackReady(metadata);
	}
}

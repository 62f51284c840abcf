/*
 * Reads a remote track's tags on the AsyncTask worker thread and delivers them to the listener on
 * the main thread, unless the task was cancelled.
 */
package com.talnenor.quran;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.util.HashMap;

/** Reads the tags of a remote track by its URL; the URL twin of MetadataTask. */
final class UrlInfoTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataSource {
	private MetadataListener listener;

	UrlInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... urls) {
		// A new retriever is made per run and always released in the finally block.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first URL is used. The request is made with an empty header map, and a
			// missing URL fails inside the try and so yields the empty metadata.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			// When the artist tag is absent, the album-artist tag is used instead.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Any runtime failure while reading gives the shared empty metadata rather than null.
			return TrackMetadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// A failing release is only logged, so it cannot replace the result already
				// returned.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener means a cancelled task can never call it.
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// Checked again here because cancellation can happen after doInBackground has finished.
		if (!isCancelled() && listener != null)
			listener.onMetadataLoaded(metadata);
	}
}

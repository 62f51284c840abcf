/*
 * Serialises a Playlist to a JSON object of its fields plus a tracks array, and reads it back.
 * Reading takes two calls: load parses the file and sets lastModified, then getPlaylist builds the
 * Playlist from the parsed object. The state field goes from PENDING to RUNNING, then to SUCCEEDED
 * or FAILED. load keeps a CANCELLED set from another thread, while write overwrites it.
 */
package com.talnenor.quran;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes a playlist as JSON in the app's private files. The playlist's creation time
 * is stored with it and read back as lastModified, so a playlist saved back after each load
 * still ages. A missing file throws FileNotFoundException, any other failure IOException.
 */
final class PlaylistFile {

	/** When the saved playlist was made, in ms since the epoch; set by load. */
	public long lastModified;
	/** Set to CANCELLED from the main thread to stop a load. */
	public volatile TaskState state = TaskState.PENDING;
	private Playlist playlist;
	/**
	 * Set only by load, and null until then.
	 */
	private JSONObject json;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	void load(Context context, String filename) throws IOException {
		// A load cancelled beforehand stays CANCELLED. The loop below then keeps nothing, the
		// empty text fails to parse, and load throws an IOException.
		start();
		// openFileInput throws FileNotFoundException, an IOException, for a missing file; the
		// catch below records FAILED and rethrows it.
		try (InputStream in = context.openFileInput(filename)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// A cancel is noticed after each read, and the bytes already collected are then parsed
			// as they are.
			for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED; )
				bytes.write(buffer, 0, n);
			json = new JSONObject(bytes.toString("UTF-8"));
			// A file without creationTime fails here, before SUCCEEDED is recorded.
			lastModified = json.getLong("creationTime");
			finish(TaskState.SUCCEEDED);
		} catch (JSONException e) {
			finish(TaskState.FAILED);
			// Parse errors are wrapped, so callers handle a single exception type.
			throw new IOException(e);
		} catch (IOException e) {
			finish(TaskState.FAILED);
			throw e;
		}
	}

	/** @return the playlist that load read */
	Playlist getPlaylist(Context context) throws IOException {
		// Must follow a successful load, since json is null before that.
		try {
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				items.add(new AudioItem(t.getString("uri"), t.getString("title"), t.getString("description"),
						StreamType.valueOf(t.getString("type"))));
			}
			// owner may be absent: write's put drops a null owner, and optString then gives null
			// back.
			return new Playlist(json.getString("id"), json.getString("title"), json.optString("owner", null),
					ExpandMode.valueOf(json.getString("expandMode")), PlaylistMode.valueOf(json.getString("playlistMode")),
					RepeatMode.valueOf(json.getString("repeatMode")), json.getLong("creationTime"), items);
		} catch (JSONException | IllegalArgumentException e) {
			// Unknown enum names make valueOf raise IllegalArgumentException, which is wrapped
			// together with the JSON errors.
			throw new IOException(e);
		}
	}

	/** Writes the playlist given to the constructor; a file being written is not cancelled. */
	void write(Context context, String filename) throws IOException {
		// Records RUNNING unless the file is already cancelled; nothing below checks for a cancel.
		start();
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks())
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getTrackType().name()));
			JSONObject out = new JSONObject().put("id", playlist.getId()).put("title", playlist.getTitle())
					.put("owner", playlist.getOwner()).put("expandMode", playlist.getExpandMode().name())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("creationTime", playlist.getCreationTime()).put("tracks", tracks);
			// MODE_PRIVATE replaces any earlier file of the same name.
			try (OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				stream.write(out.toString().getBytes("UTF-8"));
			}
			// Set directly rather than through finish, so a cancel that came during the write is
			// replaced.
			state = TaskState.SUCCEEDED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	private synchronized void start() {
		if (state != TaskState.CANCELLED)
			state = TaskState.RUNNING;
	}

	/** A cancel that came in meanwhile is kept. */
	private synchronized void finish(TaskState end) {
		// Example: a cancel during load's read leaves the state at CANCELLED even when parsing
		// then succeeds.
		if (state != TaskState.CANCELLED)
			state = end;
	}

	boolean isCancelled() { return state == TaskState.CANCELLED; }
	boolean isFailed() { return state == TaskState.FAILED; }
	boolean isPending() { return state == TaskState.PENDING; }
	boolean isRunning() { return state == TaskState.RUNNING; }
}

/*
 * Serves rows from the playlist it holds, which setPlaylist swaps before telling the list to
 * redraw; with no playlist the list is empty. A row's position is its list index and its item id.
 * The current-track check uses the same index.
 */
package com.talnenor.quran;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in list order, one row layout per screen: the title, and the
 * description; the current track's row is marked with the player state.
 */
final class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { return playlist == null ? 0 : playlist.size(); }

	@Override
	public Object getItem(int position) { return playlist == null ? null : playlist.getItem(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		// Compared with the playlist's current index, so the marked row follows advance and
		// previous once the list redraws.
		boolean current = playlist.isCurrentIndex(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(current
				? playlist.getPlayerState().name() + " · " + item.getDescription() : item.getDescription());
		// The background is set in both cases, since a recycled row may still carry the highlight
		// from its old position.
		row.setBackgroundColor(current ? 0x6633b5e5 : Color.TRANSPARENT);
		return row;
	}
}

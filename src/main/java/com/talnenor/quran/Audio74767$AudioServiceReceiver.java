package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio service.
 */
public class Audio74767$AudioServiceReceiver extends BroadcastReceiver {

	/** The owning activity */
	final Audio74767 activity;

	/**
	 * Constructs an instance.
	 */
	public Audio74767$AudioServiceReceiver(Audio74767 audio74767) {
		activity = audio74767;
	}

	/**
	 * Updates the player UI and the list rows from the service's state,
	 * position, text and error broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored unless the service plays this activity's playlist, so
		// playback of another list never changes these controls.
		if (activity.isPlaylistPlaying()) {
			if ("com.talnenor.quran.broadcast.STATE_CHANGED".equals(action)) {
				// the play state changed, so get the state to determine what
				// to do
				final String state = intent.getStringExtra("com.talnenor.quran.extra.STATE");
				final int playerType = intent.getIntExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state name.
				final PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				case Stopped:
					if (activity.seekBar == null) {
						// the view reference is cleared when the activity stops
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					// clear the current position
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					// display the play button
					Audio74767.showPlayPauseButtons(activity, false);
					// stop the indicator and show the current time
					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// clear the text unless it already says "no track"
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					Audio74767.showPlayPauseButtons(activity, false);
					if (activity.timeBlinker != null) {
						// Paused shows the play button and starts timeBlinker. Playing and
						// Preparing stop it again and show the current time.
						activity.timeBlinker.startBlinking();
					}
					break;
				case Playing:
					activity.refreshPlaybackUi();
					// display the pause button
					Audio74767.showPlayPauseButtons(activity, true);
					// stop the indicator and show the current time
					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// display the pause button
					Audio74767.showPlayPauseButtons(activity, true);
					// stop the indicator and show the current time
					if (activity.timeBlinker != null && activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// reset the seek bar and timers
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				default:
					break;
				}
				// update all visible list rows
				final BaseAdapter manager = (BaseAdapter) activity.getListAdapter();
				if (manager != null) {
					manager.notifyDataSetChanged();
				}
			} else if ("com.talnenor.quran.broadcast.POSITION_CHANGED".equals(action)) {
				// update the position and time UI
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.talnenor.quran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String currentTime = TimeFormatter.format(position);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// update the now playing text
				String details = intent.getStringExtra("com.talnenor.quran.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track string.
				if (details == null || details.length() == 0) {
					details = activity.getString(R.string.no_track);
				} else {
					// While the service is stopped, a text update blanks the title unless the
					// title currently shows no_track.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							details = "";
						}
					}
				}
				activity.setTrackTitle(details);
			} else if ("com.talnenor.quran.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.talnenor.quran.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
				if (error != null) {
					// show the error in place of the track title
					activity.setTrackTitle(error);
				}
			}
		}
	}
}

/*
 * Mirrors the audio service's broadcasts onto the player screen, but only while the screen's
 * playlist is the one the service is playing; otherwise each broadcast is dropped. A state change
 * sets the title, the play/pause buttons, the seek bar and the time blinking, then redraws the
 * list rows. A position change moves the seek bar and the clock. Now-playing text and error text
 * become the track title. The receiver reads and writes the activity's package fields and calls
 * its methods directly.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74970$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen this receiver updates, fixed at construction.
	 */
	final Audio74970 activity;

	public Audio74970$AudioServiceReceiver(Audio74970 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// isPlayingPlaylist needs a bound service and a loaded playlist that isSamePlaylist
		// matches, so broadcasts that arrive before binding, or that concern another screen's
		// playlist, are ignored.
		if (activity.isPlayingPlaylist())
		{
			if ("com.talnenor.quran.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.talnenor.quran.extra.STATE");
				intent.getIntExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender has to
				// supply a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state)
				{
					// A new track is starting: show its title and the pause button, stop blinking,
					// and rewind the bar and the clock to zero before positions arrive.
					case Preparing:
						if (activity.audioService != null)
						{
							String title = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(title);
						}

						activity.updatePlayPauseButtons(true);

						activity.stopTimeBlinking();

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");

						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);

						activity.stopTimeBlinking();
						break;
					// Paused keeps the position and blinks the current time to mark the pause.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;
					// Stopped rewinds to zero; the title is cleared unless it already reads
					// no_track, so that message stays.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);

						activity.stopTimeBlinking();

						if ((activity.statusText != null)
								&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				// Rows take their look from the playlist state, so each state change redraws them.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.talnenor.quran.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION reads as 0; the value feeds both the bar and the
					// formatted clock.
					int seekPosition = intent.getIntExtra("com.talnenor.quran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String title = intent.getStringExtra("com.talnenor.quran.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track.
				if ((title == null) || (title.length() == 0))
				{
					title = activity.getString(R.string.no_track);
				}
				else
				{
					// Real text is blanked while the service is stopped and the title is not
					// no_track, which matches the Stopped case above.
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlayerState.Stopped)
							&& (activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						title = "";
					}
				}

				activity.setTrackTitle(title);
			}
			else if ("com.talnenor.quran.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.talnenor.quran.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

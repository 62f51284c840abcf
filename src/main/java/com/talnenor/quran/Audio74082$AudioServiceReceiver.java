package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts into the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Audio74082$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio74082 activity;

    public Audio74082$AudioServiceReceiver(Audio74082 audio74082)
    {
        super();
        activity = audio74082;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        boolean flag = activity.isPlayingPlaylist();
        if (flag)
        {
            if ("com.talnenor.quran.broadcast.STATE_CHANGED".equals(s))
            {
                PlayerState playerstate;
                BaseAdapter baseadapter;
                String s1 = intent.getStringExtra("com.talnenor.quran.extra.STATE");
                intent.getIntExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or not a PlayerState name.
                playerstate = PlayerState.valueOf(s1);
                switch (playerstate)
                {
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.showControls();
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.showControls();
                    // Clears the title after a stop unless it already shows the no_track
                    // placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.showControls();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.hideControls();
                    break;

                default:
                    break;
                }

                // Every state change redraws the list rows.
                baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            }
            else
            if ("com.talnenor.quran.broadcast.POSITION_CHANGED".equals(s))
            {
                if (activity.seekBar != null)
                {
                    int i = intent.getIntExtra("com.talnenor.quran.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    String s2 = TimeFormatter.format(i);
                    activity.setCurrentTime(s2);
                }
            }
            else
            if ("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s3 = intent.getStringExtra("com.talnenor.quran.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder.
                if (s3 == null || s3.length() == 0)
                {
                    s3 = activity.getString(R.string.no_track);
                } else
                {
                    // While stopped, non-empty text is blanked unless the no_track placeholder is
                    // showing.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        s3 = "";
                    }
                }
                activity.setTrackTitle(s3);
            }
            else
            if (!"com.talnenor.quran.broadcast.TRACK_CHANGED".equals(s)
                    && "com.talnenor.quran.broadcast.ERROR".equals(s))
            {
                String s6 = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
                if (s6 != null)
                {
                    activity.setTrackTitle(s6);
                }
            }
        }
    }
}

/*
 * Updates an Audio74982 screen from the audio service's broadcasts, but only while the service
 * holds that screen's playlist; otherwise every broadcast is ignored. State changes drive the
 * title, the play and pause buttons, the time display and its blinking, then redraw the rows.
 * Position broadcasts move the seek bar and the elapsed time, now-playing broadcasts set the
 * title, and error broadcasts show their message as the title.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart of its activity and unregistered in onStop, so it only runs while the
 * screen is started.
 */
public class AudioServiceReceiver extends BroadcastReceiver
{
    final Audio74982 audio;
    
    public AudioServiceReceiver(final Audio74982 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.audio.isPlaylistPlaying()) {
            if ("com.talnenor.quran.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.talnenor.quran.extra.STATE");
                intent.getIntExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState: a missing extra makes valueOf throw
                // NullPointerException and an unknown name IllegalArgumentException.
                switch (PlayerState.valueOf(stringExtra)) {
                    // While preparing, the pause button shows and the time reads 0:00 before any
                    // position broadcast arrives.
                    case Preparing: {
                        if (this.audio.audioService != null) {
                            this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
                        }
                        this.audio.updatePlayPauseButtons(true);
                        this.audio.stopBlinking();
                        if (this.audio.seekBar != null) {
                            this.audio.seekBar.setProgress(0);
                        }
                        this.audio.setCurrentTime("0:00");
                        break;
                    }
                    // The title is cleared unless it already shows the no_track placeholder.
                    case Stopped: {
                        this.audio.resetProgress();
                        this.audio.updatePlayPauseButtons(false);
                        this.audio.stopBlinking();
                        if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                            this.audio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        this.audio.refreshPlaybackUi();
                        this.audio.updatePlayPauseButtons(true);
                        this.audio.stopBlinking();
                        break;
                    }
                    // The paused state is shown by making the elapsed time blink until another
                    // state stops it.
                    case Paused: {
                        this.audio.updatePlayPauseButtons(false);
                        this.audio.startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.talnenor.quran.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.audio.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.talnenor.quran.extra.SEEK_POSITION", 0);
                    this.audio.seekBar.setProgress(intExtra);
                    this.audio.setCurrentTime(TimeFormatter.format(intExtra));
                }
                else {
                    Audio74982.rebindsMissingSeekBar();
                }
            }
            else if ("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio74982.tracksNowPlayingText();
                String s = intent.getStringExtra("com.talnenor.quran.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder; non-empty text while the
                // service is stopped becomes "" unless the title shows the placeholder.
                if (s != null && s.length() != 0) {
                    if (this.audio.audioService != null && this.audio.audioService.getState() == PlayerState.Stopped && this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                        s = "";
                    }
                }
                else {
                    s = this.audio.getString(R.string.no_track);
                }
                this.audio.setTrackTitle(s);
            }
            else if (!"com.talnenor.quran.broadcast.TRACK_CHANGED".equals(action)
                    && "com.talnenor.quran.broadcast.ERROR".equals(action)) {
                // A null message leaves the title as it is.
                final String stringExtra2 = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    this.audio.setTrackTitle(stringExtra2);
                }
            }
        }
    }
}

/*
 * Turns the playback service's broadcasts into updates of one Audio74952 screen: the play and
 * pause buttons, the seek bar, the time text, the blinking time display and the title line.
 * onReceive reads the action and walks a chain of checks, and each branch sets handled so the
 * later checks are skipped. STATE_CHANGED adjusts the controls for the new player state and then
 * redraws the list rows. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title, and TRACK_CHANGED is accepted without any change.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio74952$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose views and fields every branch reads and writes; the constructor sets it
     * once.
     */
    final Audio74952 activity;

    public Audio74952$AudioServiceReceiver(Audio74952 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set by whichever action branch matches, so the nested checks below stop at the first
        // match.
        boolean handled = false;
        // A broadcast that arrives while the service holds another playlist, or while the service
        // or the playlist is missing, falls through with no change at all.
        if (activity.isPlayingFromPlaylist())
        {
	        String action = intent.getAction();
	        
	        if ("com.talnenor.quran.broadcast.STATE_CHANGED".equals(action))
	        {
	            // The STATE extra must be the name of a PlayerState constant. Enum.valueOf throws
	            // IllegalArgumentException on any other name and NullPointerException when the
	            // extra is absent.
	            String playerState = intent.getStringExtra("com.talnenor.quran.extra.STATE");
	            intent.getIntExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
	    		switch (PlayerState.valueOf(playerState))
	    		{
		    		case Stopped:
		    			// onStop sets seekBar to null, so it is looked up again here before being
		    			// reset to zero.
		    			if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		    			if (activity.seekBar != null) activity.seekBar.setProgress(0);
		    			activity.setCurrentTime("0:00");
		    			activity.updatePlayPauseButtons(false);
		    	        if ((activity.timeBlinker != null) &&
		    	        	(activity.timeCurrentView != null))
		    	        {
		    	        	activity.timeBlinker.stopBlinking();
		    	        	activity.timeCurrentView.setVisibility(View.VISIBLE);
		    	        }
		    	        // The title is blanked unless it already shows the no_track text, so that
		    	        // placeholder survives a stop.
		    	        if ((activity.statusText != null) &&
		    	        	(!activity.statusText.equals(activity.getString(R.string.no_track))))
		    	        {
			    	        activity.setTrackTitle("");
		    	        }
		    			break;
		    			
		    		case Preparing:
		    			// While preparing, the title is taken straight from the service; with no
		    			// bound service the old title stays.
		    			if (activity.audioService != null)
		    			{
			    			String title = activity.audioService.getNowPlayingText();
			    			activity.setTrackTitle(title);
		    			}
		    			activity.updatePlayPauseButtons(true);
		    	        if ((activity.timeBlinker != null) &&
		    	        	(activity.timeCurrentView != null))
		    	        {
		    	        	activity.timeBlinker.stopBlinking();
		    	        	activity.timeCurrentView.setVisibility(View.VISIBLE);
		    	        }
		    			if (activity.seekBar != null) activity.seekBar.setProgress(0);
		    			activity.setCurrentTime("0:00");
		    			break;
		    			
		    		case Playing:
		    			// updatePlayerControls reloads the bar's maximum, the position and the
		    			// total time, and posts the seek updater if the player is playing.
		    			activity.updatePlayerControls();
		    			activity.updatePlayPauseButtons(true);
                        if ((activity.timeBlinker != null) &&
                            (activity.timeCurrentView != null))
                        {
                            activity.timeBlinker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
		    			break;
		    			
	    			case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Of the handled states, only Paused starts the blinker; Stopped,
                        // Preparing and Playing stop it and make the current-time view visible.
                        if (activity.timeBlinker != null)
                        {
                            activity.timeBlinker.startBlinking();
                        }
	    				break;

	    			default:
	    				break;
	    		}
	            
	            // Rows are rebuilt after every state change, so any row drawing that depends on
	            // player state stays current. The adapter is cast to BaseAdapter to reach
	            // notifyDataSetChanged.
	            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null)
	            {
	                adapter.notifyDataSetChanged();
	            }
	
	            handled = true;
	        }
	        
	        if (!handled)
	        {
	            if ("com.talnenor.quran.broadcast.POSITION_CHANGED".equals(action))
	            {
	                if (activity.seekBar != null)
	                {
	                    // A missing SEEK_POSITION counts as 0 and moves both the bar and the time
	                    // text to the start.
	                    int position = intent.getIntExtra("com.talnenor.quran.extra.SEEK_POSITION", 0);
	                    activity.seekBar.setProgress(position);
			            activity.setCurrentTime(TimeFormatter.format(position));
	                }
	                handled = true;
	            }
	            
	            if (!handled)
	            {
		            if ("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		            {
		                String nowPlayingText = intent.getStringExtra("com.talnenor.quran.extra.NOW_PLAYING_TEXT");
		               
		               	// An empty or missing text shows the no_track string. Otherwise, while the
		               	// service is Stopped and the title shows anything but no_track, the title
		               	// is blanked instead. For example, a stopped player with title "X" and new
		               	// text "Y" gives "", not "Y".
		               	if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
		               	{
		                    nowPlayingText = activity.getString(R.string.no_track);
		               	}
		               	else if (activity.audioService != null)
		               	{
			                if (activity.audioService.getState() == PlayerState.Stopped)
			                {
			                    if (activity.statusText != null)
			                    {
			                    	if (!activity.statusText.equals(activity.getString(R.string.no_track)))
			                    	{
					                    nowPlayingText = "";
			                    	}
			                    }
			                }
		               	}
		
		               	activity.setTrackTitle(nowPlayingText);
		
		                handled = true;
		            }
		            
		            if (!handled)
		            {
		                // TRACK_CHANGED is consumed here with no change to the screen.
		                if ("com.talnenor.quran.broadcast.TRACK_CHANGED".equals(action))
		                {
		                    handled = true;
		                }
		                
		                if (!handled)
		                {
		                    if ("com.talnenor.quran.broadcast.ERROR".equals(action))
		                    {
		                        // A null ERROR_MESSAGE leaves the current title in place.
		                        String errorMessage = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
		                        if (errorMessage != null)
		                        {
		                            activity.setTrackTitle(errorMessage);
		                        }
		                        handled = true;
		                    }
		                }
		            }
	            }
	        }
        }
    }
}

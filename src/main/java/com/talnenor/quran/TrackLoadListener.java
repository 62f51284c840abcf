/*
 * Passes a track's loaded stream metadata, with its item, to showTrackInfoAsync. Error codes -3
 * and -1 store the error string in lastBad7Html, and other codes are ignored.
 */
package com.talnenor.quran;

final class TrackLoadListener implements StreamInfoListener
{
    final Audio74952 audio;
    final AudioItem item;
    
    TrackLoadListener(final Audio74952 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackReady(final StreamMetadata streamMetadata) {
        this.audio.showTrackInfoAsync(this.item, streamMetadata);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        final String message = "onError: " + n + " for: " + s;
        switch (n) {
            case -3:
            case -1: {
                this.audio.lastBad7Html = s;
                break;
            }
            default: {
                break;
            }
        }
    }
}

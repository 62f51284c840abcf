/*
 * Callback for one item's stream-info lookup. A successful reply goes to the screen's
 * showTrackInfoAsync for that item. The -3 and -1 error codes record the failing value in
 * lastBad7Html.
 */
package com.talnenor.quran;

final class Audio74638StreamInfoListener implements StreamInfoListener {
    final Audio74638 player;
    final AudioItem item;

    Audio74638StreamInfoListener(Audio74638 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    /**
     * Hands stream metadata for this item to showTrackInfoAsync.
     */
    public final void onTrackReady(StreamMetadata metadata) {
        this.player.showTrackInfoAsync(this.item, metadata);
    }

    /**
     * Only extra codes -3 and -1 store errorMsg in lastBad7Html; every other code is ignored.
     */
    public final void onError(String errorMsg, int extra) {
        String message = "onError: " + extra + " for: " + errorMsg;
        switch (extra) {
            case -3:
            case -1:
                // errorMsg is the first onError argument. From AsyncInfoLoader that is the stream
                // URL, so lastBad7Html ends up holding the URL whose status page returned an HTTP
                // error or did not parse.
                this.player.lastBad7Html = errorMsg;
                return;
            default:
                return;
        }
    }
}

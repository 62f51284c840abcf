/*
 * Holds one item and its stream metadata until run, then shows them in the track-info dialog on
 * the owning screen.
 */
package com.talnenor.quran;

/**
 * Runnable that replaces dialog 3 with dialog 2, filled from the item's stream metadata, then logs
 * whether the item's key passed isDifferentFromLastHtml.
 */
final class Audio74741ShowTrackInfoRunnable implements Runnable {
    final Audio74741 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio74741ShowTrackInfoRunnable(Audio74741 audio2, AudioItem audioItem, StreamMetadata metadata2) {
        this.audio = audio2;
        this.item = audioItem;
        this.metadata = metadata2;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // Fills the track-info fields before prepareTrackInfoDialog and showDialog(2) use them, so
        // the dialog shows this item and not the previous one.
        this.audio.fillTrackInfo(this.item, this.metadata);
        Audio74741.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The logged label depends only on isDifferentFromLastHtml for the item's URI; the dialog
        // has already been shown either way.
        if (this.audio.isDifferentFromLastHtml(this.item.getUri())) {
            Analytics.logEvent("Audio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logEvent("Audio", "Show Track Info", "Invalid 7.html");
        }
    }
}

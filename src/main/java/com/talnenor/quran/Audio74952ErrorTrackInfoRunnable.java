/*
 * Runnable for one item that closes dialog 3, drops the pending item and the info task, fills the
 * track-info fields from the item alone, opens dialog 2 and logs the error path.
 */
package com.talnenor.quran;

final class Audio74952ErrorTrackInfoRunnable implements Runnable
{
    final Audio74952 audio;
    final AudioItem item;
    
    Audio74952ErrorTrackInfoRunnable(final Audio74952 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Fallback when no metadata could be read: the dialog opens with only the item's title and
     * label, every other field blank. Unlike the metadata path, fields are reset before being
     * filled.
     */
    public final void run() {
        // Dialog 3 is removed first, so it is never left open beneath dialog 2.
        this.audio.removeDialog(3);
        Audio74952.clearPendingItem(this.audio);
        Audio74952.clearInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Called after every field is set, so the prepared dialog holds this item's values and
        // none from an earlier track.
        Audio74952.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

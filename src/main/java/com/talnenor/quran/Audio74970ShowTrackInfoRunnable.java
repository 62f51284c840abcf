/*
 * Shows Audio74970's track-info dialog for an item once its stream metadata arrives. It closes
 * dialog 3, fills the fields from item and metadata, prepares and opens dialog 2, then logs an
 * analytics label.
 */
package com.talnenor.quran;

/**
 * Opens the track info dialog for an item with its stream metadata, then logs whether
 * isValidTrackHtml accepts the item's id.
 */
final class Audio74970ShowTrackInfoRunnable implements Runnable
{
    final Audio74970 audio;
    final AudioItem item;
    final StreamMetadata metadata;
    
    Audio74970ShowTrackInfoRunnable(final Audio74970 audio, final AudioItem item, final StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }
    
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.metadata);
        // Fields are filled and prepared before showDialog, so the dialog opens with this item's
        // data.
        Audio74970.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // differsFromLastHtml on the item's URI picks the label: true logs the valid one, false
        // the invalid one. The dialog is shown either way.
        if (this.audio.differsFromLastHtml(this.item.getUri())) {
            Analytics.logEvent("Audio", "Show Track Info", "Valid 7.html");
        }
        else {
            Analytics.logEvent("Audio", "Show Track Info", "Invalid 7.html");
        }
    }
}

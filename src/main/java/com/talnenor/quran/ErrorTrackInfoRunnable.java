/*
 * Shows track info when metadata could not be read. It removes dialog 3 and clears the pending
 * item and info task. It then fills the title and description from the item, blanks the other
 * fields, shows dialog 2 and logs the error path.
 */
package com.talnenor.quran;

final class ErrorTrackInfoRunnable implements Runnable {
    final Audio74638 player;
    final AudioItem item;

    ErrorTrackInfoRunnable(Audio74638 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    public final void run() {
        this.player.removeDialog(3);
        Audio74638.clearPendingItem(this.player);
        Audio74638.clearInfoTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Blank strings, not null, replace any values left from a previous track.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio74638.prepareTrackInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

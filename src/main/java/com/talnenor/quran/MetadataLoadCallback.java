/*
 * Shows loaded metadata for an item. It removes dialog 3 and clears the pending item. It takes the
 * title and description from the item and the artist, album and year from the metadata, then
 * clears the info task, shows dialog 2 and logs the event.
 */
package com.talnenor.quran;

final class MetadataLoadCallback implements MetadataListener {
    final Audio74638 player;
    final AudioItem item;

    MetadataLoadCallback(Audio74638 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.player.removeDialog(3);
        Audio74638.clearPendingItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Null metadata still shows the dialog, with empty artist, album and year.
        if (metadata != null) {
            this.player.trackInfoArtist = metadata.getArtist();
            this.player.trackInfoAlbum = metadata.getAlbum();
            this.player.trackInfoYear = metadata.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // Always blank here, since this metadata source supplies no shoutcast field.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        Audio74638.prepareTrackInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        Audio74638.clearInfoTask(this.player);
        this.player.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}

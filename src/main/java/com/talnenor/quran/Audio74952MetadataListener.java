/*
 * Turns a metadata lookup result for one item into Audio74952's track-info dialog. It closes
 * dialog 3 and clears the pending item, writes the title, description and tag fields onto the
 * activity, prepares and shows dialog 2, and logs the event.
 */
package com.talnenor.quran;

final class Audio74952MetadataListener implements MetadataListener
{
    /**
     * Fixed at construction, so the title and description always come from the item this lookup
     * was started for.
     */
    final Audio74952 audio;
    final AudioItem item;
    
    Audio74952MetadataListener(final Audio74952 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackMetadata trackMetadata) {
        // Replaces any earlier track info. Title and label come from the item; artist, album and
        // year come from the metadata, or are empty strings when it is null.
        this.audio.removeDialog(3);
        Audio74952.clearPendingItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackMetadata != null) {
            this.audio.trackInfoArtist = trackMetadata.getArtist();
            this.audio.trackInfoAlbum = trackMetadata.getAlbum();
            this.audio.trackInfoYear = trackMetadata.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast info is always blank on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Prepared only after every field is set, so the dialog shows this item's values.
        Audio74952.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        // Runs after the dialog is prepared and before it is shown.
        Audio74952.clearInfoTask(this.audio);
        this.audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}

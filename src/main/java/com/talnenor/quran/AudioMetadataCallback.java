/*
 * MetadataListener that turns loaded TrackMetadata into the track-info dialog for one AudioItem.
 * It closes dialog 3, fills Audio74082's trackInfo fields, shows dialog 2 and logs the
 * MediaMetadata label.
 */
package com.talnenor.quran;

final class AudioMetadataCallback implements MetadataListener {

  final Audio74082 audio;
  final AudioItem item;

  AudioMetadataCallback(Audio74082 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) {
    audio.removeDialog(3);
    audio.clearPendingItem();
    audio.trackInfoTitle = item.getTitle();

    // A null result leaves artist, album and year as empty strings. Title and description always
    // come from the item, and the shoutcast field is always blanked.
    if (metadata != null) {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }

    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();

    audio.prepareTrackInfoDialog();
    audio.showingTrackInfo = true;
    // The info task is cleared before dialog 2 is shown.
    audio.clearInfoTask();
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
  }

}

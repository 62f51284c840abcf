/*
 * Fallback runnable for when track details can't be read. It closes dialog 3 and clears the
 * pending item and info task. Then it fills the track-info fields from the item alone, opens
 * dialog 2 and logs the failure.
 */
package com.talnenor.quran;

final class Audio74100TrackInfoFailure implements Runnable {

  final Audio74100 audio;
  final AudioItem item;

  Audio74100TrackInfoFailure(Audio74100 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  /**
   * On failure, the dialog still shows the item's title and label, with blank tags.
   */
  public final void run() {
    audio.removeDialog(3);
    audio.clearPendingItem();
    audio.clearInfoTask();
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    // Called only after all six fields are assigned, so the prepare step sees this item's values
    // and not the previous track's.
    audio.prepareTrackInfoDialog();
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

}

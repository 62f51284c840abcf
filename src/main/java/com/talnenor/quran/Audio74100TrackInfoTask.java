/*
 * Runnable that shows track info on Audio74100. It closes dialog 3, fills the info from the stream
 * metadata, sets showingTrackInfo and shows dialog 2. It then logs one of two analytics labels,
 * chosen by isNewErrorHtml for the item's URI.
 */
package com.talnenor.quran;

final class Audio74100TrackInfoTask implements Runnable {

  final Audio74100 audio;
  final AudioItem item;
  final StreamMetadata trackResult;

  Audio74100TrackInfoTask(Audio74100 audio, AudioItem item, StreamMetadata trackResult)
  {
    this.audio = audio;
    this.item = item;
    this.trackResult = trackResult;
  }

  public final void run() {
    audio.removeDialog(3);
    audio.setTrackInfo(item, trackResult);
    audio.prepareTrackInfoDialog();
    audio.showingTrackInfo = true;
    audio.showDialog(2);

    if (!audio.isNewErrorHtml(item.getUri()))
      Analytics.logEvent("Audio", "Show Track Info", "Invalid 7.html");
    else
      Analytics.logEvent("Audio", "Show Track Info", "Valid 7.html");
  }

}

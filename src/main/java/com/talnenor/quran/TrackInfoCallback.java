package com.talnenor.quran;

/**
 * Forwards stream-info results to Audio74100 for the given item. On an error, only codes -3 and -1
 * are recorded, by storing the URL in the screen's lastErrorHtml.
 */
final class TrackInfoCallback implements StreamInfoListener {

  final Audio74100 audio;
  final AudioItem item;

  TrackInfoCallback(Audio74100 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackReady(StreamMetadata trackResult) {
    // Hands the parsed data to the screen together with the item that was asked about.
    audio.postTrackInfo(item, trackResult);
  }

  @Override
  public final void onError(String url, int reason) {
    String ms = "onError: " + reason + " for: " + url;

    // Reasons -3 and -1 record the URL as the last error; other reasons change nothing.
    switch (reason) {
    case -3: /* fall through */
    case -1:
      audio.lastErrorHtml = url;
      break;

    default:
      break;
    }
  }

}

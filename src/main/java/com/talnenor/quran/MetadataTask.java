package com.talnenor.quran;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * MetadataTask is an async task which retrieves and returns
 * the metadata for a specified audio file.
 *
 */
public final class MetadataTask extends AsyncTask implements MetadataSource {

  /**
   * Cleared on cancel so that a cancelled task no longer references the caller.
   */
  private MetadataListener listener;

  /**
   * Constructor for MetadataTask
   *
   * @param listener the listener to use to relay this value to the caller
   */
  public MetadataTask(final MetadataListener listener) {
    this.listener = listener;
  }

  // invoked on the UI thread
  @Override
  protected final void onCancelled() {
    // drop the reference to the caller
    this.listener = null;
  }

  /**
   * Reads tags from the first descriptor. Returns TrackMetadata.empty() when it is null or the
   * read fails.
   */
  private static TrackMetadata loadMetadata(AssetFileDescriptor... pairs) {
    if (pairs[0] != null ) {
      final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      // try and retrieve the requested metadata
      try {
        final AssetFileDescriptor afd = (AssetFileDescriptor)pairs[0];
        retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // Artist falls back to the album artist when the artist tag is absent.
        return (
          new TrackMetadataBuilder()
            .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .setArtist(null != retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) ?
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST):
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build()
        );
      }
      catch (IllegalArgumentException e) {
        // Failures are only logged; the method then returns empty metadata.
        e.printStackTrace();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
      finally {
        // Released on every path, including the return of built metadata.
        try {
          retriever.release();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      }
    }

    return TrackMetadata.empty();
  }

  // invoked on the thread running the task
  @Override
  protected final Object doInBackground(Object[] pairs) {
    // Runs off the UI thread; the params must be AssetFileDescriptors.
    return loadMetadata((AssetFileDescriptor[]) pairs);
  }

  // invoked on the UI thread
  @Override
  protected final void onPostExecute(Object result) {
    TrackMetadata metadata = (TrackMetadata) result;
    // A cancelled task or a cleared listener gets no callback.
    if (!isCancelled() && this.listener != null) {
      listener.onMetadataLoaded(metadata);
    }
  }

}

package com.talnenor.quran;

/** Receives the tags of a track; the metadata may be null. */
interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}

package com.talnenor.quran;

/** Receives the tags of a track; the metadata may be null. */
interface MetadataListener2 {
	void onMetadataLoaded(TrackMetadata metadata);
}

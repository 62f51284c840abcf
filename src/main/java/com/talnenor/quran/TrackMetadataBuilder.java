/*
 * Fluent builder in which each setter returns the builder and can be chained. A later call to the
 * same setter overwrites the earlier value.
 */
package com.talnenor.quran;

/** Collects tags, any of which may be null, into a TrackMetadata. */
final class TrackMetadataBuilder {
	/**
	 * Every tag starts as "", so build() never passes null to TrackMetadata even when a setter is
	 * never called.
	 */
	private String title = "", artist = "", album = "", year = "", duration = "", genre = "";

	/**
	 * Turns a null tag into "", so unread or absent tags look the same to callers.
	 */
	private static String orEmpty(String value) { return value == null ? "" : value; }

	TrackMetadataBuilder setTitle(String value) { title = orEmpty(value); return this; }
	TrackMetadataBuilder setArtist(String value) { artist = orEmpty(value); return this; }
	TrackMetadataBuilder setAlbum(String value) { album = orEmpty(value); return this; }
	TrackMetadataBuilder setYear(String value) { year = orEmpty(value); return this; }
	TrackMetadataBuilder setDuration(String value) { duration = orEmpty(value); return this; }
	TrackMetadataBuilder setGenre(String value) { genre = orEmpty(value); return this; }

	TrackMetadata build() { return new TrackMetadata(title, artist, album, year, duration, genre); }
}

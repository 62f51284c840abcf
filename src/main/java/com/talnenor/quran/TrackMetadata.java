/*
 * Immutable set of six tag strings, built through TrackMetadataBuilder, which turns null tags into
 * "".
 */
package com.talnenor.quran;

/** A track's tags; an absent tag reads as "". */
final class TrackMetadata {
	/**
	 * Built by the builder with no setters called, so every tag is "". UrlInfoTask returns this
	 * one shared instance when reading fails.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	private final String title, artist, album, year, duration, genre;

	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * Returns the same instance on every call.
	 */
	static TrackMetadata empty() { return EMPTY; }

	String getTitle() { return title; }
	String getArtist() { return artist; }
	String getAlbum() { return album; }
	String getYear() { return year; }
	String getDuration() { return duration; }
	String getGenre() { return genre; }
}

/*
 * The three track kinds; FILE and ASSET both answer false to isLiveStream.
 */
package com.talnenor.quran;

/**
 * The kind of a track, named by the tokens of the track-type arrays: a live stream, a remote
 * file that can be downloaded, or an audio file in the app's assets.
 */
enum StreamType {
	STREAM, FILE, ASSET;

	boolean isLiveStream() { return this == STREAM; }
}

/*
 * Lets a stream-info fetch report either the parsed metadata or a URL with an error code.
 */
package com.talnenor.quran;

/** Receives a live stream's 7.html data, or the error code for the stream's URL. */
interface StreamInfoListener {
	void onTrackReady(StreamMetadata metadata);

	void onError(String url, int code);
}

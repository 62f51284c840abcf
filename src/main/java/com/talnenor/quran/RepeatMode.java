/*
 * How Playlist.advance and previous repeat: not at all, the current track, or the whole list.
 */
package com.talnenor.quran;

enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

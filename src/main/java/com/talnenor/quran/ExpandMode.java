/*
 * One expansion mode, AUTOMATIC, the default that PlaylistBuilder and saved playlists carry.
 */
package com.talnenor.quran;

enum ExpandMode { AUTOMATIC }

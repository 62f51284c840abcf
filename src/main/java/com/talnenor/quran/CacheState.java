package com.talnenor.quran;

/** State of a cached track: its download, and what the player does with it. */
enum CacheState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED }

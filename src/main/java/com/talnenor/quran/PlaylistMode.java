package com.talnenor.quran;

/** Play order of a playlist; any mode other than SEQUENTIAL counts as shuffle on. */
enum PlaylistMode { SEQUENTIAL, SHUFFLE }

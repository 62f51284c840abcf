package com.talnenor.quran;

/** Why the playlist moves on: a user's next, or the end of a track. */
enum AdvanceReason { MANUAL, COMPLETED }

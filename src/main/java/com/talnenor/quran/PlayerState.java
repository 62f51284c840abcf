package com.talnenor.quran;

/** Player states; the names travel in broadcasts and preferences. */
enum PlayerState { Preparing, Stopped, Playing, Paused }

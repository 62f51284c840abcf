package com.talnenor.quran;

/** State of a PlaylistFile or PlaylistBuilder task. */
enum TaskState { PENDING, RUNNING, SUCCEEDED, FAILED, CANCELLED }

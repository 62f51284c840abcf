/*
 * Lookup tables that turn enum ordinals into small case numbers for switches over PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode. Each array is sized by its enum's values(), so every
 * ordinal indexes in range. Constants that are not listed keep 0, a value that no entry here uses.
 * All entries are filled once, in the static initializer.
 */
package com.talnenor.quran;

final class EnumSwitchMaps {

  /* switch maps from enum ordinals to case numbers */
  static final int PlayOrderMap[] = new int[PlaylistMode.values().length];
  static final int StorageErrorMap[];
  static final int PlayerStateMap[];
  static final int RepeatModeMap[];

  static {
    // Each assignment has its own try, so a NoSuchFieldError for one constant missing at run time
    // skips only that entry and class setup continues.
    try {
      PlayOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      PlayOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError ignore) { /* ok */ }

    // Numbering restarts at 1 for each table; for example, ERROR_EXPANDING maps to 3 whatever its
    // ordinal is.
    StorageErrorMap = new int[PlaylistStatus.values().length];
    try {
      StorageErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      StorageErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      StorageErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignore) { /* ok */ }

    PlayerStateMap = new int[PlayerState.values().length];
    try {
      PlayerStateMap[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      PlayerStateMap[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      PlayerStateMap[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      PlayerStateMap[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ignore) { /* ok */ }

    // Maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
    RepeatModeMap = new int[RepeatMode.values().length];
    try {
      RepeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      RepeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignore) { /* ok */ }
    try {
      RepeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignore) { /* ok */ }
  }

}

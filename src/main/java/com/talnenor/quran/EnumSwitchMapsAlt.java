/*
 * Builds ordinal-to-case tables for the playlist mode, playlist status, player state and repeat
 * mode enums. Each array is sized by its enum's value count, and listed constants get 1, 2, 3 and
 * so on in order. Unlisted constants stay 0, so a switch reading the table falls to its default
 * branch for them. Each assignment is wrapped so that a missing constant raises NoSuchFieldError
 * without stopping the rest.
 */
package com.talnenor.quran;

// Ordinal lookup tables used when switching over the playback enums.
final class EnumSwitchMapsAlt {

	/**
	 * SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$talnenor$quran$PlaylistMode = new int[PlaylistMode
			.values().length];
	static final int[] $SwitchMap$com$talnenor$quran$PlaylistStatus;
	static final int[] $SwitchMap$com$talnenor$quran$PlayerState;
	static final int[] $SwitchMap$com$talnenor$quran$RepeatMode;

	static {
		try {
			$SwitchMap$com$talnenor$quran$PlaylistMode[PlaylistMode.SEQUENTIAL
					.ordinal()] = 1;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlaylistMode[PlaylistMode.SHUFFLE
					.ordinal()] = 2;
		} catch (NoSuchFieldError err) {
		}
		// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
		$SwitchMap$com$talnenor$quran$PlaylistStatus = new int[PlaylistStatus
				.values().length];
		try {
			$SwitchMap$com$talnenor$quran$PlaylistStatus[PlaylistStatus.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlaylistStatus[PlaylistStatus.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError err) {
		}
		// Preparing, Stopped, Playing and Paused map to 1 through 4.
		$SwitchMap$com$talnenor$quran$PlayerState = new int[PlayerState
				.values().length];
		try {
			$SwitchMap$com$talnenor$quran$PlayerState[PlayerState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlayerState[PlayerState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlayerState[PlayerState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$PlayerState[PlayerState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError err) {
		}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1 through 3.
		$SwitchMap$com$talnenor$quran$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			$SwitchMap$com$talnenor$quran$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$talnenor$quran$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError err) {
		}
	}
}

/*
 * Load, expand and save phases, each followed by its own outcome values.
 */
package com.talnenor.quran;

/**
 * Status of a playlist manager, persisted by name in its preferences and broadcast by name.
 */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}

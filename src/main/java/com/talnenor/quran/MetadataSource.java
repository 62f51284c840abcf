/*
 * The signature matches AsyncTask.cancel, so an AsyncTask subclass satisfies it as is.
 */
package com.talnenor.quran;

/** A running track-info lookup that a screen can cancel. */
interface MetadataSource {
	boolean cancel(boolean mayInterruptIfRunning);
}

/*
 * Holds the Service passed at construction and returns that same object from getService, with no
 * interprocess call involved.
 */
package com.talnenor.quran;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; it holds only within this process. */
public class LocalBinder extends Binder {
	private final Service service;

	LocalBinder(Service service) {
		this.service = service;
	}

	Service getService() { return service; }
}

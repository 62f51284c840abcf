/*
 * Stands in for Android under Robolectric: it launches one screen, keeps one instance of each
 * service in a map keyed by class, and answers binds from the registered intents. It also delivers
 * each started service's intents and drains the main and worker loopers through settle(). Tests
 * call start() first, then service() or bind() as needed.
 */
package com.talnenor.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's host under Robolectric: starts a screen through its launcher entry, creates each
 * service the app starts or binds (one instance each, as Android does), hands it the intents it
 * is sent, and tells the platform's media player that every data source plays for DURATION_MS.
 */
final class ScreenHost {
	/**
	 * Every data source reports this 60000 ms duration with no preparation delay, per the provider
	 * set in the constructor.
	 */
	static final int DURATION_MS = 60000;
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/**
	 * Intents registered as binds; settle skips any started intent equal to one of them.
	 */
	private final List<Intent> binds = new ArrayList<Intent>();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	ActivityController<? extends Activity> controller;

	ScreenHost() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
		// AudioService is bound under its START action and AudioCacheService under a plain intent,
		// creating both services up front.
		bind(new Intent("com.talnenor.quran.audio.action.START", null, RuntimeEnvironment.getApplication(), AudioService.class));
		bind(new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class));
		Intent play = new Intent(((AudioService) service(AudioService.class)).getPlayAction(), null, RuntimeEnvironment.getApplication(), AudioService.class);
		// The play-action intent gets a binder but is not added to binds, so a start sent with it
		// still reaches onStartCommand in settle.
		app.setComponentNameAndServiceForBindServiceForIntent(play, play.getComponent(), service(AudioService.class).onBind(play));
	}

	/** Answers a bind with this intent with the service's binder. */
	void bind(Intent intent) {
		try {
			// The intent's component must name a Service class. An unknown class fails the test as
			// an AssertionError.
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			binds.add(intent);
			app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type).onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen that the manifest's launcher entry names, as a launcher does. */
	<T extends Activity> T start(Class<T> screen) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent keeps its action and categories but is redirected to the requested
		// screen class.
		launch.setClassName(RuntimeEnvironment.getApplication(), screen.getName());
		// setup() takes the screen through create, start and resume, and settle() then runs
		// whatever those steps queued.
		ActivityController<T> c = Robolectric.buildActivity(screen, launch).setup();
		controller = c;
		settle();
		return c.get();
	}

	Service service(Class<? extends Service> type) {
		Service service = services.get(type);
		if (service == null) {
			// Only AudioService and AudioCacheService are built as plain services; any other class
			// must be an IntentService, or asSubclass throws ClassCastException.
			service = type == AudioService.class || type == AudioCacheService.class
					? Robolectric.buildService(type).create().get() : Robolectric.buildIntentService(type.asSubclass(IntentService.class)).create().get();
			services.put(type, service);
		}
		return service;
	}

	/** Hands every started service its intents and runs the main looper until nothing is left. */
	void settle() {
		// Stops after 100 rounds even if intents remain. Each round idles the main looper first,
		// so intents started by the previous service are already queued.
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = app.getNextStartedService();
			if (intent == null)
				return;
			// filterEquals compares action, data, type, component and categories but not extras,
			// so any start matching a bind is skipped.
			if (binds.stream().anyMatch(intent::filterEquals))
				continue; // Robolectric records a bind as a start; Android only binds.
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Service service = service(type);
				// The round number serves as the start id.
				service.onStartCommand(intent, 0, round);
				if (service instanceof IntentService) {
					// onStartCommand only queues the intent on the IntentService's private worker
					// looper, so that looper is idled by reflection to run onHandleIntent now.
					Field worker = IntentService.class.getDeclaredField("mServiceLooper");
					worker.setAccessible(true);
					shadowOf((Looper) worker.get(service)).idle();
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}

/*
 * Inherits its tests from ScreenJobs; screenClass names Audio74767 as the screen they run.
 */
package com.talnenor.quran;

import android.app.Activity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74767 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74767Test extends ScreenJobs {
	@Override
	Class<? extends Activity> screenClass() {
		return Audio74767.class;
	}
}

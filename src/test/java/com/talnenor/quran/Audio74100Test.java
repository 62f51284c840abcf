/*
 * Inherits its tests from ScreenJobs; screenClass names Audio74100 as the screen they run.
 */
package com.talnenor.quran;

import android.app.Activity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74100 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74100Test extends ScreenJobs {
	@Override
	Class<? extends Activity> screenClass() {
		return Audio74100.class;
	}
}

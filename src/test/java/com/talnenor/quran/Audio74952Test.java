package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio74952 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74952Test {

	@Test
	public void opensExpandsAndListsItsTracks() {
		ScreenHost host = new ScreenHost();
		Audio74952 screen = host.start(Audio74952.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Surah 74952", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		assertTrue(screen.getFileStreamPath("Audio74952_playlist.json").exists());
	}
}

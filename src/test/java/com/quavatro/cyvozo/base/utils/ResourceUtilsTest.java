/*
 * Checks that one init call puts the same Application instance into six context holders, compared
 * with assertSame, and that the screen size comes from the display metrics. It then exercises
 * DataCache's get, put and parseList with a missing key, a list and a stored null.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * ResourceUtils.init (run when the application attaches) fills the one context that every
 * holder gives out; DataCache hands objects from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceUtilsTest {

	@Test
	public void initFillsEveryContextHolder() {
		Application app = RuntimeEnvironment.getApplication();
		ResourceUtils.init(app);
		assertSame(app, ResourceUtils.getAppContext());
		assertSame(app, ResourceUtils.getApplication());
		assertSame(app, AppContexts.getAppContext());
		assertSame(app, AppContextUtils.getApplication());
		assertSame(app, GlobalContext.getContext());
		assertSame(app, AppContext.get());

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		ScreenSize size = ResourceUtils.getScreenSize();
		// Width is read through ResourceUtils and height through AppContextUtils, and both are
		// checked against the same DisplayMetrics.
		assertEquals(metrics.widthPixels, size.getWidth());
		assertEquals(metrics.heightPixels, AppContextUtils.getDisplayInfo().getScreenHeight());
	}

	@Test
	public void dataCacheHandsValuesByKey() {
		// A missing key returns the default that is passed in.
		assertEquals("none", DataCache.get("missing.key", "none"));
		DataCache.put("push_live_list", java.util.Arrays.asList("a", "b"));
		// parseList gives back the stored two-item list.
		assertEquals(2, DataCache.parseList("push_live_list", null).size());
		// A stored null counts as a value, so get returns null rather than the default, and
		// parseList returns null too.
		DataCache.put("share.param", null);
		assertNull(DataCache.get("share.param", "default"));
		assertNull(DataCache.parseList("share.param", null));
	}
}

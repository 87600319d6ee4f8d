package com.quavatro.cyvozo.base.utils;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.event.EventCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Values kept under a key: the default until a value is stored, then the stored value through
 * any handle on the same key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCacheFactoryTest {

	@Before
	public void setUp() {
		ResourceUtils.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void defaultUntilStoredThenSharedByKey() {
		assertEquals(0L, LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).get());
		LocalCacheFactory.getPrefLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).set(1234L);
		assertEquals(1234L, LocalCacheFactory.createLong("SHARE_ACTIVITY_TIP_SHOW_TIME", 0L).get());

		assertEquals("", LocalCacheFactory.create("addr", "").get());
		LocalCacheFactory.get("addr", "").set("[1]");
		assertEquals("[1]", LocalCacheFactory.stringPreference("addr", null).get());
	}

	@Test
	public void storeKeepsAuthStateAndIntRemoveRestoresDefault() {
		LocalCacheFactory.Store store = LocalCacheFactory.create("user.42", false);
		assertFalse(store.isAuthed());
		store.setAuthed(true);
		assertTrue(LocalCacheFactory.create("user.42", false).isAuthed());

		LocalCacheFactory.IntPreference location = LocalCacheFactory.create("roam_location", 0);
		location.set(2);
		assertEquals(2, LocalCacheFactory.intPreference("roam_location", 0).get());
		location.remove();
		assertEquals(0, location.get());
	}

	@Test
	public void eventCenterFlagKeepsItsValue() {
		EventCenter.FlagValue inRoom = EventCenter.flag("IS_IN_ROOM", false);
		assertFalse(inRoom.get());
		inRoom.set(true);
		assertTrue(EventCenter.flag("IS_IN_ROOM", false).get());
	}
}

/*
 * Tests InkePermission's permission checks and its result dispatch, with Robolectric granting
 * permissions on the shadow application. Screen records each callback as a string of its kind,
 * request code and permission list, so a test can assert both the order and the content of the
 * calls. setUp hands the helper the application context before every test.
 */
package com.quavatro.cyvozo.base.utils.permission;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.quavatro.cyvozo.base.utils.AppContexts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks follow what the system granted, and a request's result reaches the screen split into
 * granted and denied permissions; a request for permissions already held answers at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InkePermissionTest {

	/**
	 * The order of entries in calls mirrors the order in which the callbacks arrived.
	 */
	private static final class Screen implements InkePermission.PermissionCallbacks {
		final List<String> calls = new ArrayList<>();

		@Override
		public void onPermissionsGranted(int requestCode, List<String> perms) {
			calls.add("granted " + requestCode + " " + perms);
		}

		@Override
		public void onPermissionsDenied(int requestCode, List<String> perms) {
			calls.add("denied " + requestCode + " " + perms);
		}
	}

	@Before
	public void setUp() {
		AppContexts.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void hasPermissionsFollowsGrants() {
		// A fresh Robolectric application holds no permissions, so both checks start out false.
		assertFalse(InkePermission.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(InkePermission.hasPermission(Manifest.permission.CAMERA));
		// isGranted stays false while only CAMERA of the two is held.
		assertFalse(InkePermission.isGranted(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
	}

	@Test
	public void resultIsSplitForTheScreen() {
		Screen screen = new Screen();
		// Grant results line up with the permissions by index: CAMERA is granted and RECORD_AUDIO
		// denied, so each list holds one name, and the granted callback comes first.
		InkePermission.onRequestPermissionsResult(100,
				new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
				screen, new Object());
		assertEquals(2, screen.calls.size());
		assertEquals("granted 100 [" + Manifest.permission.CAMERA + "]", screen.calls.get(0));
		assertEquals("denied 100 [" + Manifest.permission.RECORD_AUDIO + "]", screen.calls.get(1));
	}

	@Test
	public void requestForHeldPermissionsAnswersAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Screen screen = new Screen();
		// CAMERA is already granted, so the granted callback fires at once with the full list.
		InkePermission.requestPermissions(screen, "why", 301, Manifest.permission.CAMERA);
		assertEquals(1, screen.calls.size());
		assertEquals("granted 301 [" + Manifest.permission.CAMERA + "]", screen.calls.get(0));
	}
}

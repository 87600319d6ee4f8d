/*
 * Checks location handling against Robolectric's LocationManager shadow. The location permission
 * and a simulated fix decide what the AMapLocationClient reports. LocationChangeListener stores a
 * fix in the GeoLocation singleton as strings and posts a LocationEvent on EventBus, which this
 * class records through onEvent. A failed locate leaves the stored values and still posts. The
 * last test locates through the nearby tab's first show.
 */
package com.quavatro.cyvozo.mechanism.location;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocationClient;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.ui.view.HallRecentView;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.common.widget.ViewParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

    private Application app;
    /**
     * JUnit creates a new instance per test, so this list only holds the current test's events.
     */
    private final List<LocationEvent> events = new ArrayList<>();

    /** EventBus subscriber. */
    public void onEvent(LocationEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aFixIsKeptInGeoLocationAndAnnounced() {
        // Permission, an enabled GPS provider and a simulated fix together give the client a
        // location to report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf(manager).simulateLocation(fix);

        AMapLocationClient client = new AMapLocationClient(app);
        client.setLocationListener(new LocationChangeListener(false, true));
        // The listener runs before startLocation returns, so the checks below need no waiting.
        LocationUtils.startLocation(client);

        // Coordinates are kept as strings, in the decimal form they were set in.
        assertEquals("39.9042", GeoLocation.getInstance().latitude);
        assertEquals("116.4074", GeoLocation.getInstance().longitude);
        assertEquals(1, events.size());
        assertTrue(client.isStarted());

        // Stopping is checked on the same client started above.
        LocationUtils.stopLocation(client);
        assertFalse(client.isStarted());
    }

    @Test
    public void withoutAFixTheLastLocationStaysAndListenersAreStillTold() {
        // Both fine and coarse access are denied, so no fix can be had.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A known latitude is planted so the test can see it is left alone.
        GeoLocation.getInstance().latitude = "10";

        AMapLocationClient client = new AMapLocationClient(app);
        client.setLocationListener(new LocationChangeListener(false, true));
        LocationUtils.startLocation(client);

        assertEquals("10", GeoLocation.getInstance().latitude);
        // The listener still posts one event even though no fix arrived.
        assertEquals(1, events.size());
    }

    /** The nearby list, first shown with location allowed, locates: the fix becomes the app's location. */
    @Test
    public void theNearbyListLocatesOnItsFirstShow() {
        // The shadow LocationManager gets the fix; GPS is not enabled explicitly here, unlike the
        // first test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Activity host = Robolectric.setupActivity(Activity.class);
        // The tab view is built through ViewFactory and attached to a real activity before its
        // first show.
        BaseTabView nearby = ViewFactory.createTabView(host, HallRecentView.class, new ViewParam());
        host.setContentView(nearby);
        nearby.onFirstShow();
        assertEquals("30.27", GeoLocation.getInstance().latitude);
    }
}

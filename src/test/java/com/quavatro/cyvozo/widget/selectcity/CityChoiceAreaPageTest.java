/*
 * Tests the area chooser opened from the city tab's filter cell against a class-wide back end
 * seeded with one hot city and four areas. Each setUp sets the contexts and Fresco, resets the
 * process-wide service info and fetches TAB_CITY_LIST again, so the URLs point at this back end.
 * The test clicks the cell and waits for the area result. It builds the started activity, checks
 * the request count, the title and the list order, and then picks an area.
 */
package com.quavatro.cyvozo.widget.selectcity;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.login.ui.dialog.country.AlphabetListView;
import com.quavatro.cyvozo.business.main.city.CityChoiceAreaActivity;
import com.quavatro.cyvozo.business.main.city.adapter.holder.CityFilterHolder;
import com.quavatro.cyvozo.business.main.city.model.HallCityAreaManager;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.CityAreas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city tab's area choice: the tab's filter cell asks the back end for the areas
 * (TAB_CITY_LIST) and opens the choice screen, which lists them by their letter under the hot
 * cities; picking one closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityChoiceAreaPageTest {

    /**
     * One back end for the whole class, started and seeded in startBackend.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        CityAreas areas = CityAreas.install(backend);
        areas.addHotCity("Wuhan", "420100");
        areas.addArea("Beijing", "110000", "B", 3);
        areas.addArea("Anhui", "340000", "A", 2);
        areas.addArea("Baoding", "130600", "B", 1);
        // The lowercase letter "b" gives an area that the list does not show, so it does not count
        // toward the four rows checked below.
        areas.addArea("lowercase", "999999", "b", 1);
    }

    @AfterClass
    public static void stopBackend() {
        // The property is process-wide, so it is cleared here together with stopping the server.
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            // As the start does: the hot cities are Fresco views.
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Without the reset, service info fetched by an earlier test could still point at a back
        // end that has been stopped.
        ServiceInfoState.reset();
        MainLooperAwait.fetchServiceInfo("TAB_CITY_LIST");
    }

    @Test
    public void theFilterCellOpensTheAreasByLetterAndAPickCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The holder is inflated into a throwaway FrameLayout parent; it is never attached to a
        // screen.
        CityFilterHolder filter = CityFilterHolder.create(LayoutInflater.from(app), new FrameLayout(app));
        filter.itemView.findViewById(R.id.filter_container).performClick();
        // Waits until the manager holds the area answer the click asked for.
        MainLooperAwait.until(() -> HallCityAreaManager.getInstance().getAreaResult() != null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        CityChoiceAreaActivity activity = Robolectric.buildActivity(CityChoiceAreaActivity.class, started).setup().get();
        // Exactly one city-list request, which also shows that building the screen did not fetch
        // again.
        assertEquals(1, backend.count("/api/tab/city_list"));

        TextView title = activity.findViewById(R.id.title);
        assertTrue(title.getText().toString().contains(ResourceUtils.getString(R.string.allcountry)));
        ListView list = ((AlphabetListView) activity.findViewById(R.id.tsc_aListView)).listView;
        // the hot cities' header, then A's area, then B's in the back end's order; "b" is no letter
        assertEquals(4, list.getAdapter().getCount());
        // Anhui was added second but comes first, because A sorts before B.
        assertEquals("Anhui", ((HallAreaModel) list.getAdapter().getItem(1)).name);
        assertEquals("Beijing", ((HallAreaModel) list.getAdapter().getItem(2)).name);
        assertEquals("Baoding", ((HallAreaModel) list.getAdapter().getItem(3)).name);

        // Position 2 is Beijing; choosing any area must finish the screen.
        list.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
    }
}

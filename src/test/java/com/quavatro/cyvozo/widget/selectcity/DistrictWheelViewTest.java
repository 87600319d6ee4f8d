/*
 * Tests DistrictWheelView with two provinces: Hebei has two cities and Sichuan has three. Each
 * test passes the data with a saved province and city. It then reads back the current names and
 * the city wheel's item count and position, and turns a wheel to see how the other follows.
 */
package com.quavatro.cyvozo.widget.selectcity;

import android.app.Application;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.entity.CityModel;
import com.quavatro.cyvozo.widget.selectcity.entity.StateModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.DistrictWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The area choice: a province wheel and the city wheel of the chosen province.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistrictWheelViewTest {

    /**
     * A fresh view for every test, created in setUp.
     */
    private DistrictWheelView districtView;

    private ChinaModel china;

    /**
     * Hebei is index 0 and Sichuan is index 1; the city lists keep the order they are given in.
     */
    @Before
    public void setUp() {
        districtView = new DistrictWheelView(RuntimeEnvironment.getApplication());
        china = new ChinaModel();
        china.state = new ArrayList<>();
        china.state.add(state("Hebei", "Shijiazhuang", "Baoding"));
        china.state.add(state("Sichuan", "Chengdu", "Mianyang", "Leshan"));
    }

    /**
     * Builds a province with one city model per name, in the order given.
     */
    private static StateModel state(String name, String... cities) {
        StateModel state = new StateModel();
        state.name = name;
        state.city = new ArrayList<>();
        for (String cityName : cities) {
            CityModel city = new CityModel();
            city.name = cityName;
            state.city.add(city);
        }
        return state;
    }

    @Test
    public void showsTheSavedProvinceAndCity() {
        // Mianyang is index 1 of Sichuan's three cities, which is what the city wheel's position
        // must show.
        districtView.setData(china, "Sichuan", "Mianyang");

        assertEquals("Sichuan", districtView.getCurrentProvince());
        assertEquals("Mianyang", districtView.getCurrentCity());
        WheelView cityWheel = districtView.findViewById(R.id.city);
        assertEquals(3, cityWheel.getViewAdapter().getItemsCount());
        assertEquals(1, cityWheel.getCurrentItem());
    }

    @Test
    public void anUnknownPlaceFallsBackToTheFirstProvinceAndCity() {
        // Neither name matches, so the view falls back to index 0 of each list.
        districtView.setData(china, "Atlantis", "Nowhere");

        assertEquals("Hebei", districtView.getCurrentProvince());
        assertEquals("Shijiazhuang", districtView.getCurrentCity());
    }

    @Test
    public void turningTheProvinceWheelRefillsTheCityWheel() {
        districtView.setData(china, "Hebei", "Baoding");
        WheelView provinceWheel = districtView.findViewById(R.id.province);
        WheelView cityWheel = districtView.findViewById(R.id.city);

        // Turning the province wheel to Sichuan fills the city wheel with its three cities and
        // resets the selection to the first, Chengdu.
        provinceWheel.setCurrentItem(1);

        assertEquals("Sichuan", districtView.getCurrentProvince());
        assertEquals("Chengdu", districtView.getCurrentCity());
        assertEquals(3, cityWheel.getViewAdapter().getItemsCount());

        // Index 2 of Sichuan's cities is Leshan.
        cityWheel.setCurrentItem(2);
        assertEquals("Leshan", districtView.getCurrentCity());
    }
}

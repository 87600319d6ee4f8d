/*
 * Decides which city label the roam entry shows, and keeps the location choice in a local cache
 * key shared with the picker. The choice is 0 by default, 1 after the user asks for the located
 * city, and 2 after a manual pick. setCityText reads that choice, plus the picker's saved key_name
 * entry, to pick between the located city and the chosen one.
 */
package com.quavatro.cyvozo.business.main.roam.helper;

import android.text.TextUtils;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;

/**
 * 城市选择控制
 */

public class RoamCityHelper {
    private static boolean initialized = false;

    /**
     * The first call after the class loads shows the current city and removes the stored choice,
     * so an earlier manual pick is not carried over; later calls honour the choice.
     */
    public static void setCityText(TextView cityTextView) {
        if (!initialized) {
            // 首次加载
            String city = getCurrentCity();
            cityTextView.setText(formatCity(city));
            clearLocationChoice();
            initialized = true;
        } else {
            int type = loadLocationChoice();
            if (type == 0 || type == 1) {
                // 非手动选择城市
                String city = getCurrentCity();
                cityTextView.setText(formatCity(city));
            } else {
                // 手动选择城市
                String cityResult = LocalCacheFactory.create("roam_recent_select_city_key", (String) null).get();
                String city;
                // Requires exactly two parts: k1_CityA yields CityA, while a name containing "_"
                // splits into three parts and falls back to the current city.
                if (!TextUtils.isEmpty(cityResult) && cityResult.split("_").length == 2) {
                    String[] tempArray = cityResult.split("_");
                    city = tempArray[1];
                } else {
                    city = getCurrentCity();
                }
                cityTextView.setText(formatCity(city));
            }
        }
    }

    /**
     * Null passes through unchanged; otherwise the trimming follows the same contains check the
     * picker header uses.
     */
    public static String formatCity(String city) {
        if (city != null) {
            if (city.contains("")) {
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    /**
     * Prefers the address over the city when it is non-empty and passes the equals check,
     * substitutes a default when empty, and keeps at most four characters, e.g. ABCDEF becomes
     * ABCD.
     */
    private static String getCurrentCity() {
        String city = GeoLocation.getInstance().getCity();
        String originCountry = GeoLocation.getInstance().getAddress();
        if (!TextUtils.isEmpty(originCountry) && !TextUtils.equals(originCountry, "")) {
            city = originCountry;
        }
        if (TextUtils.isEmpty(city)) {
            city = "";
        }
        if (city.length() > 4) {
            city = city.substring(0, 4);
        }
        return city;
    }

    public static void clearLocationChoice() {
        LocalCacheFactory.create("roam_recent_select_location_key", 0).remove();
    }

    public static void saveLocationChoice(int type) {
        LocalCacheFactory.create("roam_recent_select_location_key", 0).set(type);
    }

    public static int loadLocationChoice() {
        return LocalCacheFactory.create("roam_recent_select_location_key", 0).get();
    }
}

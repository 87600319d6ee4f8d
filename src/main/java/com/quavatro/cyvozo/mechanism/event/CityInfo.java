/*
 * Holds one city string, set at construction and read through getCity.
 */
package com.quavatro.cyvozo.mechanism.event;

public class CityInfo {

    private String city = "";

    public CityInfo(String _city) {
        this.city = _city;
    }

    public String getCity() {
        return city;
    }
}

/*
 * Roam state lives in static fields: the first-launch flag (true until set), the location code
 * (null until set) and the same-city flag (false until set). Every accessor is static, so the
 * getInstance singleton holds no state of its own and all callers share the same values.
 */
package com.quavatro.cyvozo.business.main.model.manager;

public class RoamStateHolder {
    private static String locationCode;
    private static boolean firstLaunch = true;
    private static boolean sameCity = false;
    private static volatile RoamStateHolder instance;

    private RoamStateHolder() {
    }

    public static RoamStateHolder getInstance() {
        if (instance == null) {
            synchronized (RoamStateHolder.class) {
                instance = new RoamStateHolder();
            }
        }
        return instance;
    }


    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        RoamStateHolder.firstLaunch = firstLaunch;
    }

    public static String getLocationCode() {
        return locationCode;
    }

    public static void setLocationCode(String locationCode) {
        RoamStateHolder.locationCode = locationCode;
    }

    public static boolean isSameCity() {
        return sameCity;
    }

    public static void setSameCity(boolean sameCity) {
        RoamStateHolder.sameCity = sameCity;
    }
}

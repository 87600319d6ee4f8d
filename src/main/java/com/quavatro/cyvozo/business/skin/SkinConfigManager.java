package com.quavatro.cyvozo.business.skin;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.skin.entity.AppConfigDataEntity;
import com.quavatro.cyvozo.business.skin.entity.AppConfigEntity;

import java.io.File;


public class SkinConfigManager {

    /**
     * Volatile so a value written on another thread is seen by isActive without locking;
     * configData has no such guarantee.
     */
    private volatile boolean loaded = false;
    private volatile AppConfigEntity appConfig;
    private AppConfigDataEntity configData;
    private final static SkinConfigManager INSTANCE = new SkinConfigManager();

    private SkinConfigManager() {
    }

    public static SkinConfigManager getInstance() {
        return INSTANCE;
    }

    private String buildResourcePath(String directory, String relativePath) {
        if (StringUtils.isEmpty(directory) || StringUtils.isEmpty(relativePath)) {
            return null;
        }

        // Example: directory /data/skin and name icon.png give /data/skin/homepage/icon.png;
        // either part empty yields null.
        return directory + File.separator + "homepage" + File.separator + relativePath;
    }

    public boolean isActive() {
        if (!loaded || appConfig == null || appConfig.data == null) {
            return false;
        }

        return isWithinTime(appConfig.data.start_time, appConfig.data.end_time);
    }

    private boolean isWithinTime(String startTime, String endTime) {
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            return false;
        }

        try {
            // Start and end are epoch seconds as decimal strings, compared against now in seconds
            // with both ends inclusive; for example, start 100 and end 200 is active from 100
            // through 200. A start after the end never matches.
            long time = System.currentTimeMillis() / 1000;
            long start = Long.valueOf(startTime);
            long end = Long.valueOf(endTime);
            if (time >= start && time <= end)
                return true;
            else
                return false;
        } catch (Exception e) {
            // A value that is not a whole number makes Long.valueOf throw, which counts as
            // inactive.
            return false;
        }

    }

    // 图片资源的配置项
    private String getResourceName(int key) {
        // Needs both the config and configData; any key not listed below, including the colour
        // keys 5, 6, 13 and 14, returns null.
        if (appConfig == null || configData == null) {
            return null;
        }

        String name = null;
        switch (key) {
            case 1:
                name = configData.bottom_live_button;
                break;

            case 2:
                name = configData.bottom_live_button_p;
                break;

            case 3:
                name = configData.navigation_video;
                break;

            case 4:
                name = configData.navigation_pic;
                break;

            case 7:
                name = configData.hall_search_button;
                break;

            case 8:
                name = configData.hall_search_button_p;
                break;

            case 9:
                name = configData.top_msg_button;
                break;

            case 10:
                name = configData.top_msg_button_p;
                break;

            case 11:
                name = configData.nearby_filter_icon;
                break;

            case 12:
                name = configData.follow_add_friend_icon;
                break;

            case 15:
                name = configData.bottom_tab_ic_first;
                break;

            case 16:
                name = configData.bottom_tab_ic_first_selected;
                break;

            case 17:
                name = configData.bottom_tab_ic_nearby;
                break;

            case 18:
                name = configData.bottom_tab_ic_nearby_selected;
                break;

            case 19:
                name = configData.bottom_tab_ic_follow;
                break;

            case 20:
                name = configData.bottom_tab_ic_follow_selected;
                break;

            case 21:
                name = configData.bottom_tab_ic_mine;
                break;

            case 22:
                name = configData.bottom_tab_ic_mine_selected;
                break;

            default:
                break;
        }

        return name;
    }


    public String getUnzippedPath(int type) {
        if (appConfig == null || appConfig.data == null || StringUtils.isEmpty(appConfig.data.unZipLocalPath)) {
            return null;
        }

        // The directory comes from appConfig.data while the file name comes from configData, so
        // both must be present to get a path.
        String resourceName = getResourceName(type);
        if (StringUtils.isEmpty(resourceName)) {
            return null;
        }

        return buildResourcePath(appConfig.data.unZipLocalPath, resourceName);
    }


    public String getResourceFileUri(int type) {
        return getResourcePath(type, true);
    }

    public String getResourcePath(int type, boolean addFileScheme) {
        String path = getUnzippedPath(type);
        // An empty path becomes null, so callers never receive an empty string.
        if (StringUtils.isEmpty(path)) {
            path = null;
        } else if (addFileScheme) {
            path = SkinFileUrl.toFileUrl(path);
        }

        return path;

    }

    // 颜色的配置项
    public String getColorString(int type) {
        // Only configData is checked here; the time window is not, and the raw string is returned
        // without validating it as a colour.
        if (configData == null) {
            return null;
        }

        String color = null;
        switch (type) {
            case 5:
                color = configData.top_tab_title_color;
                break;

            case 6:
                color = configData.top_tab_underline_color;
                break;

            case 13:
                color = configData.bottom_tab_title_color;
                break;

            case 14:
                color = configData.bottom_tab_title_color_selected;
                break;

            default:
                break;
        }

        return color;
    }
}

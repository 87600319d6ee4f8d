/*
 * Event carrying the area name and postal code when the city tab switches area.
 */
package com.quavatro.cyvozo.business.main.city.event;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

//城市tab切换地区
public class HallCityChangeAreaEvent implements ProguardKeep {
    public String areaName;//地区名
    public String areaZip;//地区邮政编码

    /**
     * Note the argument order: zip code first, then name.
     */
    public HallCityChangeAreaEvent(String areaZip, String areaName) {
        this.areaName = areaName;
        this.areaZip = areaZip;
    }
}

/*
 * Receives the area list and the hot-city list together, so an implementing view can fill both
 * from one call.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;

import java.util.ArrayList;

public interface AreaDataView {
    void setAdapterDataList(ArrayList<HallAreaModel> areaList, ArrayList<HallHotCityModel> hotCityList);
}

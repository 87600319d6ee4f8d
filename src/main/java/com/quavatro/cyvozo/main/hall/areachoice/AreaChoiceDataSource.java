/*
 * Contract the area picker uses to load hall areas and hot cities and to save the chosen area, hot
 * city or sex.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;

import java.util.ArrayList;

public interface AreaChoiceDataSource {

    ArrayList<HallAreaModel> getAreas();

    ArrayList<HallHotCityModel> getHotCities();

    void selectArea(HallAreaModel data);

    void selectHotCity(HallHotCityModel data);

    void selectSex(int data);
}

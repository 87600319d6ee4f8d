/*
 * Connects the area picker view to an AreaChoiceModel: refresh loads areas and hot cities and
 * hands both to the view, the select calls pass straight to the model, and two getters read the
 * saved zip and sex back from preferences.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.business.main.ui.listener.AreaDataView;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.util.ArrayList;

public class AreaChoicePresenter {

    private AreaChoiceDataSource model;

    private AreaDataView view;

    /**
     * The model is always created here; the view may be null, in which case refresh still loads
     * the data but shows nothing.
     */
    public AreaChoicePresenter(AreaDataView view) {
        this.model = new AreaChoiceModel();
        this.view = view;
    }

    public int getChoiceSex() {
        return PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
    }

    public String getChoiceZip() {
        return PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
    }

    public void refresh() {
        ArrayList<HallAreaModel> areas = model.getAreas();
        ArrayList<HallHotCityModel> cities = model.getHotCities();
        if (view != null) {
            view.setAdapterDataList(areas, cities);
        }
    }

    public void selectHotCity(HallHotCityModel data) {
        model.selectHotCity(data);
    }

    public void selectArea(HallAreaModel data) {
        model.selectArea(data);
    }

    public void selectSex(int data) {
        model.selectSex(data);
    }

}

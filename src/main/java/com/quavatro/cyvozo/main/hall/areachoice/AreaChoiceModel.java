/*
 * Loads hall areas and hot cities from the hall manager and saves the user's pick into
 * preferences. getAreas keeps the list it returns, and both select methods update the isChoice
 * flags on that same list, so getAreas must run first. After saving, each selection posts a
 * CHOICE_HALL_AREA_CHANGE_FORHOT chat event and marks the hall manager's cache invalid.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class AreaChoiceModel implements AreaChoiceDataSource {

    /**
     * Starts empty and is replaced by each getAreas call; if getAreas has not run, selectArea
     * finds no match and saves nothing, though it still posts the event.
     */
    private ArrayList<HallAreaModel> areaList = new ArrayList<>();

    @Override
    public ArrayList<HallAreaModel> getAreas() {
        areaList = ManagerProvider.getHallManager().getHallAreas();
        return areaList;
    }

    @Override
    public ArrayList<HallHotCityModel> getHotCities() {
        return ManagerProvider.getHallManager().getHallHotCities();
    }

    @Override
    public void selectArea(HallAreaModel hallAreaModel) {
        // A null pick changes no flags, posts no event and leaves the cache valid.
        if (hallAreaModel != null) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i) != null) {
                    // Matching is by zip, not by object identity; if several entries share the
                    // zip, each is flagged and the last one's name ends up in preferences.
                    if (hallAreaModel.zip.equals(areaList.get(i).zip)) {
                        areaList.get(i).isChoice = true;
                        //选择地区
                        PreferenceManager.getInstance().putString("CHOICE_AREA_NAME", areaList.get(i).name);
                        // Each value is written under a global key and again under a key suffixed
                        // with the current uid.
                        PreferenceManager.getInstance().putString("CHOICE_AREA_NAME_ID_" + UserManager.getInstance().getUid(), areaList.get(i).name);
                        PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP", areaList.get(i).zip);
                        PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), areaList.get(i).zip);
                        PreferenceManager.getInstance().commit();
                    } else {
                        areaList.get(i).isChoice = false;
                    }
                }
            }
            EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE_FORHOT"));
            ManagerProvider.getHallManager().setCacheValid(false);
        }
    }

    @Override
    public void selectHotCity(HallHotCityModel hallHotCityModel) {
        if (hallHotCityModel != null) {
            // A hot city is not an entry of areaList, so every area loses its flag.
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i) != null) {
                    areaList.get(i).isChoice = false;
                }
            }
            //选择最热地区
            PreferenceManager.getInstance().putString("CHOICE_AREA_NAME", hallHotCityModel.name);
            PreferenceManager.getInstance().putString("CHOICE_AREA_NAME_ID_" + UserManager.getInstance().getUid(), hallHotCityModel.name);
            // Stored as text through String.valueOf, so CHOICE_AREA_ZIP holds a string for both
            // kinds of pick; the presenter reads it back with "0" as the default.
            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP", String.valueOf(hallHotCityModel.zip));
            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), String.valueOf(hallHotCityModel.zip));
            PreferenceManager.getInstance().commit();
            EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE_FORHOT"));
            ManagerProvider.getHallManager().setCacheValid(false);
        }
    }

    @Override
    public void selectSex(int sex) {
        // Sex is kept only under a global key, with no per-uid copy, and is read back with 0 as
        // the default.
        PreferenceManager.getInstance().putInt("CHOICE_SEX_ZIP", sex);
        PreferenceManager.getInstance().apply();
        EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE_FORHOT"));
        ManagerProvider.getHallManager().setCacheValid(false);
    }

}

package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.main.entity.NearFlowModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRoamRecResultModel;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

/**
 * Declares area loading, recommendation and recent-roam fetches, and polling controls for the roam
 * feature.
 */
public interface HomeRoamModel {

    void loadHallArea(boolean refresh);

    ArrayList<HallHotCityModel> getHallHotCities();

    ArrayList<HallAreaModel> getHallAreas();

    void fetchRoamRecommend(String id, HttpCallback<ObjectResponse<HomeRoamRecResultModel>> callback);

    /**
     * This takes a callback and also returns an Observable. The five strings are positional, so
     * keep their order in step with callers.
     */
    Observable<ObjectResponse<RecentBean>> fetchRecentRoam(HttpCallback callback, String first, String second, String third, String fourth, String fifth);

    void refreshRoam();

    void stopRoam();

    void stopPolling();

    ArrayList<NearFlowModel> getNearFlows();

    void startPolling();

    void loadNewNearFlow();

    /**
     * The area header's filter button turns the filter off before the area choice opens.
     */
    void setFilterEnabled(boolean enabled);

    /**
     * A new area or sex choice makes the cached hall lists stale.
     */
    void setCacheValid(boolean valid);
}

package com.quavatro.cyvozo.mechanism.servicecenter.login;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

/**
 * Told which country or area the user picked in the phone login list.
 */
public interface CountryChosenListener {
    void onCountryChosen(CityInfo info);
}

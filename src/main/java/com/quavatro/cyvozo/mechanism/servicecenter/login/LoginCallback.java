/*
 * Single callback that delivers a CityInfo through onLoginResult.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.login;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CityInfo;

public interface LoginCallback {
    void onLoginResult(CityInfo cityInfo);
}

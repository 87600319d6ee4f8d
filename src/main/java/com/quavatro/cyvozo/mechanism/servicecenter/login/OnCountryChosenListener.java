package com.quavatro.cyvozo.mechanism.servicecenter.login;

/**
 * CountryChosenListener under the name some screens implement.
 */
public interface OnCountryChosenListener extends CountryChosenListener {
}

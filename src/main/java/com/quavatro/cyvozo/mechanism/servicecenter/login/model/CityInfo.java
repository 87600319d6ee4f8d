package com.quavatro.cyvozo.mechanism.servicecenter.login.model;

import java.io.Serializable;

/**
 * One country or area of the phone login list, read from its XML: name, dialling code, and the
 * extra and info texts shown beside it.
 */
public class CityInfo implements Serializable {
    public String name = "";
    public String code = "";
    public String info = "";
    public String extra = "";
    /** The name as the list sorts and indexes it. */
    public String pinyin = "";
    public String countryName = "";
    public String areaCode = "";
    /** The short code of the country or area, as the city XML gives it. */
    public String abbreviation = "";
    /** The letter the list files it under, as the city XML gives it. */
    public String index = "";
}

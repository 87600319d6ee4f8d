/*
 * Splash payload: the splash records plus an md5 that later requests send back to the server.
 */
package com.quavatro.cyvozo.business.commercial.launcher.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashInfoModel implements Serializable {
    public ArrayList<SplashModel> record;
    public String md5;

    public SplashInfoModel() {
    }
}

/*
 * Public-field record of one club user, as listed by AskUsersModel. It has no logic, and its short
 * field names are used as they stand.
 */
package com.quavatro.cyvozo.business.audio.club.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ClubUserModel implements ProguardKeep {
    public int id;
    public String ptr;
    public int lvl;
    public int gd;
    public int pf;
    public String nic;
    public int vf;
    public String dsc;
    public String lc;
    public int rvf;
    public String rvfr;
}

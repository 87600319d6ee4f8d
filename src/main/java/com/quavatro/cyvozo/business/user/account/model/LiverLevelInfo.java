/*
 * Public-field holder for a level, its picture and two scores, one text, one int.
 */
package com.quavatro.cyvozo.business.user.account.model;

public class LiverLevelInfo {


    public String level;
    public String pic;
    public String dis_score;
    public int score;
}

/*
 * Serializable holder of public string fields, grouped mostly in pairs of a plain value and a
 * selected or _p counterpart.
 */
package com.quavatro.cyvozo.business.skin.entity;

import java.io.Serializable;

public class AppConfigDataEntity implements Serializable {

    /**
     * None of the fields has an initial value, so each stays null until it is assigned.
     */
    public String top_tab_title_color;
    public String top_tab_underline_color;

    public String top_msg_button;
    public String top_msg_button_p;

    public String hall_search_button;
    public String hall_search_button_p;

    public String bottom_tab_ic_first;
    public String bottom_tab_ic_first_selected;

    public String bottom_tab_ic_nearby;
    public String bottom_tab_ic_nearby_selected;

    public String bottom_tab_ic_follow;
    public String bottom_tab_ic_follow_selected;

    public String bottom_tab_ic_mine;
    public String bottom_tab_ic_mine_selected;

    public String bottom_tab_title_color;
    public String bottom_tab_title_color_selected;

    public String bottom_live_button;
    public String bottom_live_button_p;

    public String nearby_filter_icon;


    public String follow_add_friend_icon;

    public String navigation_pic;
    public String navigation_video;
}

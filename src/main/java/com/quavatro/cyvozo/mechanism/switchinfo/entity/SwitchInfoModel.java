package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

/**
 * One feature switch from the server: whether it is on ("1" in is_valid), and what the feature
 * shows (text, icon, link, and a pair of links for its dialog).
 */
public class SwitchInfoModel implements ProguardKeep, Serializable {
    public String is_valid = "";
    public String content = "";
    public String icon_img = "";
    public String link_url = "";
    public LinkList link_list;

    public boolean isOpen() {
        return "1".equals(is_valid);
    }

    public static class LinkList implements ProguardKeep, Serializable {
        public String content1 = "";
        public String link1 = "";
        public int chat_times1;
    }

    @Override
    public String toString() {
        return "SwitchInfoModel{is_valid='" + is_valid + "', link_url='" + link_url + "'}";
    }
}

package com.quavatro.cyvozo.business.commercial.gain.activate.model;

/**
 * The activity banner on my gain page: shown when is_valid is 1, with its title and link.
 */
public class EventSettingModel {
    public int is_valid;
    public String content;
    public String link_url;
}

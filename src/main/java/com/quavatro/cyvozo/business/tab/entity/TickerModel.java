/*
 * Serializable pair of link and image strings, both printed by toString.
 */
package com.quavatro.cyvozo.business.tab.entity;

import java.io.Serializable;

public class TickerModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String link;
    public String image;

    @Override
    public String toString() {
        return "TickerModel [link=" + link + ", image=" + image + "]";
    }
}

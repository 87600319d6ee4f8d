package com.quavatro.cyvozo.common.widget;

import android.os.Bundle;

/**
 * What a screen hands to the view it shows (CyvoZoBaseView.setViewParam).
 */
public class ViewParam {

    public String type;

    public Object data;

    public Bundle extras;

    public int index;

    public String title;

    public String from;

    /** The entry path (sources) the page was reached by. */
    public String road_ids;

    public String soucreFrom;

    public String action;

    public String topicId;

    public String topicName;

    public boolean isTopic;

    public int objectType;

    public int peerType;

    public boolean shift;
}

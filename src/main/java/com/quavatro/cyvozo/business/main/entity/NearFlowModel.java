/*
 * One nearby-flow entry, tagged by flow_type and carrying an info payload.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.helper.StringUtils;

public class NearFlowModel {

    public static final String TYPE_LIVE = "live";
    public static final String TYPE_FEED = "feeds";
    public static final String TYPE_PEOPLE = "people";

    private static final String TAG = NearFlowModel.class.getSimpleName();

    public String flow_type;
    public NearFlowInfoModel info;
    public int point;

    /**
     * Returns info.toLiveModel() for "live" and info.toFeedUserInfoModel() for "feeds". A "people"
     * entry, an unknown or blank type, or a null info returns the entry itself; for example,
     * flow_type "people" gives back this entry.
     */
    public Object toObject() {
        if (StringUtils.isBlank(this.flow_type) || info == null) {
            return this;
        }
        if (this.flow_type.equals(TYPE_LIVE)) {
            return info.toLiveModel();
        } else if (this.flow_type.equals(TYPE_FEED)) {
            return info.toFeedUserInfoModel();
        }
        return this;
    }

}

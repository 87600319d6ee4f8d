/*
 * Mutable, pooled record of one tracking event. Gson serializes its public fields under the names
 * given in @SerializedName. info holds the annotated source object.
 */
package com.quavatro.inke.base.track;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class TrackData implements ProguardKeep {

    /** 校验值 */
    @SerializedName("md_chk") public String chk;
    /** 用户Id */
    @SerializedName("md_userid") public String userId;
    /** 用户当前页面 */
    @SerializedName("md_path") public String path;
    /** 数据包的ID */
    @SerializedName("md_logid") public String logId;
    /** 事件序号，埋点+1操作 */
    @SerializedName("seq") public String seq;
    /** 页面级别的ID，页面隐藏满1分钟后再显示时更新 */
    @SerializedName("md_session") public String session;
    /** 应用是否在活跃，0：不活跃，1：活跃 */
    @SerializedName("md_mod") public String mod;
    /** 事件Id */
    @SerializedName("md_eid") public String eventId;
    /** 事件时间 */
    @SerializedName("md_etime") public String when;
    /** 事件类型 */
    @SerializedName("md_etype") public String type;
    /** 事件内容 */
    @SerializedName("md_einfo") public Object info;

    /**
     * Nulls every field except seq, which DefaultTrackDataFactory.create reassigns on each reuse.
     * info becomes null too, so TrackBuffer notifies callbacks before releasing.
     */
    public void recycle() {
        chk = null;
        userId = null;
        path = null;
        session = null;
        eventId = null;
        when = null;
        type = null;
        info = null;
        mod = null;
        logId = null;
    }

    @Override
    public String toString() {
        // Printed in the buffer's debug and warning logs. info appears through its own toString.
        return "TrackData{" +
                "chk='" + chk + '\'' +
                ", userId='" + userId + '\'' +
                ", path='" + path + '\'' +
                ", logId='" + logId + '\'' +
                ", seq='" + seq + '\'' +
                ", session='" + session + '\'' +
                ", mod='" + mod + '\'' +
                ", eventId='" + eventId + '\'' +
                ", when='" + when + '\'' +
                ", type='" + type + '\'' +
                ", info=" + info +
                '}';
    }
}

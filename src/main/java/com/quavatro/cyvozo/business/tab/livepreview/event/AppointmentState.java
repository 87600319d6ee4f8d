/*
 * Event value pairing a preview id with an appointment state; both are set once in the constructor
 * and read through the two getters.
 */
package com.quavatro.cyvozo.business.tab.livepreview.event;

/**
 * 预约事件
 */
public class AppointmentState {
    // 预告Id
    private int previewId;
    // 预约状态
    private boolean hasAppointed;

    public AppointmentState(int preview_iid, boolean has_appointed) {
        previewId = preview_iid;
        hasAppointed = has_appointed;
    }

    /**
     * 预告Id
     */
    public int getPreviewId() {
        return previewId;
    }

    /**
     * 预约状态
     */
    public boolean getHasAppointed() {
        return hasAppointed;
    }
}

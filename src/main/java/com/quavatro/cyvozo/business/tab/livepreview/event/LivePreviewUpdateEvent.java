package com.quavatro.cyvozo.business.tab.livepreview.event;

/**
 * A live preview's booking changed elsewhere: actionType 1 cancelled it, any other value booked
 * it; appointCount is the number of bookings it has now.
 */
public class LivePreviewUpdateEvent {
    private final int previewId;
    private final int actionType;
    private final int appointCount;

    public LivePreviewUpdateEvent(int previewId, int actionType, int appointCount) {
        this.previewId = previewId;
        this.actionType = actionType;
        this.appointCount = appointCount;
    }

    public int getPreviewId() {
        return previewId;
    }

    public int getActionType() {
        return actionType;
    }

    public int getAppointCount() {
        return appointCount;
    }
}

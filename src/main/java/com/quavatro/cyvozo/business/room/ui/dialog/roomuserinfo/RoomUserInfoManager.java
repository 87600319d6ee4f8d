package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息卡列表的manager
 */
public class RoomUserInfoManager {

    /**
     * Never assigned here, so getInstance always falls back to the holder.
     */
    private static RoomUserInfoManager instance = null;
    private List<String> roomIds;

    private boolean dialogShowing = false;

    /**
     * 信息卡是否显示
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShow) {
        dialogShowing = dialogShow;
    }

    private RoomUserInfoManager() {

    }

    /**
     * The holder class is loaded on the first call, so the one instance is created lazily and
     * exactly once by class initialisation.
     */
    public static RoomUserInfoManager getInstance() {
        return instance == null ? RoomUserInfoManager.InstanceHolder.instance : instance;
    }

    /**
     * The list is created on first use and keeps each id once. It never holds more than 30
     * entries.
     */
    public void recordRoomId(String roomId) {
        if (this.roomIds == null) {
            this.roomIds = new ArrayList<String>();
        }
        if (!this.roomIds.contains(roomId)) {
            this.roomIds.add(roomId);
            if (roomIds.size() > 30) {
                roomIds.remove(0);
            }
        }
    }

    /**
     * Returns false until some id has been recorded, including before the list exists.
     */
    public boolean containsRoomId(String roomId) {
        boolean hasTips = false;
        if (this.roomIds != null && roomIds.contains(roomId)) {
            hasTips = true;
        }
        return hasTips;
    }


    /**
     * Another dialog of the room (share, tips, a warning) covers the room, so no info card or
     * tips pop is shown over it; the room's screens name this flag in several ways.
     */
    public void setShowing(boolean showing) {
        setDialogShowing(showing);
    }

    public boolean isShowing() {
        return isDialogShowing();
    }

    public void setEnabled(boolean enabled) {
        setDialogShowing(enabled);
    }

    public void setSuppressed(boolean suppressed) {
        setDialogShowing(suppressed);
    }

    public void setShareDialogShowing(boolean showing) {
        setDialogShowing(showing);
    }

    public void setVisible(boolean visible) {
        setDialogShowing(visible);
    }

    public void setForbidden(boolean forbidden) {
        setDialogShowing(forbidden);
    }

    /**
     * The tips pop of a room is shown once; these record and ask that.
     */
    public void markTipsShown(String roomId) {
        recordRoomId(roomId);
    }

    public boolean hasShown(String roomId) {
        return containsRoomId(roomId);
    }

    private static class InstanceHolder {
        private static final RoomUserInfoManager instance = new RoomUserInfoManager();
    }
}

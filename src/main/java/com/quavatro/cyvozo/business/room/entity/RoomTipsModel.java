package com.quavatro.cyvozo.business.room.entity;


/**
 * A tips pop of the room: its id, the delay before it shows, how a click acts and its dialog.
 */
public class RoomTipsModel {

    private String id;
    private int delay;
    private int click_mod;
    private RoomTipsDialogModel roomTipsDialogModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getClick_mod() {
        return click_mod;
    }

    public void setClick_mod(int click_mod) {
        this.click_mod = click_mod;
    }

    public RoomTipsDialogModel getRoomTipsDialogModel() {
        return roomTipsDialogModel;
    }

    public void setRoomTipsDialogModel(RoomTipsDialogModel roomTipsDialogModel) {
        this.roomTipsDialogModel = roomTipsDialogModel;
    }
}

/*
 * Plain mutable holder for a room gift-package model and a floating window type;
 * VasSonicResourceManager keeps one in a static field, fills it from business-config entries 1005
 * and 9001, and reads it back through its own getters.
 */
package com.cyvozo.gift.bizcontrol;

import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;

public class GiftPackageState {
    public static final String TAG = GiftPackageState.class.getSimpleName();

    private RoomGiftPackageModel roomGiftPackage;

    private boolean active = true;

    private int floatingWindowType;

    public void setRoomGiftPackage(RoomGiftPackageModel roomGiftPackageModel){
        this.roomGiftPackage = roomGiftPackageModel;
    }

    public RoomGiftPackageModel getRoomGiftPackage(){
        return this.roomGiftPackage;
    }

    public int getFloatingWindowType() {
        return floatingWindowType;
    }

    public void setFloatingWindowType(int floattingwindowtype) {
        this.floatingWindowType = floattingwindowtype;
    }

}

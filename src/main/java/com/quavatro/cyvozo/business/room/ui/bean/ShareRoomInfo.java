/*
 * Mutable holder for a room's share settings: type, slide-menu callback, URL, count, enabled.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import com.quavatro.cyvozo.business.room.ui.share.SlideMenuListener;

public class ShareRoomInfo {
    public int roomType;
    public SlideMenuListener menuListener;
    public String shareUrl;
    public int count;
    public boolean enabled;
}

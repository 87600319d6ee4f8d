package com.quavatro.cyvozo.business.room.entity;


/**
 * How a tip line of the chat looks: its background, icon and whether the nick shows.
 */
public class RoomPubTipsMsg {

    private String bgColor;
    private String icon;
    private boolean displayNick;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isDisplayNick() {
        return displayNick;
    }

    public void setDisplayNick(boolean displayNick) {
        this.displayNick = displayNick;
    }
}

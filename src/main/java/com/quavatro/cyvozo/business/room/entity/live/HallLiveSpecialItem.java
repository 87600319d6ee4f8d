package com.quavatro.cyvozo.business.room.entity.live;


/**
 * A special entry of the live hall: its picture and the page it opens.
 */
public class HallLiveSpecialItem {

    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

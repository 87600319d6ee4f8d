/*
 * Plain data holder for one tool of the creator's function centre, nested in an otherwise empty
 * outer class. Every field is read and written through its accessor and holds the Java default (0,
 * null or false) until set.
 */
package com.quavatro.cyvozo.business.room.entity;


/**
 * The creator's function centre; its items are built by the centre view.
 */
public class CreatorFunctionalCenterModel {


    /**
     * One tool of the centre: its id, name, icon or picture, the page it opens, its switch and red dot.
     */
    public static class FunctionalCenterItem {

        private int id;
        private String name;
        /**
         * resId is a local drawable resource and img an image address; either can describe the
         * icon. An unset resId reads as 0.
         */
        private int resId;
        private String img;
        /**
         * The page the tool opens; null until set.
         */
        private String url;
        private int attribute;
        /**
         * switchState and haveRedDot start false, so a new item shows neither an on switch nor a
         * red dot until they are set.
         */
        private boolean switchState;
        private boolean haveRedDot;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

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

        public int getAttribute() {
            return attribute;
        }

        public void setAttribute(int attribute) {
            this.attribute = attribute;
        }

        public boolean isSwitchState() {
            return switchState;
        }

        public void setSwitchState(boolean switchState) {
            this.switchState = switchState;
        }

        public boolean isHaveRedDot() {
            return haveRedDot;
        }

        public void setHaveRedDot(boolean haveRedDot) {
            this.haveRedDot = haveRedDot;
        }
    }
}

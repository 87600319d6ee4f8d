/*
 * Regions offered for roaming as the server sends them: a short list of hot cities and a full
 * list, each entry pairing a display name with a tab key. Both entry types carry a selection flag
 * that the client flips, and the getters return the stored lists themselves, with no copy.
 */
package com.quavatro.cyvozo.business.main.roam.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 漫游可选的地区：热门城市和全部地区
 */
public class RecentBean extends BaseModel {
    private List<HotBean> hot;
    private List<AllBean> all;

    public List<HotBean> getHot() {
        return hot;
    }

    public List<AllBean> getAll() {
        return all;
    }

    /**
     * 热门城市
     */
    public static class HotBean implements Serializable {
        private String name;
        private String tab_key;
        /** 本地选中状态 */
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTab_key() {
            return tab_key;
        }

        /**
         * HotBean, unlike AllBean, has setters for name and tab key, so its entries can be filled
         * or changed locally.
         */
        public void setTab_key(String tab_key) {
            this.tab_key = tab_key;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * 全部地区里的一项
     */
    public static class AllBean implements Serializable {
        private String name;
        private String tab_key;
        /**
         * Only selected can change after reading; name and tab key have no setters.
         */
        private boolean selected;

        public String getName() {
            return name;
        }

        public String getTab_key() {
            return tab_key;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

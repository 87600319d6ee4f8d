/*
 * Holds one tab's description (title, key, id, default selected index, offline time, type, icon
 * and two flags) and is serializable so it can be passed whole. Identity rests only on key, title
 * and selected index: equals and hashCode read just those three, so tabs that differ only in id,
 * offline time, type, icon or flags count as equal.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.text.TextUtils;

import java.io.Serializable;

public class TabCategory implements Serializable {

    public static final String TAB_KEY = "TAB_KEY";
    public static final String TAB_TITLE = "TAB_TITLE";
    public static final String TAB_PRELIVE = "TAB_PRELIVE";
    /**
     * A fixed serial ID keeps older serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    public static final int TAB_CITY = 1;
    private String tab_title;
    private String tab_key;
    private String tab_id;
    private long offline_time;
    private int selected;//默认选择的tab的序号

    /**
     * Both flags start false, and the constructor leaves them at that default; tab_type starts at
     * 0 and icon at null.
     */
    private boolean use_local = false;
    private boolean isPreLive = false;
    private int tab_type;
    private String icon;

    public TabCategory(String tab_title, String tab_key, String tab_id, int selected, long offline_time) {
        super();
        this.tab_title = tab_title;
        this.tab_key = tab_key;
        this.tab_id = tab_id;
        this.selected = selected;
        this.offline_time = offline_time;

    }

    public String getTab_title() {
        return tab_title;
    }

    public void setTab_title(String tab_title) {
        this.tab_title = tab_title;
    }

    public String getTab_key() {
        return tab_key;
    }

    public void setTab_key(String tab_key) {
        this.tab_key = tab_key;
    }


    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }


    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public long getOffline_time() {
        return offline_time;
    }

    /**
     * Takes an int, which is widened to long when it is stored.
     */
    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public boolean isUse_local() {
        return use_local;
    }

    public void setUse_local(boolean use_local) {
        this.use_local = use_local;
    }


    public boolean isPreLive() {
        return isPreLive;
    }

    public void setPreLive(boolean preLive) {
        isPreLive = preLive;
    }

    public int getTabType() {
        return tab_type;
    }

    public void setTabType(int tabType) {
        this.tab_type = tabType;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof TabCategory)) {
                return false;
            }

            TabCategory userInt = (TabCategory) obj;

            // Equality needs this tab's key and title to be non-empty; otherwise a distinct object
            // compares unequal even if every field matches.
            if (!TextUtils.isEmpty(this.tab_key) && !TextUtils.isEmpty(this.tab_title)) {
                // If the other tab's key or title is null, String.equals simply yields false.
                return (this.tab_key.equals(userInt.getTab_key()) && (this.tab_title.equals(userInt.getTab_title())) && this.selected == userInt.getSelected());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using 31 as the multiplier; for
        // example, a null title and key with selected 2 gives 31*(31*0+0)+2 = 2.
        int hashCode = 0;

        hashCode = 31 * hashCode + ((tab_title != null) ? this.tab_title.hashCode() : 0);
        hashCode = 31 * hashCode + ((tab_key != null) ? this.tab_key.hashCode() : 0);
        hashCode = 31 * hashCode + this.selected;

        return hashCode;
    }
}

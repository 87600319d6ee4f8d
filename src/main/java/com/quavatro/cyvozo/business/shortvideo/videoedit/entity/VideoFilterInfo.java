/*
 * One choice in the filter picker: a type code, display name, strength value, selection flag,
 * thumbnail drawable id and effect path. Type, name and resId are fixed once built, while value
 * and selected can change; FilterManager flips selected when the user switches filters.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.entity;

public class VideoFilterInfo {

    private int type;

    private String name;

    /**
     * Kept on a 0 to 100 scale; FilterManager's defaults are 0, 50 or 80, and percentToRatio turns
     * them into fractions.
     */
    private float value;

    private boolean selected;

    private int resId;

    private String filterPath;

    public VideoFilterInfo(int type, String name, float value, boolean selected, int resId, String filterPath) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.selected = selected;
        this.resId = resId;
        this.filterPath = filterPath;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getResId() {
        return resId;
    }
}

/*
 * Describes one label: its key, name and count, a selected flag that the adapters use to track the
 * user's picks, and a cached background color index. Two instances are equal when their label_key
 * matches, so list lookups and removals find a label by key rather than by identity.
 */
package com.quavatro.cyvozo.user.label.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LabelModel implements ProguardKeep{
    private int label_count;
    private int label_key;
    private String label_name;
    private boolean selected = false;
    /**
     * -1 means no color has been picked yet; LabelAdapter replaces it with a random index on first
     * bind.
     */
    private int randomColor = -1;

    public int getLabel_count() {
        return label_count;
    }

    public void setLabel_count(int label_count) {
        this.label_count = label_count;
    }

    public int getLabel_key() {
        return label_key;
    }

    public void setLabel_key(int label_key) {
        this.label_key = label_key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public int getRandomColor() {
        return randomColor;
    }

    public void setRandomColor(int randomColor) {
        this.randomColor = randomColor;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof LabelModel && this.getLabel_key() == ((LabelModel) o).getLabel_key();

    }

    @Override
    public int hashCode() {
        // Returns the key itself, so equal labels always hash alike.
        return getLabel_key();
    }
}

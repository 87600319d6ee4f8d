package com.quavatro.cyvozo.common.widget.listener;

/**
 * A tab bar tells its host which tab is checked now, and whether the user's tap checked it.
 */
public interface OnCheckedChangeListener {
    void onCheckedChanged(int checkedPosition, boolean byUser);
}

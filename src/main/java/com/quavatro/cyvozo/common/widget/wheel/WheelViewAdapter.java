/*
 * Supplies a wheel's item count, a view for each index, and a filler view.
 */
package com.quavatro.cyvozo.common.widget.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items a wheel shows.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);
}

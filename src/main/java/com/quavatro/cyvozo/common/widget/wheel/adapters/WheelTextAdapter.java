package com.quavatro.cyvozo.common.widget.wheel.adapters;

import android.content.Context;

import com.quavatro.cyvozo.common.widget.wheel.adapter.AbstractWheelTextAdapter;

/**
 * The text adapter of a wheel, under the name some callers import.
 */
public abstract class WheelTextAdapter extends AbstractWheelTextAdapter {

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }
}

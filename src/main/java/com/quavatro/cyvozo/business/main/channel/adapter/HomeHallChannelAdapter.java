/*
 * Channel-tab card adapter that passes its activity, source tag and tab key unchanged to
 * HomeHallCardAdapter.
 */
package com.quavatro.cyvozo.business.main.channel.adapter;

import android.app.Activity;

import com.quavatro.cyvozo.business.main.ui.adapter.HomeHallCardAdapter;

public class HomeHallChannelAdapter extends HomeHallCardAdapter {
    public HomeHallChannelAdapter(Activity context, String mFrom, String tab_key) {
        super(context, mFrom, tab_key);
    }
}

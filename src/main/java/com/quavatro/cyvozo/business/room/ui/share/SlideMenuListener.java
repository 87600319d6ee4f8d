package com.quavatro.cyvozo.business.room.ui.share;

import com.quavatro.cyvozo.business.room.ui.holder.SlideMenuViewHolder;

/**
 * Single callback; implementers receive the SlideMenuViewHolder of the slide menu.
 */
public interface SlideMenuListener {
    void onSlideMenu(SlideMenuViewHolder holder);
}

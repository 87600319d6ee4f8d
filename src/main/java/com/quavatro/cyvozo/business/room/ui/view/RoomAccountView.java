package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * The creator's gold count in the room and on its record. The room screens name the page it is
 * opened from under one of source, sourceType or from; a tap opens the gold count page with it.
 */
public class RoomAccountView extends RoomGoldCountView {

    public String source;
    public String sourceType;
    public String from;

    public RoomAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the gold count of the creator of the live.
     */
    public void bindCreator(int creatorId, LiveModel liveModel) {
        loadGoldCount(creatorId, liveModel);
    }

    public void setData(int creatorId, LiveModel liveModel) {
        loadGoldCount(creatorId, liveModel);
    }

    public void refresh() {
        refreshGoldCount();
    }

    public void show() {
        slideIn();
    }

    public void hide() {
        slideOut();
    }

    @Override
    public void onClick(View view) {
        if (source != null) {
            fromPage = source;
        } else if (sourceType != null) {
            fromPage = sourceType;
        } else if (from != null) {
            fromPage = from;
        }
        super.onClick(view);
    }
}

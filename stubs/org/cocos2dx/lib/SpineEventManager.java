package org.cocos2dx.lib;

import java.util.List;

/**
 * Stand-in for cocos2d-x's event queue into the native Spine player. Event 1 plays the animation
 * at a path (with head pictures), event 3 stops it; with no engine to draw it, a played
 * animation completes at once on the view that asked.
 */
public final class SpineEventManager {
    private static final SpineEventManager INSTANCE = new SpineEventManager();
    private Cocos2dxView view;

    public static SpineEventManager ins() {
        return INSTANCE;
    }

    synchronized void attach(Cocos2dxView view) {
        this.view = view;
    }

    synchronized void detach(Cocos2dxView view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    public void postEvent(int event) {
        postEvent(event, null, null);
    }

    public void postEvent(int event, String path, List<SpineHeadEntity> entities) {
        Cocos2dxView target;
        synchronized (this) {
            target = view;
        }
        if (event == 1 && target != null) {
            target.animComplete(path);
        }
    }
}

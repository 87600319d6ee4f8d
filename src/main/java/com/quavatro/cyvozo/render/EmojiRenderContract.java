/*
 * A provider maps a uid to a screen rectangle; a view renders entities and holds a callback whose
 * playNext takes a uid.
 */
package com.quavatro.cyvozo.render;

import android.graphics.Rect;

public interface EmojiRenderContract {
    interface RectProvider {
        Rect getPosition(int uid);
    }

    interface RenderView {
        void render(Rect rect, EmojiEntity entity);

        void setCallback(RenderCallback callBack);

        void onTaskFinished(int uid);

        interface RenderCallback {
            void playNext(int uid);
        }
    }
}

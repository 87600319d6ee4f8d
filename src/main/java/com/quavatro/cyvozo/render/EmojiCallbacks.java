/*
 * Supplies a render callback whose playNext ignores the uid it is given.
 */
package com.quavatro.cyvozo.render;

public abstract class EmojiCallbacks {
    public static EmojiRenderContract.RenderView.RenderCallback emptyCallback() {
        return uid -> {

        };
    }
}

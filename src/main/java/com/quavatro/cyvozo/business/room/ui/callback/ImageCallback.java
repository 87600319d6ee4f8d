package com.quavatro.cyvozo.business.room.ui.callback;

/**
 * Hears the image viewer: the page controls shown or hidden, the action button, closing and a
 * downward swipe.
 */
public interface ImageCallback {

    void onShowChanged(boolean show);

    void onAction();

    void onClose();

    /**
     * A tap on the picture shows or hides the page controls.
     */
    default void onImageTap(boolean barsVisible) {
        onShowChanged(barsVisible);
    }

    /**
     * A long press on the picture runs the viewer's action.
     */
    default void onImageLongClick() {
        onAction();
    }

    /**
     * A downward swipe closes the viewer.
     */
    default void onSwipeDown() {
        onClose();
    }
}

package com.quavatro.cyvozo.render;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places for the emoji renderer: where a view stands inside one of its ancestors.
 */
public class RenderUtils {

    /**
     * The child's bounds in the parent's coordinates; empty when either is null or the child is
     * not inside the parent.
     */
    public static Rect getRectInParent(ViewGroup parent, View child) {
        Rect rect = new Rect();
        if (parent == null || child == null) {
            return rect;
        }
        child.getDrawingRect(rect);
        try {
            parent.offsetDescendantRectToMyCoords(child, rect);
        } catch (IllegalArgumentException e) {
            // not a descendant of the parent
            rect.setEmpty();
        }
        return rect;
    }
}

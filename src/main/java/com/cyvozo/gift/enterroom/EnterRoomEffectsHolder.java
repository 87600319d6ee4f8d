/*
 * Reserves a place in a layout with an id-carrying Space and swaps in the real enter-effect view
 * only when the first event arrives. mode picks the placeholder's minimum height (200, 150 or 200
 * dp for modes 0, 1 and 2) and the view class. Any other mode throws AssertionError already in the
 * constructor. The real view takes the placeholder's id, so sibling layout rules that refer to
 * getViewId keep working after the swap.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Space;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.util.ViewUtils;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;

/**
 * Container for the enter room animation. Manages creating the actual views for you.
 */
public class EnterRoomEffectsHolder {

    @NonNull
    private final Context context;
    private final String liveId;

    private final int mode;

    private final int viewId;

    private final View placeholder;

    @Nullable
    private EnterRoomEffectsView effectsView;

    public EnterRoomEffectsHolder(@NonNull Context context, @NonNull String liveId,
                                  int mode) {
        this.context = context;
        this.liveId = liveId;
        this.mode = mode;

        final int id = ViewUtils.generateId();
        final View placeholder = createPlaceholder(context, id);

        this.viewId = id;
        this.placeholder = placeholder;
    }

    /**
     * Space draws nothing but accepts an id and a minimum height, given in dp and converted to px.
     */
    @NonNull
    private View createPlaceholder(@NonNull Context context, int viewId) {
        // Have to use something that we can assign an id
        final Space view = new Space(context);
        view.setId(viewId);
        view.setMinimumHeight(DensityUtils.dip2px(context, getPlaceholderHeight()));
        return view;
    }

    private int getPlaceholderHeight() {
        final int height;
        switch (mode) {
            case 0:
                height = 200;
                break;
            case 1:
                height = 150;
                break;
            case 2:
                height = 200;
                break;
            default:
                throw new AssertionError("impossible");
        }
        return height;
    }

    public View getPlaceholder() {
        return placeholder;
    }

    /**
     * Clears the queue and child views and drops the reference; the next showEvent builds a fresh
     * view of the same mode.
     */
    public void removeEffectsView() {
        if (effectsView == null) return;
        effectsView.clearEvents();
        effectsView.removeAllViews();
        effectsView = null;
    }

    private EnterRoomEffectsView createEffectsView() {
        final EnterRoomEffectsView view;
        switch (mode) {
            case 0:
                view = new EnterRoomEffectsView(context);
                break;
            case 1:
                view = new LargeFontEnterRoomEffectsView(context);
                break;
            case 2:
                view = new CreaterEnterRoomEffectsView(context, liveId);
                break;
            default:
                throw new AssertionError("impossible");
        }
        view.setId(viewId);

        return view;
    }

    /**
     * @return the ID of this animation cell. Assumed to be some ID that was not previously used.
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * Creates the view lazily on first use; later events go straight into the existing view's
     * queue.
     */
    public void showEvent(EnterEvent event) {
        if (effectsView == null) {
            final EnterRoomEffectsView view = createEffectsView();

            ViewUtils.replaceView(placeholder, view);
            effectsView = view;
        }
        assert effectsView != null;
        effectsView.addEvent(event);
    }
}

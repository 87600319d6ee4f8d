/*
 * Swaps a fixed-height placeholder for an entry-effects view only when one is needed, and swaps it
 * back afterwards. The constructor makes a Space with a generated id, and the caller places
 * getPlaceholder() in its layout. The first showEvent builds the view for the mode, gives it the
 * same id, puts it in the placeholder's position and queues the event. clearEffects empties that
 * view and restores the placeholder, so the next showEvent builds a fresh view. Because both views
 * share one id, anything that refers to viewId finds whichever view is current.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Space;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.util.ViewHelper;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

/**
 * 管理进房特效的展示
 * mode: 0 普通, 1 大字体, 2 主播
 */
public class EnterRoomEffectsManager {
    @NonNull
    private final Context context;
    @NonNull
    private final String liveId;
    /**
     * The mode must be 0, 1 or 2. Any other value makes the constructor throw AssertionError,
     * through createPlaceholder and placeholderHeight.
     */
    private final int mode;

    @Nullable
    private EnterRoomEffectsView effectsView;
    private final int viewId;
    private final View placeholder;

    public EnterRoomEffectsManager(@NonNull final Context context,
                                   @NonNull final String liveId,
                                   final int mode) {
        this.context = context;
        this.liveId = liveId;
        this.mode = mode;
        this.viewId = ViewHelper.generateViewId();
        this.placeholder = createPlaceholder(context, viewId);
    }

    @NonNull
    private View createPlaceholder(@NonNull final Context context, final int viewId) {
        final View view = new Space(context);
        view.setId(viewId);
        // The height is in dp and is converted to pixels: mode 1 reserves 150dp, and modes 0 and 2
        // reserve 200dp.
        view.setMinimumHeight(DensityUtils.dp2px(context, placeholderHeight()));
        return view;
    }

    private int placeholderHeight() {
        switch (mode) {
            case 1:
                return 150;
            case 0:
                return 200;
            case 2:
                return 200;
            default:
                throw new AssertionError("impossible");
        }
    }

    public View getPlaceholder() {
        return placeholder;
    }

    public void clearEffects() {
        if (effectsView != null) {
            effectsView.clearEvents();
            effectsView.removeAllViews();
            // The view's events and children are cleared before it is swapped out. The field is
            // then nulled, so the next showEvent creates and installs a new view.
            ViewHelper.replaceView(effectsView, placeholder);
            effectsView = null;
        }
    }

    private EnterRoomEffectsView createEffectsView() {
        final EnterRoomEffectsView view;
        switch (mode) {
            case 1: {
                view = new LargeFontEnterRoomEffectsView(context);
                break;
            }
            case 0: {
                view = new EnterRoomEffectsView(context);
                break;
            }
            case 2: {
                view = new CreaterEnterRoomEffectsView(context, liveId);
                break;
            }
            default:
                throw new AssertionError("impossible");
        }
        view.setId(viewId);
        return view;
    }

    public int getViewId() {
        return viewId;
    }

    public void showEvent(final EnterRoomEvent event) {
        // Only the first event after construction, or after clearEffects, creates and installs a
        // view; later events reuse it.
        if (effectsView == null) {
            final EnterRoomEffectsView view = createEffectsView();
            ViewHelper.replaceView(placeholder, view);
            effectsView = view;
        }
        assert effectsView != null;
        // The effects view plays EnterEvents: the same fields, eid as the enter uid.
        EnterEvent enterEvent = new EnterEvent(event.liveId, event.msgType, event.enterUser, event.eid, event.content,
                event.commonResId, event.svgaCommonResId, event.svgaResource);
        enterEvent.bitmap = event.bitmap;
        enterEvent.enterRoomItems = event.resModels;
        effectsView.addEvent(enterEvent);
    }
}

/*
 * Builds refresh handlers on a bare View and an unattached PtrFrameLayout, then calls
 * onRefreshBegin directly, as the pull library does when a pull starts. Each handler records which
 * of its overridden hooks runs. A second test drives the app's refresh frame with autoRefresh and
 * inspects the drawable in the header image.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A pull that starts a refresh reaches the screen's hook whichever name the screen gives it
 * (onRefreshBegin, onRefresh or onRefreshStarted), and reaches it once; the app's refresh frame
 * plays its header animation while refreshing, and its startRefresh ends the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshHandlersTest {

    @Test
    public void refreshBeginReachesTheHookUnderEachName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        PtrFrameLayout frame = new PtrFrameLayout(activity);
        // Each handler appends one label, so three entries in order mean each hook ran exactly
        // once.
        final List<String> calls = new ArrayList<>();

        // Overrides only onRefresh, so onRefreshBegin has to route the call there.
        new RefreshPositionChecker(activity, anchor) {
            @Override
            public void onRefresh(PtrFrameLayout f) {
                calls.add("record list");
            }
        }.onRefreshBegin(frame);
        // Overrides onRefreshStarted instead, the third hook name.
        new RefreshPositionChecker(activity, anchor) {
            @Override
            public void onRefreshStarted(PtrFrameLayout f) {
                calls.add("pk friends");
            }
        }.onRefreshBegin(frame);
        // Checks a different base class with the onRefresh name.
        new TabAwareRefreshHandler(activity, anchor) {
            @Override
            public void onRefresh(PtrFrameLayout f) {
                calls.add("favorites");
            }
        }.onRefreshBegin(frame);

        assertEquals("[record list, pk friends, favorites]", calls.toString());
    }

    @Test
    public void headerAnimatesWhileRefreshingAndStartRefreshEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InkePullToRefresh refresh = new InkePullToRefresh(activity);
        refresh.addView(new View(activity));
        // With a zero minimum loading time, ending the refresh takes effect at once instead of
        // after a delay.
        refresh.setLoadingMinTime(0);

        refresh.autoRefresh();
        assertTrue(refresh.isRefreshing());
        // The header image lives in the frame's own header view and is found by the header_image
        // id.
        ImageView header = (ImageView) refresh.getHeaderView().findViewById(R.id.header_image);
        assertTrue(((AnimationDrawable) header.getDrawable()).isRunning());

        // Called while refreshing, startRefresh ends the refresh; afterwards the header drawable
        // is no longer an AnimationDrawable.
        refresh.startRefresh();
        assertFalse(refresh.isRefreshing());
        assertFalse(header.getDrawable() instanceof AnimationDrawable);
    }
}

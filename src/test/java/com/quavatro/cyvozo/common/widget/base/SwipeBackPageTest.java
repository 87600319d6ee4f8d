/*
 * Checks OnePageSwipebackActivity and VerticalSwipeBackActivity through small test pages defined
 * here. TitlePage shows a TitlePageView with a title in its container, and SheetPage only sets an
 * empty FrameLayout. The tests open the pages with Robolectric and look at the page view, the
 * window's swipe-back wrapper, back handling, turning the swipe off, and a downward drag on a
 * layout of fixed size. TitlePage is public, and FloatingViewPageTest uses it as an ordinary
 * screen.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The one-page swipe-back screen that most pages extend: it shows its page view in the container,
 * wraps its window in the swipe-back layout, and closes on back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeBackPageTest {

    /**
     * Page view that records whether init ran, so a test can see that showing the page initialised
     * it.
     */
    public static class TitlePageView extends CyvoZoBaseView {

        boolean initialized;

        public TitlePageView(Context context) {
            super(context);
        }

        @Override
        public void init() {
            // The base view's init runs first, and only then is the flag set.
            super.init();
            initialized = true;
        }
    }

    /**
     * Screen whose initPage shows one TitlePageView titled 'Records'.
     */
    public static class TitlePage extends OnePageSwipebackActivity {
        @Override
        protected void initPage() {
            ViewParam param = new ViewParam();
            param.title = "Records";
            showPage(TitlePageView.class, param);
        }
    }

    /** A page that slides up and is swiped down to close (a bottom sheet screen). */
    public static class SheetPage extends VerticalSwipeBackActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty frame is enough content for the drag test.
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void setUp() {
        // Both app references are set before any page is built.
        AppContexts.setApplication(RuntimeEnvironment.getApplication());
        AppContexts.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openingShowsThePageViewInsideTheSwipeBackLayout() {
        ActivityController<TitlePage> controller = Robolectric.buildActivity(TitlePage.class).setup();
        TitlePage page = controller.get();

        TitlePageView view = (TitlePageView) page.getCurrentView();
        assertTrue(view.initialized);
        assertEquals("Records", view.getViewParam().title);
        // loaded is the base view's own flag, while initialized belongs to this test's view.
        assertTrue(view.loaded);
        ViewGroup container = page.findViewById(R.id.container);
        assertSame(view, container.getChildAt(0));
        // The swipe-back layout becomes the decor view's first child and wraps the window's
        // content.
        View decorChild = ((ViewGroup) page.getWindow().getDecorView()).getChildAt(0);
        assertTrue(decorChild instanceof SwipeBackLayout);
        assertSame(page.getSwipeBackLayout(), decorChild);
    }

    @Test
    public void backClosesThePage() {
        TitlePage page = Robolectric.buildActivity(TitlePage.class).setup().get();
        assertFalse(page.isFinishing());

        page.onBackPressed();

        assertTrue(page.isFinishing());
    }

    @Test
    public void swipeBackCanBeTurnedOff() {
        TitlePage page = Robolectric.buildActivity(TitlePage.class).setup().get();
        page.setSwipeBackEnable(false);

        // With the swipe off, the layout must not intercept even a down at x 1, next to the left
        // edge.
        assertFalse(page.getSwipeBackLayout().onInterceptTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 100, 0)));
    }

    @Test
    public void aVerticalPageFollowsADownwardDragStartedAnywhere() {
        SheetPage page = Robolectric.buildActivity(SheetPage.class).setup().get();
        SwipeBackLayout layout = page.getSwipeBackLayout();
        // A fixed size of 480 by 800 gives the drag real bounds to move the content within.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // The first child is the page's content, and its top shows how far the drag moved it.
        View content = layout.getChildAt(0);

        long t = SystemClock.uptimeMillis();
        // Starts in the middle of the page, far from every edge, and moves straight down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
        // Ten moves from y 420 to 600 in steps of 20, all at x 240, so the drag goes 200 px
        // straight down from the down at 400.
        for (int y = 420; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 240, y, 0));
        }

        assertTrue(content.getTop() > 0);
        // Left stays 0, since a vertical page moves only downward.
        assertEquals(0, content.getLeft());
        assertTrue(layout.getScrollPercent() > 0);
    }
}

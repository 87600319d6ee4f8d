/*
 * Robolectric tests of the page lifecycle in TabPagerAdapter, using two tabs that are each backed
 * by a RecordingPage. The adapter is given only the page class and a ViewParam, and builds each
 * page itself. Each page logs the hooks it receives, and the tests compare these logs in exact
 * order after instantiateItem, destroyItem, selectTab, pauseAll, resumeTab and reselectTab. The
 * logs are cleared once the pages are made, so only the calls under test are compared.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPagerAdapterTest {

    /** A page that writes down the hooks its host calls. */
    public static class RecordingPage extends BaseTabView {
        /**
         * Hooks in call order. The tests compare it with exact lists, so an extra or reordered
         * hook fails them.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * The adapter receives only this class in PageSpec and creates the instance itself, with a
         * Context.
         */
        public RecordingPage(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public void onRefresh() {
            calls.add("refresh");
        }

        @Override
        public void onFirstShow() {
            // The base class's onFirstShow runs before the name is recorded, so its own work still
            // happens.
            super.onFirstShow();
            calls.add("firstShow");
        }

        @Override
        public void onShow() {
            calls.add("show");
        }

        @Override
        public void onHide() {
            calls.add("hide");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void resetToTop() {
            calls.add("top");
        }
    }

    private TabPagerAdapter adapter;
    private FrameLayout container;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        container = new FrameLayout(app);
        // Only the count and order of tabs matter to these tests: Hot is at position 0 and Follow
        // at position 1.
        ArrayList<TabCategory> tabs = new ArrayList<>(Arrays.asList(
                new TabCategory("Hot", "hot", "hot", 1, 0),
                new TabCategory("Follow", "follow", "follow", 0, 0)));
        List<TabPagerAdapter.PageSpec> pages = Arrays.asList(
                new TabPagerAdapter.PageSpec(RecordingPage.class, new ViewParam()),
                new TabPagerAdapter.PageSpec(RecordingPage.class, new ViewParam()));
        adapter = new TabPagerAdapter(pages, tabs);
        adapter.setDefaultIndex(0);
    }

    /**
     * Casts the stored view back to the recording type. The tests call it only after the page at
     * that position has been made.
     */
    private RecordingPage page(int position) {
        return (RecordingPage) adapter.getTabView(position);
    }

    @Test
    public void madePagesLoadOnceAndAreKeptUnderTheirTab() {
        // Making a page runs create and then refresh, once each, and adds the page's view to
        // container, so two pages leave two children.
        Object first = adapter.instantiateItem(container, 0);
        adapter.instantiateItem(container, 1);

        assertSame(first, adapter.getTabView(0));
        assertEquals(Arrays.asList("create", "refresh"), page(0).calls);
        assertEquals(2, container.getChildCount());

        // After destroyItem, instantiateItem returns the same object and its log is unchanged. The
        // adapter keeps destroyed pages and neither creates nor refreshes them again.
        adapter.destroyItem(container, 0, first);
        assertSame(first, adapter.instantiateItem(container, 0));
        assertEquals(Arrays.asList("create", "refresh"), page(0).calls);
    }

    @Test
    public void selectingATabReloadsAndShowsItAndHidesTheOthers() {
        adapter.instantiateItem(container, 0);
        adapter.instantiateItem(container, 1);
        page(0).calls.clear();
        page(1).calls.clear();

        // Trace: selecting 1 refreshes, first-shows and shows page 1, and hides page 0. Selecting
        // 0 does the same for page 0 and hides page 1. Selecting 1 again gives only refresh and
        // show, because firstShow comes once per page.
        adapter.selectTab(1);
        adapter.selectTab(0);
        adapter.selectTab(1);

        assertEquals(Arrays.asList("refresh", "firstShow", "show", "hide", "refresh", "show"), page(1).calls);
        assertEquals(Arrays.asList("hide", "refresh", "firstShow", "show", "hide"), page(0).calls);
    }

    @Test
    public void theHostsPauseResumeAndReselectReachThePages() {
        adapter.instantiateItem(container, 0);
        adapter.instantiateItem(container, 1);
        page(0).calls.clear();
        page(1).calls.clear();

        // pauseAll reaches both pages. resumeTab(1) resumes only page 1, and reselectTab(1) calls
        // resetToTop on that page alone.
        adapter.pauseAll();
        adapter.resumeTab(1);
        adapter.reselectTab(1);

        assertEquals(Arrays.asList("pause"), page(0).calls);
        assertEquals(Arrays.asList("pause", "resume", "top"), page(1).calls);
    }
}

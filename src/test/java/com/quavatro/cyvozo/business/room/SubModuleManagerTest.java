/*
 * Checks SubModuleManager with parts that log every callback into one shared list as
 * "name:callback", so a single list shows both which callbacks arrived and in what order. One test
 * runs the whole lifecycle. Two test lookup by a class that is present or absent, and one tests
 * lookup by an interface no part implements.
 */
package com.quavatro.cyvozo.business.room;

import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.SubModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The room page hands its lifecycle to its parts through SubModuleManager, in the order the parts
 * were listed, and finds a part by its type (a missing interface answers with a part that does
 * nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class SubModuleManagerTest {

    /**
     * Static and shared by all Part instances; only the lifecycle test clears and reads it.
     */
    private static final List<String> calls = new ArrayList<>();

    /**
     * Logs each callback of IRoomSubModule; onStart and onStop are logged too, but the lifecycle
     * test expects neither.
     */
    static class Part implements IRoomSubModule {
        final String name;

        Part(String name) {
            this.name = name;
        }

        private void log(String what) {
            calls.add(name + ":" + what);
        }

        @Override public void onStart() { log("start"); }
        @Override public void onStop() { log("stop"); }
        @Override public void onResume() { log("resume"); }
        @Override public void onPause() { log("pause"); }
        @Override public void onInitView(View root) { log("init"); }
        @Override public void onRestoreState(Bundle state) { log("restore"); }
        @Override public void onBindView(View root) { log("bind"); }
        @Override public void onDetach() { log("detach"); }
        @Override public void onDestroyView() { log("destroyView"); }
    }

    /**
     * Subclass of Part, so lookups by Part.class and by OtherPart.class can both match OtherPart
     * instances.
     */
    static class OtherPart extends Part {
        OtherPart(String name) {
            super(name);
        }
    }

    /** A part the room may not have, which answers whether it is on. */
    interface Switch extends IRoomSubModule {
        /**
         * No part in these tests implements this interface.
         */
        boolean isOn();
    }

    @Before
    public void setUp() {
        // the application's context, as the program's start sets it
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lifecycleReachesEveryPartInOrder() {
        calls.clear();
        SubModuleManager manager = new SubModuleManager(Arrays.<IRoomSubModule>asList(new Part("a"), new Part("b")));
        View root = new View(RuntimeEnvironment.getApplication());

        // Called with a null state; the expected list still has a restore call for each part.
        manager.onCreate(null);
        manager.initViews(root);
        manager.onViewCreated(root);
        manager.onResume();
        manager.onPause();
        manager.onDetach();
        manager.onDestroy();

        // Requires every destroyView to come before any detach, even though onDetach is called
        // before onDestroy.
        assertEquals(Arrays.asList("a:restore", "b:restore", "a:init", "b:init", "a:bind", "b:bind",
                "a:resume", "b:resume", "a:pause", "b:pause", "a:destroyView", "b:destroyView",
                "a:detach", "b:detach"), calls);
    }

    @Test
    public void findsTheFirstPartOfAType() {
        Part plain = new Part("plain");
        OtherPart first = new OtherPart("first");
        OtherPart second = new OtherPart("second");
        SubModuleManager manager = new SubModuleManager(Arrays.<IRoomSubModule>asList(plain, first, second));

        // Two OtherParts are listed; the one listed first is returned.
        assertSame(first, manager.getSubModule(OtherPart.class));
        // plain is listed first and is a Part, so it is returned ahead of the OtherParts.
        assertSame(plain, manager.getSubModule(Part.class));
    }

    @Test
    public void missingClassOfPartIsNull() {
        SubModuleManager manager = new SubModuleManager(Arrays.<IRoomSubModule>asList(new Part("only")));
        // A class no listed part belongs to gives null.
        assertNull(manager.getSubModule(OtherPart.class));
    }

    @Test
    public void missingInterfaceOfPartAnswersFalse() {
        SubModuleManager manager = new SubModuleManager(Arrays.<IRoomSubModule>asList(new Part("only")));
        // Calling isOn on the result would throw if it were null; here it returns false.
        assertFalse(manager.getSubModule(Switch.class).isOn());
    }
}

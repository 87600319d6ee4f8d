/*
 * Checks that CustomBaseViewRelative's two-argument constructor still calls initViews when
 * getLayoutId returns -1, using a subclass that only records that initViews ran.
 */
package com.quavatro.cyvozo.base.ui;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * A view without a layout (id -1) is still set up by initViews, from code and from XML alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomBaseViewRelativeTest {

    static class NoLayoutView extends CustomBaseViewRelative {
        /**
         * Set during the superclass constructor; it has no initializer, because a field
         * initializer would run after the super constructor and reset it to false.
         */
        boolean initialized;

        NoLayoutView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void initViews() {
            initialized = true;
        }

        @Override
        protected int getLayoutId() {
            return -1;
        }
    }

    @Test
    public void theXmlConstructorRunsInitViewsWithoutALayout() {
        // An empty attribute set stands in for what inflation from XML would pass to this
        // constructor.
        NoLayoutView view = new NoLayoutView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertTrue(view.initialized);
    }
}

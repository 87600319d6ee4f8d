/*
 * Robolectric tests of InKeH5Dialog shown over a plain Activity with a url and a visible title
 * bar. pageSends calls the dialog WebView's JS_INTERFACE object by reflection, as the page would.
 * The tests cover the url loaded on show, JSNavSetTitle writing the title bar's first child,
 * JSClose dismissing the dialog, and JSClosePage going to a host listener while the dialog stays
 * open.
 */
package com.quavatro.cyvozo.h5container;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeJsApiContants;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page in a dialog: it loads its url, and the page titles and closes the dialog through
 * its bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5DialogTest {

    private Activity activity;

    private InKeH5Dialog dialog;

    @Before
    public void setUp() {
        // AppContexts must hold the application before the dialog is built.
        AppContexts.setApplication(RuntimeEnvironment.getApplication());
        AppContexts.setAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InKeH5DialogParams params = new InKeH5DialogParams();
        params.setUrl("http://127.0.0.1/h5/lottery.html");
        params.setShowTitleBar(true);
        // The third constructor argument, 0, is passed as it is.
        dialog = new InKeH5Dialog(activity, params, 0);
        dialog.show();
    }

    private void pageSends(String json) throws Exception {
        Object jsApi = shadowOf(dialog.getWebView()).getJavascriptInterface(InKeJsApiContants.JS_INTERFACE);
        jsApi.getClass().getMethod("send", String.class).invoke(jsApi, json);
    }

    @Test
    public void theDialogLoadsItsPageAndThePageSetsTheTitle() throws Exception {
        // Showing the dialog loads the url exactly as given in the params.
        assertEquals("http://127.0.0.1/h5/lottery.html", shadowOf(dialog.getWebView()).getLastLoadedUrl());

        pageSends("{\"handlerName\":\"JSNavSetTitle\",\"data\":{\"title\":\"Lottery\"}}");

        // The title text is the title bar's first child, which is present because
        // setShowTitleBar(true) was set.
        TextView title = (TextView) dialog.getTitlebar().getChildAt(0);
        assertEquals("Lottery", title.getText().toString());
    }

    @Test
    public void thePageClosesTheDialog() throws Exception {
        assertTrue(dialog.isShowing());

        pageSends("{\"handlerName\":\"JSClose\"}");

        assertFalse(dialog.isShowing());
    }

    @Test
    public void theHostMayHandleThePagesCloseItself() throws Exception {
        final List<InKeH5Dialog> closed = new ArrayList<>();
        // With this listener set, the test expects JSClosePage to reach it and the dialog to stay
        // showing.
        dialog.setOnJSCloseCalled(new InKeH5Dialog.OnJSCloseCalled() {
            @Override
            public void onJsCloseCalled(InKeH5Dialog d) {
                closed.add(d);
            }
        });

        pageSends("{\"handlerName\":\"JSClosePage\"}");

        assertEquals(1, closed.size());
        assertSame(dialog, closed.get(0));
        assertTrue(dialog.isShowing());
    }
}

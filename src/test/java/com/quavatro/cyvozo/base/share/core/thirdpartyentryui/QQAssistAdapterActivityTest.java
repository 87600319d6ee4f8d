package com.quavatro.cyvozo.base.share.core.thirdpartyentryui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * QQ's share screen: a share in progress keeps it open; recreated from its saved state (the share
 * lost while the app was away) it closes unless QQ's answer came back first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQAssistAdapterActivityTest {

    @Test
    public void aRecreatedScreenClosesUnlessQqAnswered() {
        ActivityController<QQAssistAdapterActivity> first = Robolectric.buildActivity(QQAssistAdapterActivity.class).setup();
        assertFalse(first.get().isFinishing());

        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();

        ActivityController<QQAssistAdapterActivity> lost = Robolectric.buildActivity(QQAssistAdapterActivity.class)
                .create(saved).start().postCreate(saved).resume();
        assertTrue(lost.get().isFinishing());

        ActivityController<QQAssistAdapterActivity> answered = Robolectric.buildActivity(QQAssistAdapterActivity.class)
                .create(saved).start().postCreate(saved);
        // QQ's answer comes back as the result of the screen QQ was opened from
        ReflectionHelpers.callInstanceMethod(Activity.class, answered.get(), "onActivityResult",
                ClassParameter.from(int.class, 10103), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent()));
        answered.resume();
        assertFalse(answered.get().isFinishing());
    }
}

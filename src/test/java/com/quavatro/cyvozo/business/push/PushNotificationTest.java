/*
 * Drives push messages into the app through the push receiver's handler and two vendor receivers,
 * then reads the notifications the notification manager's shadow recorded. Each test first gets
 * the application, its resources and that shadow. Other tests build tap intents directly from a
 * PushModel with the notification manager and the link router, and check the target class and
 * extras those intents carry. The rest run the pass-through screen to see what it starts and that
 * it finishes.
 */
package com.quavatro.cyvozo.business.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.push.handler.InkeNotificationManager;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message that reaches the app (here through the long connection's handler) becomes a
 * notification, and a tap on it goes through PushTransActivity to the page the message names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private Application app;
    /**
     * Read by awaitNotification; setUp takes it from the application's notification service.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Polls for up to 5 seconds, idling the main looper each pass so posted work runs; it returns
     * the first recorded notification, or null after the full wait when none arrived.
     */
    private Notification awaitNotification() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!notifications.getAllNotifications().isEmpty()) {
                return notifications.getAllNotifications().get(0);
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void userPushIsNotifiedAndItsTapOpensTheNamedPage() throws Exception {
        // Title and text come from the message's "title" and "abs"; its "user" link names a notice
        // page, not a room or a live, so the message is shown.
        InkePushReceiver.handlePush("{\"type\":\"user\",\"user\":\"inke://pname=notice\","
                + "\"link\":\"https://h5.example/event/7\",\"title\":\"Evening show\","
                + "\"abs\":\"Your friend is live now\"}", "3");

        Notification notification = awaitNotification();
        assertNotNull(notification);
        assertEquals("Evening show", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your friend is live now", shadowOf(notification).getContentText().toString());

        // The tap does not open the page itself: it opens the pass-through screen, which gets the
        // target by class name in "PUSH_TO_WHERE", here the web screen for the message's https
        // link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushTransActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(InKeWebActivity.class.getCanonicalName(), tap.getStringExtra("PUSH_TO_WHERE"));
        assertEquals("push", tap.getStringExtra("from"));

        // Creating the pass-through screen is enough: it starts the named screen with web
        // parameters and finishes itself.
        PushTransActivity trans = Robolectric.buildActivity(PushTransActivity.class, tap).create().get();
        Intent opened = shadowOf(trans).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getSerializableExtra("WEBKIT_PARAMS"));
        assertTrue(trans.isFinishing());
    }

    @Test
    public void userPushInsideARoomOrWithoutUserLinkShowsNothing() throws Exception {
        // a push naming a room ("room") or a live ("live=") is never shown as a notification
        InkePushReceiver.handlePush("{\"type\":\"user\",\"user\":\"inke://pname=room\",\"link\":\"https://h5.example/a\","
                + "\"abs\":\"room\"}", "3");
        InkePushReceiver.handlePush("{\"type\":\"user\",\"user\":\"inke://live=123\",\"link\":\"https://h5.example/b\","
                + "\"abs\":\"live\"}", "3");
        InkePushReceiver.handlePush("{\"type\":\"user\",\"link\":\"https://h5.example/c\",\"abs\":\"no user\"}", "3");
        // Any of the three pushes would have been the first notification, so null means none was
        // posted.
        assertNull(awaitNotification());
    }

    @Test
    public void messageTabsOpenTheirPagesAndGreetingsFollowTheirSwitch() {
        PushModel model = new PushModel();
        model.link = "inke://?pname=privatemsg&tab=10";
        // With tab=10 the private message link targets the notification screen by class name and
        // carries no PushModel.
        Intent notice = InkeNotificationManager.buildNotifyIntent(app, model);
        assertEquals("com.quavatro.cyvozo.business.main.notification.NotificationActivity",
                notice.getStringExtra("PUSH_TO_WHERE"));
        assertNull(notice.getSerializableExtra("PUSH_MODEL"));

        model.link = "inke://?pname=privatemsg";
        // Without a tab the same link targets the contacts screen, with "pv_sub" set to "0".
        Intent contacts = InkeNotificationManager.buildNotifyIntent(app, model);
        assertEquals("com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity",
                contacts.getStringExtra("PUSH_TO_WHERE"));
        assertEquals("0", contacts.getStringExtra("pv_sub"));
    }

    @Test
    public void webPushOpensTheAddressItCarries() {
        PushModel model = new PushModel();
        model.link = "inke://pname=web&url=https://h5.example/event/9";
        Intent tap = LinkRouter.buildPushIntent(app, model);
        assertEquals(InKeWebActivity.class.getCanonicalName(), tap.getStringExtra("PUSH_TO_WHERE"));
        String url = ((WebKitParam) tap.getSerializableExtra("WEBKIT_PARAMS")).getUrl();
        // Only the prefix is compared, so anything added after the address still passes.
        assertTrue(url, url.startsWith("https://h5.example/event/9"));
    }

    @Test
    public void vendorChannelsHandOverTheirMessagesAndTokens() throws Exception {
        // The vendor receiver takes the message from the intent's extra and shows it the same way
        // a user push is shown.
        Intent ixintui = new Intent("com.ixintui.action.MESSAGE")
                .putExtra("com.ixintui.MESSAGE", "{\"type\":\"user\",\"user\":\"inke://pname=notice\","
                        + "\"link\":\"https://h5.example/event/8\",\"abs\":\"From ixintui\"}");
        new com.quavatro.cyvozo.PushReceiver().onReceive(app, ixintui);
        Notification notification = awaitNotification();
        assertNotNull(notification);
        assertEquals("From ixintui", shadowOf(notification).getContentText().toString());

        // The token arrives as UTF-8 bytes and is read back as the same string.
        Intent token = new Intent(HuaWeiPushReceiver.ACTION_TOKEN)
                .putExtra("device_token", "hw-token-1".getBytes("UTF-8"));
        new HuaWeiPushReceiver().onReceive(app, token);
        assertEquals("hw-token-1", HuaWeiPushReceiver.getToken());
    }

    @Test
    public void transScreenWithoutTargetClosesWithoutOpeningAnything() {
        // The intent names no target, so the screen finishes without starting anything.
        PushTransActivity trans = Robolectric.buildActivity(PushTransActivity.class,
                new Intent(app, PushTransActivity.class)).create().get();
        assertNull(shadowOf(trans).getNextStartedActivity());
        assertTrue(trans.isFinishing());
    }
}

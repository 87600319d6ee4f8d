/*
 * Checks share text templates served by a back end. ShareUtils.getTipsModel returns the back end's
 * title, content and tip id for a type it has, and the app's default content for a type it lacks.
 * The fetched tips are also written to LocalStorage under tips. setUp selects the public service
 * environment and waits for the LIVE_TIPS address before the test fetches templates.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.newshare.entity.TipsModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.ClientServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share texts come from the back end's templates (kept for the next start); a share type the
 * templates lack gets the app's default text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTipsTest {

    private Backend backend;
    /**
     * The client services part of the back end, used to add the share tip it serves.
     */
    private ClientServices services;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        ResourceUtils.init(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        backend = new Backend().start(0).install();
        services = ClientServices.install(backend);
        // The environment is chosen before the refresh, and the wait below holds setUp until the
        // LIVE_TIPS address has arrived.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv);
        ServiceInfoManager.getInstance().refreshServiceInfo();
        await(() -> ServiceInfoManager.getInstance().getServerUrl("LIVE_TIPS") != null);
    }

    @After
    public void tearDown() {
        // The cyvozo.backend property is JVM wide and would otherwise outlive this test.
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each time so posted callbacks run.
     * The final assert fails with "timed out" if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void templatesFromTheBackEndWinAndMissingTypesGetTheDefault() throws Exception {
        // The {$creatorname} placeholders come back unreplaced, because getTipsModel returns the
        // template text as stored.
        services.addShareTip("wechat", "{$creatorname} is live", "Come and see {$creatorname}");
        TemplateManager.getInstance().fetchShareTips();
        // The fetch is asynchronous; a non-empty list means the tips have arrived.
        await(() -> !TemplateManager.getInstance().getTips().isEmpty());

        TipsModel wechat = ShareUtils.getTipsModel("wechat", ShareUtils.DEFAULT_TIPS_CONTENT_ALT, ShareUtils.DEFAULT_TIPS_CONTENT);
        assertEquals("{$creatorname} is live", wechat.getTitle());
        assertEquals("Come and see {$creatorname}", wechat.getContent());
        assertEquals("tip1", wechat.getTip_id());
        // The persisted copy under the tips key, kept for the next start.
        assertTrue(LocalStorage.getInstance().getString("tips", "").contains("Come and see"));

        // No qq template was added, so the model keeps the type qq and its content falls back to
        // DEFAULT_TIPS_CONTENT, resolved as a string resource.
        TipsModel qq = ShareUtils.getTipsModel("qq", ShareUtils.DEFAULT_TIPS_CONTENT_ALT, ShareUtils.DEFAULT_TIPS_CONTENT);
        assertEquals("qq", qq.getType());
        assertEquals(ResourceUtils.getString(ShareUtils.DEFAULT_TIPS_CONTENT), qq.getContent());
    }
}

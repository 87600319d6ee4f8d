/*
 * Exercises the request layer end to end against a local Backend installed for each test, with a
 * profile route that answers from a mutable uid-to-nick map. HttpRequester sends a param entity
 * whose RequestConfig names the path and URL builder, parses the JSON into ObjectResponse of
 * Profile, and calls back on the main looper, which Result.await drains while polling. Other tests
 * drive CallObservable and the shared OkHttp client directly, to check retries on timeouts and on
 * a 408. The last test checks how UrlBuilderHelper encodes query parameters. The reply's level is
 * the route's request count, so it shows how many calls really reached the server.
 */
package com.quavatro.cyvozo.network;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilderHelper;
import com.quavatro.cyvozo.network.http.CallObservable;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkResult;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;
import com.quavatro.cyvozo.network.upload.UploadBodyFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests through the app's request layer (HttpRequester, the URL builders, the shared client
 * and the response parsers) against the stand-in back end, which the setting cyvozo.backend
 * points the app at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLayerTest {

    /** The model of the profile endpoint. */
    public static class Profile {
        /**
         * Filled by field name from the JSON the route returns: uid, nick and level.
         */
        public int uid;
        public String nick;
        public int level;
    }

    @URLBuilder.RequestConfig(path = "https://api.app.example/api/test/profile", builder = DefaultURLBuilder.class)
    public static class ProfileParam extends ParamEntity {
        // package-private, as the app's request fields mostly are
        int uid;
    }

    /**
     * Same endpoint, but responses may be cached for 60000 ms, far longer than the cache test
     * takes.
     */
    @URLBuilder.RequestConfig(path = "https://api.app.example/api/test/profile", builder = DefaultURLBuilder.class,
            cacheable = true, cacheTimeout = 60000)
    public static class CachedProfileParam extends ParamEntity {
        public int uid;
    }

    private Backend backend;
    /**
     * Read on each request, so changing an entry changes later network answers but not cached
     * ones.
     */
    private final Map<Integer, String> nicks = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        backend = new Backend().start(0).install();
        nicks.put(7, "seven");
        // A missing or unknown uid is answered with error code 1101 and a message naming the uid.
        // A known uid gets its nick, with level set to the number of profile requests so far, e.g.
        // 1 for the first call.
        backend.route("TEST_PROFILE", "/api/test/profile", call -> {
            String uid = call.param("uid");
            if (uid == null || !nicks.containsKey(Integer.parseInt(uid))) {
                throw new Backend.Failure(1101, "no such user " + uid);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("uid", Integer.parseInt(uid));
            answer.put("nick", nicks.get(Integer.parseInt(uid)));
            answer.put("level", backend.count("/api/test/profile"));
            return answer;
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("cyvozo.backend");
        backend.stop();
    }

    @Test
    public void requestReachesTheStandInAndIsParsedIntoItsModel() throws Exception {
        ProfileParam param = new ProfileParam();
        param.uid = 7;
        Result<ObjectResponse<Profile>> result = new Result<>();

        // Mode 0 goes to the network, so the answer comes from the route.
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), result, (byte) 0).subscribe();
        result.await();

        assertNotNull(result.success);
        Profile profile = result.success.getData();
        assertEquals(7, profile.uid);
        assertEquals("seven", profile.nick);
        assertEquals(1, profile.level);
        // The request log holds path and query, so this shows the package-private uid field went
        // into the URL.
        assertTrue(backend.requests().contains("/api/test/profile?uid=7"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void callbacksWrittenAsHandleResponseOrRawOnSuccessAreCalled() throws Exception {
        ProfileParam param = new ProfileParam();
        param.uid = 7;
        AtomicReference<ObjectResponse<Profile>> handled = new AtomicReference<>();
        AtomicReference<BaseResponse> raw = new AtomicReference<>();

        // The first callback overrides only handleResponse and the second only
        // onSuccess(BaseResponse); both styles must be delivered the parsed response.
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), new HttpCallback<ObjectResponse<Profile>>() {
            @Override
            public void handleResponse(ObjectResponse<Profile> response) {
                handled.set(response);
            }

            @Override
            public void onFail(int code, String message) {
            }
        }, (byte) 0).subscribe();
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), new HttpCallback() {
            public void onSuccess(BaseResponse response) {
                raw.set(response);
            }

            @Override
            public void onFail(int code, String message) {
            }
        }, (byte) 0).subscribe();
        // Polls for both answers with no failure check; if one never comes, its reference stays
        // null and the assertions below fail.
        long end = System.currentTimeMillis() + 30000;
        while ((handled.get() == null || raw.get() == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals("seven", handled.get().getData().nick);
        assertEquals("seven", ((ObjectResponse<Profile>) raw.get()).getResultEntity().nick);
    }

    @Test
    public void serverErrorCodeIsPassedToOnFailWithItsMessage() throws Exception {
        ProfileParam param = new ProfileParam();
        // 99 is not in the nick map, so the route answers 1101 and "no such user 99".
        param.uid = 99;
        Result<ObjectResponse<Profile>> result = new Result<>();

        HttpRequester.request(param, new ObjectResponse<>(Profile.class), result, (byte) 0).subscribe();
        result.await();

        assertEquals(1101, result.failCode);
        assertEquals("no such user 99", result.failMessage);
    }

    @Test
    public void errorStatusOfTheServerFailsTheRequest() throws Exception {
        backend.stop();
        backend = new Backend().start(0).install(); // no profile endpoint: 404 with a text page
        ProfileParam param = new ProfileParam();
        param.uid = 7;
        Result<ObjectResponse<Profile>> result = new Result<>();

        HttpRequester.request(param, new ObjectResponse<>(Profile.class), result, (byte) 0).subscribe();
        result.await();

        // The failure message is the HTTP reason phrase of the 404.
        assertEquals("Not Found", result.failMessage);
    }

    @Test
    public void uploadBodyIsSentAgainWholeWhenTheServerAsksForARetry() throws Exception {
        // The echo route answers the first request with 408 and every later one with 200 and the
        // bytes it received.
        backend.route("TEST_ECHO", "/api/test/echo", call -> new Backend.Raw(
                backend.count("/api/test/echo") == 1 ? 408 : 200, call.bytes, "text/plain"));
        // OkHttp resends a request answered with 408, so the wrapped upload body must write
        // "photo" again in full; the progress callback is ignored.
        RequestBody body = UploadBodyFactory.wrap(RequestBody.create(MediaType.parse("text/plain"), "photo"), (c, t, p, s) -> { });
        Request request = new Request.Builder().url("https://api.app.example/api/test/echo").post(body).build();

        try (Response response = OkHttpClientHolder.createClient().newCall(request).execute()) {
            assertEquals("photo", response.body().string());
        }
    }

    @Test
    public void unreachableServerFailsWithMinusOneAndTheCause() throws Exception {
        // With the server stopped, the connection is refused and the layer reports code -1 with
        // OkHttp's connect error message.
        backend.stop();
        ProfileParam param = new ProfileParam();
        param.uid = 7;
        Result<ObjectResponse<Profile>> result = new Result<>();

        HttpRequester.request(param, new ObjectResponse<>(Profile.class), result, (byte) 0).subscribe();
        result.await();

        assertEquals(-1, result.failCode);
        assertTrue(result.failMessage, result.failMessage.startsWith("Failed to connect"));
        // A fresh server, not installed, gives tearDown a running server to stop.
        backend = new Backend().start(0);
    }

    @Test
    public void cacheFirstModeAnswersFromTheCacheWhileItIsFresh() throws Exception {
        CachedProfileParam param = new CachedProfileParam();
        param.uid = 7;
        Result<ObjectResponse<Profile>> first = new Result<>();
        // In mode 3 the first request has no cached entry, so it goes to the network and isCache
        // is false.
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), first, (byte) 3).subscribe();
        first.await();
        assertFalse(first.success.isCache());

        nicks.put(7, "renamed");
        Result<ObjectResponse<Profile>> second = new Result<>();
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), second, (byte) 3).subscribe();
        second.await();

        assertTrue(second.success.isCache());
        assertEquals("seven", second.success.getData().nick);
        // A count of 1 proves the second answer never left the cache, which is why it still says
        // "seven" after the rename.
        assertEquals(1, backend.count("/api/test/profile"));

        Result<ObjectResponse<Profile>> networkOnly = new Result<>();
        // Mode 0 skips the cache, so the renamed nick comes back.
        HttpRequester.request(param, new ObjectResponse<>(Profile.class), networkOnly, (byte) 0).subscribe();
        networkOnly.await();
        assertEquals("renamed", networkOnly.success.getData().nick);
    }

    @Test
    public void timedOutCallIsRetriedByItsStrategyUntilItAnswers() {
        // The first two profile calls are slowed past the 300 ms read timeout below. Call 1 times
        // out, a delay is asked for, call 2 times out, another delay, call 3 answers: two delays
        // and three requests, within the limit of 3 retries.
        backend.slowNext("/api/test/profile", 2, 800);
        OkHttpClient client = OkHttpClientHolder.createClient().newBuilder()
                .readTimeout(300, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url("https://api.app.example/api/test/profile?uid=7").build();
        final AtomicInteger delays = new AtomicInteger();
        RetryStrategy strategy = new RetryStrategy() {
            @Override
            public int getRetryCount() {
                return 3;
            }

            @Override
            public long getRetryDelay(int retryCount) {
                delays.incrementAndGet();
                return 10;
            }
        };

        // toBlocking().first() waits on this thread for the one result after any retries.
        NetworkResult result = CallObservable.create(client, client.newCall(request))
                .setRetry(true).setRetryStrategy(strategy).observe().toBlocking().first();

        assertTrue(result.success);
        assertTrue(result.body, result.body.contains("\"nick\":\"seven\""));
        assertEquals(2, delays.get());
        assertEquals(3, backend.count("/api/test/profile"));
    }

    @Test
    public void timedOutCallWithoutRetryFails() {
        // One slowed call with retry off: the timeout reaches the subscriber's error handler and
        // the server counts exactly one request.
        backend.slowNext("/api/test/profile", 1, 800);
        OkHttpClient client = OkHttpClientHolder.createClient().newBuilder()
                .readTimeout(300, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url("https://api.app.example/api/test/profile?uid=7").build();

        AtomicReference<Throwable> error = new AtomicReference<>();
        CallObservable.create(client, client.newCall(request)).setRetry(false).observe()
                .toBlocking().subscribe(r -> { }, error::set);

        assertTrue(error.get() instanceof java.net.SocketTimeoutException);
        assertEquals(1, backend.count("/api/test/profile"));
    }

    @Test
    public void urlParamsAreEncodedAndJoinedAfterAnExistingQuery() {
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("uid", 7);
        // Null values are left out of the URL entirely.
        common.put("skip", null);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("nick", "a b&c");
        params.put("labels", new int[]{1, 2, 3});

        // Common params are joined before request params, in map order, after the existing x=1.
        // Space becomes +, & becomes %26, and the int array is joined with commas encoded as %2C.
        String url = UrlBuilderHelper.getInstance().buildUrl("https://h.example/p?x=1", common, params);

        assertEquals("https://h.example/p?x=1&uid=7&nick=a+b%26c&labels=1%2C2%2C3", url);
    }

    /** Collects the callback of one request, delivered on the main looper. */
    static final class Result<T extends com.quavatro.cyvozo.network.http.response.BaseHttpResponse>
            implements HttpCallback<T> {
        volatile T success;
        volatile int failCode;
        volatile String failMessage;
        volatile boolean done;

        @Override
        public void onSuccess(T response) {
            success = response;
            done = true;
        }

        @Override
        public void onFail(int code, String message) {
            failCode = code;
            failMessage = message;
            done = true;
        }

        /**
         * Main-looper work is drained while waiting, because the callbacks are posted there; after
         * thirty seconds the test fails instead of hanging.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (!done) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no answer in time");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }
}

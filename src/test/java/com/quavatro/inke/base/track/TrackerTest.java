/*
 * Tests the tracking pipeline with three local classes: a plain @Track event, a realTime @Track
 * event, and an unmarked class. A fake uploader records each batch and answers success or failure
 * right away, inside the upload call. A factory built from fixed suppliers reads the user id from
 * a mutable one-slot array. The static realTimeWindowMs is saved before each test and restored
 * after it, because the second test sets it to 0.
 */
package com.quavatro.inke.base.track;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Tracking: only objects marked @Track become data; each user's events are numbered from 1; past
 * the start window a plain event waits for the next batch while a realTime one sends everything
 * pending at once; sent objects reach the recycle callbacks, and a failed upload keeps the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerTest {

    /**
     * realTime false: tracking this only queues it.
     */
    @Track(type = LogType.Click, eventId = "plain_click", realTime = false)
    static class PlainEvent {
    }

    /**
     * realTime true: tracking this sends everything pending.
     */
    @Track(type = LogType.Action, eventId = "live_view", realTime = true)
    static class LiveEvent {
    }

    static class NotMarked {
    }

    /**
     * Each batch is saved as eventId#userId#seq#type strings. The callback runs before upload
     * returns, so the Tracker sees the outcome at once.
     */
    static class FakeUploader implements TrackUploader {
        final List<List<String>> batches = new ArrayList<>();
        /**
         * When set, the next uploads report failure instead of success.
         */
        boolean fail;

        @Override
        public void upload(@NonNull List<TrackData> trackDataList, @NonNull Runnable successCallback,
                           @NonNull Runnable errorCallback) {
            List<String> ids = new ArrayList<>();
            for (TrackData data : trackDataList) {
                ids.add(data.eventId + "#" + data.userId + "#" + data.seq + "#" + data.type);
            }
            batches.add(ids);
            if (fail) {
                errorCallback.run();
            } else {
                successCallback.run();
            }
        }
    }

    /**
     * An array, so tests can change the user id that the factory's supplier reads on every create
     * call.
     */
    private final int[] uid = {7};

    /**
     * Fixed path, log id and checksum; only the user id varies.
     */
    private TrackDataFactory factory() {
        return new TrackDataFactory(
                new Supplier2<String>() {
                    @Override
                    public String get() {
                        return "/home";
                    }
                },
                new Supplier2<Integer>() {
                    @Override
                    public Integer get() {
                        return uid[0];
                    }
                },
                new Supplier2<String>() {
                    @Override
                    public String get() {
                        return "log-1";
                    }
                },
                new Func1<TrackData, String>() {
                    @Override
                    public String call(TrackData trackData) {
                        return "chk";
                    }
                });
    }

    /**
     * realTimeWindowMs is static, so it is restored after each test.
     */
    private long savedWindow;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        SessionManager.setSessionGenerator(new SessionManager.SessionIdGenerator() {
            @Override
            public String generate() {
                return "session-1";
            }
        });
        savedWindow = Tracker.realTimeWindowMs;
    }

    @After
    public void tearDown() {
        Tracker.realTimeWindowMs = savedWindow;
    }

    @Test
    public void onlyMarkedObjectsAreDataAndSeqRestartsPerUser() {
        TrackDataFactory factory = factory();
        try {
            factory.create(new NotMarked());
            fail("an object without @Track is refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        // The seq counter is kept per user. User 11 gets 1 and then 2, and switching to user 12
        // starts again at 1.
        uid[0] = 11;
        TrackData first = factory.create(new PlainEvent());
        TrackData second = factory.create(new PlainEvent());
        uid[0] = 12;
        TrackData otherUser = factory.create(new LiveEvent());
        assertEquals("1", first.seq);
        assertEquals("2", second.seq);
        assertEquals("1", otherUser.seq);
        // LogType.Click comes out as the lowercase type "click".
        assertEquals("click", first.type);
        assertEquals("plain_click", first.eventId);
        assertEquals("/home", first.path);
        assertEquals("12", otherUser.userId);

        // Releasing a data object clears its info.
        factory.releaseData(first);
        assertNull(first.info);
    }

    @Test
    public void realTimeEventSendsPendingDataAndSentObjectsAreRecycled() {
        // A window of 0 means the start window has already passed, so a realTime event sends at
        // once.
        Tracker.realTimeWindowMs = 0;
        FakeUploader uploader = new FakeUploader();
        // The Tracker is given the fake uploader and a fresh factory, so seq numbering starts
        // anew.
        Tracker tracker = new Tracker(60_000, uploader, factory());
        final List<Object> recycled = new ArrayList<>();
        tracker.addRecycleCallback(new TrackBuffer.RecycleCallback() {
            @Override
            public void onRecycle(@NonNull Object trackData) {
                recycled.add(trackData);
            }
        });

        PlainEvent plain = new PlainEvent();
        // A plain event only waits for a batch, so nothing is uploaded yet.
        tracker.track(plain);
        assertEquals(0, uploader.batches.size());

        uploader.fail = true;
        // Sends the plain event and this one together, 2 items. The upload fails, so nothing is
        // recycled and both stay pending.
        tracker.track(new LiveEvent());
        assertEquals(1, uploader.batches.size());
        assertEquals(2, uploader.batches.get(0).size());
        assertEquals(0, recycled.size());

        uploader.fail = false;
        // This batch holds the 2 kept items plus the new one. All 3 are recycled, oldest first, so
        // the plain event comes out first.
        tracker.track(new LiveEvent());
        assertEquals(3, uploader.batches.get(1).size());
        assertEquals(3, recycled.size());
        assertEquals(plain, recycled.get(0));
    }
}

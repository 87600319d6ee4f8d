/*
 * Sets up the app's single event tracker. When the class loads, a static block installs the
 * session-id generator, points TrackSession at SessionManager's id and starts SessionManager. The
 * one Tracker is built lazily from suppliers for page path, user id, service info and a per-record
 * check value, and it uploads through TrackDataUploader. sendTrackData feeds events to it and
 * reports failures instead of throwing.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.codec.HashUtils;
import com.quavatro.cyvozo.base.utils.sign.SignUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.activity.ActivityStackManager;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.inke.base.track.SessionManager;
import com.quavatro.inke.base.track.TrackSession;
import com.quavatro.inke.base.track.Tracker;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

/**
 * 统一管理输出各种Track的文件，统一输出log用
 */
@SuppressWarnings("unused")
public class Trackers implements ProguardKeep {
    private Trackers() {
    }

    static {
        // The id is characters 8 to 23 of the client-version hash followed by characters 8 to 23
        // of a random UUID's hash. That gives 32 characters when each hash is at least 24 long,
        // and the first half stays the same for one client version.
        SessionManager.setSessionGenerator(new SessionManager.SessionIdGenerator() {
            @Override
            public String generate() {
                String clientVersionMd5 = HashUtils.md5(ChannelConfig.getClientVersion());
                String uuidMd5 = HashUtils.md5(UUID.randomUUID().toString());
                String sessionStr = clientVersionMd5.substring(8, 24) + uuidMd5.substring(8, 24);
                return sessionStr;
            }
        });

        // TrackSession's readers (the track records, the login module) share this session
        TrackSession.setSessionGenerator(new TrackSession.SessionGenerator() {
            @Override
            public String generate() {
                return SessionManager.getSessionId();
            }
        });

        SessionManager.start();
    }

    /**
     * Empty; calling it forces the class to load, which runs the static block above once.
     */
    public static void init() {

    }

    public static Tracker getTracker() {
        return trackerSupplier.get();
    }

    public static final Supplier2<String> pathSupplier = new Supplier2<String>() {
        @Override
        public String get() {
            return ActivityStackManager.getInstance().getCurrentPath();
        }
    };

    public static final Supplier2<Integer> uidSupplier = new Supplier2<Integer>() {
        @Override
        public Integer get() {
            return UserManager.getInstance().getUid();
        }
    };

    public static final Supplier2<String> logIdSupplier = new Supplier2<String>() {
        @Override
        public String get() {
            return ServiceInfoManager.getInstance().getServiceInfo();
        }
    };

    /**
     * Parses trackData.when as a long, so a non-numeric when throws NumberFormatException.
     */
    public static final Func1<TrackData, String> chkSupplier = new Func1<TrackData, String>() {
        @Override
        public String call(TrackData trackData) {
            return Trackers.getChk(Long.parseLong(trackData.when), trackData.userId, trackData.session);
        }
    };

    /**
     * Memoized and synchronized, so the Tracker is built once, on the first get, even with
     * concurrent callers. The 15 seconds are passed as 15000 ms.
     */
    private static final Supplier<Tracker> trackerSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Tracker>() {
        @Override
        public Tracker get() {
            return new Tracker(TimeUnit.SECONDS.toMillis(15), new TrackDataUploader(), new TrackDataFactory(pathSupplier, uidSupplier, logIdSupplier, chkSupplier));
        }
    }));

    /**
     * Any Throwable, including one from building the Tracker, is printed and posted to Bugly
     * rather than thrown to the caller.
     */
    public static void sendTrackData(Object trackEntity) {
        try {
            trackerSupplier.get().track(trackEntity);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("埋点加密异常", e));
        }
    }

    /**
     * Signs when, uid, a fixed salt and session, concatenated in that order, plus fixed padding
     * for short inputs. For when = 1700000000 (10 digits) and uid "12345", nothing is padded.
     */
    public static String getChk(long when, String uid, String session) {
        StringBuilder string = new StringBuilder("");
        string.append(when);
        string.append(uid);
        string.append("CHK_SALT_PLACEHOLDER");    // 加salt
        string.append(session);

        if (String.valueOf(when).length() < 10) {
            string.append("ooooooonnnnuuuyyyyyy");
        }

        // A null uid throws NullPointerException here.
        if (uid.length() < 5) {
            string.append("nnnnnnnshuashuashsushsh");
        }

        return SignUtils.sign(string.toString());
    }
}

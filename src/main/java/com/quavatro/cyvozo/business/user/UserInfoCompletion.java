package com.quavatro.cyvozo.business.user;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * How complete the shown user's profile is, in percent. checkProfileCompletion counts the basic
 * fields (portrait 20, nick, gender, location, emotion 10 each: 60); each text field of the page
 * (sign, constellation, home town, profession) adds 10 once, through markTagOnce and addPercent.
 * The callback hears the total once the additions settle.
 */
public class UserInfoCompletion {

    /** Told the profile's completion in percent. */
    public interface CompletionCallback {
        void onCompletion(int percent);
    }

    private static final UserInfoCompletion INSTANCE = new UserInfoCompletion();
    private int completedCount = 0;
    private int lastValue = -1;
    private rx.subjects.PublishSubject<Integer> completionSubject = rx.subjects.PublishSubject.create();
    private HashSet<String> seenKeys = new HashSet<>();

    public static UserInfoCompletion getInstance() {
        return INSTANCE;
    }

    private Subscription callbackSubscription;

    private UserInfoCompletion() {
    }

    public void setCompletionCallback(final CompletionCallback callback) {
        if (callbackSubscription != null) {
            callbackSubscription.unsubscribe();
            callbackSubscription = null;
        }
        if (completionSubject == null) {
            completionSubject = rx.subjects.PublishSubject.create();
        }
        if (callback == null) {
            return;
        }
        callbackSubscription = completionSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(percent -> callback.onCompletion(percent), throwable -> {
                });
    }

    /** Starts the count over from the user's basic fields. */
    public void checkProfileCompletion(UserModel user) {
        reset();
        if (user == null) {
            return;
        }
        int percent = 0;
        if (!TextUtils.isEmpty(user.portrait)) {
            percent += 20;
        }
        if (!TextUtils.isEmpty(user.nick)) {
            percent += 10;
        }
        if (user.gender == 0 || user.gender == 1) {
            percent += 10;
        }
        if (!TextUtils.isEmpty(user.location)) {
            percent += 10;
        }
        if (!TextUtils.isEmpty(user.emotion)) {
            percent += 10;
        }
        addPercent(percent);
    }

    /** True the first time the key is seen since the last reset. */
    public boolean markTagOnce(String key) {
        return seenKeys.add(key);
    }

    public void addPercent(int percent) {
        completedCount = Math.min(100, completedCount + percent);
        if (completionSubject != null) {
            completionSubject.onNext(completedCount);
        }
    }

    /** The percent last shown; -1 before any. */
    public int getFinalPercent() {
        return lastValue;
    }

    public void setFinalPercent(int percent) {
        lastValue = percent;
    }

    public void release() {
        Log.d("feature-user-profile", "UserInfoCompletion: release: ");
        if (callbackSubscription != null) {
            callbackSubscription.unsubscribe();
            callbackSubscription = null;
        }
        completionSubject = null;
        reset();
    }

    public void reset() {
        Log.d("feature-user-profile", "UserInfoCompletion: reset: ");
        completedCount = 0;
        seenKeys.clear();
    }
}

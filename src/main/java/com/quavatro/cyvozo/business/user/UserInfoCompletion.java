package com.quavatro.cyvozo.business.user;

import android.util.Log;

import java.util.HashSet;

public class UserInfoCompletion {

    private static final UserInfoCompletion INSTANCE = new UserInfoCompletion();
    private int completedCount = 0;
    private int lastValue = -1;
    private rx.b.b<Integer> completionSubject = rx.b.d.a();
    private HashSet<String> seenKeys = new HashSet<>();

    public static UserInfoCompletion getInstance() {
        return INSTANCE;
    }

    private UserInfoCompletion() {
    }

    public void release() {
        Log.d("feature-user-profile", "UserInfoCompletion: release: ");
        completionSubject = null;
        reset();
    }

    public void reset() {
        Log.d("feature-user-profile", "UserInfoCompletion: reset: ");
        completedCount = 0;
        seenKeys.clear();
    }
}

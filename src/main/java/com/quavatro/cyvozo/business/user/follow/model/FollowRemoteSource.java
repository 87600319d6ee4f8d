package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.mechanism.http.HttpCallback;

/**
 * Finds followed users by a keyword, a page at a time.
 */
public interface FollowRemoteSource {

    void load(String keyword, int start, int length, HttpCallback listener);
}

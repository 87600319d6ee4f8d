/*
 * Keeps the followed users locally: saved one at a time or in bulk, counted, cleared, deleted or
 * checked by uid.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;

import java.util.List;

/**
 * The local copy of the users one follows.
 */
public interface FollowStore {

    boolean saveAll(List<UserFollowingOrFanModel> list);

    int count();

    void clear();

    boolean save(UserFollowingOrFanModel model);

    boolean deleteById(int uid);

    boolean exists(int uid);

    /**
     * Matches the keyword; offset and length pick one page of matches.
     */
    List<UserFollowingOrFanModel> search(String keyword, int offset, int length);
}

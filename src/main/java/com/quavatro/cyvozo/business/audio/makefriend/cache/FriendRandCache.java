/*
 * Keeps a process-wide list of random-friend request messages, newest first, with at most one
 * entry per user id when requests go through addRequest. Callers add and remove entries, count
 * their timeouts down through decrementTimeouts, and read or clear the same list. getRequests
 * returns the list object itself, so changes a caller makes to it are changes to the cache.
 */
package com.quavatro.cyvozo.business.audio.makefriend.cache;

import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;

import java.util.ArrayList;

/**
 * 随机交友请求缓存
 */

public class FriendRandCache {
    public static volatile FriendRandCache instance;

    private ArrayList<FriendRandRequestMessage> requests = new ArrayList();

    /**
     * Creates the shared cache on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static FriendRandCache getInstance() {
        if (instance == null) {
            synchronized (FriendRandCache.class) {
                if (instance == null) {
                    instance = new FriendRandCache();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the first entry with the same user id, then inserts the request at index 0, so a
     * repeat from one user moves to the front instead of duplicating. The break right after remove
     * ends the for-each loop before it can throw ConcurrentModificationException.
     */
    public void addRequest(FriendRandRequestMessage request) {
        for (FriendRandRequestMessage d : this.requests) {
            if (request.user.id == d.user.id) {
                this.requests.remove(d);
                break;
            }
        }
        this.requests.add(0, request);
    }

    public void removeRequest(String fid) {
        for (FriendRandRequestMessage d : this.requests) {
            // Matches when the entry's friend_rand_id is a suffix of fid; fid must not be null,
            // and only the first match is removed.
            if (fid.endsWith(d.friend_rand_id)) {
                this.requests.remove(d);
                break;
            }
        }
    }

    /**
     * A request added with timeout 2 reads 1 after the first call, 0 after the second, and is
     * removed on the third. Removal waits for removeAll after the loop so indexes don't shift
     * mid-iteration.
     */
    public void decrementTimeouts() {
        ArrayList<FriendRandRequestMessage> indexList = new ArrayList<>();
        // 倒计时，超时的请求移除
        for (int i = 0; i < this.requests.size(); i++) {
            if (requests.get(i).timeout > 0) {
                FriendRandRequestMessage mod = requests.get(i);
                mod.timeout -= 1;
                this.requests.set(i, mod);
            } else {
                indexList.add(requests.get(i));
            }
        }
        this.requests.removeAll(indexList);
    }

    public ArrayList<FriendRandRequestMessage> getRequests() {
        return this.requests;
    }

    public void clearRequests () {
        this.requests.clear();
    }
}

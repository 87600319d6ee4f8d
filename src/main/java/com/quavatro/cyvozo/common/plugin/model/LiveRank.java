package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;

/**
 * A user's live (anchor) rank: its level, 0 when the user has none.
 */
public class LiveRank implements Serializable {

    private int level;

    public int getLevel() {
        return level;
    }
}

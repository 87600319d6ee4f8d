package com.quavatro.cyvozo.business.user;

import java.io.Serializable;

/**
 * The last numbers shown on the user's own page, shown again before fresh ones arrive.
 */
public class SelfCenterCacheModel implements Serializable {
    public int fans_num;
    public int follow_num;
    public double gold_count;
    public int point_count;
}

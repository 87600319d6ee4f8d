package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * One user level's badge pictures from the RANK_RESOURCE list: blk for boys, glk for girls.
 */
public class RankLevelModel implements ProguardKeep {
    public int level;
    public String blk;
    public String glk;
}

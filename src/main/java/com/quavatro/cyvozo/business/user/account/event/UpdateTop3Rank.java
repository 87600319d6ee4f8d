/*
 * Serializable list of score entries whose portraits are read back through
 * ImageUrlBuilder.toProxyUrl instead of the raw stored value.
 */
package com.quavatro.cyvozo.business.user.account.event;

import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateTop3Rank implements Serializable {
    public ArrayList<UpdateTop3RankData> score_info;


    public static class UpdateTop3RankData implements Serializable {
        public String portrait;

        public String getPortrait() {
            return ImageUrlBuilder.toProxyUrl(portrait);
        }
    }

}

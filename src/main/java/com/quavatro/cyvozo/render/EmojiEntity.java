/*
 * Holds one emoji message parsed from JSON: the target uid, the sender, a live id, a description
 * with image and text, and resource data made of a result and a list of animation steps.
 */
package com.quavatro.cyvozo.render;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.req.LinkUserModel;

import java.util.List;

public class EmojiEntity implements ProguardKeep {
    /**
     * The dispatcher uses this as the key of the queue the entity joins.
     */
    public int to_uid;
    public LinkUserModel from;
    public String liveId;
    public DescBean desc;
    public ResourceBea res;

    public static class DescBean implements ProguardKeep {
        public String img;
        public String content;
    }

    public static class ResourceBea implements ProguardKeep {
        public ResultBean result;
        public List<AnimBean> animation;

        public static class ResultBean implements ProguardKeep {
            public String url;
            public String type;
            public int duration;
        }

        public static class AnimBean implements ProguardKeep {
            public String play_type;
            public String url;
            public String source_type;
            public int duration;
            public int delay;
        }
    }
}

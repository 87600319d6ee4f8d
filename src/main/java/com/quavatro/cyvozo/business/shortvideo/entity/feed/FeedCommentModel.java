/*
 * One comment record whose fields start at zero or empty strings, so a freshly constructed comment
 * has no null fields.
 */
package com.quavatro.cyvozo.business.shortvideo.entity.feed;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FeedCommentModel extends BaseModel {

    public int uid = 0;

    public String nickname = "";

    public String portrait = "";

    public int gender = 0;

    public int cid = 0;

    public long ctime = 0;

    public String content = "";
}

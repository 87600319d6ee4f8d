/*
 * Plain data model holding a share's title, content text and share address as public strings.
 */
package com.quavatro.cyvozo.business.user.usershare.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class HomeShareDataModel extends BaseModel {
    public String content;
    public String share_addr;
    public String title;
}

/*
 * Model holding a share's link address, text content and title as public fields.
 */
package com.quavatro.cyvozo.newcontributor.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class DynamicShareEntity extends BaseModel {
    public String share_addr;//链接地址
    public String content;
    public String title;
}

/*
 * A feed label with its id, name and invite text, and a flag for local selection state.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import java.io.Serializable;

/**
 * 交友动态的标签
 */
public class HomeFeedLabelModel implements Serializable {
    public int tagid;
    public String tag_name;
    /**
     * 分享到大厅时的邀请语
     */
    public String invite_desc;
    /**
     * 是否选中，只在本地使用
     */
    public boolean isSelect;
}

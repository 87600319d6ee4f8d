/*
 * Extra share text for a public chat message, noting whether it came from a share click and any
 * replacement user.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

/**
 * 观众分享额外文案
 */
public class RoomChatShareModel implements Serializable {
    public boolean clickShare = false;//当前公屏消息是否来自点击分享 open_share
    public String btnContent;//是否可以点击的文案
    public boolean replace;//是否替换了分享文案

    public UserModel replaceUser;//用于替换的自定义人名的UserModel

    /**
     * Only the exact command "open_share" sets true; any other value, including null, sets false.
     */
    public void setClickShare(String cmdContent) {
        clickShare = "open_share".equals(cmdContent);
    }
}

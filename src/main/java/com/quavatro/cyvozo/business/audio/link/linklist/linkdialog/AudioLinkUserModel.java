/*
 * List row model: a user plus link status, class id, friend_rand_id and a mute flag.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class AudioLinkUserModel extends UserModel {
    public String status;//(online表示在麦上，request表示连麦请求)
    public int class_id;
    public String friend_rand_id;
    public int mute; //1 闭麦 0开麦
}

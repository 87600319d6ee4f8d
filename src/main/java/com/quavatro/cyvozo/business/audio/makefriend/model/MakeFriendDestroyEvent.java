package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 随机交友销毁时的事件
 */

public class MakeFriendDestroyEvent implements ProguardKeep {

}

/*
 * Reads two server-side switches from ServiceInfoManager, passing the current login state, and
 * exposes them on a holder-created singleton. Each query swallows any exception and then returns
 * false.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

/**
 * 短视频相关的服务端开关列表
 */

public class ShortVideoSwitches {

    /**
     * 视频Tab位置开关
     */
    public boolean isVideoTabPositionEnabled() {
        boolean isVideoTabPositionEnabled = false;
        try {
            isVideoTabPositionEnabled = ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), "video_tabe_position");
        } catch (Exception e) {
        }
        return isVideoTabPositionEnabled;
    }

    /**
     * 视频话题关闭开关
     */
    public boolean isVideoTopicDisabled() {
        boolean isVideoTopicDisabled = false;
        try {
            isVideoTopicDisabled = ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), "video_topic_disable");
        } catch (Exception e) {
        }
        return isVideoTopicDisabled;
    }

    private ShortVideoSwitches() {
    }


    /**
     * Class initialization of this holder runs once, on the first getInstance call, and creates
     * the instance then.
     */
    private static class InstanceHolder {
        static ShortVideoSwitches instance = new ShortVideoSwitches();
    }

    public static ShortVideoSwitches getInstance() {
        return InstanceHolder.instance;
    }


}

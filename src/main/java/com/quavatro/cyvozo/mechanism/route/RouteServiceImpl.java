/*
 * Implements PageManagerService by handing each call elsewhere. Links go unchanged to
 * UserViewHelper.openLink, and a user is wrapped in a UserEvent posted on the default EventBus, so
 * subscribers react to it rather than this class.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.content.Context;

import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.page.PageManagerService;

import de.greenrobot.event.EventBus;

public class RouteServiceImpl implements PageManagerService {

    /**
     * 打开链接
     */
    @Override
    public void openLink(Context context, String link, String from) {
        UserViewHelper.openLink(context, link, from);
    }

    /**
     * 发送用户信息事件
     */
    @Override
    public void postUserEvent(UserModel user) {
        EventBus.getDefault().post(new UserEvent(user));
    }
}

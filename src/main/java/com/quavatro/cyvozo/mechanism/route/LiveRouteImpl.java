/*
 * Implements the deprecated LiveRouter by delegating each call to one helper. Room and profile
 * navigation go to DMGT, links go to CommonUtils or UrlRouter, and web pages go to
 * InKeWebActivity. Recharge goes to the ChargeService from ServiceCenter, and user updates are
 * broadcast on the default EventBus. None of the methods return anything or keep state.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.content.Context;

import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import de.greenrobot.event.EventBus;

public class LiveRouteImpl implements LiveRouter {
    @Override
    public void openLiveRoom(Context activity, LiveModel liveModel, String optTagStr, int position) {
        // Sends the fixed values 2 and "tab" to DMGT and passes optTagStr in two argument
        // positions.
        DMGT.gotoRoomFromSearch(activity, liveModel, 2, optTagStr, "tab", optTagStr, position);
    }

    @Override
    public void openUserProfile(Context activity, int uid) {
        DMGT.openOtherUserHome(activity, uid);
    }

    @Override
    public void openLabelList(Context activity, String tagTitle, String tagCode, String optTabStr, boolean isFromProfile) {
        // Uses a fixed tab value of 4; tagTitle, tagCode and isFromProfile are passed on as given.
        DMGT.openSpecialSearchTab(activity, 4, tagTitle, tagCode, isFromProfile);
    }

    @Override
    public void openLink(Context activity, String link, String sourceId) {
        CommonUtils.openLink(activity, link, sourceId);
    }

    @Override
    public void openWebPage(Context context, String postId, String stringExtra, String source) {
        // Wraps the three strings, in order, into a WebKitParam for the web activity.
        InKeWebActivity.openLink(context, new WebKitParam(postId, stringExtra, source));
    }

    @Override
    public void openUrl(Context context, String url, String from) {
        UrlRouter.openLink(context, url, from);
    }

    @Override
    public void openRechargeEntry(Context context, String from, String position) {
        // The position argument becomes the key argument of ChargeService.openRecharge.
        ServiceCenter.get(ChargeService.class).openRecharge(context, from, position);
    }

    @Override
    public void postUserUpdate(UserModel userModel) {
        // Every subscriber registered on the default EventBus for UserEvent receives the model.
        EventBus.getDefault().post(new UserEvent(userModel));
    }
}

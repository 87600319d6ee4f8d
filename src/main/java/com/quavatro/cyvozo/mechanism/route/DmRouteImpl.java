/*
 * Implements DmService by forwarding each call to a single helper, with no logic of its own. The
 * DMGT target is chosen per method and does not follow the interface name; for example,
 * openMessageList goes to DMGT.openHallVideoTab and openOfficialChat goes to
 * DMGT.openDiamondExchange. openLogin is fetched through ServiceCenter, and openOnlineSettings
 * starts an activity directly.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.user.account.ui.PrivateShortVideoOnlineSettingActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

public class DmRouteImpl implements DmService {
    @Override
    public void openMessageList(Context context) {
        DMGT.openHallVideoTab(context);
    }

    @Override
    public void openRoomChat(Context context, String roomId, String enterType, int creatorId) {
        DMGT.gotoRoomFromPosition(context, roomId, enterType, creatorId);
    }

    @Override
    public void openUserChat(Context context, int targetUid) {
        DMGT.openOtherUserHome(context, targetUid);
    }

    @Override
    public void openUserChatFrom(Context context, int uid, String from) {
        DMGT.openOtherUserHome(context, uid, from);
    }

    @Override
    public void setPeerShield(Context context, long peerId, int convId, boolean isShield) {
        // Passes the peer id, conversation id and shield flag unchanged to
        // DMGT.requestAndOpenChat.
        DMGT.requestAndOpenChat(context, peerId, convId, isShield);
    }

    @Override
    public void openChat(Activity activity) {
        DMGT.openHomeOrLauncher(activity);
    }

    @Override
    public void openLogin(Context context, String from) {
        // Looks up the LoginService implementation registered with ServiceCenter and opens its
        // bind-phone flow with the same from value.
        ServiceCenter.get(LoginService.class).openBindPhone(context, from);
    }

    @Override
    public void openOfficialChat(Context context) {
        DMGT.openDiamondExchange(context);
    }

    @Override
    public void openOnlineSettings(@NonNull Context context) {
        // This is the only method here that builds its own Intent, which ActivityStarter then
        // launches from the given context.
        Intent intent = new Intent(context, PrivateShortVideoOnlineSettingActivity.class);
        ActivityStarter.startActivity(context, intent);
    }
}

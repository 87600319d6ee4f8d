package com.quavatro.cyvozo.mechanism.servicecenter.dm;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Declares the navigation and chat entry points that DmRouteImpl implements, each by delegating to
 * one helper. The method names do not always match where that implementation goes; setPeerShield,
 * for instance, calls DMGT.requestAndOpenChat.
 */
public interface DmService {
    void openChat(Activity activity);

    void openLogin(Context context, String from);

    void openMessageList(Context context);

    void openOfficialChat(Context context);

    void openOnlineSettings(@NonNull Context context);

    void openRoomChat(Context context, String roomId, String enterType, int creatorId);

    void openUserChat(Context context, int targetUid);

    void openUserChatFrom(Context context, int uid, String from);

    void setPeerShield(Context context, long peerId, int convId, boolean isShield);
}

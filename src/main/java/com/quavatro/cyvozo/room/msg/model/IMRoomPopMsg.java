/*
 * Builds the data for an in-room private-message popup: the peer's user id, a peer type and an
 * alert carrying title, image and body. There are two sources. An incoming push goes through
 * buildRoomPopMsg(PushModel). Otherwise getUnreadMsg picks an unread contact from the greeting and
 * general lists and converts it through buildRoomPopMsg(IChatContact). Every factory returns null
 * when nothing should be shown, so callers must null-check.
 */
package com.quavatro.cyvozo.room.msg.model;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.imchat.adapter.IMChatListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

public class IMRoomPopMsg implements ProguardKeep {

    /*
    peertype:
    1 表示用户
    2 表示招呼*/

    public static final String PEERTYPE_CHAT = "1";
    /**
     * These constants are strings because they are compared with the "tab" query parameter of the
     * push link, not with peerType.
     */
    public static final String PEERTYPE_GREET = "2";
    public long userId;

    /**
     * The push path always sets 1, while the contact path copies the contact's peer id.
     */
    public int peerType;

    public PushModel.Alert alert;

    /**
     * 将收到的push 处理成 IMRoomPopMsg类型
     */
    public static IMRoomPopMsg buildRoomPopMsg(PushModel pushModel) {
        // Stays null when the push is null, has no alert, was sent by the current user, or carries
        // a tab that is not allowed.
        IMRoomPopMsg imRoomPopMsg = null;
        if (pushModel != null) {
            if (pushModel.alert != null) {

                // Messages sent by the logged-in user are never popped up.
                if (pushModel.sender != UserManager.getInstance().getUid()) {
                    imRoomPopMsg = new IMRoomPopMsg();
                    String message_tab = LinkRouter.getQueryParam(pushModel.link, "tab");
                    // Tab "1" always passes. Tab "2" passes only while the local greet-remind
                    // switch is on, and an unset switch counts as on. For example, tab "2" with
                    // the switch off yields null.
                    if (PEERTYPE_CHAT.equals(message_tab) ||
                            (PEERTYPE_GREET.equals(message_tab) && LocalStorage.getInstance().getBoolean("IMCHAT_GREET_REMIND_SWITCH", true))) {
                        //默认为1
                        imRoomPopMsg.peerType = 1;

                        // The push's alert object is shared by reference, not copied.
                        imRoomPopMsg.alert = pushModel.alert;
                        imRoomPopMsg.userId = pushModel.sender;
                    } else {
                        // Drops the instance created above so the caller sees null for filtered
                        // tabs.
                        imRoomPopMsg = null;
                    }
                }
            }
        }
        return imRoomPopMsg;
    }

    /**
     * Returns null early when the remind count is zero or negative. Otherwise it chooses one
     * contact with unread messages and builds the popup from it.
     */
    public static IMRoomPopMsg getUnreadMsg() {
        int chatRemindCount = ChatRemindManager.getInstance().getChatRemindCount();

        if (chatRemindCount <= 0) {
            return null;
        }

        IMRoomPopMsg imRoomPopMsg = null;

        IChatContact lastChatContact = null;
        //遍历招呼列表
        if (!CollectionUtils.isEmpty(IMChatStatisticsManager.getInstance().getGreetContacts())) {
            // Takes the first greeting contact in list order that has unread messages, regardless
            // of its time.
            for (IChatContact iChatContact : IMChatStatisticsManager.getInstance().getGreetContacts()) {
                if (iChatContact.getUnread_count() > 0) {
                    lastChatContact = iChatContact;
                    break;
                }
            }
        }
        //遍历普通列表
        if (!CollectionUtils.isEmpty(IMChatStatisticsManager.getInstance().getGeneralContacts())) {
            // Stops at the first unread general contact that can be chosen. When a greeting
            // candidate exists, only a strictly newer general contact replaces it; older or equal
            // ones are skipped and the loop continues. Example: greeting candidate at time 100,
            // unread general contacts at 90 then 120 gives 120; with only 100 the greeting contact
            // stays.
            for (IChatContact iChatContact : IMChatStatisticsManager.getInstance().getGeneralContacts()) {
                //取最新时间
                if (iChatContact.getUnread_count() > 0) {
                    if (lastChatContact != null) {
                        if (iChatContact.getUpdate_time() > lastChatContact.getUpdate_time()) {
                            lastChatContact = iChatContact;
                            break;
                        }
                    } else {
                        lastChatContact = iChatContact;
                        break;
                    }
                }
            }
        }
        //根据这个人的信息组成对象
        imRoomPopMsg = buildRoomPopMsg(lastChatContact);

        // Null when neither list had an unread contact.
        return imRoomPopMsg;
    }

    /**
     * Returns null for a null contact, for a contact whose user bean is null, or when reading the
     * beans throws.
     */
    public static IMRoomPopMsg buildRoomPopMsg(IChatContact iChatContact) {
        IMRoomPopMsg imRoomPopMsg = null;
        if (iChatContact != null) {
            UserModel user;
            IMChatContentLastMsg data;
            try {
                user = IMChatContactEntity.getContact_user_bean(iChatContact);
                data = IMChatContactEntity.getLast_msg_bean(iChatContact);
                if (user == null) {
                    return imRoomPopMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return imRoomPopMsg;
            }
            // The title comes from the display-name helper, which receives both nick and id.
            String username = UserViewHelper.getDisplayNickName(user.nick, user.id);
            imRoomPopMsg = new IMRoomPopMsg();
            imRoomPopMsg.alert = new PushModel.Alert();
            imRoomPopMsg.alert.title = username;
            // Rewrites the portrait to a 100-width URL only when it is not blank, and it writes
            // back onto the user object it was read from.
            if (!StringUtils.isBlank(user.portrait)) {
                user.portrait = ImageUrlBuilder.buildUrlWithWidth(user.portrait, 100);
            }
            imRoomPopMsg.alert.image = user.portrait;
            imRoomPopMsg.alert.body = IMChatListAdapter.getLastMsgContent(data);
            imRoomPopMsg.userId = user.id;
            // Unlike the push path, peerType here is the contact's peer id.
            imRoomPopMsg.peerType = iChatContact.getPeer_id();

        }
        return imRoomPopMsg;
    }

}

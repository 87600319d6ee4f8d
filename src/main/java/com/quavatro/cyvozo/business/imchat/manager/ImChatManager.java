package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * The user of the chat open now: the chat screen sets it, the gift wall of the chat sends to it.
 */
public class ImChatManager {
    private static volatile ImChatManager instance;

    private volatile UserModel chatUser;

    public static ImChatManager getInstance() {
        if (instance == null) {
            synchronized (ImChatManager.class) {
                if (instance == null) {
                    instance = new ImChatManager();
                }
            }
        }
        return instance;
    }

    public void setChatUser(UserModel chatUser) {
        this.chatUser = chatUser;
    }

    public UserModel getChatUser() {
        return chatUser;
    }

    /**
     * The peer's user id as text, "0" when no chat is open.
     */
    public String getCurrentPeerId() {
        UserModel user = chatUser;
        return String.valueOf(user != null ? user.id : 0);
    }
}

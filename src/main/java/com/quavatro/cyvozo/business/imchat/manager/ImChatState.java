package com.quavatro.cyvozo.business.imchat.manager;

import android.database.sqlite.SQLiteDatabase;

import com.ralmevia.chatdata.ChatDbHolder;
import com.ralmevia.chatdata.db.ChatDaoSession;

/**
 * Whether the private chat is ready: the signed-in user's chat database is open (ImChatModule
 * opens it on start and login, closes it on logout).
 */
public final class ImChatState {

    private ImChatState() {
    }

    public static boolean isReady() {
        ChatDaoSession session = ChatDbHolder.getSession();
        if (session == null || session.getDatabase() == null) {
            return false;
        }
        Object raw = session.getDatabase().getRawDatabase();
        return !(raw instanceof SQLiteDatabase) || ((SQLiteDatabase) raw).isOpen();
    }
}

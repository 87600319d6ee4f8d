/*
 * Keeps one process-wide greenDAO master and session for the chat database, and rebuilds them on
 * each init call. init stores the context, opens a writable database through ChatDbHelper at the
 * path from resolveDbPath, and closes the database of any earlier master. It then builds the new
 * master and session and calls release on the ChatManager singleton.
 */
package com.ralmevia.chatdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ralmevia.chatdata.base.ChatDbHelper;
import com.ralmevia.chatdata.db.ChatDaoMaster;
import com.ralmevia.chatdata.db.ChatDaoSession;

import java.io.File;

import org.greenrobot.greendao.database.Database;

/**
 * 聊天ORM
 *
 */

public class ChatDbHolder {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    private static ChatDaoSession session;
    private static ChatDaoMaster daoMaster;

    public static void setContext(Context context) {
        ChatDbHolder.context = context;
    }

    public static void init(Context context, String folder, String dbName) {
        setContext(context);
        ChatDaoMaster.DevOpenHelper helper = new ChatDbHelper(context,
                resolveDbPath(context, folder, dbName));
        Database db = helper.getWritableDb();
        // If an earlier master exists, its database is closed here, so any session fetched before
        // this init call points at a closed database.
        if (daoMaster != null) {
            daoMaster.getDatabase().close();
        }
        daoMaster = new ChatDaoMaster(db);
        session = daoMaster.createSession();

        ChatManager.getInstance().release();
    }

    public static void init(Context context, String dbName) {
        init(context, "", dbName);
    }

    /**
     * Null until init has run, and every ChatDbManager method reads the session through this call.
     */
    public static ChatDaoSession getSession() {
        return session;
    }

    private static String resolveDbPath(Context context, String folder, String dbName) {
        // An empty or missing folder falls back to the bare name: folder "" with "chat.db" gives
        // just "chat.db".
        if (!TextUtils.isEmpty(folder) && new File(folder).exists()) {
            return new File(folder, dbName).getAbsolutePath();
        } else {
            return dbName;
        }
    }

}

/*
 * Opens the chat database. When the schema version rises, it runs the inherited upgrade and then
 * hands the contact, message and block tables to MigrationHelper.
 */
package com.ralmevia.chatdata.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmevia.chatdata.MigrationHelper;
import com.ralmevia.chatdata.db.ChatBlockDao;
import com.ralmevia.chatdata.db.ChatContactDao;
import com.ralmevia.chatdata.db.ChatDaoMaster;
import com.ralmevia.chatdata.db.ChatMessageDao;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * @class 描述 数据库帮助类
 */
public class ChatDbHelper extends ChatDaoMaster.DevOpenHelper {
    public ChatDbHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * 升级时迁移表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The inherited upgrade runs first, so the migration works on the tables in the state that
        // step leaves them.
        super.onUpgrade(db, oldVersion, newVersion);
        Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
        if (oldVersion < newVersion) {
            Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
            // Migration only happens when the version increases.
            MigrationHelper.migrate(new StandardDatabase(db),
                    ChatContactDao.class,
                    ChatMessageDao.class,
                    ChatBlockDao.class);
        }
    }
}

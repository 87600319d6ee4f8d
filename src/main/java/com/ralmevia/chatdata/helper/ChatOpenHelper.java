/*
 * Opens the chat database through the generated DevOpenHelper and handles schema upgrades. On
 * upgrade it runs the parent's upgrade first, then migrates the contact, message and block tables
 * with MigrationHelper.
 */
package com.ralmevia.chatdata.helper;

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
 * 数据库版本升级
 */

public class ChatOpenHelper extends ChatDaoMaster.DevOpenHelper {


    public ChatOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);

        // Migration only runs when the version rose, for example from 3 to 4; an equal or lower
        // new version skips it.
        if (oldVersion < newVersion) {
            Log.i("version", oldVersion + "---先前和更新之后的版本---" + newVersion);
            // Wraps the raw SQLiteDatabase in greenDAO's StandardDatabase so MigrationHelper can
            // work on it.
            MigrationHelper.migrate(new StandardDatabase(db), ChatContactDao.class,ChatMessageDao.class,ChatBlockDao.class);
        }
    }
}

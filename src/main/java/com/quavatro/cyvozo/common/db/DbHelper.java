package com.quavatro.cyvozo.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavatro.cyvozo.business.main.notification.dao.FeedNotifyDao;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class DbHelper extends SQLiteOpenHelper {

    private static final int CYVOZO_DB_VERSION = 13;

    public static DbHelper instance;

    /**
     * 每个用户都有自己的数据库
     */
    public DbHelper(Context context) {
        // Each user gets a separate file because the name includes the current session's uid, read
        // once here. The singleton keeps that file even if the session changes later.
        super(context, "Cyvozo" + UserManager.getInstance().getUid(), null, CYVOZO_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        DbManager.createAllTables(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion >= CYVOZO_DB_VERSION) {

            return;
        }

        // Cases fall through, so each starting version runs every later step up to a break or
        // return. From 8 this means the vip column, search history, playlist, then the FeedNotify
        // table below. From 11 it means the link column then the good id column, with no table
        // creation. From 5 it starts at the message and contact upgrades. Everything runs inside the
        // helper's upgrade transaction, so an exception rolls back all steps.
        switch (oldVersion) {
            case 1:
            case 2:
                DbManager.createFollowingTable(db);
                DbManager.createPushInfoTable(db);
                DbManager.addContactTypeColumns(db);
            case 3:
                DbManager.recreateContactTables(db);

            case 4:
                DbManager.createBrowseHistoryTable(db);
            case 5:
            case 6:

                DbManager.upgradeMessageTable(db);
                DbManager.upgradeContactTable(db);

            case 7:
                DbManager.dropFollowingTable(db);
                DbManager.createFollowingTable(db);
            case 8:
                DbManager.addVipLevelColumn(db);
                DbManager.createSearchHistoryTable(db);
            case 9:
                DbManager.createPlaylistTable(db);
                break;
            case 10:
                break;
            case 11:
                FeedNotifyDao.addLinkColumn(db);
            case 12:
                FeedNotifyDao.addGoodIdColumn(db);
                return;
            default:
                return;
        }

        // Reached only from versions 1 to 10, which leave the switch by break.
        FeedNotifyDao.createTable(db);
    }

    /**
     * Returns the first helper created; the context and current uid of later calls are ignored.
     */
    public static synchronized DbHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DbHelper(context);
        }

        return instance;
    }

}

/*
 * Creates the greenDAO master for the chat schema at version 5. It registers the block, contact
 * and message DAOs and creates sessions over them. Its open-helper classes build all three tables
 * on a fresh database. On upgrade, DevOpenHelper drops every table and then recreates the empty
 * schema.
 */
package com.ralmevia.chatdata.db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class ChatDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it triggers onUpgrade on
     * databases created with a lower number.
     */
    public static final int SCHEMA_VERSION = 5;

    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates its own table; ifNotExists is forwarded unchanged to all three.
        ChatBlockDao.createTable(db, ifNotExists);
        ChatContactDao.createTable(db, ifNotExists);
        ChatMessageDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ChatBlockDao.dropTable(db, ifExists);
        ChatContactDao.dropTable(db, ifExists);
        ChatMessageDao.dropTable(db, ifExists);
    }

    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A fresh database gets plain CREATE TABLE statements, without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Upgrade discards all rows: every table is dropped with IF EXISTS, then recreated
            // through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public ChatDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the daoConfigMap that every session created below is constructed
        // from.
        registerDaoClass(ChatBlockDao.class);
        registerDaoClass(ChatContactDao.class);
        registerDaoClass(ChatMessageDao.class);
    }

    public ChatDaoSession createSession() {
        // The no-argument form uses session identity scope, so one session returns the same object
        // for the same key.
        return new ChatDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ChatDaoSession createSession(IdentityScopeType type) {
        return new ChatDaoSession(db, type, daoConfigMap);
    }

}

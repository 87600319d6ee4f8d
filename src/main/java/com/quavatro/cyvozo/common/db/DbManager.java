/*
 * Wraps the per-user database that DbHelper opens in one process-wide object, and supplies the
 * static schema builders that DbHelper's onCreate and onUpgrade call. getInstance builds a single
 * DbManager whose constructor opens a writable connection; query, delete, insert, execSql and
 * rawQuery all synchronize on that instance and share the one database field. After close() nulls
 * that field, only execSql and rawQuery reopen it. The static methods work only on the
 * SQLiteDatabase passed in, so when DbHelper calls them they run inside its open and upgrade work,
 * not on this instance's connection. The upgrade steps rebuild tables through createMessageTable
 * and createContactTable, so those column lists must stay in step with the copy statements.
 */
package com.quavatro.cyvozo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.main.notification.dao.FeedNotifyDao;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public final class DbManager {

    /**
     * Set on the first getInstance call and cleared only by resetInstance; while it is set, every
     * caller shares its connection and its monitor.
     */
    private static DbManager instance;

    /**
     * Computed once when the class loads, from the uid current at that moment.
     */
    public static String dbName = "cyvozo" + UserManager.getInstance().getUid();

    /**
     * Static and taken from DbHelper's own singleton, so it outlives resetInstance: a new
     * DbManager reuses the same helper and database file unless DbHelper.instance is cleared as
     * well.
     */
    private static DbHelper dbHelper;

    /**
     * Null when opening failed or after close(); query, delete and insert then return null or 0
     * without reopening, while execSql and rawQuery try to reopen first.
     */
    public SQLiteDatabase database;

    /**
     * Public monitor for code outside this class; the synchronized methods here lock on the
     * DbManager instance, not on this array.
     */
    public final static byte[] lock = new byte[1];


    public static synchronized DbManager getInstance() {

        // The method is synchronized on the class, so two threads racing here still build only one
        // instance, and it is given the application context rather than a caller's.
        if (instance == null) {
            instance = new DbManager(AppContexts.getApplication());
        }

        return instance;

    }

    private DbManager(Context context) {

        /** create or open exist db */
        dbHelper = DbHelper.getInstance(context);

        // The first getWritableDatabase call is what triggers DbHelper.onCreate or onUpgrade, so
        // schema creation and migration happen inside this constructor and therefore inside
        // getInstance.
        openDatabase();
    }

    /**
     * 打开数据库连接
     */
    private synchronized void openDatabase() {
        try {
            // Any failure, including one thrown from onUpgrade, is only printed; database keeps
            // its previous value, which is null on the first open, and callers then get null or 0
            // results.
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库连接
     */
    synchronized public void close() {

        if (database != null) {

            database.close();

            // Nulling the field is how execSql and rawQuery later detect the closed state and
            // reopen through the helper.
            database = null;
        }
    }

    /**
     * reset dbmanager reset instance var
     */
    synchronized public void resetInstance() {
        // Clears only the static reference; it neither closes database nor resets DbHelper, so
        // call close() first if the connection should be released.
        instance = null;
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        // Returns null rather than throwing when there is no connection, so callers must
        // null-check the cursor; unlike rawQuery it does not reopen after close().
        return (database != null)
                ? database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
                : null;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        return (database != null) ? database.delete(table, whereClause, whereArgs) : 0;
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {

        // Returns 0 when there is no connection, which differs from the -1 that
        // SQLiteDatabase.insert returns when a row fails to insert.
        return (database != null) ? database.insert(table, nullColumnHack, values) : 0;

    }

    public synchronized void execSql(String sql) throws SQLException {

        if (database == null) {

            // Reopens after close() or a failed first open; if this fails again, the statement is
            // skipped without an exception.
            openDatabase();

        }

        if (database != null) {

            database.execSQL(sql);
        }
    }

    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        if (database == null) {

            openDatabase();
        }

        // The isOpen check also covers a non-null handle that has already been closed; both cases
        // are logged and give null.
        if (database != null && database.isOpen()) {
            return database.rawQuery(sql, selectionArgs);
        } else {
            IKLog.info("dbManager db=%s rawQuery=%s: ", database == null ? "null" : "closed", sql);
            return null;
        }
    }

    public static void createAllTables(SQLiteDatabase db) {

        // Builds the newest schema for a fresh install, which never runs onUpgrade, so every
        // column an upgrade step adds must also be present in these builders.
        createMessageTable(db);

        createContactTable(db);

        createFollowingTable(db);

        createPushInfoTable(db);

        createBrowseHistoryTable(db);

        createSearchHistoryTable(db);

        createPlaylistTable(db);

        FeedNotifyDao.createTable(db);
    }

    public static void createSearchHistoryTable(SQLiteDatabase db) {
        StringBuffer mSearchHistoryTableSB = new StringBuffer();
        mSearchHistoryTableSB.append("create table searchhistory(");
        mSearchHistoryTableSB.append("id integer primary key autoincrement,");
        mSearchHistoryTableSB.append("uid integer,");
        mSearchHistoryTableSB.append("title text,");
        // SQLite gives the declared type long NUMERIC affinity, since it contains none of INT,
        // CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB; whole millisecond values are still stored as
        // integers.
        mSearchHistoryTableSB.append("millisecond long, ");
        mSearchHistoryTableSB.append("otherid integer)");
        db.execSQL(mSearchHistoryTableSB.toString());
    }

    public static void createPlaylistTable(SQLiteDatabase db) {
        StringBuffer createSql = new StringBuffer();
        createSql.append("create table playlist(");
        // The text id is the primary key, so inserting an id that already exists fails unless the
        // caller chooses a conflict strategy.
        createSql.append("id text primary key,");
        createSql.append("create_time long,");
        createSql.append("add_time long,");
        createSql.append("name text,");
        createSql.append("author text,");
        createSql.append("source integer,");
        createSql.append("duration long,");
        createSql.append("filepath text)");
        db.execSQL(createSql.toString());
    }

    public static void createFollowingTable(SQLiteDatabase db) {
        StringBuffer mFollowingTableSb = new StringBuffer();
        // if not exists makes a repeat call a no-op, so it is safe when versions 1 and 2 create
        // the table and version 7 drops and recreates it.
        mFollowingTableSb.append("create table if not exists followings (");
        mFollowingTableSb.append("id INTEGER primary key,");
        mFollowingTableSb.append("nick TEXT,");
        mFollowingTableSb.append("level INTEGER,");
        mFollowingTableSb.append("gender INTEGER,");
        mFollowingTableSb.append("description TEXT,");
        mFollowingTableSb.append("portrait TEXT,");
        mFollowingTableSb.append("hometown TEXT,");
        mFollowingTableSb.append("location TEXT,");
        mFollowingTableSb.append("birth TEXT,");
        mFollowingTableSb.append("verified_reason TEXT,");
        mFollowingTableSb.append("third_platform INTEGER,");
        mFollowingTableSb.append("relation TEXT,");
        mFollowingTableSb.append("isSelected Boolean,");
        mFollowingTableSb.append("emotion TEXT,");
        mFollowingTableSb.append("inke_verify INTEGER,");
        mFollowingTableSb.append("verified INTEGER,");

        mFollowingTableSb.append("profession TEXT,");
        mFollowingTableSb.append("gmutex INTEGER,");
        mFollowingTableSb.append("rank_veri INTEGER,");
        mFollowingTableSb.append("good_id TEXT)");
        db.execSQL(mFollowingTableSb.toString());
    }

    public static void dropFollowingTable(SQLiteDatabase db) {
        // A plain drop throws if the table is missing, and the drop-then-create done at version 7
        // discards every stored following row.
        String DROP_TEMP_CONTACT = "drop table followings";
        db.execSQL(DROP_TEMP_CONTACT);
    }

    public static void createPushInfoTable(SQLiteDatabase db) {
        StringBuffer pushTableSb = new StringBuffer();
        // if not exists lets a repeated call pass without error.
        pushTableSb.append("create table if not exists pushinfo (");
        pushTableSb.append("id INTEGER primary key,");
        pushTableSb.append("msgid TEXT,");
        pushTableSb.append("timestamp TEXT,");
        pushTableSb.append("sys INTEGER,");
        pushTableSb.append("abs TEXT,");
        pushTableSb.append("taskid TEXT,");
        pushTableSb.append("type TEXT,");
        pushTableSb.append("needack Boolean,");
        pushTableSb.append("badge TEXT)");
        db.execSQL(pushTableSb.toString());

    }

    public static void addContactTypeColumns(SQLiteDatabase db) {
        // ADD COLUMN throws if the column already exists, so this step can run only once per
        // database; it must run before recreateContactTables, whose copies select these two
        // columns.
        String sql1 = "ALTER TABLE unfollowcontact ADD COLUMN messagetype INTEGER ";
        db.execSQL(sql1);
        String sql2 = "ALTER TABLE unfollowcontact ADD COLUMN contact_type TEXT ";
        db.execSQL(sql2);
        String sql3 = "ALTER TABLE contact ADD COLUMN messagetype INTEGER ";
        db.execSQL(sql3);
        String sql4 = "ALTER TABLE contact ADD COLUMN contact_type TEXT ";
        db.execSQL(sql4);

        ContentValues contentValues = new ContentValues();
        contentValues.put("messagetype", -1);
        contentValues.put("contact_type", 0);
        // A null where clause updates every row, so all existing rows get messagetype -1 and
        // contact_type 0 instead of null in the new columns.
        db.update("unfollowcontact", contentValues, null, null);
        db.update("contact", contentValues, null, null);
    }

    public static void recreateContactTables(SQLiteDatabase db) {
        // Each table is rebuilt by rename, create, copy and drop, which puts the new unread_new
        // column in place among the existing ones.
        String CREATE_TEMP_CONTACT = "alter table contact rename to _temp_contact";
        // The copy is positional: its twelve expressions map one to one onto the twelve new
        // columns, the literal 0 fills unread_new, and ids are carried over unchanged.
        String INSERT_DATA_CONTACT = "insert into contact select id,uid,userinfo,unread,0,contact_type,block,peertype,relation,messagetype,latestmessage,updatetime from _temp_contact";
        String DROP_TEMP_CONTACT = "drop table _temp_contact";
        StringBuffer create_contact = new StringBuffer();
        create_contact.append("create table contact (");
        create_contact.append("id INTEGER primary key autoincrement,");
        create_contact.append("uid Varchar(20),");
        create_contact.append("userinfo TEXT,");
        create_contact.append("unread INTEGER,");
        create_contact.append("unread_new INTEGER,");
        create_contact.append("contact_type TEXT,");
        create_contact.append("block BOOLEAN,");
        create_contact.append("peertype INTEGER,");
        create_contact.append("relation INTEGER,");
        create_contact.append("messagetype INTEGER,");
        create_contact.append("latestmessage TEXT,");
        create_contact.append("updatetime TEXT )");
        db.execSQL(CREATE_TEMP_CONTACT);
        db.execSQL(create_contact.toString());
        db.execSQL(INSERT_DATA_CONTACT);
        db.execSQL(DROP_TEMP_CONTACT);

        String CREATE_TEMP_CONTACT_UNFOLLOW = "alter table unfollowcontact rename to _temp_unfollowcontact";
        // Same positional copy for unfollowcontact, which keeps both tables the same shape.
        String INSERT_DATA_CONTACT_UNFOLLOW = "insert into unfollowcontact select id,uid,userinfo,unread,0,contact_type,block,peertype,relation,messagetype,latestmessage, updatetime from _temp_unfollowcontact";
        String DROP_TEMP_CONTACT_UNFOLLOW = "drop table _temp_unfollowcontact";
        StringBuffer create_contact_unfollow = new StringBuffer();
        create_contact_unfollow.append("create table unfollowcontact (");
        create_contact_unfollow.append("id INTEGER primary key autoincrement,");
        create_contact_unfollow.append("uid Varchar(20),");
        create_contact_unfollow.append("userinfo TEXT,");
        create_contact_unfollow.append("unread INTEGER,");
        create_contact_unfollow.append("unread_new INTEGER,");
        create_contact_unfollow.append("contact_type TEXT,");
        create_contact_unfollow.append("block BOOLEAN,");
        create_contact_unfollow.append("peertype INTEGER,");
        create_contact_unfollow.append("relation INTEGER,");
        create_contact_unfollow.append("messagetype INTEGER,");
        create_contact_unfollow.append("latestmessage TEXT,");
        create_contact_unfollow.append("updatetime TEXT )");
        db.execSQL(CREATE_TEMP_CONTACT_UNFOLLOW);
        db.execSQL(create_contact_unfollow.toString());

        db.execSQL(INSERT_DATA_CONTACT_UNFOLLOW);
        db.execSQL(DROP_TEMP_CONTACT_UNFOLLOW);
    }

    public static void createBrowseHistoryTable(SQLiteDatabase db) {
        StringBuffer contactBuffer = new StringBuffer();
        contactBuffer.append("create table browsehistory (");
        contactBuffer.append("id INTEGER primary key autoincrement,");
        contactBuffer.append("uid INTEGER,");
        contactBuffer.append("userinfo TEXT,");
        // date('now','localtime') stores only the local calendar date as a YYYY-MM-DD string with
        // no time of day, so all rows inserted on the same local day share one value.
        contactBuffer.append("updatetime TIMESTAMP not null default (date('now','localtime')))");
        db.execSQL(contactBuffer.toString());
    }

    public static void createMessageTable(SQLiteDatabase db) {

        StringBuffer msgBuffer = new StringBuffer();
        msgBuffer.append("create table message (");
        msgBuffer.append("id INTEGER primary key autoincrement,");
        msgBuffer.append("msg_id TEXT,");// mid
        msgBuffer.append("message_content TEXT,");// message
        msgBuffer.append("send_state INTEGER,");// sendstate
        msgBuffer.append("peer_id INTEGER,");// peerid
        msgBuffer.append("is_received_message INTEGER,");// issend
        msgBuffer.append("message_type INTEGER,");// messagetype
        msgBuffer.append("peer_type INTEGER,");// type
        msgBuffer.append("createtime TEXT,");
        msgBuffer.append("load_state INTEGER,");
        msgBuffer.append("is_read INTEGER,");
        msgBuffer.append("is_greet INTEGER,");
        msgBuffer.append("greet_reason TEXT,");
        msgBuffer.append("distance TEXT)");

        db.execSQL(msgBuffer.toString());

        // SQLite index names share one namespace across the whole schema, so these indexes, named
        // after their columns, must stay distinct from the ones created on contact.
        String msgIdIndex = "create index msg_id on message (msg_id)";
        String createtimeIndex = "create index createtime on message (createtime)";
        String msgTypeIndex = "create index message_type on message (message_type)";
        String isReadIndex = "create index is_read on message (is_read)";
        String peerIdIndex = "create index peer_id on message (peer_id)";
        String isGreetIndex = "create index is_greet on message (is_greet)";

        db.execSQL(msgIdIndex);
        db.execSQL(createtimeIndex);
        db.execSQL(msgTypeIndex);
        db.execSQL(isReadIndex);
        db.execSQL(peerIdIndex);
        db.execSQL(isGreetIndex);
    }

    public static void createContactTable(SQLiteDatabase db) {

        StringBuffer contactBuffer = new StringBuffer();
        contactBuffer.append("create table contact (");
        contactBuffer.append("id INTEGER primary key autoincrement,");
        contactBuffer.append("uid Varchar(20),");
        contactBuffer.append("userinfo TEXT,");
        contactBuffer.append("unread_count INTEGER,");
        contactBuffer.append("is_blocked INTEGER,");
        contactBuffer.append("peer_type INTEGER,");
        contactBuffer.append("latest_message TEXT,");
        contactBuffer.append("updatetime TEXT,");
        contactBuffer.append("is_greet_c INTEGER,");
        contactBuffer.append("distance TEXT,");
        contactBuffer.append("active_time TEXT,");
        contactBuffer.append("vip_level INTEGER )");
        db.execSQL(contactBuffer.toString());

        String msgUidIndex = "create unique index uid on contact (uid)";
        String peerTypeIndex = "create index peer_type on contact (peer_type)";
        String isGreetIndex = "create index is_greet_c on contact (is_greet_c)";
        db.execSQL(msgUidIndex);
        db.execSQL(peerTypeIndex);
        db.execSQL(isGreetIndex);
    }

    public static void upgradeMessageTable(SQLiteDatabase db) {
        String createTempMessage = "alter table message rename to _temp_message";
        // Positional copy of fourteen values into fourteen columns: sendstate fills both
        // send_state and load_state, is_read becomes 1, is_greet 0, and greet_reason and distance
        // empty strings; adding a column to createMessageTable without extending this list makes
        // the insert fail.
        String insert_data_message = "insert into message select id,mid,message,sendstate,peerid,issend,messagetype,type,createtime,sendstate,1,0,'','' from _temp_message";
        String drop_temp_message = "drop table _temp_message";
        db.execSQL(createTempMessage);
        // Reusing createMessageTable gives upgraded databases the same columns and indexes as
        // fresh installs.
        createMessageTable(db);
        db.execSQL(insert_data_message);
        db.execSQL(drop_temp_message);
    }

    public static void upgradeContactTable(SQLiteDatabase db) {
        String createTempContact = "alter table contact rename to _temp_contact";
        // id is left out, so autoincrement assigns new ids; unread_count takes unread, is_blocked
        // is reset to 0, is_greet_c is 0 for rows from the old contact table, and vip_level stays
        // null.
        String insert_data_contact = "insert into contact  (uid,userinfo,unread_count,is_blocked,peer_type,latest_message,updatetime,is_greet_c) select  uid,userinfo,unread,0,peertype,latestmessage,updatetime,0 from _temp_contact";
        String insert_data_unfollowcontact = "insert into contact  (uid,userinfo,unread_count,is_blocked,peer_type,latest_message,updatetime,is_greet_c) select  uid,userinfo,unread,0,peertype,latestmessage,updatetime,1 from unfollowcontact";
        String drop_temp_contact = "drop table _temp_contact";
        String drop_unfollowcontact = "drop table unfollowcontact";
        db.execSQL(createTempContact);
        createContactTable(db);
        // unfollowcontact rows are copied first with is_greet_c 1, so they get the lower new ids;
        // because createContactTable has already put a unique index on uid, a uid found in both
        // sources makes the second insert throw.
        db.execSQL(insert_data_unfollowcontact);
        db.execSQL(insert_data_contact);
        db.execSQL(drop_temp_contact);
        db.execSQL(drop_unfollowcontact);
    }


    /**
     * modify add vip level
     */
    public static void addVipLevelColumn(SQLiteDatabase db) {
        // default 0 makes every existing row read vip_level as 0 rather than null.
        String add_column = "alter table contact add column vip_level integer default 0";

        // if exists turns this into a no-op on databases that never had the index.
        String drop_index_updatetime = "drop index if exists updatetime";

        db.execSQL(add_column);
        db.execSQL(drop_index_updatetime);

    }

}

/*
 * Persists per-feed notification rows in the SQLite table "feednotify" through the shared database
 * held by DbManager, and reads them back newest first. Each instance method first checks that the
 * shared database is open, and otherwise does nothing or returns a default. Calls made before the
 * database exists or after it is closed are therefore skipped without error. Rows are keyed by a
 * text id: save replaces an existing row with that id, and the latest-row helpers are built on
 * queryList with a limit of one. The static methods build and migrate the schema on the database
 * they are handed, so they do not depend on DbManager holding one.
 */
package com.quavatro.cyvozo.business.main.notification.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.common.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class FeedNotifyDao implements NotifyDao {
    /**
     * Table name used by the instance methods; the static schema methods spell the name out in
     * their SQL instead.
     */
    private final String tableName = "feednotify";

    @Override
    public void updateReadCount(String id, int read_count) {
        ContentValues cv = new ContentValues();
        cv.put("read_count", read_count);
        if (DbManager.getInstance().database != null) {
            DbManager.getInstance().database.update(tableName, cv, "id=?", new String[]{id});
        }
    }

    @Override
    public List<DynamicNotifyDaoModel> queryList(int limit) {
        // Stays null when the database is not open, so callers can tell "no database" (null) apart
        // from "no rows" (an empty list).
        List<DynamicNotifyDaoModel> notifyDaoModelList = null;
        if (DbManager.getInstance().database != null) {
            notifyDaoModelList = new ArrayList<>();
            // Rows come ordered by update_time descending and capped at limit, which is passed as
            // the LIMIT text; a limit of 1 yields only the newest row.
            Cursor cursor = DbManager.getInstance().database.query(tableName, null, null, null, null,
                    null, "update_time desc", String.valueOf(limit));
            try {
                // The do/while reads the current row before advancing, so this count check is what
                // keeps an empty cursor from being read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DynamicNotifyDaoModel notifyDaoModel = new DynamicNotifyDaoModel();
                        notifyDaoModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                        notifyDaoModel.setFeed_id(cursor.getLong(cursor.getColumnIndex("feed_id")));
                        notifyDaoModel.setFeed_text(cursor.getString(cursor.getColumnIndex("feed_text")));
                        notifyDaoModel.setFeed_type(cursor.getInt(cursor.getColumnIndex("feed_type")));
                        notifyDaoModel.setFeed_cover(cursor.getString(cursor.getColumnIndex("feed_cover")));
                        notifyDaoModel.setNotify_type(cursor.getString(cursor.getColumnIndex("notify_type")));
                        notifyDaoModel.setTotal_count(cursor.getInt(cursor.getColumnIndex("total_count")));
                        notifyDaoModel.setRead_count(cursor.getInt(cursor.getColumnIndex("read_count")));
                        notifyDaoModel.setUpdate_time(cursor.getLong(cursor.getColumnIndex("update_time")));
                        notifyDaoModel.setLast_text(cursor.getString(cursor.getColumnIndex("last_text")));
                        notifyDaoModel.setLast_user_gender(cursor.getInt(cursor.getColumnIndex("last_user_gender")));
                        notifyDaoModel.setLast_user_id(cursor.getLong(cursor.getColumnIndex("last_user_id")));
                        notifyDaoModel.setLast_user_level(cursor.getInt(cursor.getColumnIndex("last_user_level")));
                        notifyDaoModel.setLast_user_location(cursor.getString(cursor.getColumnIndex("last_user_location")));
                        notifyDaoModel.setLast_user_nick(cursor.getString(cursor.getColumnIndex("last_user_nick")));
                        notifyDaoModel.setLast_user_portrait(cursor.getString(cursor.getColumnIndex("last_user_portrait")));
                        notifyDaoModel.setLink(cursor.getString(cursor.getColumnIndex("link")));
                        notifyDaoModelList.add(notifyDaoModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failure while reading is only logged; rows read before it stay in the returned
                // list.
                e.printStackTrace();
            } finally {
                // Runs whether reading succeeded or not, so the cursor is closed on every path.
                CloseUtils.close(cursor);
            }
        }
        return notifyDaoModelList;
    }

    @Override
    public void deleteById(String id) {
        if (DbManager.getInstance().database != null) {
            DbManager.getInstance().database.delete(tableName, "id = ? ", new String[]{id});
        }
    }

    @Override
    public void save(DynamicNotifyDaoModel model) {
        // A null model is dropped the same way as a closed database, with no error.
        if (DbManager.getInstance().database == null || model == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("id", model.getId());
        cv.put("feed_id", model.getFeed_id());
        cv.put("feed_text", model.getFeed_text());
        cv.put("feed_type", model.getFeed_type());
        cv.put("feed_cover", model.getFeed_cover());
        cv.put("notify_type", model.getNotify_type());
        cv.put("total_count", model.getTotal_count());
        cv.put("read_count", model.getRead_count());
        cv.put("update_time", model.getUpdate_time());
        cv.put("last_text", model.getLast_text());
        cv.put("last_user_gender", model.getLast_user_gender());
        cv.put("last_user_id", model.getLast_user_id());
        cv.put("last_user_level", model.getLast_user_level());
        cv.put("last_user_location", model.getLast_user_location());
        cv.put("last_user_nick", model.getLast_user_nick());
        cv.put("last_user_portrait", model.getLast_user_portrait());
        cv.put("link", model.getLink());
        // CONFLICT_REPLACE turns this into an upsert on the id primary key: saving a model whose
        // id is already stored removes the old row and inserts this one, so every column,
        // read_count included, takes the model's values.
        DbManager.getInstance().database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public int getUnreadCount() {
        if (DbManager.getInstance().database == null) {
            return 0;
        }
        // Sums the unread gap of each row, counting only rows where total_count exceeds
        // read_count: rows with total 5/read 2 and total 3/read 3 give 3, and a row whose read
        // count is above its total cannot pull the sum down.
        Cursor cursor = DbManager.getInstance().database.query(tableName,
                new String[]{"sum(total_count - read_count)"}, "total_count > read_count", null, null, null, null);
        try {
            // moveToFirst fails on an empty cursor, which falls back to 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            CloseUtils.close(cursor);
        }
    }

    @Override
    public String getLatestText() {
        DynamicNotifyDaoModel latest = latest();
        return latest == null ? null : latest.getLast_text();
    }

    @Override
    public long getLatestUpdateTime() {
        DynamicNotifyDaoModel latest = latest();
        return latest == null ? 0L : latest.getUpdate_time();
    }

    /**
     * Shared by getLatestText and getLatestUpdateTime; null when the database is closed or the
     * table is empty.
     */
    private DynamicNotifyDaoModel latest() {
        List<DynamicNotifyDaoModel> list = queryList(1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Takes the database directly, so it can run while the database is being created; the column
     * names here match the keys written by save and read by queryList.
     */
    public static void createTable(SQLiteDatabase db) {

        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("feednotify").append("(")
                .append("id text primary key,")
                .append("feed_id long,")
                .append("feed_text text,")
                .append("feed_type integer,")
                .append("feed_cover text,")
                .append("notify_type text,")
                .append("total_count integer,")
                .append("read_count integer,")
                .append("update_time long,")
                .append("last_text text,")
                .append("last_user_gender integer,")
                .append("last_user_id long,")
                .append("last_user_level integer,")
                .append("last_user_location text,")
                .append("last_user_nick text,")
                .append("last_user_portrait text,")
                .append("link text")
                .append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Adds the link column to a feednotify table created without one; execSQL throws if the column
     * already exists, so it can run only once per database.
     */
    public static void addLinkColumn(SQLiteDatabase db) {
        String db_add_link_column = "alter table feednotify add column link text";
        db.execSQL(db_add_link_column);
    }

    /**
     * Alters the followings table, not feednotify; like the link migration, it throws if good_id
     * already exists.
     */
    public static void addGoodIdColumn(SQLiteDatabase db) {
        String db_add_goodId_column = "alter table followings add column good_id text";
        db.execSQL(db_add_goodId_column);
    }
}

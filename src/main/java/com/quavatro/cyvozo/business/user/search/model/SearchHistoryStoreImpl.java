/*
 * Keeps per-user search history in the searchhistory SQLite table on DbManager's shared database,
 * keyed by uid and ordered by the millisecond column. A save replaces any earlier row with the
 * same title for that user and trims the user's history to the newest 19 older rows plus the new
 * one, all inside one transaction. When the database is not open, save returns false, load returns
 * null and delete does nothing.
 */
package com.quavatro.cyvozo.business.user.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.common.db.DbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHistoryStoreImpl implements SearchHistoryStore {

    private final String TABLE_NAME = "searchhistory";

    @Override
    public boolean saveHistory(SearchHistoryModel item) {

        // Rejects a null item, an empty title, or a zero uid or otherId without touching the
        // database.
        if (item == null || TextUtils.isEmpty(item.title) || item.uid == 0 || item.otherId == 0 ||
                DbManager.getInstance().database == null) {
            return false;
        }

        try {
            DbManager.getInstance().database.beginTransaction();
            // Removing the same title first means repeating a search moves it to the newest
            // position instead of adding a duplicate row.
            DbManager.getInstance().database.delete(TABLE_NAME, "title = ? and uid = ? ",
                                                    new String[]{String.valueOf(item.title), String.valueOf(item.uid)});
            // Reads the 19 newest remaining rows inside the same transaction, so with the new item
            // the user keeps at most 20 rows, which is the limit SearchHistoryManager loads.
            List<SearchHistoryModel> list = loadHistory(item.uid, 19);
            if (list == null) {
                list = new ArrayList<>();
            }

            // 清空该用户的记录后按时间重新写入（保留最近的19条加上本条）
            deleteHistory(item.uid);
            // Insertion order does not matter, since loadHistory sorts by millisecond when
            // reading.
            list.add(item);
            Iterator<SearchHistoryModel> iterator = list.iterator();

            while (iterator.hasNext()) {
                SearchHistoryModel insert = iterator.next();
                ContentValues cv = new ContentValues();
                cv.put("uid", insert.uid);
                cv.put("title", insert.title);
                cv.put("millisecond", insert.millisecond);
                cv.put("otherid", insert.otherId);
                DbManager.getInstance().database.insert(TABLE_NAME, null, cv);
            }

            DbManager.getInstance().database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The inTransaction check makes endTransaction run only while a transaction is open,
            // for example not when beginTransaction itself threw.
            if (DbManager.getInstance().database != null && DbManager.getInstance().database.inTransaction()) {
                DbManager.getInstance().database.endTransaction();
            }
        }

        return true;
    }


    @Override
    public List<SearchHistoryModel> loadHistory(int uid, int number) {
        if (DbManager.getInstance().database == null) {
            return null;
        }


        List<SearchHistoryModel> searchHistoryModelList = new ArrayList<SearchHistoryModel>();
        // Rows come back newest first, with number passed as the SQL LIMIT; for example, number 20
        // returns at most the 20 most recent rows for uid.
        Cursor cursor = DbManager.getInstance().database.query(TABLE_NAME, null, "uid = ? ",
                                                               new String[]{String.valueOf(uid)}, null, null,
                                                               "millisecond desc", String.valueOf(number));
        try {
            // A user with no rows gets an empty list, not null; null is returned only when the
            // database is not open.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    SearchHistoryModel model = new SearchHistoryModel();
                    model.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.millisecond = cursor.getLong(cursor.getColumnIndex("millisecond"));
                    model.otherId = cursor.getLong(cursor.getColumnIndex("otherid"));
                    searchHistoryModelList.add(model);
                } while (cursor.moveToNext());

            }
        } finally {
            // The cursor is closed even if reading a column throws.
            CloseUtils.close(cursor);

        }

        return searchHistoryModelList;
    }

    @Override
    public void deleteHistory(int uid) {
        if (DbManager.getInstance().database == null) {
            return;
        }
        DbManager.getInstance().database.delete(TABLE_NAME, "uid = ? ", new String[]{String.valueOf(uid)});
    }

}

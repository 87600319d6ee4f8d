/*
 * Keeps a local copy of followed users in the "followings" table of DbManager's database, mapping
 * each UserFollowingOrFanModel's user fields to columns on write and back to models on read.
 * saveAll does all the inserting, and save wraps a single model into it. exists guards inserts
 * against duplicate ids, and search pages through rows matching a keyword. count, clear and
 * deleteById cover the rest of FollowStore. Writes go through DbManager.getInstance().database
 * under DbManager.lock; reads go through DbManager's query helpers.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class FollowDbStore implements FollowStore {

    /**
     * Table name used by every query here except exists, which spells "followings" out in its SQL.
     */
    private final String tableName = "followings";

    @Override
    public boolean saveAll(List<UserFollowingOrFanModel> list) {
        // Null or empty input returns false before any lock is taken or transaction opened.
        if (list == null || list.size() < 1) {
            return false;
        }

        // Holds DbManager.lock for the whole transaction, so other writers using the same lock
        // cannot interleave with it.
        synchronized (DbManager.lock) {
            // Stays false unless the loop finishes without throwing. It still becomes true when
            // every item is skipped: a list holding one null model returns true with no row
            // written.
            boolean result = false;
            if (DbManager.getInstance().database == null) {
                return false;
            }

            try {
                DbManager.getInstance().database.beginTransaction();

                for (UserFollowingOrFanModel userFollowingOrFanModel : list) {
                    // Skipped entries are neither inserted nor treated as a failure.
                    if (userFollowingOrFanModel == null || userFollowingOrFanModel.user == null) {
                        continue;
                    }
                    // An id already stored is left as it is, so saving a following again never
                    // overwrites its stored fields.
                    if (exists(userFollowingOrFanModel.user.id)) {
                        continue;
                    }

                    ContentValues contentValues = new ContentValues();
                    UserModel user = userFollowingOrFanModel.user;
                    contentValues.put("id", user.id);
                    contentValues.put("nick", user.nick);
                    contentValues.put("level", user.level);
                    contentValues.put("gender", user.gender);
                    contentValues.put("description", user.description);
                    contentValues.put("portrait", user.getPortrait());
                    contentValues.put("hometown", user.hometown);
                    contentValues.put("location", user.location);
                    contentValues.put("birth", user.birth);
                    contentValues.put("verified_reason", user.verified_reason);
                    contentValues.put("third_platform", user.third_platform);
                    // Every row written here is tagged "following", whatever relation the model
                    // carried; search reads this column back into model.relation.
                    contentValues.put("relation", "following");
                    contentValues.put("isSelected", userFollowingOrFanModel.isSelected);
                    contentValues.put("emotion", user.emotion);
                    contentValues.put("inke_verify", user.inke_verify);
                    contentValues.put("verified", user.verified);
                    contentValues.put("profession", user.profession);
                    contentValues.put("gmutex", user.gmutex);
                    contentValues.put("rank_veri", user.rank_veri);
                    contentValues.put("good_id", user.good_id);
                    DbManager.getInstance().database.insert(tableName, null, contentValues);
                }

                // Marks the transaction for commit; it is reached only when the loop finishes, so
                // an exception on any insert leaves it unmarked.
                DbManager.getInstance().database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // endTransaction commits when setTransactionSuccessful ran and otherwise rolls
                    // back every insert of this call. The inTransaction check avoids ending a
                    // transaction that beginTransaction never opened. Exceptions here are dropped
                    // so the computed result is still returned.
                    if (DbManager.getInstance().database != null
                            && DbManager.getInstance().database.inTransaction()) {
                        DbManager.getInstance().database.endTransaction();
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
    }

    @Override
    public int count() {
        // COUNT(id) yields a single row; a null cursor leaves the count at 0.
        Cursor cursor = DbManager.getInstance().rawQuery("SELECT COUNT(id) AS userNum FROM " + tableName, null);
        int count = 0;
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("userNum"));
            }
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return count;
    }

    @Override
    public void clear() {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("delete");
            builder.append(" from ");
            builder.append(tableName);
            String sql = builder.toString();
            // Removes every row; any failure is swallowed, so callers get no sign it did not
            // happen.
            DbManager.getInstance().execSql(sql);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean save(UserFollowingOrFanModel model) {
        // Goes through saveAll, so a single model gets the same null and duplicate-id skipping and
        // the same transaction.
        List<UserFollowingOrFanModel> list = new ArrayList<>();
        list.add(model);
        return saveAll(list);
    }

    @Override
    public boolean deleteById(int uid) {
        int key = DbManager.getInstance().delete(tableName, "id = ? ", new String[]{uid + ""});
        // True only when exactly one row with that id was removed; no match gives false.
        if (key == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean exists(int uid) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            // A failed query returns false from the catch, the same answer as "not stored".
            cursor = DbManager.getInstance().rawQuery("select id from followings where id = " + uid, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                } else {
                    exist = false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return exist;
    }

    @Override
    public List<UserFollowingOrFanModel> search(String keyword, int offset, int length) {
        List<UserFollowingOrFanModel> list = new ArrayList<>();
        // Matches the keyword as a substring of id, nick or good_id, highest id first. The limit
        // string "offset,length" is SQLite's offset-then-count form, so offset 20 with length 20
        // gives rows 21 to 40 of the match.
        Cursor cursor = DbManager.getInstance().query(tableName, null,
                "id like ? or nick like ? or good_id like ?",
                new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"},
                null, null, "id desc", offset + "," + length);

        try {
            // No match or a null cursor returns the empty list, not null.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                do {
                    UserFollowingOrFanModel model = new UserFollowingOrFanModel();
                    // isSelected is stored as an integer, so any nonzero value reads back as true.
                    model.isSelected = cursor.getInt(cursor.getColumnIndex("isSelected")) != 0;
                    model.relation = cursor.getString(cursor.getColumnIndex("relation"));

                    UserModel user = new UserModel();
                    user.id = cursor.getInt(cursor.getColumnIndex("id"));
                    user.nick = cursor.getString(cursor.getColumnIndex("nick"));
                    user.level = cursor.getInt(cursor.getColumnIndex("level"));
                    user.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                    user.description = cursor.getString(cursor.getColumnIndex("description"));
                    user.portrait = cursor.getString(cursor.getColumnIndex("portrait"));
                    user.hometown = cursor.getString(cursor.getColumnIndex("hometown"));
                    user.location = cursor.getString(cursor.getColumnIndex("location"));
                    user.birth = cursor.getString(cursor.getColumnIndex("birth"));
                    user.verified_reason = cursor.getString(cursor.getColumnIndex("verified_reason"));
                    user.third_platform = cursor.getString(cursor.getColumnIndex("third_platform"));
                    user.emotion = cursor.getString(cursor.getColumnIndex("emotion"));
                    user.inke_verify = cursor.getInt(cursor.getColumnIndex("inke_verify"));
                    user.profession = cursor.getString(cursor.getColumnIndex("profession"));
                    user.gmutex = cursor.getString(cursor.getColumnIndex("gmutex"));
                    user.rank_veri = cursor.getInt(cursor.getColumnIndex("rank_veri"));
                    user.good_id = cursor.getString(cursor.getColumnIndex("good_id"));

                    model.user = user;
                    list.add(model);
                } while (cursor.moveToNext());
            }
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        return list;
    }
}

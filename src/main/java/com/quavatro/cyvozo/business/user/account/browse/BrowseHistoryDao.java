/*
 * Performs the SQLite reads and writes behind the browse history, where each browsehistory row
 * holds a uid, a JSON copy of the viewed user and an updatetime day string. Deletes and the save
 * hold DbManager.lock so they do not interleave, while the paged query reads without it. Retention
 * is worked out from the current clock: rows dated 15 days back or earlier are deleted, and the
 * list query shows only the last 14 days plus today. Days are compared as yyyy-MM-dd strings,
 * whose text order matches calendar order.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class BrowseHistoryDao
{

    /**
     * Equals 86,400,000 milliseconds, one day.
     */
    private static long DAY_MILLIS = 0x5265c00L;
    private static int KEEP_DAYS = 15;

    public BrowseHistoryDao()
    {
    }

    public static int deleteAllRecords()
    {
        int deleted;
        synchronized(DbManager.lock)
        {
            // A null where clause deletes every row, and the count removed is returned.
            deleted = DbManager.getInstance().delete("browsehistory", (String) null, (String[]) null);
        }
        return deleted;
    }

    public static int deleteBrowseRecord(int id)
    {
        int deleted;
        synchronized(DbManager.lock)
        {
            deleted = DbManager.getInstance().delete("browsehistory", "id=?", new String[] {
                String.valueOf(id)
            });
        }
        return deleted;
    }

    public static int deleteExpiredRecords()
    {
        // The cutoff is today minus 15 days, so with today as day D a row dated D-15 or earlier is
        // removed and a row dated D-14 stays.
        String endDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis() - DAY_MILLIS * (long)KEEP_DAYS));
        int deleted;
        synchronized(DbManager.lock)
        {
            deleted = DbManager.getInstance().delete("browsehistory", "updatetime<=?", new String[] {
                endDate
            });
        }
        return deleted;
    }

    public static ArrayList<BrowseHistoryItem> queryBrowseList(int page, int count)
    {
        ArrayList<BrowseHistoryItem> records = new ArrayList<BrowseHistoryItem>();
        // Pages start at 1; zero or a negative page gives an empty list without querying.
        if(page < 1)
            return records;
        // The window starts one day after the delete cutoff, at 14 days back, so rows dated D-15
        // stay hidden even if the cleanup has not run yet.
        String endDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis() - DAY_MILLIS * (long)(KEEP_DAYS - 1)));
        // Rows come newest insert first; limit and offset select the page, e.g. page 3 with count
        // 20 gives offset 40, which is rows 41 to 60.
        String sql = "select * from browsehistory where updatetime >= ? order by id desc limit ? offset ?";
        Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[] {
            endDate, String.valueOf(count), String.valueOf((page - 1) * count)
        });
        if(cursor != null)
        {
            BrowseHistoryItem item;
            try
            {
                for(; cursor.moveToNext(); records.add(item))
                {
                    item = new BrowseHistoryItem();
                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    item.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
                    // userinfo holds the JSON written by userToJson, parsed back into a fresh
                    // UserModel for each row.
                    item.setUserInfo(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("userinfo")), UserModel.class));
                }
            }
            catch(Exception exception)
            {
                // A failure partway through keeps the rows already added and returns them, and the
                // finally block always closes the cursor.
                ThrowableExtension.printStackTrace(exception);
            }
            finally
            {
                IoUtils.closeQuietly(cursor);
            }
        }
        return records;
    }

    public static int saveBrowseRecord(UserModel user)
    {
        int rowId = 0;
        if(user == null)
            return rowId;
        try
        {
            synchronized(DbManager.lock)
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String today = dateFormat.format(new Date());
                // Keep only one record per user and day
                DbManager.getInstance().delete("browsehistory", "uid=? and updatetime=?", new String[] {
                    String.valueOf(user.id), today
                });
                // The values set only uid and userinfo; no updatetime is written here.
                ContentValues values = new ContentValues();
                values.put("uid", Integer.valueOf(user.id));
                values.put("userinfo", userToJson(user).toString());
                // The insert's long row id is narrowed to int and becomes the result.
                rowId = (int)DbManager.getInstance().insert("browsehistory", null, values);
            }
        }
        catch(Exception exception)
        {
            // Debug builds report the error and rethrow it, while release builds only report it
            // and return rowId, which stays 0 if the failure came before the insert.
            if(ResourceUtils.isDebug())
            {
                CrashReport.postCatchedException(new Exception("BrowseHistoryDao.insertUpdateRecord()", exception));
                throw exception;
            } else
            {
                CrashReport.postCatchedException(new Exception("BrowseHistoryDao.insertUpdateRecord()", exception));
            }
        }
        return rowId;
    }

    /**
     * Puts the six shown fields into a JSONObject through RequestParams built with an empty
     * string; this is the JSON that queryBrowseList later parses with Gson.
     */
    public static JSONObject userToJson(UserModel user)
    {
        RequestParams requestParams = new RequestParams("");
        requestParams.addParam("id", user.id);
        requestParams.addParam("nick", user.nick);
        requestParams.addParam("portrait", user.getPortrait());
        requestParams.addParam("gender", user.gender);
        requestParams.addParam("description", user.description);
        requestParams.addParam("level", user.level);
        return requestParams.transToJson();
    }
}

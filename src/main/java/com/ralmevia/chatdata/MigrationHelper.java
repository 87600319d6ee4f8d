/*
 * Rebuilds the tables of the given greenDAO DAOs during a schema upgrade while keeping their rows.
 * migrate runs three passes in a fixed order. First each existing table is copied into NAME_TEMP.
 * Then every DAO's static dropTable and createTable are called by reflection. Last, the columns
 * found in both the temp table and the new definition are copied back and the temp table is
 * dropped. No transaction is opened here; all SQL runs on the caller's db.
 */
package com.ralmevia.chatdata;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级时迁移表: each DAO's table is copied to a temp table, dropped, created in its new form,
 * and the columns that both forms share are copied back.
 */
public final class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Every copy is made before any drop, so the rebuilt tables can get their rows back.
        generateTempTables(db, daoClasses);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // Passing true gives DROP TABLE IF EXISTS and CREATE TABLE IF NOT EXISTS. A failed
            // call is only logged by callStatic, and the loop goes on with the next DAO.
            callStatic(daoClass, "dropTable", db, true);
            callStatic(daoClass, "createTable", db, true);
        }
        restoreData(db, daoClasses);
    }

    @SafeVarargs
    private static void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            // A table absent before the upgrade gets no copy, so restoreData skips it and the new
            // table starts empty.
            if (!tableExists(db, tableName)) {
                continue;
            }
            String tempTableName = tableName + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            db.execSQL("CREATE TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
        }
    }

    @SafeVarargs
    private static void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + TEMP_SUFFIX;
            if (!tableExists(db, tempTableName)) {
                continue;
            }
            List<String> oldColumns = getColumns(db, tempTableName);
            List<String> shared = new ArrayList<>();
            // Take old columns id, peer_id and new columns id, peer_id, blocks_content: only id
            // and peer_id are copied, and blocks_content gets no value. Old columns missing from
            // the new form are lost when the temp table is dropped.
            for (String column : daoConfig.allColumns) {
                if (oldColumns.contains(column)) {
                    shared.add("\"" + column + "\"");
                }
            }
            // With no shared column there is nothing to insert, but the temp table is still
            // dropped below.
            if (!shared.isEmpty()) {
                String columns = TextUtils.join(",", shared);
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + columns + ") SELECT " + columns
                        + " FROM \"" + tempTableName + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, yet the cursor still reports the column names.
            cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void callStatic(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            Log.i(TAG, name + " failed for " + daoClass.getSimpleName() + ": " + e.getMessage());
        }
    }
}

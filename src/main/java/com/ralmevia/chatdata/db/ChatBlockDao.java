/*
 * Maps ChatBlock objects to rows of the CHAT_BLOCK table for greenDAO. createTable and dropTable
 * manage the table, bindValues writes an entity into a statement, and readKey and the two
 * readEntity methods read a row back from a cursor. Column positions tie these together: the
 * column with ordinal i is read at cursor offset offset+i and bound at statement index i+1. The id
 * may be null until insert; SQLite then assigns it and updateKeyAfterInsert stores it on the
 * entity.
 */
package com.ralmevia.chatdata.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralmevia.chatdata.entity.ChatBlock;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_BLOCK": one row of message blocks per peer.
 */
public class ChatBlockDao extends AbstractDao<ChatBlock, Long> {

    public static final String TABLENAME = "CHAT_BLOCK";

    /**
     * Each ordinal is the cursor offset read in readEntity and one less than the bind index in
     * bindValues.
     */
    public static class Properties {
        public final static Property propId = new Property(0, Long.class, "id", true, "id");
        public final static Property propPeerId = new Property(1, int.class, "peer_id", false, "peer_id");
        public final static Property propBlocksContent = new Property(2, String.class, "blocks_content", false, "blocks_content");
    }

    public ChatBlockDao(DaoConfig config) {
        super(config);
    }

    public ChatBlockDao(DaoConfig config, ChatDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // MigrationHelper finds this method and dropTable by reflection with the signature
        // (Database, boolean). A changed signature makes that rebuild log a failure and skip the
        // step.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_BLOCK\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"peer_id\" INTEGER NOT NULL ," + // 1: peer_id
                "\"blocks_content\" TEXT);"); // 2: blocks_content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_BLOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatBlock entity) {
        // Clearing first matters because null fields are skipped below. A value left from the
        // previous entity would otherwise be written again; unbound parameters are NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, which lets AUTOINCREMENT choose the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPeer_id());

        String blocks_content = entity.getBlocks_content();
        if (blocks_content != null) {
            stmt.bindString(3, blocks_content);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; a column change must be made in both
     * overloads and in readEntity.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatBlock entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPeer_id());

        String blocks_content = entity.getBlocks_content();
        if (blocks_content != null) {
            stmt.bindString(3, blocks_content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatBlock readEntity(Cursor cursor, int offset) {
        ChatBlock entity = new ChatBlock( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // peer_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // blocks_content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatBlock entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // peer_id is NOT NULL in the table, so it is read without a null check.
        entity.setPeer_id(cursor.getInt(offset + 1));
        entity.setBlocks_content(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatBlock entity, long rowId) {
        // rowId is the key SQLite assigned. Storing it lets later updates and deletes of the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatBlock entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatBlock entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

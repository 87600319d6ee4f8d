/*
 * Maps ChatContact entities to the CHAT_CONTACT table for greenDAO. Properties fixes each field's
 * ordinal and column name, and createTable builds the table plus a unique index on peer_id. The
 * two bindValues overloads write an entity into a statement using parameter index ordinal+1. The
 * readEntity methods read a cursor row back using column offset+ordinal. Nullable fields (id, the
 * three text columns and relation) are bound or read only when present. All other columns are
 * declared NOT NULL.
 */
package com.ralmevia.chatdata.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralmevia.chatdata.entity.ChatContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @class 描述 本地会话table
 */
public class ChatContactDao extends AbstractDao<ChatContact, Long> {

    public static final String TABLENAME = "CHAT_CONTACT";

    /**
     * Each ordinal matches the column position used by createTable, bindValues and readEntity;
     * adding or reordering a property means changing all four together.
     */
    public static class Properties {
        public final static Property propId = new Property(0, Long.class, "id", true, "id");
        public final static Property propPeerId = new Property(1, int.class, "peer_id", false, "peer_id");
        public final static Property propCreateTime = new Property(2, long.class, "create_time", false, "create_time");
        public final static Property propUpdateTime = new Property(3, long.class, "update_time", false, "update_time");
        /**
         * Property names can differ from column names: last_msgid maps to last_msg_id, last_msg to
         * last_msg_info and contact_user to peer_info.
         */
        public final static Property propLastMsgId = new Property(4, long.class, "last_msgid", false, "last_msg_id");
        public final static Property propLastMsgInfo = new Property(5, String.class, "last_msg", false, "last_msg_info");
        public final static Property propPeerInfo = new Property(6, String.class, "contact_user", false, "peer_info");
        public final static Property propUnreadCount = new Property(7, int.class, "unread_count", false, "unread_count");
        public final static Property propContactType = new Property(8, int.class, "contact_type", false, "contact_type");
        public final static Property propStatus = new Property(9, String.class, "status", false, "status");
        public final static Property propTopWeight = new Property(10, int.class, "top_weight", false, "top_weight");
        public final static Property propLocalUpdateTime = new Property(11, long.class, "local_update_time", false, "local_update_time");
        public final static Property propDeleteFlag = new Property(12, int.class, "delete_flag", false, "delete_flag");
        public final static Property propVersionId = new Property(13, long.class, "version_id", false, "version_id");
        public final static Property propUnreadGiftCount = new Property(14, int.class, "unread_gift_count", false, "unread_gift_count");
        public final static Property propSortKey = new Property(15, long.class, "sort_key", false, "sort_key");
        public final static Property propStick = new Property(16, int.class, "stick", false, "stick");
        /**
         * relation is the only boxed numeric field besides id, so it alone among the integers may
         * be NULL in the table.
         */
        public final static Property propRelation = new Property(17, Integer.class, "relation", false, "relation");

    }

    public ChatContactDao(DaoConfig config, ChatDaoSession session) {
        super(config, session);
    }


    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index use IF NOT EXISTS, so calling this
        // on an existing schema does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONTACT\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"peer_id\" INTEGER NOT NULL ," + // 1: peer_id
                "\"create_time\" INTEGER NOT NULL ," + // 2: create_time
                "\"update_time\" INTEGER NOT NULL ," + // 3: update_time
                "\"last_msg_id\" INTEGER NOT NULL ," + // 4: last_msg_id
                "\"last_msg_info\" TEXT," + // 5: last_msg_info
                "\"peer_info\" TEXT," + // 6: peer_info
                "\"unread_count\" INTEGER NOT NULL ," + // 7: unread_count
                "\"contact_type\" INTEGER NOT NULL ," + // 8: contact_type
                "\"status\" TEXT," + // 9: status
                "\"top_weight\" INTEGER NOT NULL ," + // 10: top_weight
                "\"local_update_time\" INTEGER NOT NULL ," + // 11: local_update_time
                "\"delete_flag\" INTEGER NOT NULL ," + // 12: delete_flag
                "\"version_id\" INTEGER NOT NULL ," + // 13: version_id
                "\"unread_gift_count\" INTEGER NOT NULL ," + // 14: unread_gift_count
                "\"sort_key\" INTEGER NOT NULL ," + // 15: sort_key
                "\"stick\" INTEGER NOT NULL ," + // 16: stick
                "\"relation\" INTEGER);"); // 17: relation
        // The unique index allows at most one contact row per peer_id; inserting a second row for
        // the same peer fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_CONTACT_peer_id ON \"CHAT_CONTACT\"" +
                " (\"peer_id\" ASC);");

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONTACT\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContact entity) {
        // Statements are reused, so clearing first keeps a null field from inheriting the previous
        // entity's bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id binds as NULL, which lets AUTOINCREMENT choose the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are ordinal plus one: peer_id has ordinal 1 and binds at 2, and
        // relation has ordinal 17 and binds at 18.
        stmt.bindLong(2, entity.getPeer_id());
        stmt.bindLong(3, entity.getCreate_time());
        stmt.bindLong(4, entity.getUpdate_time());
        stmt.bindLong(5, entity.getLast_msgid());


        // Text columns allow NULL, so a null string is left unbound instead of being bound as an
        // empty value.
        String last_msg = entity.getLast_msg();
        if (last_msg != null) {
            stmt.bindString(6, last_msg);
        }


        String contact_user = entity.getContact_user();

        if (contact_user != null) {
            stmt.bindString(7, contact_user);
        }

        stmt.bindLong(8, entity.getUnread_count());
        stmt.bindLong(9, entity.getContact_type());


        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        stmt.bindLong(11, entity.getTop_weight());
        stmt.bindLong(12, entity.getLocal_update_time());
        stmt.bindLong(13, entity.getDelete_flag());
        stmt.bindLong(14, entity.getVersion_id());
        stmt.bindLong(15, entity.getUnread_gift_count());
        stmt.bindLong(16, entity.getSort_key());
        stmt.bindLong(17, entity.getStick());

        // relation is unboxed only when present; a null relation stays NULL in the row.
        Integer relation = entity.getRelation();
        if (relation != null) {
            stmt.bindLong(18, relation);
        }
    }


    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContact entity) {
        // Same binding sequence as the DatabaseStatement overload, for the platform
        // SQLiteStatement type; both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPeer_id());
        stmt.bindLong(3, entity.getCreate_time());
        stmt.bindLong(4, entity.getUpdate_time());
        stmt.bindLong(5, entity.getLast_msgid());

        String last_msg = entity.getLast_msg();
        if (last_msg != null) {
            stmt.bindString(6, last_msg);
        }

        String contact_user = entity.getContact_user();

        if (contact_user != null) {
            stmt.bindString(7, contact_user);
        }

        stmt.bindLong(8, entity.getUnread_count());
        stmt.bindLong(9, entity.getContact_type());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        stmt.bindLong(11, entity.getTop_weight());
        stmt.bindLong(12, entity.getLocal_update_time());
        stmt.bindLong(13, entity.getDelete_flag());
        stmt.bindLong(14, entity.getVersion_id());
        stmt.bindLong(15, entity.getUnread_gift_count());
        stmt.bindLong(16, entity.getSort_key());
        stmt.bindLong(17, entity.getStick());

        Integer relation = entity.getRelation();
        if (relation != null) {
            stmt.bindLong(18, relation);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, read as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ChatContact readEntity(Cursor cursor, int offset) {
        // The constructor takes the first seventeen columns in ordinal order; offset lets the row
        // start at any column in a joined cursor.
        ChatContact entity = new ChatContact( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // peer_id
                cursor.getLong(offset + 2), // create_time
                cursor.getLong(offset + 3), // update_time
                cursor.getLong(offset + 4), // last_msg_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // last_msg_info
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // peer_info
                cursor.getInt(offset + 7), // unread_count
                cursor.getInt(offset + 8), // contact_type
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
                cursor.getInt(offset + 10), // top_weight
                cursor.getLong(offset + 11), // local_update_time
                cursor.getInt(offset + 12), // delete_flag
                cursor.getLong(offset + 13), // version_id
                cursor.getInt(offset + 14), // unread_gift_count
                cursor.getLong(offset + 15), // sort_key
                cursor.getInt(offset + 16) // stick
        );
        // relation is not a constructor argument, so it is set afterwards.
        entity.setRelation(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17)); // relation
        return entity;
    }


    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ChatContact entity, int offset) {
        // Refills an existing entity in place, with the same column order and null handling as the
        // constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPeer_id(cursor.getInt(offset + 1));
        entity.setCreate_time(cursor.getLong(offset + 2));
        entity.setUpdate_time(cursor.getLong(offset + 3));
        entity.setLast_msgid(cursor.getLong(offset + 4));
        entity.setLast_msg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContact_user(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnread_count(cursor.getInt(offset + 7));
        entity.setContact_type(cursor.getInt(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTop_weight(cursor.getInt(offset + 10));
        entity.setLocal_update_time(cursor.getLong(offset + 11));
        entity.setDelete_flag(cursor.getInt(offset + 12));
        entity.setVersion_id(cursor.getLong(offset + 13));
        entity.setUnread_gift_count(cursor.getInt(offset + 14));
        entity.setSort_key(cursor.getLong(offset + 15));
        entity.setStick(cursor.getInt(offset + 16));
        entity.setRelation(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatContact entity, long rowId) {
        // Copies the database row id into the entity after insert, so a later update finds the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ChatContact entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ChatContact entity) {
        // An entity with no id counts as not yet stored.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this DAO may be written back with update.
        return true;
    }

}

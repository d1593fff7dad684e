/*
 * Maps NetBlueItems to the NET_BLUE_ITEMS table for greenDAO. Properties gives each field a column
 * and an ordinal, and createTable and dropTable manage the table. bindValues writes an entity into
 * a statement, readEntity fills one from a cursor row, and updateKeyAfterInsert stores the new row
 * id back in the entity. The ordinals, the CREATE TABLE column order, the bind indices and the
 * cursor offsets must all line up.
 */
package com.garnovex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NET_BLUE_ITEMS", in the form greenDAO's generator writes.
 */
public class NetBlueItemsDao extends AbstractDao<NetBlueItems, Long> {

    public static final String TABLENAME = "NET_BLUE_ITEMS";

    public static class Properties {
        /**
         * Ordinal 0 with primary key true marks _id as the key; each ordinal is the column's
         * position, so Save_name at 1 is read at offset + 1 and bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Save_name = new Property(1, String.class, "save_name", false, "SAVE_NAME");
        public final static Property Ip = new Property(2, String.class, "ip", false, "IP");
        public final static Property Port = new Property(3, String.class, "port", false, "PORT");
        public final static Property User_name = new Property(4, String.class, "user_name", false, "USER_NAME");
        public final static Property User_passwd = new Property(5, String.class, "user_passwd", false, "USER_PASSWD");
        public final static Property Accept_point = new Property(6, String.class, "accept_point", false, "ACCEPT_POINT");
    }

    public NetBlueItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // INTEGER PRIMARY KEY makes _id SQLite's row id, so a row inserted without an id gets the
        // next free number.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"NET_BLUE_ITEMS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"SAVE_NAME\" TEXT ," +
                "\"IP\" TEXT ," +
                "\"PORT\" TEXT ," +
                "\"USER_NAME\" TEXT ," +
                "\"USER_PASSWD\" TEXT ," +
                "\"ACCEPT_POINT\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_BLUE_ITEMS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NetBlueItems entity) {
        // Cleared first because a null field skips its bind below; if the statement is reused,
        // clearing makes that column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the property ordinal.
            stmt.bindLong(1, id);
        }
        String save_name = entity.getSave_name();
        if (save_name != null) {
            stmt.bindString(2, save_name);
        }
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(3, ip);
        }
        String port = entity.getPort();
        if (port != null) {
            stmt.bindString(4, port);
        }
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(5, user_name);
        }
        String user_passwd = entity.getUser_passwd();
        if (user_passwd != null) {
            stmt.bindString(6, user_passwd);
        }
        String accept_point = entity.getAccept_point();
        if (accept_point != null) {
            stmt.bindString(7, accept_point);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /** The entity in the cursor's current row, its columns starting at offset. */
    @Override
    public NetBlueItems readEntity(Cursor cursor, int offset) {
        NetBlueItems entity = new NetBlueItems();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NetBlueItems entity, int offset) {
        // isNull is checked first so that a NULL _id gives a null id rather than 0; offset is
        // where this entity's columns start in the cursor.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSave_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_passwd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccept_point(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(NetBlueItems entity, long rowId) {
        // Called after an insert with SQLite's row id, so the entity in memory now carries its
        // key; an insert into an empty table gives 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NetBlueItems entity) {
        // A null entity and an entity that has not been inserted both give null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

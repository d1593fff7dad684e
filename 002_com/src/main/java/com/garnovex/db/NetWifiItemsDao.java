/*
 * Maps NetWifiItems to the NET_WIFI_ITEMS table for greenDAO. Properties numbers the eight
 * columns, and createTable and dropTable manage the table. bindValues writes an entity into a
 * statement, and readEntity fills one from a cursor row. After an insert, updateKeyAfterInsert
 * copies the row id back into the entity. Ordinals, column order, bind indices and cursor offsets
 * must stay aligned.
 */
package com.garnovex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NET_WIFI_ITEMS", in the form greenDAO's generator writes.
 */
public class NetWifiItemsDao extends AbstractDao<NetWifiItems, Long> {

    public static final String TABLENAME = "NET_WIFI_ITEMS";

    public static class Properties {
        /**
         * Ordinal 0 with primary key true makes _id the key; each ordinal is the column's position
         * after offset and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Save_name = new Property(1, String.class, "save_name", false, "SAVE_NAME");
        public final static Property Ip = new Property(2, String.class, "ip", false, "IP");
        public final static Property Port = new Property(3, String.class, "port", false, "PORT");
        public final static Property User_name = new Property(4, String.class, "user_name", false, "USER_NAME");
        public final static Property User_passwd = new Property(5, String.class, "user_passwd", false, "USER_PASSWD");
        public final static Property Mode = new Property(6, String.class, "mode", false, "MODE");
        public final static Property Accept_point = new Property(7, String.class, "accept_point", false, "ACCEPT_POINT");
    }

    public NetWifiItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Columns are listed in ordinal order; INTEGER PRIMARY KEY makes _id the row id, which
        // SQLite fills when none is bound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"NET_WIFI_ITEMS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"SAVE_NAME\" TEXT ," +
                "\"IP\" TEXT ," +
                "\"PORT\" TEXT ," +
                "\"USER_NAME\" TEXT ," +
                "\"USER_PASSWD\" TEXT ," +
                "\"MODE\" TEXT ," +
                "\"ACCEPT_POINT\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Called with ifExists true by DevOpenHelper on upgrade, which loses every saved row of
        // this table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_WIFI_ITEMS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NetWifiItems entity) {
        // Cleared first because a null field skips its bind below; if the statement is reused,
        // clearing makes that column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so id goes to 1 and accept_point at ordinal 7 goes to 8.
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
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(7, mode);
        }
        String accept_point = entity.getAccept_point();
        if (accept_point != null) {
            stmt.bindString(8, accept_point);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /** The entity in the cursor's current row, its columns starting at offset. */
    @Override
    public NetWifiItems readEntity(Cursor cursor, int offset) {
        NetWifiItems entity = new NetWifiItems();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NetWifiItems entity, int offset) {
        // isNull is checked first so that a NULL _id gives a null id rather than 0; every other
        // column is read at offset plus its ordinal.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSave_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_passwd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // With offset 0, MODE is column 6 and ACCEPT_POINT column 7, the last of the eight.
        entity.setMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccept_point(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(NetWifiItems entity, long rowId) {
        // Called after an insert with SQLite's row id, so the entity in memory now holds its key;
        // an insert into an empty table gives 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NetWifiItems entity) {
        // A null entity and an entity not yet inserted both give null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets update calls write existing rows of this table.
        return true;
    }
}

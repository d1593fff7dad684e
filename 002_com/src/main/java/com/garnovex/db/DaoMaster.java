/*
 * Creates, drops and opens the database holding the NetMobileItems, NetWifiItems and NetBlueItems
 * tables, and hands out sessions. An OpenHelper creates the tables when the database is new, and
 * DevOpenHelper rebuilds them when the version changes. The constructor registers the three DAO
 * classes, and every DaoSession clones their configurations.
 */
package com.garnovex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the saved connection profiles schema (version 1), in the form greenDAO's generator
 * writes.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it sends an existing database through onUpgrade, which
     * in DevOpenHelper drops every saved profile.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NetMobileItemsDao.createTable(db, ifNotExists);
        NetWifiItemsDao.createTable(db, ifNotExists);
        NetBlueItemsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NetMobileItemsDao.dropTable(db, ifExists);
        NetWifiItemsDao.dropTable(db, ifExists);
        NetBlueItemsDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false because on a new database the tables cannot exist yet, so plain CREATE TABLE
            // is enough.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on an upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds the DAO's configuration to daoConfigMap; DaoSession looks up all
        // three, so a class left out here fails there.
        registerDaoClass(NetMobileItemsDao.class);
        registerDaoClass(NetWifiItemsDao.class);
        registerDaoClass(NetBlueItemsDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}

/*
 * Opens the writable "garnovex_device_db" database once through the greenDAO dev helper and shares
 * one session over it, which hands out the wifi, mobile and blue DAOs. Each table can also have
 * one kept cursor. A get call returns the kept cursor unless a requery is asked for. The matching
 * save call replaces and closes the previous cursor, so a cursor is reused, or closed in finalize,
 * only after it has been saved.
 */
package com.garnovex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Singleton holding one greenDAO session over the writable "garnovex_device_db" database, plus
 * one cached cursor each for the wifi, mobile and blue tables.
 */
public class SelfDbManager {
    /**
     * Created lazily by the Context overload of getInstance; the no-argument overload returns null
     * until that overload has run at least once.
     */
    private static SelfDbManager s_selfDbManager = null;
    private  final DaoMaster daoMaster;
    private  final DaoSession daoSession;

    /**
     * This is the same handle the DAO session works on; the cursor getters query it directly with
     * no selection, so each cursor covers every row and every DAO column.
     */
    private SQLiteDatabase db;
    /**
     * Once saved, a cursor belongs to this manager: it is closed when a different cursor is saved
     * over it or in finalize.
     */
    private Cursor mNetWifiCursor;
    private Cursor mNetMobileCursor;
    private Cursor mNetBlueCursor;

    public static SelfDbManager getInstance(Context context) {
        // Only the first call's context opens the database; later calls ignore their argument and
        // return the existing instance.
        if (s_selfDbManager == null) {
            s_selfDbManager = new SelfDbManager(context);
        }
        return s_selfDbManager;
    }

    public static SelfDbManager getInstance() {
        return s_selfDbManager;
    }

    private SelfDbManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "garnovex_device_db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    @Override
    public void finalize() {
        // Cursors already closed elsewhere are skipped, so each cursor is closed at most once
        // here.
        if (mNetWifiCursor != null && mNetWifiCursor.isClosed() == false) {
            mNetWifiCursor.close();
        }
        if (mNetMobileCursor != null && mNetMobileCursor.isClosed() == false) {
            mNetMobileCursor.close();
        }
        if (mNetBlueCursor != null && mNetBlueCursor.isClosed() == false) {
            mNetBlueCursor.close();
        }
    }

    public NetWifiItemsDao getWifiDao() {
        return daoSession.getNetWifiItemsDao();
    }

    public NetMobileItemsDao getMobileDao() {
        return daoSession.getNetMobileItemsDao();
    }

    public NetBlueItemsDao getBlueDao() {
        return daoSession.getNetBlueItemsDao();
    }

    /**
     * With requery false and a cursor already saved, the kept cursor is returned as is. Otherwise
     * a fresh full-table query runs, and the new cursor is not kept until it is passed to
     * saveWifiItemsCursor.
     */
    public Cursor getWifiItemsCursor(boolean requery) {
        if (mNetWifiCursor != null && requery == false)
            return mNetWifiCursor;
        return db.query(getWifiDao().getTablename(), getWifiDao().getAllColumns(),
                null, null, null, null, null);
    }

    public void saveWifiItemsCursor(Cursor cursor) {
        // Saving the cursor that is already held skips the close, so saving back a cursor from
        // getWifiItemsCursor(false) leaves it open; a null or closed previous cursor is simply
        // replaced.
        if (mNetWifiCursor != null && mNetWifiCursor.isClosed() == false && mNetWifiCursor != cursor)
            mNetWifiCursor.close();
        mNetWifiCursor = cursor;
    }

    /**
     * Same caching rule as the wifi cursor, applied to the mobile table.
     */
    public Cursor getMobileItemsCursor(boolean requery) {
        if (mNetMobileCursor != null && requery == false)
            return mNetMobileCursor;
        return db.query(getMobileDao().getTablename(), getMobileDao().getAllColumns(),
                null, null, null, null, null);
    }

    public void saveMobileItemsCursor(Cursor cursor) {
        if (mNetMobileCursor != null && mNetMobileCursor.isClosed() == false && mNetMobileCursor != cursor)
            mNetMobileCursor.close();
        mNetMobileCursor = cursor;
    }

    /**
     * Same caching rule as the wifi cursor, applied to the blue table.
     */
    public Cursor getBlueItemsCursor(boolean requery) {
        if (mNetBlueCursor != null && requery == false)
            return mNetBlueCursor;
        return db.query(getBlueDao().getTablename(), getBlueDao().getAllColumns(),
                null, null, null, null, null);
    }

    public void saveBlueItemsCursor(Cursor cursor) {
        if (mNetBlueCursor != null && mNetBlueCursor.isClosed() == false && mNetBlueCursor != cursor)
            mNetBlueCursor.close();
        mNetBlueCursor = cursor;
    }

}

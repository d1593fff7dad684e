/*
 * Stores one NTRIP profile through the mobile DAO, reads it back through the cursor the settings
 * screens use, then deletes it. The expected counts of 1 and 0 assume the table is empty in each
 * fresh Robolectric application.
 */
package com.garnovex.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved NTRIP profiles as the network settings screens store, list and load them. */
@RunWith(RobolectricTestRunner.class)
public class SelfDbManagerTest {

    @Test
    public void savedProfileIsListedLoadedAndDeleted() {
        SelfDbManager db = SelfDbManager.getInstance(RuntimeEnvironment.getApplication());
        NetMobileItems item = new NetMobileItems();
        item.setSave_name("caster");
        item.setIp("127.0.0.1");
        item.setAccept_point("RTCM30");
        item.setApn_user_passwd("secret");
        // insert returns the new row's key, which the cursor's _id column and deleteByKey below
        // both use.
        long id = db.getMobileDao().insert(item);

        Cursor cursor = db.getMobileItemsCursor(true);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(id, cursor.getLong(cursor.getColumnIndex("_id")));
        assertEquals("caster", cursor.getString(cursor.getColumnIndex("SAVE_NAME")));
        // readEntity maps the current cursor row, starting at column offset 0, back into a
        // profile, including fields the list checks do not name.
        NetMobileItems loaded = db.getMobileDao().readEntity(cursor, 0);
        assertEquals("RTCM30", loaded.getAccept_point());
        assertEquals("secret", loaded.getApn_user_passwd());
        cursor.close();

        db.getMobileDao().deleteByKey(id);
        assertEquals(0, db.getMobileItemsCursor(true).getCount());
    }
}

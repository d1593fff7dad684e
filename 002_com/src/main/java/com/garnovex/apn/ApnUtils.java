/*
 * Reads and writes the phone's APN table through the telephony carriers content provider: listing
 * rows, inserting an APN for the SIM's operator, editing a row by id, and choosing the preferred
 * APN. Query results become ApnNode objects filled from the columns in projection. addAPN relies
 * on checkAPN leaving its answer in the static hasAPN flag, so the check must come before the
 * read, and concurrent callers share that flag. Most failures are printed and turned into -1,
 * false, null, an empty node or a short list; SetAPN catches only SQLException.
 */
package com.garnovex.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * APN tools class, supports reading APN node, adding APN node, modifying APN node, deleting APN node
 *
 */
public class ApnUtils {
    /**
     * Result slot for checkAPN: it is reset to false at the start of each check and set true on
     * the first row whose apn column equals the name.
     */
    public static boolean hasAPN = false;

    public static Uri carriersUri = Uri.parse("content://telephony/carriers");
    /**
     * The preferapn path holds the preferred row; SetAPN and setPreferAPN write its apn_id, and
     * getCurrAPNId and getCurrAPNInfo read from it.
     */
    public static Uri preferredApnUri = Uri.parse("content://telephony/carriers/preferapn");
    public static Uri currentApnUri = Uri.parse("content://telephony/carriers/current");
    private static String TAG = "APNUitils";

    /**
     * Columns requested by the list and current-APN queries. Every getColumnIndex name read from
     * those cursors is in this list, so a column added to ApnNode must be added here too.
     */
    private static String[] projection = {"_id", "name", "apn", "type", "current", "proxy", "port",
            "mcc", "mnc", "mmsproxy", "mmsport", "user", "password", "mmsc", "server", "authtype",
            "protocol", "roaming_protocol"};

    /**
     * APN content
     */
    public static class ApnNode {
        /**
         * Every field, id included, is a string because each reader fills it with getString;
         * updateAPN and deleteAPN pass id back as a selection argument.
         */
        public String id;
        public String name;
        public String apn_name;
        public String apn_type;
        public String apn_mcc;
        public String apn_mnc;
        public String apn_proxy;
        public String apn_port;
        public String apn_mmsproxy;
        public String apn_mmsport;
        public String apn_user;
        public String apn_password;
        public String apn_mmsc;
        public String apn_service;
        public String authtype;
        public String protocol;
        public String roaming_protocol;
    }

    /**
     * Add APN node
     *
     */
    public static int addAPN(Context context, ApnNode apn) {
        // Insert a
        // APN
        int id = -1;
        try {
            // checkAPN scans every carrier row, not just this SIM's, so a name already used under
            // any operator blocks the insert and returns -1.
            checkAPN(context, apn.apn_name);
            if (hasAPN) {
                return -1;
            }

            // Get the SIM operator numeric
            String numeric = getSIMInfo(context);
            // Only null is rejected. The value is stored as the row's numeric column, which is
            // what getAvailableAPNList filters on, so the new row is listed only for a SIM
            // reporting the same value.
            if (numeric == null) {
                return -1;
            }
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", apn.name);
            values.put("apn", apn.apn_name);
            values.put("type", apn.apn_type);
            values.put("numeric", numeric);
            values.put("mcc", apn.apn_mcc);
            values.put("mnc", apn.apn_mnc);
            values.put("proxy", apn.apn_proxy);
            values.put("port", apn.apn_port);
            values.put("mmsproxy", apn.apn_mmsproxy);
            values.put("mmsport", apn.apn_mmsport);
            values.put("user", apn.apn_user);
            values.put("server", apn.apn_service);
            values.put("password", apn.apn_password);
            values.put("mmsc", apn.apn_mmsc);
            values.put("authtype", apn.authtype);
            values.put("protocol", apn.protocol);
            values.put("roaming_protocol", apn.roaming_protocol);

            Cursor c = null;
            // Insert new
            Uri newRow = resolver.insert(carriersUri, values);
            // A null row URI means the insert did not happen, and id stays -1.
            if (newRow != null) {
                // Querying the returned row URI fetches only that row, so the first row holds the
                // _id the provider assigned.
                c = resolver.query(newRow, null, null, null, null);
                int idIndex = c.getColumnIndex("_id");
                c.moveToFirst();
                // The id is read as an int, so it comes back as stored.
                id = c.getInt(idIndex);
            }
            if (c != null)
                c.close();
        } catch (Exception ex) {
            // Any exception from the check, insert or read-back is printed, and the method returns
            // the id held at that moment, -1 unless the read-back had already finished.
            ex.printStackTrace();
        }
        return id;
    }

    public static boolean SetAPN(Context context, int id) {
        boolean res = false;
        // -1 is what addAPN returns on failure, so passing its result straight in yields false
        // without touching the provider.
        if (id == -1)
            return false;

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        try {
            // The update's row count is ignored; the query below decides success instead.
            resolver.update(preferredApnUri, values, null, null);
            // Reading preferapn back, filtered to this _id, checks the switch took: a row means
            // the preferred APN is now id, and no row yields false.
            Cursor c = resolver.query(preferredApnUri,
                    new String[]{"name", "apn"}, "_id=" + id, null, null);
            if (c != null) {
                res = c.moveToFirst();
                c.close();
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; any other exception from update or query reaches
            // the caller.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Get the numeric (MCC+MNC) of the SIM card operator
     */
    protected static String getSIMInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // addAPN and getAvailableAPNList both use this value, so rows added while one SIM is in
        // are listed only while a SIM with the same value is present.
        return telephonyManager.getSimOperator();
    }

    public static void checkAPN(Context context, String apnName) {
        // The answer is left in hasAPN, which starts false, so a null cursor, an empty table or an
        // exception all read as not found.
        hasAPN = false;
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            c = resolver.query(carriersUri, null, null, null, null);

            // No projection or selection is given, so every carrier row is scanned. Starting
            // before the first row, moveToNext visits each row once, and a null cursor skips the
            // loop.
            while (c != null && c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("apn"));
                // A row whose apn column is null is skipped, so the scan goes on to later rows.
                if (name != null && name.equals(apnName)) {
                    hasAPN = true;
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on a match too.
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Delete APN node
     *
     */
    private static void deleteAPN(Context context, String apnName) {
        try {
            // Call API to get APN
            ArrayList<ApnNode> apnList = ApnUtils.getAvailableAPNList(context);
            Log.e(TAG, "length of apnList: " + apnList.size());

            ContentResolver resolver = context.getContentResolver();
            Iterator<ApnNode> iterator = apnList.iterator();
            // Every row whose apn equals the name is deleted, not only the first, so duplicates
            // all go.
            while (iterator.hasNext()) {
                ApnNode apn = iterator.next();
                if (apn.apn_name.equals(apnName)) {
                    // The row is deleted by its _id, bound as an argument, rather than matched by
                    // name a second time.
                    resolver.delete(carriersUri, "_id = ?", new String[]{apn.id});
                }
            }

            Log.e(TAG, "delete apn -> " + apnName + " complete");

        } catch (Exception ex) {
            // An exception stops the loop, so rows after it are left in place.
            ex.printStackTrace();
        }
    }

    public static ArrayList<ApnNode> getAvailableAPNList(Context context) {
        // Returns this SIM's rows sorted by name. The list is empty when nothing matches or the
        // query fails, and holds only the rows read so far if a read fails partway.
        String numeric = getSIMInfo(context);
        ApnNode apn = null;
        ArrayList<ApnNode> apnList = new ArrayList<ApnNode>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // numeric is placed directly in the selection string.
            cursor = resolver.query(carriersUri, projection,
                    "numeric = '" + numeric + "' and current is not null and apn != '' and type != 'ims'", null,
                    "name ASC");
            if (cursor != null) {
                // moveToFirst is false for an empty result, so the do-while below runs only when
                // there is at least one row.
                if (cursor.moveToFirst()) {

                    do {
                        Log.d(TAG,
                                cursor.getString(cursor.getColumnIndex("_id")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("apn")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("type")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("current")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("proxy")));

                        // A fresh node is made for each row; reusing one object would leave every
                        // list entry holding the last row's values.
                        apn = new ApnNode();
                        apn.name = cursor.getString(cursor.getColumnIndex("name"));
                        apn.apn_name = cursor.getString(cursor.getColumnIndex("apn"));
                        apn.apn_type = cursor.getString(cursor.getColumnIndex("type"));
                        apn.apn_mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                        apn.apn_mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                        apn.apn_proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                        apn.apn_port = cursor.getString(cursor.getColumnIndex("port"));
                        apn.apn_mmsproxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
                        apn.apn_mmsport = cursor.getString(cursor.getColumnIndex("mmsport"));
                        apn.apn_user = cursor.getString(cursor.getColumnIndex("user"));
                        apn.apn_service = cursor.getString(cursor.getColumnIndex("server"));
                        apn.apn_password = cursor.getString(cursor.getColumnIndex("password"));
                        apn.apn_mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
                        apn.id = cursor.getString(cursor.getColumnIndex("_id"));
                        apn.authtype = cursor.getString(cursor.getColumnIndex("authtype"));
                        apn.protocol = cursor.getString(cursor.getColumnIndex("protocol"));
                        apn.roaming_protocol = cursor.getString(cursor.getColumnIndex("roaming_protocol"));

                        apnList.add(apn);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including an exception partway
            // through the rows.
            if (cursor != null)
                cursor.close();
        }

        return apnList;
    }

    /**
     * Unlike getAvailableAPNList, this has no selection and no sort order, so it returns every
     * carrier row for every operator in the provider's own order.
     */
    public static ArrayList<ApnNode> getAPNList(Context context) {
        // get all
        ApnNode apn = null;
        ArrayList<ApnNode> apnList = new ArrayList<ApnNode>();

        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(carriersUri, projection, null, null, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {
                        Log.d(TAG,
                                cursor.getString(cursor.getColumnIndex("_id")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("apn")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("type")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("current")) + ";"
                                        + cursor.getString(cursor.getColumnIndex("proxy")));

                        apn = new ApnNode();
                        apn.name = cursor.getString(cursor.getColumnIndex("name"));
                        apn.apn_name = cursor.getString(cursor.getColumnIndex("apn"));
                        apn.apn_type = cursor.getString(cursor.getColumnIndex("type"));
                        apn.apn_mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                        apn.apn_mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                        apn.apn_proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                        apn.apn_port = cursor.getString(cursor.getColumnIndex("port"));
                        apn.apn_mmsproxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
                        apn.apn_mmsport = cursor.getString(cursor.getColumnIndex("mmsport"));
                        apn.apn_user = cursor.getString(cursor.getColumnIndex("user"));
                        apn.apn_service = cursor.getString(cursor.getColumnIndex("server"));
                        apn.apn_password = cursor.getString(cursor.getColumnIndex("password"));
                        apn.apn_mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
                        apn.id = cursor.getString(cursor.getColumnIndex("_id"));
                        apn.authtype = cursor.getString(cursor.getColumnIndex("authtype"));
                        apn.protocol = cursor.getString(cursor.getColumnIndex("protocol"));
                        apn.roaming_protocol = cursor.getString(cursor.getColumnIndex("roaming_protocol"));

                        apnList.add(apn);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return apnList;
    }

    /**
     * Returns the _id of the first preferapn row as a string, or null when there is no preferred
     * row, the cursor is null, or the query throws.
     */
    public static String getCurrAPNId(Context context) {
        // Gets the id of the current preferred APN
        String apnId = null;

        try {

            ContentResolver resolver = context.getContentResolver();

            // The full projection is requested, though only _id is read from it.
            Cursor cursor = resolver.query(preferredApnUri, projection, null, null, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    apnId = cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
            Log.i(TAG, "getCurApnId:" + apnId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return apnId;
    }

    /**
     * Always returns a node and never null. With no preferred row, or on error, every field
     * including id stays null, so callers must test id to tell the cases apart.
     */
    public static ApnNode getCurrAPNInfo(Context context) {
        // Get the current APN
        ApnNode apn = new ApnNode();
        try {
            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(preferredApnUri, projection, null, null, null);
            if (cursor != null) {

                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    apn.name = cursor.getString(cursor.getColumnIndex("name"));
                    apn.apn_name = cursor.getString(cursor.getColumnIndex("apn"));
                    apn.apn_type = cursor.getString(cursor.getColumnIndex("type"));
                    apn.apn_mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                    apn.apn_mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                    apn.apn_proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                    apn.apn_port = cursor.getString(cursor.getColumnIndex("port"));
                    apn.apn_mmsproxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
                    apn.apn_mmsport = cursor.getString(cursor.getColumnIndex("mmsport"));
                    apn.apn_user = cursor.getString(cursor.getColumnIndex("user"));
                    apn.apn_service = cursor.getString(cursor.getColumnIndex("server"));
                    apn.apn_password = cursor.getString(cursor.getColumnIndex("password"));
                    apn.apn_mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
                    apn.id = cursor.getString(cursor.getColumnIndex("_id"));
                    apn.authtype = cursor.getString(cursor.getColumnIndex("authtype"));
                    apn.protocol = cursor.getString(cursor.getColumnIndex("protocol"));
                    apn.roaming_protocol = cursor.getString(cursor.getColumnIndex("roaming_protocol"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return apn;
    }

    /**
     * Sets the default APN
     */
    public static void setPreferAPN(Context context, ApnNode apn) {
        // Sends every node field plus apn_id set to apn.id, passed as a string where SetAPN passes
        // an int. Unlike SetAPN, nothing is read back, so the caller gets no sign of whether the
        // preferred APN changed.
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", apn.name);
            values.put("apn", apn.apn_name);
            values.put("type", apn.apn_type);
            values.put("mcc", apn.apn_mcc);
            values.put("mnc", apn.apn_mnc);
            values.put("proxy", apn.apn_proxy);
            values.put("port", apn.apn_port);
            values.put("mmsproxy", apn.apn_mmsproxy);
            values.put("mmsport", apn.apn_mmsport);
            values.put("user", apn.apn_user);
            values.put("server", apn.apn_service);
            values.put("password", apn.apn_password);
            values.put("mmsc", apn.apn_mmsc);
            values.put("authtype", apn.authtype);
            values.put("protocol", apn.protocol);
            values.put("roaming_protocol", apn.roaming_protocol);
            values.put("apn_id", apn.id);

            resolver.update(preferredApnUri, values, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the row whose _id equals apn.id with every listed field. A field left null in the
     * node is sent as null rather than left unchanged, and the numeric column is not written.
     */
    public static void updateAPN(Context context, ApnNode apn) {
        // Update the APN with the node's id

        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", apn.name);
            values.put("apn", apn.apn_name);
            values.put("type", apn.apn_type);
            values.put("mcc", apn.apn_mcc);
            values.put("mnc", apn.apn_mnc);
            values.put("proxy", apn.apn_proxy);
            values.put("port", apn.apn_port);
            values.put("mmsproxy", apn.apn_mmsproxy);
            values.put("mmsport", apn.apn_mmsport);
            values.put("user", apn.apn_user);
            values.put("server", apn.apn_service);
            values.put("password", apn.apn_password);
            values.put("mmsc", apn.apn_mmsc);
            values.put("authtype", apn.authtype);
            values.put("protocol", apn.protocol);
            values.put("roaming_protocol", apn.roaming_protocol);

            // The number of rows changed is ignored, so an id that names no row changes nothing
            // and reports nothing.
            resolver.update(carriersUri, values, "_id = ?",
                    new String[]{apn.id});

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Intent getAPNIntent() {
        // The ACTION_MAIN given to the constructor is replaced by setAction, so the intent opens
        // the system APN settings screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setAction(Settings.ACTION_APN_SETTINGS);
        return intent;
    }

    public static boolean getSIMValid(Context context) {
        boolean res = true;
        // Only ABSENT and UNKNOWN count as no SIM; every other state, such as a locked or not yet
        // ready card, returns true.
        if (((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            res = false;
        }
        return res;
    }
}

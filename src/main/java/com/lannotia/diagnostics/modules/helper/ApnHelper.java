/*
 * Reads, adds, changes and deletes APN rows in the Android telephony provider's carriers table,
 * and reads or sets which row is the preferred APN. Query results become ApnInfoData records
 * through newApn(Cursor); records go back to the provider as ContentValues built by
 * newContentValues or newFillContentValues. Every query method closes its cursor in a finally
 * block or after reading, and most log an SQLException and then rethrow it. writeNewAPN inserts a
 * record and, if the insert yields no id, falls back on readAccesspointsId to find an existing
 * match and select it with setPreferredAPN.
 */
package com.lannotia.diagnostics.modules.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.modules.data.ApnInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Class useful to obtain APN internet packet data information. 
 * 
 */
public class ApnHelper {
    private static final String TAG = "ApnHelper";

    /* keys contained in each row of the APN table */
    public static final String ID = "_id"; 
    /**
     * Column position read as the row id by getDafaultAPN and newApn(Cursor); it assumes _id is
     * the first column of the cursor, as it is in the {ID, NAME} projection.
     */
    public static final int ID_INDEX = 0;
    public static final String NAME = "name"; 
    public static final String APN = "apn"; 
    public static final String PROXY = "proxy"; 
    public static final String PORT = "port"; /* proxy's port */
    public static final String MMSPROXY = "mmsproxy"; 
    public static final String MMSPORT = "mmsport"; 
    public static final String USER = "user"; 
    public static final String SERVER = "server"; 
    public static final String MMSC = "mmsc"; 
    public static final String MNC = "mnc"; 
    public static final String MCC = "mcc"; 
    public static final String NUMERIC = "numeric"; 
    public static final String AUTH_TYPE = "authtype"; 
    public static final String PROTOCOL = "protocol"; 
    public static final String ROAMING_PROTOCOL = "roaming_protocol"; 
    public static final String CARRIER_ENABLED = "carrier_enabled"; 
    public static final String BEARER = "bearer"; 
    public static final String PASSWORD = "password"; 
    
    public static final String TYPE = "type"; 
    public static final String CURRENT = "current"; 
    
    public static final String MVNO_TYPE = "mvno_type"; 
    public static final String MVNO_MATCH_DATA = "mvno_match_data"; 
    
    /**
     * Every table-wide query, insert, update and delete in this class goes through this URI.
     */
    public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers"); 
    /**
     * Queried to find the selected APN, and updated through its apn_id value in setPreferredAPN.
     */
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn"); 

    /**
     * Row name that checkNewAPN looks for.
     */
    public static final String NEW_APN = "NewAPN";
    
    
    /**
     * Returns true only when the package manager reports WRITE_APN_SETTINGS as granted to this
     * app's own package name.
     */
    public static boolean checkApnPermission(Context context) {
        boolean result = false;
        PackageManager pkgMgr = context.getPackageManager();
        String name = context.getPackageName();
        int perm = pkgMgr.checkPermission(android.Manifest.permission.WRITE_APN_SETTINGS, name);
        result = (perm == PackageManager.PERMISSION_GRANTED);
        return result;
    }

    /**
     * Return a list containing access point specified by db query.
     * 
     * @param context       the context. 
     * @return              the APN list.
     */
    public static List<ApnInfoData> readAccesspoints(Context context) {
        List<ApnInfoData> apns = new ArrayList<ApnInfoData>();
        ContentResolver cr = context.getContentResolver();
        
        // Null projection, selection and order ask for every column of every row, in the
        // provider's own order.
        String[] projection = null; 
        String where = null; 
        String orderBy = null; 
        Cursor cur = cr.query(APN_TABLE_URI, projection, where, null, orderBy);

        if (cur != null) {
            try {
                // The first row is read here and moveToNext then walks the remaining rows, so each
                // row is added once; an empty cursor gives an empty list.
                if (cur.moveToFirst()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);
                }
    
                while(cur.moveToNext()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);         
                }
            }
            catch (SQLException e) {
                Log.d(TAG, e.getMessage());
                // Rethrown after logging; the finally block still closes the cursor first.
                throw e;
            }
            finally {
                if (cur !=null)
                    cur.close();
            }
        }

        return apns;
    }

    /**
     * Looks up one row by _id, passed as a bound string argument; returns null when no row matches
     * or the provider returns no cursor.
     */
    public static ApnInfoData readAccessPoint(Context context, String id) {
        ApnInfoData apn = null;
        ContentResolver cr = context.getContentResolver();
        String where = ID + " = ?";
        String[] whereArgs = new String[] {id};

        Cursor cur = cr.query(APN_TABLE_URI, null/*projection*/,
                where, whereArgs, null/*orderBy*/);

        if(cur != null) {
            try {
                if (cur.moveToFirst()) {
                    apn = newApn(cur);
                }
            }
            catch (SQLException e) {
                Log.d(TAG, e.getMessage());
                ApLog.printStackTrace(e);
                throw e;
            }
            finally {
                if (cur !=null)
                    cur.close();
            }
        }

        return apn;
    }
    
    /**
     * Return a list containing access point for mcc and mnc specified by db query. 
     * 
     * @param context       the context 
     * @param mcc           the mcc 
     * @param mnc           the mnc 
     * @return              the APN list. 
     */
    public static List<ApnInfoData> readAccesspoints(Context context, String mcc, String mnc) throws SQLException {
        List<ApnInfoData> apns = new ArrayList<ApnInfoData>();

        ContentResolver cr = context.getContentResolver();
        
        // Both codes must match exactly, for example mcc "310" with mnc "260"; only the rows for
        // that operator pair are returned.
        String where = MCC + " = ? and " + MNC + " = ?"; 
        String[] whereArgs = new String[] {mcc, mnc}; 
        
        Cursor cur = cr.query(APN_TABLE_URI, null/*projection*/,
                where, whereArgs, null/*orderBy*/);

        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);
                }
    
                while(cur.moveToNext()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);         
                }
            }
            catch (SQLException e) {
                Log.d(TAG, e.getMessage());
                throw e;
            }
            finally {
                if (cur !=null)
                    cur.close();
            }
        }

        return apns;
    }

    /**
     * Read the current default APN 
     * @param context
     * @return the id of the default apn or -1 is no default apn has been set. 
     */
    private static int getDafaultAPN(Context context) throws SQLException {
        ContentResolver cr = context.getContentResolver();
        
        // Which columns from db to return. 
        String[] projection = new String[] {ID, NAME}; 
        
        Cursor cur = cr.query(PREFERRED_APN_URI, projection, null, null, null);

        int id = -1;

        if (cur != null) {
        
            try {
                if (cur.moveToFirst()) {
                    id = cur.getInt(ID_INDEX);
                }
            }
            catch (SQLException e) {
                Log.d(TAG, e.getMessage());
                throw e;
            }
            finally {
                if (cur != null)
                    cur.close();
            }
        }

        return id;
    }

    /**
     * Read the current selected APN 
     * @param context
     * @return the selected APN
     */
    public static ApnInfoData getPreferredAPN(Context context) throws SQLException {
        // With no default set, a blank record from newApn() is returned rather than null; null
        // comes back only when the second query gives no row.
        int id = ApnHelper.getDafaultAPN(context);
        ApnInfoData apn = null;
        if (id == -1) {
            apn = ApnHelper.newApn();
        }
        else {
            ContentResolver cr = context.getContentResolver();
            // The preferred-APN URI is queried again, now filtered on the id found above, to get
            // the full row for newApn(Cursor).
            String where = ID + " = ?"; 
            String[] whereArgs = new String[] {String.valueOf(id)};
            Cursor cur = cr.query(PREFERRED_APN_URI,
                                                    null/*projection*/,
                                                    where, whereArgs, null);
            if(cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        apn = ApnHelper.newApn(cur);
                    }
                }
                catch (SQLException e) {
                    Log.d(TAG, e.getMessage());
                    throw e;
                }
                finally {
                    if (cur != null)
                        cur.close();
                }
            }
        }         

        return apn;
    }

    /**
     * Verify if the value of an apn id is found as a selected preferred apn. 
     * @param  context the context
     * @param  id the id of the apn to check
     * @return true if the apn is found as the preferred apn, else false
     */
    public static boolean isPreferredApn(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        String where = ID + " = ?"; 
        String[] whereArgs = new String[] {String.valueOf(id)};
        Cursor cur = cr.query(PREFERRED_APN_URI,
                                                null/*projection*/,
                                                where, whereArgs, null);
        boolean preferred = false; 

        if (cur != null) {
                if (cur.getCount() != 0) {
                        preferred = true; 
                    } 

        cur.close(); 
            } 
        
        return preferred; 
    }

    /**
     * Reads APNs from the app's own database through ApnDBAdapter, not from the telephony
     * provider; createOpenDatabase and open run before the query.
     */
    public static List<ApnInfoData> readAppProvidedAPNs(Context context, String mcc, String mnc) throws SQLException {
        ApnDBAdapter mDbHelper = new ApnDBAdapter(context);
        mDbHelper.createOpenDatabase();
        mDbHelper.open();

        Cursor allApnsCursor = mDbHelper.getSpecificApns(mcc, mnc);

        List<ApnInfoData> ApnsList = new ArrayList<ApnInfoData>();
        if (allApnsCursor != null) {
            try {
                // The do-while reads the first row before advancing, so every row becomes one
                // record; an empty cursor gives an empty list.
                if (allApnsCursor.moveToFirst())
                    do {
                        ApnInfoData newApn = ApnHelper.newApn(allApnsCursor);
                        ApnsList.add(newApn);
                    } while (allApnsCursor.moveToNext());
            }
            catch (SQLException e) {
                Log.d(TAG, e.getMessage());
                throw e;
            }
            finally {
                if (allApnsCursor != null) {
                    allApnsCursor.close();
                }

                // The adapter is closed on both paths: here after the cursor, or in the else
                // branch when no cursor came back.
                mDbHelper.close();
            }
        } else {
            mDbHelper.close();
        }

        return ApnsList;
    }

    
    /**
     * Set the selected APN to the APN specified by the input parameter. 
     * @param  context  the context. 
     * @param  id       the id of the APN on telephony database  
     * @return true if the APN is written correctly else false. 
     */
    public static boolean setPreferredAPN(Context context, int id) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        try {
            resolver.update(PREFERRED_APN_URI, values, null, null);
            Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { "name", "apn" }, "_id=" + id, null, null);
            if (c != null && c.getCount() >= 1) {
                c.moveToFirst();
            }
            // res becomes true once the update and query finish without an SQLException; only that
            // exception leaves it false, and others propagate.
            res = true;
            if (c != null)
                c.close();
        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
        return res;
    }
    
    /**
     * Returns the _id of the first row named NewAPN, or -1 when there is none or the provider
     * gives no cursor.
     */
    public static int checkNewAPN(Context context) {
        int id = -1;
        
        ContentResolver cr = context.getContentResolver();
        
        // Which columns from database to return; 
        String[] projection = new String[] {ID, NAME}; 
        
        // Which row to select 
        String where = NAME + " = ?";
        String[] selectionArgs = new String[] {NEW_APN};
        
        Cursor cur = cr.query(APN_TABLE_URI, projection, where, selectionArgs, null);
        if (cur != null) {
            int record_cnt = cur.getCount();
                if (record_cnt == 0) {
                    id = -1;
                }
                else {
                    if (cur.moveToFirst()) {
                        String value = cur.getString(cur.getColumnIndex(NAME));
                        // The name is checked again ignoring case before its id is taken.
                        if (value.equalsIgnoreCase(NEW_APN)) {
                            id = cur.getInt(cur.getColumnIndex(ID));
                        }
                    }
                }
            
            cur.close();
        }
        
        return id;
    }
    
    /**
     * Marks id 708 as preferred through setPreferredAPN and returns 708 whatever that call
     * returns.
     */
    public static int writeNewAPN1(Context context, ApnInfoData newApn) {
        int id = 708;
        setPreferredAPN(context,id);
        return id;
    }
    
    public static int readAccesspointsId(Context context, String mcc, String mnc, String pdp, boolean bNumric) throws SQLException {
        List<ApnInfoData> apns = new ArrayList<ApnInfoData>();
        int id = -1;
       
        ContentResolver cr = context.getContentResolver();
        
        String where = null; 
        // The numeric value is the two codes joined, for example mcc "310" and mnc "260" give
        // "310260".
        String numric = mcc + mnc;
        String[] whereArgs = null; 
        // With bNumric set, the numeric column must match as well as mcc, mnc and the apn name;
        // otherwise only those three are compared.
        if(bNumric){
            where = MCC + " = ? and " + MNC + " = ? and " + APN + " = ? and "+ "numeric" + " = ?"; 
            whereArgs = new String[] {mcc, mnc, pdp, numric};
        }else{
            where = MCC + " = ? and " + MNC + " = ? and " + APN + " = ?";
            whereArgs = new String[] {mcc, mnc, pdp};
        }
        
        Cursor cur = cr.query(APN_TABLE_URI, null/*projection*/,
                where, whereArgs, null/*orderBy*/);

        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);
                }
    
                while(cur.moveToNext()) {
                    ApnInfoData newApn = newApn(cur);
                    apns.add(newApn);         
                }
            }
            catch (SQLException ex) {
                Log.d(TAG, ex.getMessage());
                throw ex;
            }
            finally {
                if (cur !=null)
                    cur.close();
            }
        }
        // Only the first matching row's id is returned; -1 when no row matched.
        if(apns.size() > 0){
            ApnInfoData apn = apns.get(0);
            id = apn.id;
        }
        return id;
    }

    /**
     * Add a new APN to the system
     * @param context
     * @return the new id of the added APN or -1 if no APN has been added
     */
    public static int writeNewAPN(Context context, ApnInfoData newApn) {
        int id = -1;
        // The passed record itself is changed: a missing or empty type becomes "default" before
        // the values are built.
        if(newApn.type == null || newApn.type.isEmpty()) {
            newApn.type = "default"; 
        }

        ContentResolver resolver = context.getContentResolver();

        // newFillContentValues adds protocol and other defaults that an insert needs when the
        // record leaves them out.
        ContentValues values = newFillContentValues(newApn);
        Cursor c = null;
        try {
            Uri newRow = resolver.insert(APN_TABLE_URI, values);
            
            if (newRow != null) {
                // The insert returns the new row's URI, so querying it reads back the row and its
                // generated _id.
                c = resolver.query(newRow, null, null, null, null);
                int idindex = c.getColumnIndex(ID);
                c.moveToFirst();
                id = c.getInt(idindex);
                Log.d(TAG, "New ID: " + id + ": Inserting new APN succeeded!");
            }
        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        // The cursor is closed after both catch blocks, so it is closed whether or not reading the
        // id failed.
        if(c != null) {
            c.close(); 
        }
        
        // Insert gave no id: look up a matching existing APN and select it
        if (id == -1){
            try{
                // First tries a match that includes the numeric column, then retries on mcc, mnc
                // and apn alone; a found id is selected as preferred, and any exception in this
                // fallback leaves id as it was.
                id = ApnHelper.readAccesspointsId(context, values.getAsString(ApnHelper.MCC), values.getAsString(ApnHelper.MNC), values.getAsString(ApnHelper.APN), true);
                if(id == -1)
                    id = ApnHelper.readAccesspointsId(context, values.getAsString(ApnHelper.MCC), values.getAsString(ApnHelper.MNC), values.getAsString(ApnHelper.APN), false);
                if(id != -1) {
                    ApnHelper.setPreferredAPN(context, id);
                }
            }catch(Exception ex1){
                
            }
        }
        
        return id;
    }
    
    /**
     * Deletes every row whose authtype is -1, the value newFillContentValues uses as its auth-type
     * default, and returns the number of rows deleted.
     */
    public static int deleteAddedApns (Context context) {
        ContentResolver resolver = context.getContentResolver();
        String where = AUTH_TYPE + " = ?"; 
        String[] whereArgs = new String[] {"-1"};
        try {
            return resolver.delete(APN_TABLE_URI, where, whereArgs);
        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Updates the row with apn.id; string fields that StringUtils.isValid rejects are left out, so
     * their stored values stay unchanged, while authtype, current, carrier_enabled and bearer are
     * always written. Returns the number of rows changed.
     */
    public static int updateAPN(Context context, ApnInfoData apn) throws SQLException {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = newContentValues(apn);
        String where = ID + " = ?"; 
        String[] whereArgs = new String[] {String.valueOf(apn.id)};

        try {
            return resolver.update(APN_TABLE_URI, values, where, whereArgs);
        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
            throw e;
        }
    }
    
    /**
     * Deletes the row whose _id equals apn.id and returns the provider's count of deleted rows.
     */
    public static int deleteAPN(Context context, ApnInfoData apn)throws SQLException{
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = newContentValues(apn);
        String where = ID + " = ?"; 
        String[] whereArgs = new String[] {String.valueOf(apn.id)};
        
        try {
            return resolver.delete(APN_TABLE_URI, where, whereArgs);
        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
            throw e;
        }
    }
    
    /**
     * Same delete as deleteAPN, keyed by a bare id.
     */
    public static int deleteApnById(Context context, int id) throws SQLException {
        ContentResolver resolver = context.getContentResolver();

        String where = ID + " = ?";
        String[] whereArgs = new String[] {String.valueOf(id)};

        try {
            return resolver.delete(APN_TABLE_URI, where, whereArgs);

        }
        catch (SQLException e) {
            Log.d(TAG, e.getMessage());
            throw e;
        }
    }
    /**
     * Each string field is put only when StringUtils.isValid accepts it, so rejected fields are
     * absent from the map rather than stored as empty.
     */
    private static ContentValues newContentValues(ApnInfoData newApn) {
        ContentValues values = new ContentValues();
        if (StringUtils.isValid(newApn.name))
            values.put(NAME, newApn.name);
        if (StringUtils.isValid(newApn.apn))
            values.put(APN, newApn.apn);
        if (StringUtils.isValid(newApn.proxy))
            values.put(PROXY, newApn.proxy);
        if (StringUtils.isValid(newApn.port))
            values.put(PORT, newApn.port);
        if (StringUtils.isValid(newApn.mmsProxy))
            values.put(MMSPROXY, newApn.mmsProxy);
        if (StringUtils.isValid(newApn.mmsPort))
            values.put(MMSPORT, newApn.mmsPort);
        if (StringUtils.isValid(newApn.server))
            values.put(SERVER, newApn.server);
        if (StringUtils.isValid(newApn.user))
            values.put(USER, newApn.user);
        if (StringUtils.isValid(newApn.drowssap)) 
            values.put(PASSWORD, newApn.drowssap);
        if (StringUtils.isValid(newApn.mmsc))
            values.put(MMSC, newApn.mmsc);
        if (StringUtils.isValid(newApn.mcc))
            values.put(MCC, newApn.mcc);
        if (StringUtils.isValid(newApn.mnc))
            values.put(MNC, newApn.mnc);
        
        if (StringUtils.isValid(newApn.numeric))
            values.put(NUMERIC, newApn.numeric);
        
        if (StringUtils.isValid(newApn.type))
            values.put(TYPE, newApn.type);
        if (StringUtils.isValid(newApn.protocol))
            values.put(PROTOCOL, newApn.protocol);
        if (StringUtils.isValid(newApn.roamingProtocol))
            values.put(ROAMING_PROTOCOL, newApn.roamingProtocol);

        // The four non-string fields are put unconditionally, taken straight from the record.
        values.put(AUTH_TYPE, newApn.authType);
        values.put(CURRENT, newApn.current);

        values.put(CARRIER_ENABLED, newApn.carrierEnabled);
        values.put(BEARER, newApn.bearer);
        
        return values; 
    }
    
    /**
     * A default is put only when the key is missing or its string form is empty; protocol and
     * roaming_protocol are missing whenever the record's value failed StringUtils.isValid, and
     * then become "IP".
     */
    private static ContentValues newFillContentValues(ApnInfoData newApn) {
        ContentValues values = newContentValues(newApn);
        if (!values.containsKey(AUTH_TYPE) || values.getAsString(AUTH_TYPE).equalsIgnoreCase(""))
            values.put(AUTH_TYPE, -1);
        if (!values.containsKey(PROTOCOL) || values.getAsString(PROTOCOL).equalsIgnoreCase(""))
            values.put(PROTOCOL, "IP");
        if (!values.containsKey(ROAMING_PROTOCOL) || values.getAsString(ROAMING_PROTOCOL).equalsIgnoreCase(""))
            values.put(ROAMING_PROTOCOL, "IP");
        if (!values.containsKey(CARRIER_ENABLED) || values.getAsString(CARRIER_ENABLED).equalsIgnoreCase(""))
            values.put(CARRIER_ENABLED, true);
        if (!values.containsKey(BEARER) || values.getAsString(BEARER).equalsIgnoreCase(""))
            values.put(BEARER, 0);
        
        return values;
    }
    
    /**
     * Builds a record from the cursor's current row, so the cursor must already be positioned on a
     * row that has every column named here.
     */
    public static ApnInfoData newApn(Cursor cur) {
        ApnInfoData newApn = new ApnInfoData();

        newApn.id = cur.getInt(ID_INDEX);

        newApn.name = cur.getString(cur.getColumnIndex(NAME));
        newApn.numeric = cur.getString(cur.getColumnIndex(NUMERIC));
        newApn.apn = cur.getString(cur.getColumnIndex(APN));
        newApn.proxy = cur.getString(cur.getColumnIndex(PROXY));
        newApn.port = cur.getString(cur.getColumnIndex(PORT));
        newApn.user = cur.getString(cur.getColumnIndex(USER));
        newApn.server = cur.getString(cur.getColumnIndex(SERVER));
        newApn.drowssap = cur.getString(cur.getColumnIndex(PASSWORD));
        newApn.mmsProxy = cur.getString(cur.getColumnIndex(MMSPROXY));
        newApn.mmsPort = cur.getString(cur.getColumnIndex(MMSPORT));
        newApn.mmsc = cur.getString(cur.getColumnIndex(MMSC));
        newApn.mcc = cur.getString(cur.getColumnIndex(MCC));
        newApn.mnc = cur.getString(cur.getColumnIndex(MNC));
        newApn.authType = cur.getInt(cur.getColumnIndex(AUTH_TYPE));
        newApn.type = cur.getString(cur.getColumnIndex(TYPE));
        newApn.protocol = cur.getString(cur.getColumnIndex(PROTOCOL));
        newApn.roamingProtocol = cur.getString(cur.getColumnIndex(ROAMING_PROTOCOL));
        // The stored integer maps to a boolean: 1 gives true, and any other value, for example 0,
        // gives false.
        newApn.carrierEnabled = (cur.getInt(cur.getColumnIndex(CARRIER_ENABLED)) == 1);
        newApn.bearer = cur.getInt(cur.getColumnIndex(BEARER));
        
        return newApn;
     }

    /**
     * Blank record with id 0, empty strings and zero or false flags; getPreferredAPN returns it
     * when no preferred APN is set.
     */
    public static ApnInfoData newApn() {
        ApnInfoData newApn = new ApnInfoData();

        newApn.id = 0;

        newApn.name = "";
        newApn.numeric = "";
        newApn.apn = "";
        newApn.proxy = "";
        newApn.port = "";
        newApn.user = "";
        newApn.server = "";
        newApn.drowssap = "";
        newApn.mmsProxy = "";
        newApn.mmsPort = "";
        newApn.mmsc = "";
        newApn.mcc = "";
        newApn.mnc = "";
        newApn.authType = 0;
        newApn.type = "";
        newApn.protocol = "";
        newApn.roamingProtocol = "";
        newApn.carrierEnabled = false;
        newApn.bearer = 0;
        
        return newApn;
     }
}

/*
 * Keeps one enrollment record, keyed by its anchor URL, in SQLite. It converts the record to
 * ContentValues for writing and rebuilds it from a Cursor row when reading. The nested
 * EnrollmentDBHelper is a lazily created singleton that owns the database and runs every query.
 * The instance methods save, remove and invalidate, and the static lookups, all go through that
 * singleton. Saving inserts or updates by anchor URL, and a first insert also creates a per-host
 * directory under the app files dir. Invalidating deletes the row and then removes that directory
 * only when no remaining row still has the same host.
 */
package com.lannotia.core.modules.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.exceptions.DataBaseException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.DatabaseUtils;
import com.lannotia.core.utils.FileUtils;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.Utils;

import java.io.File;

/**
 * Enrollment Data Entity
 */
public class EnrollmentData {

    public static final String TABLE_NAME = "enrollment_db";
    /**
     * Column definitions passed to DatabaseUtils.createTable when the database is first created.
     * Because anchor_url is the primary key, each anchor URL has at most one row. bundle_update is
     * already in this list, so a fresh version-2 database has it from the start, while a version-1
     * database gets it from VERSION_1_2_ALTER_STATEMENT.
     */
    public static final String CREATE_CERT_TABLE_COLUMNS =

            "anchor_url TEXT PRIMARY KEY NOT NULL, " +       //Anchor URL
            "enroll_id TEXT NOT NULL, " +                     //Enrollment ID
            "pin TEXT NOT NULL, " +                           //PIN
            "enroll_key TEXT NOT NULL, " +                    //Enrollment Key
            "uuid TEXT NOT NULL, " +
            "pkoi INTEGER NOT NULL, " +
            "pkoid INTEGER NOT NULL, " +
            "need_to_update_info BOOLEAN DEFAULT(1), " +
            "identifiers TEXT, " +                             //Multiple Identifiers
            "device_info_xml BLOB, " +                         //Device Info XML
            "files_dir_path TEXT, " +                          //File path for downloading the files specific to the individual enrollments
            "tiny_url TEXT, " +                                //TinyUrl
            "extended_values BLOB, " +                         //Extended Values
            "bundle_update BLOB";                          //Added in V2

    /**
     * Run only by onUpgrade, and only for the exact 1 to 2 step.
     */
    public static final String VERSION_1_2_ALTER_STATEMENT =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "bundle_update BLOB";
    public static final String CREATE_CERT_TABLE_CONSTRAINTS = "";


    private String anchorUrl           = "";
    private String id                  = "";
    private String pin                 = "";
    /**
     * Stays null until setKey or a loaded row sets it, unlike the other strings, which start
     * empty.
     */
    private String key                 = null;
    private String uuid                = "";
    /**
     * pkoi and pkoid are 0 until the certificate constructor, a setter or a loaded row sets them.
     */
    private int pkoi;
    private int pkoid;
    /**
     * Defaults to true, which matches the column default of 1.
     */
    private boolean needsUpdate        = true;
    private String deviceInfo          = "";
    /**
     * Host part of the anchor URL. It is both the name of the per-enrollment directory and the
     * value that getEnrollmentByTenant matches against.
     */
    private String filesDir            = "";
    private String tinyUrl             = "";
    private String identifiers         = "";
    private String extendedValues      = "";
    private String bundleUpdatesPath   = "";


    /**
     * Maps every field to its column for both insert and update. device_info_xml, extended_values
     * and bundle_update are written as byte arrays from getBytes() in the default charset, and
     * getEnrollment turns them back with new String(bytes). deviceInfo is not null-checked here,
     * so it must be non-null when this runs.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("pkoid", pkoid);
        values.put("pkoi", pkoi);
        values.put("enroll_key", key);
        values.put("anchor_url", anchorUrl);
        values.put("uuid", uuid);
        values.put("enroll_id", id);
        values.put("pin", pin);
        // The boolean is stored as 0 or 1, and getEnrollment reads it back as true only when the
        // stored integer equals 1.
        values.put("need_to_update_info", needsUpdate);
        values.put("device_info_xml", deviceInfo.getBytes());
        values.put("identifiers", identifiers);
        values.put("files_dir_path", filesDir);
        values.put("tiny_url", tinyUrl);
        // When the value is null the column is left out entirely, so an update keeps the stored
        // value and an insert leaves it NULL. The same holds for bundle_update below.
        if(extendedValues != null){
            values.put("extended_values", extendedValues.getBytes());
        }
        if(bundleUpdatesPath != null){
            values.put("bundle_update", bundleUpdatesPath.getBytes());
        }
        return values;
    }


    /**
     * Used by getEnrollment(Cursor), which then fills every field from the row.
     */
    protected EnrollmentData(){
    }

    /**
     * Load from database
     * @param cursor
     * @return
     */
    public static EnrollmentData getEnrollment(Cursor cursor){
        // Reads whatever row the cursor currently points at. The caller must position the cursor
        // first and closes it afterwards; this method neither moves nor closes it.
        EnrollmentData data = new EnrollmentData();

        data.pkoi = cursor.getInt(cursor.getColumnIndex("pkoi"));
        data.pkoid = cursor.getInt(cursor.getColumnIndex("pkoid"));
        data.anchorUrl = cursor.getString(cursor.getColumnIndex("anchor_url"));
        data.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        data.id = cursor.getString(cursor.getColumnIndex("enroll_id"));
        data.pin = cursor.getString(cursor.getColumnIndex("pin"));
        data.needsUpdate = cursor.getInt(cursor.getColumnIndex("need_to_update_info")) == 1;
        data.deviceInfo = new String(cursor.getBlob(cursor.getColumnIndex("device_info_xml")));
        data.filesDir = cursor.getString(cursor.getColumnIndex("files_dir_path"));
        data.key = cursor.getString(cursor.getColumnIndex("enroll_key"));
        data.tinyUrl = cursor.getString(cursor.getColumnIndex("tiny_url"));
        data.identifiers = cursor.getString(cursor.getColumnIndex("identifiers"));
        // A NULL BLOB leaves the field at its empty-string default instead of setting it to null.
        byte[] extendedValues = cursor.getBlob(cursor.getColumnIndex("extended_values"));
        if(extendedValues != null){
            data.extendedValues = new String(extendedValues);
        }
        byte[] bundleUpdate = cursor.getBlob(cursor.getColumnIndex("bundle_update"));
        if(bundleUpdate != null){
            data.bundleUpdatesPath = new String(bundleUpdate);
        }
        return data;
    }


    /**
     * Create a new enrollment
     * @param anchorURL - Anchor Url
     * @param domain
     */
    public EnrollmentData(String anchorURL,
                          String domain,
                          String tinyUrl){
        this.anchorUrl = anchorURL;
        filesDir = Uri.parse(anchorURL).getHost();
        if(tinyUrl != null){
            this.tinyUrl = tinyUrl;
        }
    }



    /**
     * Create a new enrollment
     * @param anchorURL        Anchor URL
     * @param id               Enrollment ID
     * @param pin              PIN
     * @param cert             Certificate
     * @param tinyUrl          tiny url
     */
    public EnrollmentData(String anchorURL,
                          String id,
                          String pin,
                          ApCertificate cert,
                          String domain ,
                          String tinyUrl ){
        // Also copies the enrollment ID, the PIN and the two certificate numbers, so cert must be
        // non-null. key and uuid keep their defaults until set.
        this.anchorUrl = anchorURL;
        this.id = id;
        this.pin = pin;
        this.pkoi = cert.getPkoi();
        this.pkoid = cert.getPkoid();
        filesDir = Uri.parse(anchorURL).getHost();
        if(tinyUrl != null){
            this.tinyUrl = tinyUrl;
        }
    }
    /**
     * Getter
     * @return the anchorUrl
     */
    public String getAnchorUrl() {
        return anchorUrl;
    }

    /**
     * Getter
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Getter
     * @return the pin
     */
    public String getPin() {
        return pin;
    }

    /**
     * Getter
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Getter
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Getter
     * @return the pkoi
     */
    public int getPkoi() {
        return pkoi;
    }

    /**
     * Getter
     * @return the pkoid
     */
    public int getPkoid() {
        return pkoid;
    }

    /**
     * Getter
     * @return the needsUpdate
     */
    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    /**
     * Getter
     * @return the deviceInfo
     */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Getter
     * @return the filesDir
     */
    public String getFilesDir() {
        return filesDir;
    }

    /**
     * Getter
     * @return the Extended Values
     */
    public String getExtendedValues(){
        return extendedValues;
    }

    /**
     * Getter
     * @return the Identifiers
     */
    public String getIdentifiers(){
        return identifiers;
    }

    /**
     * @return the bundleUpdatePath
     */
    public String getBundleUpdatePath() {
        return bundleUpdatesPath;
    }

    /**
     * @param bundleUpdatePath the bundleUpdatePath to set
     */
    public void setBundleUpdatePath(String bundleUpdatePath) {
        this.bundleUpdatesPath = bundleUpdatePath;
    }

    /**
     * Setter identifiers
     * @param identifiers the identifiers to set
     */
    public void setIdentifiers(String identifiers) {
        this.identifiers = identifiers;
    }
    /**
     * Setter
     * @param anchorUrl the anchorUrl to set
     */
    public void setAnchorUrl(String anchorUrl) {
        this.anchorUrl = anchorUrl;
        // The directory name follows the new host. Saving afterwards looks the row up by the new
        // URL, so it inserts a new row rather than updating the row stored under the old URL.
        this.filesDir = Uri.parse(anchorUrl).getHost();
    }

    /**
     * Setter
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setter
     * @param pin the pin to set
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Setter
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Setter
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Setter
     * @param pkoi the pkoi to set
     */
    public void setPkoi(int pkoi) {
        this.pkoi = pkoi;
    }

    /**
     * Setter
     * @param pkoid the pkoid to set
     */
    public void setPkoid(int pkoid) {
        this.pkoid = pkoid;
    }

    /**
     * Setter
     * @param needsUpdate the needsUpdate to set
     */
    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    /**
     * Setter
     * @param deviceInfo the deviceInfo to set
     */
    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Setter
     * @param extendedValues the extended values
     */
    public void setExtendedValues(String extendedValues){
        this.extendedValues = extendedValues;
    }

    public void setTinyUrl(String tinyUrl){
        this.tinyUrl = tinyUrl;
    }

    public String getTinyUrl(){
        return this.tinyUrl;
    }


    /**
     * Save the enrollment
     * @param context - Context
     */
    public void save(Context context){
        // Updates the row whose anchor_url equals this object's anchor URL, or inserts one if none
        // exists.
        EnrollmentDBHelper.getInstance(context).saveEnrollment(this);
    }

    /**
     * Remove the enrollment data
     * @param context
     */
    public void remove(Context context){
        // Same operation as invalidate(Context): it deletes the row and possibly the host
        // directory.
        EnrollmentDBHelper.getInstance(context).invalidate(this);
    }

    /**
     * Get all enrollments
     * @return
     */
    public static EnrollmentData[] getAllEnrollment(Context context){
        // Returns null rather than an empty array when the table has no rows.
        return EnrollmentDBHelper.getInstance(context).getAllEnrollment();
    }


    public static EnrollmentData getHomeEnrollment(Context context){
        // Returns whichever row the unordered query yields first, or null when the table is empty.
        return EnrollmentDBHelper.getInstance(context).getHomeEnrollment();

    }
    /**
     * Get the Enrollment
     * @param context
     * @param tenant
     * @return
     */
    public static EnrollmentData getEnrollment(Context context, String tenant){
        // The argument is matched against anchor_url; the helper's getEnrollmentByTenant is the
        // lookup that matches files_dir_path instead.
        return EnrollmentDBHelper.getInstance(context).getEnrollment(tenant);
    }


    /**
     * Invalidate the enrollment
     * @param context
     */
    public void invalidate(Context context){
        EnrollmentDBHelper.getInstance(context).invalidate(this);
    }



    /**
     * Add Identifier key and pair value
     * @param identifierKey Example altId:1234 or  kreapId:1234
     */
    public void addIdentifer(String identifierKey){
        // Identifiers form one semicolon-joined string. For example, adding "altId:1234" to an
        // empty string gives "altId:1234", and then adding "kreapId:99" gives
        // "altId:1234;kreapId:99". When StringUtils.isValid rejects the current string, it is
        // replaced rather than appended to.
        if(StringUtils.isValid(this.identifiers)){
            this.identifiers += ";" + identifierKey;
        }else{
            this.identifiers = identifierKey;
        }
    }

    /**
     * Get the alternative Id
     * @return
     */

    public String getAlternativeId(){
        return getIdentifier("altId");
    }

    /**
     *
     * @param key
     * @return
     */
    public String getIdentifier(String key){
        // Returns the first entry that contains the key anywhere, with "key:" stripped out. For
        // example, "altId:1234;kreapId:99" with key "altId" gives "1234". The match uses contains,
        // so a key that is part of a longer key name also matches that entry. Returns an empty
        // string when nothing matches.
        for(String id : identifiers.split(";") ){
            if(id.contains(key)){
                return id.replace(key + ":", "");
            }
        }
        return "";
    }
//----------------------------------------------------------------------------------------------------

    /**
     * Enrollment Database Helper
     */
    static class EnrollmentDBHelper extends SQLiteOpenHelper{

        /**
         * Database file name. VERSION 2 is what makes Android call onUpgrade for files created at
         * version 1.
         */
        private final static String DATABASE_NAME = "ap_enroll";
        public static final int VERSION = 2;

        /**
         * Created on the first getInstance call and kept for the rest of the process.
         */
        private static EnrollmentDBHelper ourInstance = null;     //Instance
        /**
         * Used to resolve the app files directory when creating or deleting per-host folders.
         */
        private Context context = null;


        /**
         * Private constructor
         * @param context - Context
         */
        private EnrollmentDBHelper(Context context){
            super(context, DATABASE_NAME, null, VERSION);
            this.context = context;
        }

        /**
         * Getting the singleton object
         * @param context - Context
         * @return singleton object
         */
        static EnrollmentDBHelper getInstance(Context context){
            // Only the first caller's context is kept; contexts passed in later calls are ignored.
            if(ourInstance == null){
                ourInstance = new EnrollmentDBHelper(context);
            }
            return ourInstance;
        }

        /**
         * Runs only when no database file exists yet, and builds the version-2 schema directly, so
         * onUpgrade is not involved for new installs.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // DataBaseException is logged and rethrown, so the open fails and creation is
                // retried on the next open.
                DatabaseUtils.createTable(db, TABLE_NAME, CREATE_CERT_TABLE_COLUMNS, CREATE_CERT_TABLE_CONSTRAINTS );
            }
            catch (DataBaseException ex) {
                ApLog.printStackTrace(ex);
                throw new RuntimeException(ex);
            }
        }



        // Method is called during an upgrade of the database,
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion,
                              int newVersion) {
            // The two version numbers are joined with no separator, so an upgrade from 1 to 2 logs
            // "12".
            ApLog.d("DB Upgrading from version " + oldVersion +newVersion);
            //Upgrade db table  1 to 2
            if(oldVersion == 1 && newVersion == 2){
                // Adds the column that version 2 introduced. Any other version pair falls through
                // and changes nothing.
                database.execSQL(VERSION_1_2_ALTER_STATEMENT);
                ApLog.d(" DB UPGRADED from version 1 to 2 " );
            }

        }






        /**
         * Get all the enrollments
         * @return
         */
        public EnrollmentData[] getAllEnrollment(){
            // Reads every row with no ORDER BY, so the order of the array is whatever SQLite
            // returns.
            ApLog.d("Getting All Enrollment Data");
            EnrollmentData data[] = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null, null);
            if(c!=null && c.getCount()>0){
                // The array is sized from getCount, and each loop step fills one slot, from index
                // 0 to count minus 1.
                data = new EnrollmentData[c.getCount()];
                c.moveToFirst();
                int i =0;
                while(!c.isAfterLast()){
                    data[i++] = EnrollmentData.getEnrollment(c);
                    c.moveToNext();
                }
                ApLog.d("Got Enrollment Record");
            }else{
                ApLog.d("No Enrollment Record");
            }
            // Closed on both the found and the empty path so the cursor is not leaked.
            if(c != null){
                c.close();
            }
            return data;
        }


        /**
         * Matches files_dir_path, which is the URL host. Several anchor URLs on the same host can
         * match, and only the first row is returned. invalidate uses this to decide whether a
         * directory is still in use.
         */
        public EnrollmentData getEnrollmentByTenant(String tenant){
            ApLog.d("Getting Enrollment Data for ", tenant);
            EnrollmentData data = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE_NAME,
                    null,
                    "files_dir_path = ?",
                    new String[]{tenant},
                    null,
                    null,
                    null, null);
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                data = EnrollmentData.getEnrollment(c);
                ApLog.d("Got Enrollment Record");
            }else{
                ApLog.d("No Enrollment Record");
            }
            if(c != null){
                c.close();
            }
            return data;
        }


        /**
         * Get the enrollment for the specified anchor URL
         * @param anchorUrl - Anchor URL
         * @return enrollment data
         */
        public EnrollmentData getEnrollment(String anchorUrl){
            // Because anchor_url is the primary key, this finds at most one row. Returns null when
            // there is no match.
            ApLog.d("Getting Enrollment Data for ", anchorUrl);
            EnrollmentData data = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE_NAME,
                    null,
                    "anchor_url = ?",
                    new String[]{anchorUrl},
                    null,
                    null,
                    null, null);
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                data = EnrollmentData.getEnrollment(c);
                ApLog.d("Got Enrollment Record");
            }else{
                ApLog.d("No Enrollment Record");
            }
            if(c != null){
                c.close();
            }
            return data;
        }



        /**
         * Save the enrollment, updating it if it already exists
         */
        public void saveEnrollment(EnrollmentData enrollmentData){
            ApLog.d("Saving the enrollment Data");
            SQLiteDatabase db = getWritableDatabase();
            // This query only decides between update and insert; no data is read from it.
            Cursor c = db.query(TABLE_NAME,
                    null,
                    "anchor_url = ?",
                    new String[]{enrollmentData.getAnchorUrl()},
                    null,
                    null,
                    null, null);

            /*
             * Update
             */
            if(c != null && c.getCount()>0){
                ApLog.d("Updating existing one");
                // The update runs only when Utils.isValidSqlInput accepts the anchor URL.
                // Otherwise nothing is written, and no error is raised.
                if(Utils.isValidSqlInput(enrollmentData.anchorUrl)){
                    db.update(TABLE_NAME, enrollmentData.getContentValues(), "anchor_url = ?", new String[]{enrollmentData.getAnchorUrl()});
                }
            }
            /*
             * Insert
             */
            else{
                ApLog.d("Saving as new");
                db.insert(TABLE_NAME, null, enrollmentData.getContentValues());
                File f = new File(context.getFilesDir().getAbsolutePath()+
                        File.separator + enrollmentData.getFilesDir());
                f.mkdirs();
            }//else
            if(c != null){
                c.close();
            }
        }//save

        public void invalidate(EnrollmentData enrollmentData){
            ApLog.d("Saving the enrollment Data");
            SQLiteDatabase db = getWritableDatabase();
            // Nothing is deleted unless a row with this anchor URL exists.
            Cursor c = db.query(TABLE_NAME,
                    null,
                    "anchor_url = ?",
                    new String[]{enrollmentData.getAnchorUrl()},
                    null,
                    null,
                    null, null);

            /*
             * Delete
             */
            if(c != null && c.getCount()>0){
                // The row is deleted before the tenant check, so the row being removed does not
                // count as a remaining user of its directory.
                db.delete(TABLE_NAME, "anchor_url = ?", new String[]{enrollmentData.getAnchorUrl()});
                // The directory is kept while another enrollment on the same host still uses it.
                if(getEnrollmentByTenant(enrollmentData.getFilesDir()) == null){
                    File f = new File(context.getFilesDir().getAbsolutePath()+
                            File.separator + enrollmentData.getFilesDir());
                    FileUtils.deleteDir(f);
                }
            }//if
            if(c != null){
                c.close();
            }
        }//invalidate

        /**
         * There is no filter and no ORDER BY, so the "home" enrollment is simply the first row
         * SQLite returns. Returns null when the table is empty.
         */
        public EnrollmentData getHomeEnrollment(){
            ApLog.d("get Home Enrollment");
            EnrollmentData data = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null, null);
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                data = EnrollmentData.getEnrollment(c);
            }
            if(c != null){
                c.close();
            }
            return data;
        }

    }//EnrollmentDBHelper
}

/*
 * Creates the SQLite schema behind the content provider the first time the database file is
 * opened: seven tables, each with a _id primary key. A query with a null projection returns
 * columns in the order declared here. The cursor wrappers read columns by that numeric position,
 * so reordering or inserting columns shifts every index they use.
 */
package com.torbezo.agentplus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AgentPlusDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The database file name, kept in the app's private database directory.
     */
    private static final String DBNAME = "AgentPlusDB";
    /**
     * SQLiteOpenHelper calls onUpgrade when a stored database has a lower version. onUpgrade below
     * does nothing, so raising this number alone leaves existing tables as they were.
     */
    private static final int DBVERSION = 1;

    /**
     * Runs only when no database file exists yet. Later changes to these statements do not reach
     * databases already created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the sqlite tables
        db.execSQL("CREATE TABLE properties   (      _id                        TEXT NOT NULL,      status                    TEXT,      address_one               TEXT,      address_two               TEXT,      suburb                    TEXT,      state                     TEXT,      postcode                  TEXT,      imageid                   TEXT,      image_lastmodifiedepoch   NUMERIC,      rent                      INTEGER,      rent_frequency            TEXT,      rent_frequency_short      TEXT,      rent_annum                INTEGER,      rent_lastreviewepoch      NUMERIC,      rent_lastincreaseepoch    NUMERIC,      rent_lastincrease_dollar  NUMERIC,      rent_lastincrease_percent NUMERIC,      rent_nextreviewepoch      NUMERIC,      rent_nextincreaseepoch    NUMERIC,      rent_nextincrease_dollar  NUMERIC,      rent_nextincrease_percent NUMERIC,      rent_paidtoepoch          NUMERIC,      expense_monthly           NUMERIC,      expense_yearly            NUMERIC,      income_monthly            NUMERIC,      income_yearly             NUMERIC,      accountbalance            NUMERIC,      manager_fname             TEXT,      manager_lname             TEXT,      manager_phone             TEXT,      manager_mobile            TEXT,      manger_email              TEXT,      lease_fromepoch           NUMERIC,      lease_toepoch             NUMERIC,      vacating_epoch            NUMERIC,      inspection_lastepoch      NUMERIC,      salesappraisal_lastepoch  NUMERIC,      switchrequest_lastepoch   NUMERIC,      PRIMARY KEY(_id),      UNIQUE (_id)   ) ");
        db.execSQL("CREATE TABLE notifysettings   (      _id           TEXT NOT NULL,      notify_id     INTEGER NOT NULL,      fk_propertyid TEXT NOT NULL,      desc          TEXT NOT NULL,      enabled       INTEGER NOT NULL,      PRIMARY KEY(_id),      UNIQUE (_id)   ) ");
        // The images table uses a NUMERIC _id, where the other tables use TEXT.
        db.execSQL("CREATE TABLE images   (      _id NUMERIC NOT NULL,      imageid INTEGER NOT NULL,      width INTEGER NOT NULL,      height INTEGER NOT NULL,      file_location TEXT NOT NULL,      added_epoch NUMERIC,      PRIMARY KEY(_id),      UNIQUE (_id)   )");
        db.execSQL("CREATE TABLE gallery   (      _id TEXT NOT NULL,      fk_propertyid TEXT NOT NULL,      lastmodified NUMERIC NOT NULL,      orderindex INTEGER NOT NULL,      PRIMARY KEY(_id),      UNIQUE (_id)   )");
        // DoctypeDataWrapper reads positions 3 (columntitles_json), 4 (notify_jumptag), 5
        // (justify_json) and 6 (columnwidth_json) by index. The JSON columns hold arrays.
        db.execSQL("CREATE TABLE doctype   (      _id TEXT NOT NULL,      title TEXT NOT NULL,      order_index INTEGER NOT NULL,      columntitles_json TEXT NOT NULL,      notify_jumptag TEXT NOT NULL,      justify_json TEXT NOT NULL,     columnwidth_json TEXT NOT NULL,     PRIMARY KEY(_id),      UNIQUE (_id)   )");
        // columntext_json sits at position 3, and DocumentDataWrapper parses it as an array of
        // string arrays.
        db.execSQL("CREATE TABLE documents   (      _id TEXT NOT NULL,      fk_doctypeid TEXT NOT NULL,      fk_propertyid TEXT NOT NULL,      columntext_json TEXT NOT NULL,      order_index INTEGER NOT NULL,      lastmodified NUMERIC NOT NULL,      file_location TEXT,      PRIMARY KEY(_id),      UNIQUE (_id)   )");
        // ContactDataWrapper reads these columns by position, from 2 (firstname) to 18 (lon), and
        // skips office_id at 11. The NOT NULL text columns make SQLite reject a row that lacks any
        // of them.
        db.execSQL("CREATE TABLE contacts   (   \t_id TEXT NOT NULL,      fk_propertyid TEXT NOT NULL,      firstname TEXT NOT NULL,      lastname TEXT NOT NULL,      email TEXT NOT NULL,      default_phone TEXT NOT NULL,      business_phone TEXT NOT NULL,      mobile TEXT NOT NULL,      position TEXT NOT NULL,      image_id TEXT,      image_modifiedepoch NUMERIC,      office_id TEXT NOT NULL,      address_one TEXT,      address_two TEXT,      suburb TEXT,      state TEXT,      postcode TEXT,      lat NUMERIC NOT NULL,      lon NUMERIC NOT NULL,      PRIMARY KEY(_id),      UNIQUE (_id)  )");
    }

    /**
     * Opens nothing. The file is created or opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public AgentPlusDatabaseHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

/*
 * Serves the app's SQLite tables through a ContentProvider. A static UriMatcher maps each request
 * URI to an integer code, and each public operation switches on that code to pick a table name and
 * call one shared helper for delete, insert, query or update. Each write call runs inside one
 * transaction, and inserts replace rows whose key clashes. Query cursors are registered on the
 * request URI, so the change notice sent after an update reaches them. A URI that matches no case
 * in a switch gets a neutral result: 0, null, or the URI echoed back.
 */
package com.torbezo.agentplus.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AgentPlusDataProvider extends ContentProvider {
    /**
     * Created in onCreate, and all database access goes through it. The database itself is opened
     * lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    private AgentPlusDatabaseHelper mDBHelper;
    /**
     * Match codes returned by uriMatcher.match. They only need to be distinct from each other and
     * from UriMatcher.NO_MATCH (-1), which no switch handles.
     */
    private final static int PROPERTIES = 1;
    private final static int NOTIFYSETTINGS = 2;
    private final static int IMAGE = 3;
    private final static int GALLERY = 4;
    private final static int DOCTYPE = 5;
    private final static int DOCUMENT = 6;
    private final static int CONTACTS = 7;
    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are registered without wildcards, so only the exact path matches: ".../properties"
        // gives PROPERTIES, while ".../properties/5" gives NO_MATCH. Reading CONTENT_AUTHORITY
        // here also forces the contract class to initialise first.
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "properties", PROPERTIES);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "notifysettings", NOTIFYSETTINGS);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "image", IMAGE);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "gallery", GALLERY);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "doctypes", DOCTYPE);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "documents", DOCUMENT);
        uriMatcher.addURI(AgentPlusDataContract.CONTENT_AUTHORITY, "contacts", CONTACTS);
    }

    public AgentPlusDataProvider() {
    }

    /**
     * Returns false instead of throwing when the helper cannot be built. The helper's constructor
     * does not open the database, so schema creation happens later, on first access.
     */
    @Override
    public boolean onCreate() {
     // init the database helper
        mDBHelper = null;
        boolean dbcreated = false;

        try {
            mDBHelper = new AgentPlusDatabaseHelper(getContext());
            dbcreated = true;
        } catch (Exception e) {
        }

        return dbcreated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only five codes are handled here. The doctypes path, the contacts path and unmatched
        // URIs return 0 without touching the database.
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case PROPERTIES: // delete from PROPERTIES
                // A null selection deletes every row of the table, and the returned count is the
                // number of rows removed.
                result = deleteTable("properties", uri,
                        selection, selectionArgs);
                break;
            case NOTIFYSETTINGS:
                result = deleteTable("notifysettings", uri,
                        selection, selectionArgs);
                break;
            case IMAGE:
                result = deleteTable("images", uri,
                        selection, selectionArgs);
                break;
            case GALLERY:
                result = deleteTable("gallery", uri,
                        selection, selectionArgs);
                break;
            case DOCUMENT:
                result = deleteTable("documents", uri,
                        selection, selectionArgs);
                break;
        }
        return result;
    }


    /**
     * The delete runs in its own transaction. If db.delete throws, endTransaction in the finally
     * block rolls the change back, because setTransactionSuccessful was never reached.
     */
    private int deleteTable(String table, Uri uri, String selection,
                            String[] selectionArgs) {
        SQLiteDatabase db = this.mDBHelper.getWritableDatabase();
        int result = 0;
        db.beginTransaction();
        try {
            result = db.delete(table, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //insert the value into the database and return the given uri
        switch (uriMatcher.match(uri)) {
            case PROPERTIES:
                // A single row is wrapped in a one-element array so it goes through the same
                // replacing, transactional path as bulkInsert.
                insertIntoTableWithReplace("properties", uri, new ContentValues[] { values });
                break;

            case NOTIFYSETTINGS:
                insertIntoTableWithReplace("notifysettings", uri, new ContentValues[] { values });
                break;

            case IMAGE:
                insertIntoTableWithReplace("images", uri, new ContentValues[] { values });
                break;

            case GALLERY:
                insertIntoTableWithReplace("gallery", uri, new ContentValues[] { values });
                break;

            case DOCTYPE:
                insertIntoTableWithReplace("doctype", uri, new ContentValues[] { values });
                break;

            case DOCUMENT:
                insertIntoTableWithReplace("documents", uri, new ContentValues[] { values });
                break;

        }

        // The URI is returned unchanged, without an appended row id, whether or not a case
        // matched.
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int insertCount = 0;

        // Unlike insert, this switch includes CONTACTS and omits IMAGE. Unmatched codes return 0.
        switch (uriMatcher.match(uri)) {
            case PROPERTIES:
                insertCount = this.insertIntoTableWithReplace("properties", uri, values);
                break;

            case NOTIFYSETTINGS:
                insertCount = this.insertIntoTableWithReplace("notifysettings", uri, values);
                break;

            case GALLERY:
                insertCount = this.insertIntoTableWithReplace("gallery", uri, values);
                break;

            case DOCTYPE:
                insertCount = this.insertIntoTableWithReplace("doctype", uri, values);
                break;

            case DOCUMENT:
                insertCount = this.insertIntoTableWithReplace("documents", uri, values);
                break;

            case CONTACTS:
                insertCount = this.insertIntoTableWithReplace("contacts", uri, values);
                break;
        }

        return insertCount;
    }


    /**
     * CONFLICT_REPLACE removes any row with the same _id and inserts the new values, so resending
     * an _id overwrites the row instead of failing. All entries share one transaction, so if any
     * insert throws, none are kept. Example: three entries where two share an _id leave two rows
     * and return 3.
     */
    private int insertIntoTableWithReplace(String tablename, Uri uri, ContentValues[] contentValuesArray) {
        int rowInserted = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            for (ContentValues contentValues : contentValuesArray) {
                db.insertWithOnConflict(
                        tablename,
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // Counts every entry processed, whatever insertWithOnConflict returned. After a
                // full loop the total equals the array length, so an empty array commits nothing
                // and returns 0.
                rowInserted++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowInserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Stays null when the URI matches no case, so callers get null rather than an empty
        // cursor.
        Cursor queryCursor = null;
        switch (uriMatcher.match(uri)) {
            case PROPERTIES:
                // Return cursor for properties query
                queryCursor = getTableData("properties", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case NOTIFYSETTINGS:
                queryCursor = getTableData("notifysettings", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case IMAGE:
                queryCursor = getTableData("images", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case GALLERY:
                queryCursor = getTableData("gallery", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case DOCTYPE:
                queryCursor = getTableData("doctype", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case DOCUMENT:
                queryCursor = getTableData("documents", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
            case CONTACTS:
                queryCursor = getTableData("contacts", uri,
                        projection, selection, selectionArgs, sortOrder);
                break;
        }
        return queryCursor;
    }

    private Cursor getTableData(String tableName, Uri uri,
                                String[] projection, String selection, String[] selectionArgs,
                                String sortOrder) {
        // The builder targets a single table, and groupBy and having are passed as null.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);

        Cursor cursor = builder.query(mDBHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The cursor now observes uri. A notifyChange on the same uri in updateTable marks it
        // changed, and DocumentListCusorAdapter, built with autoRequery true, reacts to that
        // notice.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Holds the number of rows changed, not an id. Only notifysettings and documents are
        // updatable; every other code returns 0.
        int updateID = 0;
        switch (uriMatcher.match(uri)) {
            case NOTIFYSETTINGS:
                updateID = updateTable("notifysettings",
                        uri, values, selection, selectionArgs);
                break;
            case DOCUMENT:
                updateID = updateTable("documents",
                        uri, values, selection, selectionArgs);
                break;
        }
        return updateID;

    }

    private int updateTable(String table, Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        SQLiteDatabase db = this.mDBHelper.getWritableDatabase();
        int result = 0;
        db.beginTransaction();
        try {
            result = db.update(table, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Sits inside finally, so observers are notified even when the update throws or
            // changes no rows.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

}

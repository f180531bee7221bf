package com.torbezo.common.library.utils;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies one value of a JSON object into ContentValues under a column name. A key that is absent
 * or holds JSON null leaves the values untouched, so the column keeps its default.
 */
public class JSONUtils {

    public static void stringToContentValuesIfExist(ContentValues values, JSONObject json,
            String jsonKey, String column) throws JSONException {
        if (!json.isNull(jsonKey)) {
            values.put(column, json.getString(jsonKey));
        }
    }

    public static void intToContentValuesIfExist(ContentValues values, JSONObject json,
            String jsonKey, String column) throws JSONException {
        if (!json.isNull(jsonKey)) {
            values.put(column, json.getInt(jsonKey));
        }
    }

    public static void longToContentValuesIfExist(ContentValues values, JSONObject json,
            String jsonKey, String column) throws JSONException {
        if (!json.isNull(jsonKey)) {
            values.put(column, json.getLong(jsonKey));
        }
    }

    public static void doubleToContentValuesIfExist(ContentValues values, JSONObject json,
            String jsonKey, String column) throws JSONException {
        if (!json.isNull(jsonKey)) {
            values.put(column, json.getDouble(jsonKey));
        }
    }

    /**
     * Stored as 1 or 0, the way INTEGER flag columns are read back.
     */
    public static void booleanToContentValuesIfExist(ContentValues values, JSONObject json,
            String jsonKey, String column) throws JSONException {
        if (!json.isNull(jsonKey)) {
            values.put(column, json.getBoolean(jsonKey) ? 1 : 0);
        }
    }
}

/*
 * Wraps a doctype row and decodes its JSON array columns into the titles, per-column justification
 * and width fractions used to lay out a document list. Like the other wrappers, it reads the
 * cursor's current row by column position and does not move it. Parse failures are printed and
 * yield null instead of an exception.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

public class DoctypeDataWrapper {
    private Cursor mDoctypeCursor;

    public DoctypeDataWrapper(Cursor cursor) {
        mDoctypeCursor = cursor;
    }

    public String getDoctypeId() {
        return mDoctypeCursor.getString(0);
    }

    public String getTitle() {
        return mDoctypeCursor.getString(1);
    }

    /**
     * Parses column 3. An empty array gives a zero-length result, malformed JSON gives null, and
     * an element failing after allocation leaves a partly filled array.
     */
    public String[] getColumnTitles() {
        String[] titleArray = null;
        try {
            JSONArray JSONtitleArray = new JSONArray(mDoctypeCursor.getString(3));
            titleArray = new String[JSONtitleArray.length()];
            for (int i = 0; i < JSONtitleArray.length(); i++) {
                titleArray[i] = JSONtitleArray.getString(i);
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
        return titleArray;
    }

    public String getJumpTag()
    {
        return mDoctypeCursor.getString(4);
    }

    public String[] getColumnJustification() {
        String[] justificationArray = null;
        try {
            JSONArray JSONJustifyArray = new JSONArray(mDoctypeCursor.getString(5));
            // An empty array falls back to one left-justified column, so a successful parse always
            // yields at least one entry.
            if (JSONJustifyArray.length() == 0) {
                justificationArray = new String[] {"left"};
            } else {
                justificationArray = new String[JSONJustifyArray.length()];
                for (int i = 0; i < JSONJustifyArray.length(); i++) {
                    justificationArray[i] = JSONJustifyArray.getString(i);
                }
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
        return justificationArray;
    }

    /**
     * Example: "[0.25,0.75]" gives {0.25f, 0.75f}, and "[]" gives {1.0f}, a single full-width
     * column. DocumentListCusorAdapter creates one TextView per entry.
     */
    public float[] getColumnWidthPercentage() {
        float[] widthArray = null;
        try {
            JSONArray JSONWidthArray = new JSONArray(mDoctypeCursor.getString(6));
            if (JSONWidthArray.length() == 0) {
                widthArray = new float[] {1.0f};
            } else {
                widthArray = new float[JSONWidthArray.length()];
                for (int i = 0; i < JSONWidthArray.length(); i++) {
                    widthArray[i] = (float) JSONWidthArray.getDouble(i);
                }
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
        return widthArray;
    }
}

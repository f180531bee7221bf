/*
 * Turns a documents row's JSON cell data, read from position 3 of the cursor's current row, into
 * one display string per column for the list adapter.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

public class DocumentDataWrapper {
    private Cursor mCursor;

    public DocumentDataWrapper(Cursor cursor) {
        mCursor = cursor;
    }

    public String[] getColumnData() {
        String[] columnData = null;
        try {
            JSONArray  columnArray = new JSONArray(mCursor.getString(3));
            columnData = new String[columnArray.length()];

            // each inner array represents a column cell
            for (int i = 0; i < columnArray.length(); i++){
                JSONArray columnArrayDetail = columnArray.getJSONArray(i);

                String columnText = new String();
                int columnArrayDetailLength = columnArrayDetail.length();
                // Joins the first two strings of a cell with the line separator and ignores the
                // rest. For example, ["A"] gives "A", ["A","B"] and ["A","B","C"] both give
                // "A\nB", and [] gives "". Malformed JSON returns null, and a bad inner element
                // after allocation leaves the later entries null.
                for (int j = 0; j < columnArrayDetailLength; j++) {
                    columnText = columnText.concat(columnArrayDetail.getString(j));
                    if (j == 1)  // only handling up to two strings
                        break;
                    if(columnArrayDetailLength > 1) // put a new line between strings if there is more than 1
                        columnText = columnText.concat(System.getProperty("line.separator"));
                }

                columnData[i] = columnText;
            }
        }
        catch (JSONException jse) {
            jse.printStackTrace();
        }
        return columnData;
    }
}

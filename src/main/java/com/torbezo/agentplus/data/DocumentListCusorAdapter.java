/*
 * Renders document rows as horizontal LinearLayouts with one weighted TextView per column width,
 * filling each TextView with the matching cell text from DocumentDataWrapper. The wrapper holds
 * the same cursor the adapter moves before each bindView, so it reads the current row, and
 * changeCursor rebuilds it for a new cursor. The width array fixes the column count for every row.
 */
package com.torbezo.agentplus.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.agentplus.R;

public class DocumentListCusorAdapter extends CursorAdapter {

    private DocumentDataWrapper mDataWrapper;
    private float[] mColumnWidths;

    public DocumentListCusorAdapter(Context context, Cursor c, float[] columnWidths) {
        // The true flag makes the adapter requery when the cursor's content changes, for example
        // after the provider's notifyChange.
        super(context, c, true);
        mColumnWidths = columnWidths;
        mDataWrapper = new DocumentDataWrapper(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor argument is not used here. The wrapper reads the same cursor object, which
        // the adapter has already moved to this row.
        String[] columnTextArray = mDataWrapper.getColumnData();
        if (columnTextArray != null) {
            LinearLayout  row = (LinearLayout) view;
            // Stops at the shorter of the cell data and the widths, because newView created
            // exactly mColumnWidths.length TextViews. Extra cells are dropped.
            for (int i = 0; i < columnTextArray.length && i != mColumnWidths.length; i++) {
                TextView column = (TextView) row.getChildAt(i);
                column.setText(columnTextArray[i]);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        // create number of text views based on the width columns
        for (int i = 0; i < mColumnWidths.length; i++) {
            float width = mColumnWidths[i] * 1000; // width should now be some float value above 1
            // The weight is the width times 100000, rounded: {0.25, 0.75} gives 25000 and 75000.
            // With a zero width, LinearLayout splits the row 1:3, so only the ratios matter.
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Math.round(width * 100));

            TextView column = new TextView(context);
            column.setLayoutParams(columnParams);

            int textPadding = context.getResources().getDimensionPixelSize(R.dimen.bodytext_padding);
            column.setPadding(0, textPadding, 0, textPadding);

            // The size is read as a pixel dimension and set with COMPLEX_UNIT_PX, so no further
            // scaling is applied.
            column.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.normaltextsize));
            column.setTextColor(context.getResources().getColor(R.color.defaultText));
            row.addView(column);
        }

        return row;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The wrapper is rebuilt before the superclass swap, so the next bindView reads the new
        // cursor.
        mDataWrapper = new DocumentDataWrapper(cursor);
        super.changeCursor(cursor);
    }
}

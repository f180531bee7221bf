package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.common.library.R;

/**
 * A vertical section with a title header. A tap on the header opens or closes the section's
 * content. Children, whether inflated or added later, go into the content, so they follow its open
 * or closed state, and removeAllViews empties only the content.
 */
public class ExpandableLinearLayout extends LinearLayout implements View.OnClickListener {

    private TextView mHeader;
    private LinearLayout mContent;
    private String mHeaderText;
    private boolean mExpanded;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLinearLayout);
        mHeaderText = attributes.getString(R.styleable.ExpandableLinearLayout_headerText);
        mExpanded = attributes.getBoolean(R.styleable.ExpandableLinearLayout_layoutExpanded, false);
        attributes.recycle();

        mHeader = new TextView(context);
        mHeader.setTextColor(Color.BLACK);
        mHeader.setBackgroundColor(Color.rgb(0xDD, 0xE4, 0xEC));
        mHeader.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setOnClickListener(this);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = content;

        setExpanded(mExpanded);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The header and the content are the only children of the layout itself.
        if (mContent == null) {
            super.addView(child, index, params);
        } else {
            mContent.addView(child, index, params);
        }
    }

    @Override
    public void removeAllViews() {
        mContent.removeAllViews();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        mContent.setVisibility(expanded ? View.VISIBLE : View.GONE);
        mHeader.setText((expanded ? "\u25BE " : "\u25B8 ") + (mHeaderText == null ? "" : mHeaderText));
    }

    @Override
    public void onClick(View v) {
        setExpanded(!mExpanded);
    }
}

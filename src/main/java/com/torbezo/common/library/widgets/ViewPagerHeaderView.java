/*
 * Keeps one TextView per adapter page, built by buildTitles once both the pager and the title
 * provider are set, in either order. A child's index equals its page position: onClick turns a
 * tapped title into a page through indexOfChild, and onPageSelected marks the child at the new
 * position. setViewPager makes this view the pager's page-change listener, replacing any listener
 * set before.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.common.library.PageTitleProvider;

/**
 * A row of the pager's page titles above a ViewPager. The current page's title is marked, the
 * mark follows swipes, and a tap on a title moves the pager to its page.
 */
public class ViewPagerHeaderView extends LinearLayout
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final int SELECTED_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private static final int INACTIVE_COLOR = Color.DKGRAY;

    private ViewPager mViewPager;
    private PageTitleProvider mTitleProvider;

    public ViewPagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);
        buildTitles();
    }

    public void setTitleProvider(PageTitleProvider titleProvider) {
        mTitleProvider = titleProvider;
        buildTitles();
    }

    private void buildTitles() {
        // Clears the old titles first, so calling either setter again rebuilds the row instead of
        // adding to it; while a part is missing the row stays empty.
        removeAllViews();
        if (mViewPager == null || mTitleProvider == null || mViewPager.getAdapter() == null) {
            return;
        }
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(mTitleProvider.getTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            title.setOnClickListener(this);
            // Width 0 with weight 1 gives each title an equal share of the row, for example a
            // third each with three pages.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the pager's current page now, because onPageSelected fires only on later page
        // changes.
        markCurrentPage(mViewPager.getCurrentItem());
    }

    private void markCurrentPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            // Every other title is reset, so one title stays marked when position is in range.
            boolean current = (i == position);
            title.setSelected(current);
            title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            title.setTextColor(current ? SELECTED_COLOR : INACTIVE_COLOR);
        }
    }

    @Override
    public void onClick(View title) {
        // Titles exist only after setViewPager, so mViewPager is set whenever a title can be
        // tapped.
        mViewPager.setCurrentItem(indexOfChild(title));
    }

    @Override
    public void onPageSelected(int position) {
        markCurrentPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

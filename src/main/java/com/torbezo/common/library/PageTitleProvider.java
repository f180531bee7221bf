package com.torbezo.common.library;

/**
 * Gives the title of each page of a pager, for ViewPagerHeaderView.
 */
public interface PageTitleProvider {

    public String getTitle(int position);
}

/*
 * Pages through the same rows as a wrapped CursorAdapter, so a grid and this pager can share one
 * cursor. Each page is a GalleryImageFragment built from the row's image id (column 0) and
 * modified date (column 2).
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.CursorAdapter;

import com.torbezo.agentplus.fragments.GalleryImageFragment;

public class GalleryImagePagerAdapter extends FragmentPagerAdapter {
	
	private CursorAdapter mCursorAdapter;

	public GalleryImagePagerAdapter(FragmentManager fm, CursorAdapter cursorAdapter) {
		super(fm);
		
		mCursorAdapter = cursorAdapter;
	}

	@Override
	public Fragment getItem(int position) {
		// CursorAdapter.getItem moves the shared cursor to this position and returns it, so the
		// columns are read straight away.
		Cursor c = (Cursor) mCursorAdapter.getItem(position);
		
		String imageId = c.getString(0);
		long modifiedDate = c.getLong(2);
		
		return GalleryImageFragment.newInstance(imageId, modifiedDate);
	}

	@Override
	public int getCount() {
		return mCursorAdapter.getCount();
	}
	
	/**
	 * Closes the previous cursor.
	 */
	public void swapCursor(Cursor newCursor) {
		mCursorAdapter.changeCursor(newCursor);
	}
}

/*
 * Supplies one DocumentPageFragment per row of a document-page cursor, plus a page title for each
 * row. All methods share the cursor and a DoctypeDataWrapper built on it, so each read first moves
 * the cursor to the wanted position, and the cursor stays wherever the last read left it.
 * swapCursor closes the old cursor, builds a new wrapper and notifies the pager.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torbezo.agentplus.fragments.DocumentPageFragment;
import com.torbezo.common.library.PageTitleProvider;

public class FinancialDocumentPagerAdapter extends FragmentPagerAdapter implements PageTitleProvider {

	private Cursor mDocumentPageCursor;
	private DoctypeDataWrapper mDocumentPageDataWrapper;
	private String mPropertyId;
	
	public FinancialDocumentPagerAdapter(FragmentManager fm, String propertyId, Cursor documentPageCursor) {
		super(fm);
		
		mDocumentPageCursor = documentPageCursor;
		mPropertyId = propertyId;
		mDocumentPageDataWrapper = new DoctypeDataWrapper(documentPageCursor);
	}

	@Override
	public Fragment getItem(int position) {
		// The wrapper was built on this same cursor, so the position must be set before any getter
		// on it is called.
		mDocumentPageCursor.moveToPosition(position);
		
		String docTypeId = mDocumentPageDataWrapper.getDoctypeId();
		
		String[] columnTitles = mDocumentPageDataWrapper.getColumnTitles();
		float[] columnWidths = mDocumentPageDataWrapper.getColumnWidthPercentage();
		String[] columnJustification = mDocumentPageDataWrapper.getColumnJustification();
		
		return DocumentPageFragment.newInstance(position, docTypeId, mPropertyId, columnTitles, columnWidths, columnJustification);
	}

	/**
	 * Compares column 4 of each row with sectionName, first to last, and returns the first
	 * matching index. It returns -1 when nothing matches or the cursor is empty.
	 */
	public int getIndexForSection(String sectionName) {
		int retIndex = -1;
		
		for (int i = 0; i < getCount(); i++) {
			mDocumentPageCursor.moveToPosition(i);
			if (mDocumentPageCursor.getString(4).equals(sectionName)) {
				retIndex = i;
				break;
			}
		}
		
		return retIndex;
	}
	
	@Override
	public int getCount() {
		return mDocumentPageCursor.getCount();
	}
	
	@Override
	public String getTitle(int position) {
		mDocumentPageCursor.moveToPosition(position);

		return mDocumentPageDataWrapper.getTitle();
	}

	public void swapCursor(Cursor newDocumentPageCursor) {
		// The previous cursor is closed here, so callers must not use it after the swap.
		mDocumentPageCursor.close();
		
		mDocumentPageCursor = newDocumentPageCursor;
		mDocumentPageDataWrapper = new DoctypeDataWrapper(mDocumentPageCursor);
		notifyDataSetChanged();
	}
}

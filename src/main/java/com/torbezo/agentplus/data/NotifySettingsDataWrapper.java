/*
 * Reads notification settings at fixed column indexes from whatever row the caller has moved the
 * wrapped cursor to.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;

public class NotifySettingsDataWrapper {

	private Cursor mCursor;
	
	public NotifySettingsDataWrapper(Cursor cursor) {
		mCursor = cursor;
	}
	
	public int getNotificationId() {
		return mCursor.getInt(1);
	}
	
	public String getNotificationTitle() {
		return mCursor.getString(3);
	}

	public boolean isEnabled() {
		// Only a stored 1 counts as enabled; 0 or any other number gives false.
		return mCursor.getInt(4) == 1;
	}
}

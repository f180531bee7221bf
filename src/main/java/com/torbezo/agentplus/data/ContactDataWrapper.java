/*
 * Reads one contacts row from a cursor by fixed column position and turns it into display values.
 * It never moves the cursor, so the caller must position it on a row before each call. The phone
 * and image-id getters treat both SQL NULL and the literal text "null" as absent and return Java
 * null. The address getter swaps NULL parts for empty strings.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;

/** this class will wrap the contact cursor in a data structure that provides
 * convenience methods for getting each column*/
public class ContactDataWrapper {

    private Cursor mCursor;

    public ContactDataWrapper(Cursor cursor) {
        mCursor = cursor;
    }


    public String getFullName(){
        return mCursor.getString(2) + " " + mCursor.getString(3);
    }

    public String getEmailAddress() {
        return mCursor.getString(4);
    }

    public String getBusinessNumber() {
        // A stored NULL or the stored text "null" both return null, so callers can hide the field
        // with a single null check.
        return !mCursor.isNull(6) && !mCursor.getString(6).equals("null") ? mCursor.getString(6) : null;
    }

    public String getMobileNumber() {
        return !mCursor.isNull(7) && !mCursor.getString(7).equals("null") ? mCursor.getString(7) : null;
    }

    public String getPosition() {
        return mCursor.getString(8);
    }

    public String getContactImageId(){
        String imageid = mCursor.getString(9);
        return (imageid == null || imageid.equals("null")) ? null : imageid;
    }

    public long getContactImageLastModified() {
        return mCursor.getLong(10);
    }

    /**
     * Example: address1 "12 High St", address2 NULL, suburb "Town", state "VIC" and postcode
     * "3000" give "12 High St , Town VIC 3000 ". The separators are always added, even when a part
     * is empty.
     */
    public CharSequence getAddress() {
        String address1 = mCursor.getString(12);
        String address2 = mCursor.getString(13);
        String suburb = mCursor.getString(14);
        String state = mCursor.getString(15);
        String postcode = mCursor.getString(16);

        address1 = mCursor.isNull(12) ? "" : address1;
        address2 = mCursor.isNull(13) ? "" : address2;
        suburb = mCursor.isNull(14) ? "" : suburb;
        state = mCursor.isNull(15) ? "" : state;
        postcode = mCursor.isNull(16) ? "" : postcode;

        return address1 + " " + address2 + ", " +
                suburb + " " + state + " " + postcode + " ";
    }

    public double getLatitude() {
        return mCursor.getDouble(17);
    }

    public double getLongitude() {
        return mCursor.getDouble(18);
    }
}

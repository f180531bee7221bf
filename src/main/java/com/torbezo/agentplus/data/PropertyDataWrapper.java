/*
 * Reads fields of the cursor's current row by fixed column position and turns them into display
 * values: a partly bold address block, a one-line address, raw numbers and strings, and Calendar
 * dates built from stored seconds. The wrapper keeps the cursor but never moves or closes it. The
 * caller must place the cursor on the wanted row before each call and keep it open while the
 * wrapper is in use. Every date getter returns null when the stored value is zero or less.
 */
package com.torbezo.agentplus.data;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PropertyDataWrapper {

	/**
	 * Every getter reads this cursor. Each read uses whatever row the cursor points at, so moving
	 * the cursor changes the results of all later calls.
	 */
	private Cursor mCursor;

    public PropertyDataWrapper(Cursor cursor)
    {
        mCursor = cursor;
    }
	
	/**
	 * Builds a multi-line address from columns 2 to 6. The street lines are bold and the locality
	 * line after them is plain. For example, "1 Main St", an empty second line, "Town", "NSW" and
	 * "2000" give a bold "1 Main St" followed by a new line reading "Town NSW 2000".
	 */
	public SpannableStringBuilder getPropertyAddressSpannable()
    {
        String addressOne = mCursor.getString(2);
        String addressTwo = mCursor.getString(3);
        String suburb = mCursor.getString(4);
        String state = mCursor.getString(5);
        String postcode = mCursor.getString(6);

        SpannableStringBuilder address = new SpannableStringBuilder(addressOne);
        // An empty or null second street line is left out, so no blank line appears between the
        // street and the locality.
        if(addressTwo != null && !addressTwo.equals(""))
        {
        	address.append("\n").append(addressTwo);
        }
        
        // The span is set before the locality line is appended, and its end is fixed at the length
        // measured here. It therefore covers only the street lines.
        address.setSpan(new StyleSpan(Typeface.BOLD), 0, address.length(), 0);
        address.append(String.format("\n%s %s %s", suburb, state, postcode));

        return address;
    }
	
    /**
     * Joins the two street lines with one space. When the second line is null or empty, the first
     * line is returned alone, so no trailing space appears.
     */
    public String getPlainAddress()
    {
        String addressOne = mCursor.getString(2);
        String addressTwo = mCursor.getString(3);
        
        if(addressTwo == null || addressTwo.equals(""))
        	return addressOne;
        return String.format("%s %s", addressOne, addressTwo);
    }
    
    public String getPropertyId()
    {
        return mCursor.getString(0);
    }

    public Calendar getRentPaidToDate()
    {
        Calendar date = null;
        // The column holds seconds, so the value is scaled to milliseconds for setTimeInMillis.
        // For example, 1,000,000 becomes 1,000,000,000 ms. A stored value of zero or less means no
        // date, and the method returns null.
        long rentPaidToMilliSeconds = (mCursor.getLong(21) * 1000);

        if(rentPaidToMilliSeconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(rentPaidToMilliSeconds);
        }

        return date;
    }

    public String getImageId()
    {
        return mCursor.getString(7);
    }

    public long getImageLastModified()
    {
        return mCursor.getLong(8);
    }

    public double getRentAmount()
    {
        return mCursor.getDouble(9);
    }

    public String getRentalFrequencyLong()
    {
        return mCursor.getString(10);
    }

    public double getAnnualRentAmount()
    {
        return mCursor.getDouble(12);
    }

    /**
     * Uses the same seconds-to-Calendar rule as getRentPaidToDate, reading column 14.
     */
    public Calendar getLastRentIncreaseDate()
    {
        Calendar date = null;
        long lastRentIncreaseMilliSeconds = (mCursor.getLong(14) * 1000);

        if(lastRentIncreaseMilliSeconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(lastRentIncreaseMilliSeconds);
        }

        return date;
    }

    public double getLastRentIncrease()
    {
        return mCursor.getDouble(15);
    }

    public double getLastRentIncreaseAsPercentage()
    {
        return mCursor.getDouble(16);
    }

    public double getLastMonthsExpenses()
    {
        return mCursor.getDouble(22);
    }

    public double getLastYearsExpenses()
    {
        return mCursor.getDouble(23);
    }

    public double getLastMonthsIncome()
    {
        return mCursor.getDouble(24);
    }

    public double getLastYearsIncome()
    {
        return mCursor.getDouble(25);
    }

    public double getAccountBalance()
    {
        return mCursor.getDouble(26);
    }

    /**
     * Joins columns 27 and 28 with a single space. The space is added even when either part is
     * empty.
     */
    public String getManagerFullName()
    {
        return mCursor.getString(27) + " " +
                mCursor.getString(28);
    }

    public String getManagerBusinessNumber()
    {
        return mCursor.getString(29);
    }

    public String getManagerMobileNumber()
    {
        return mCursor.getString(30);
    }

    public String getManagerEmailAddress()
    {
        return mCursor.getString(31);
    }

    /**
     * This getter and the three after it follow the same rule: columns 32 to 36 hold seconds, and
     * a value of zero or less gives null.
     */
    public Calendar getLeaseStartDate()
    {
        Calendar date = null;
        long leaseStartDateMilliseconds = (mCursor.getLong(32) * 1000);

        if(leaseStartDateMilliseconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(leaseStartDateMilliseconds);
        }

        return date;
    }

    public Calendar getLeaseExpiryDate()
    {
        Calendar date = null;
        long leaseExpiryDateMilliseconds = (mCursor.getLong(33) * 1000);

        if(leaseExpiryDateMilliseconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(leaseExpiryDateMilliseconds);
        }

        return date;
    }

    public Calendar getVacationDate()
    {
        Calendar date = null;
        long vacationDateMilliseconds = (mCursor.getLong(34) * 1000);

        if(vacationDateMilliseconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(vacationDateMilliseconds);
        }

        return date;
    }

    public Calendar getLastInspectionDate()
    {
        Calendar date = null;
        long lastInspectiondateMilliseconds = (mCursor.getLong(35) * 1000);

        if(lastInspectiondateMilliseconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(lastInspectiondateMilliseconds);
        }

        return date;
    }

    public Calendar getLastSalesAppraisalDate()
    {
        Calendar date = null;
        long lastSalesAppraisaldateMilliseconds = (mCursor.getLong(36) * 1000);

        if(lastSalesAppraisaldateMilliseconds > 0)
        {
            date = new GregorianCalendar();
            date.setTimeInMillis(lastSalesAppraisaldateMilliseconds);
        }

        return date;
    }
	
}

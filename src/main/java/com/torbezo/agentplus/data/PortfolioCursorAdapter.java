/*
 * Binds portfolio rows to a list: the rent with its frequency, the paid-to date, a vacation,
 * lease-expiry or lease-type line, the address and a property photo. Most values come through a
 * PropertyDataWrapper built on the adapter's cursor, and changeCursor rebuilds it so it follows
 * the new cursor. Dates are formatted with a pattern from resources in the default time zone, and
 * overdue or vacant rows use the alert colour.
 */
package com.torbezo.agentplus.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.webservice.ImageDownloader;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PortfolioCursorAdapter extends CursorAdapter {
	
	private ImageDownloader mImageDownloader;
	private SimpleDateFormat mDateFormat;
	private PropertyDataWrapper mDataWrapper;
	
	public PortfolioCursorAdapter(Context context, Cursor c) {
		super(context, c, false);

		mDateFormat = new SimpleDateFormat(context.getString(R.string.dateformat));
		mDateFormat.setTimeZone(TimeZone.getDefault());
		
		mImageDownloader = new ImageDownloader(R.drawable.blank_property_image);
		mDataWrapper = new PropertyDataWrapper(mCursor);
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		// The wrapper is rebuilt before super.changeCursor, so rows bound for the new cursor never
		// read through a wrapper of the old one.
		mDataWrapper = new PropertyDataWrapper(cursor);
		
		super.changeCursor(cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
		
		ImageView propertyImage = (ImageView) view.findViewById(R.id.imageViewPortfolioPhoto);

		TextView rent = (TextView) view.findViewById(R.id.textViewRentValue);
		TextView paidTo = (TextView) view.findViewById(R.id.textViewPaidToValue);
		TextView vacationTitle = (TextView) view.findViewById(R.id.textViewVacationDateTitle);
		TextView vacation = (TextView) view.findViewById(R.id.textViewVacationDateValue);
		TextView address = (TextView) view.findViewById(R.id.textViewAddress);
		
		// The current time in milliseconds; any date before it counts as past.
		long today = (new GregorianCalendar()).getTimeInMillis();
		
		// The rent is formatted as US currency, so 350 becomes $350.00. It is placed, together
		// with column 11 of the current row, into the resource format string.
		rent.setText(String.format(context.getString(R.string.rentwithfrequency_format), defaultFormat.format(mDataWrapper.getRentAmount()), cursor.getString(11)));
		
		// A missing date stays 0, and the branches below treat 0 as absent.
		long rentPaidDate = 0;
		long leaseExpiryDate = 0;
		long vacationDate = 0;

		Calendar rentPaidToCal = mDataWrapper.getRentPaidToDate();
		if (rentPaidToCal != null) {
			rentPaidDate = rentPaidToCal.getTimeInMillis();
		}
		Calendar leaseExpiryCal = mDataWrapper.getLeaseExpiryDate();
		if (leaseExpiryCal != null) {
			leaseExpiryDate = leaseExpiryCal.getTimeInMillis();
		}
		Calendar vacationCal = mDataWrapper.getVacationDate();
		if (vacationCal != null) {
			vacationDate = vacationCal.getTimeInMillis();
		}

		if (rentPaidToCal != null) {
			rentPaidDate = rentPaidToCal.getTimeInMillis();
			
			paidTo.setText(mDateFormat.format(rentPaidToCal.getTime()));
			// A paid-to date earlier than now marks the row as overdue. The colour is set in both
			// branches because list rows are reused.
			if (rentPaidDate < today) {
				paidTo.setTextColor(mContext.getResources().getColor(R.color.alertText));
			} else {
				paidTo.setTextColor(mContext.getResources().getColor(R.color.defaultText));
			}
		} else {
			paidTo.setText("Vacant");
			paidTo.setTextColor(mContext.getResources().getColor(R.color.alertText));
		}
			
		
		// The branches are tried in order. With no paid-to date the row shows not-applicable;
		// otherwise a vacation date wins; otherwise an expiry before now, or none at all, shows
		// the periodic-lease text; otherwise the expiry date is shown. For example, a paid-to date
		// with no vacation and no expiry gives 0 < today, so the periodic text appears.
		if (rentPaidDate == 0) {
			vacation.setText(mContext.getString(R.string.portfolio_datenotapplicable));
			vacationTitle.setText(mContext.getString(R.string.portfolio_leasetypetitle));
		} else if (vacationDate > 0) {
			vacation.setText(mDateFormat.format(vacationCal.getTime()));
			vacationTitle.setText(mContext.getString(R.string.portfolio_vacationdatetitle));
		} else if (leaseExpiryDate < today) {
			vacation.setText(mContext.getString(R.string.portfolio_leaseperiodicvalue));
			vacationTitle.setText(mContext.getString(R.string.portfolio_leasetypetitle));
		} else if (leaseExpiryDate > 0) {
			vacation.setText(mDateFormat.format(leaseExpiryCal.getTime()));
			vacationTitle.setText(mContext.getString(R.string.portfolio_leaseexpirytitle));
		}
		
		SpannableStringBuilder addressString = mDataWrapper.getPropertyAddressSpannable();
		
		address.setText(addressString);
		
		// The download size comes from the drawable currently in the image view. For a reused row
		// this may be the previous row's image.
		int width = propertyImage.getDrawable().getIntrinsicWidth();
		int height = propertyImage.getDrawable().getIntrinsicHeight();
		
		String imageId = cursor.getString(7);
		// Without an image id in column 7, the blank picture is set explicitly so a reused row
		// does not keep another property's photo.
		if (imageId != null) {
			mImageDownloader.download(imageId, mDataWrapper.getImageLastModified(), width, height, propertyImage);
		} else {
			propertyImage.setImageResource(R.drawable.blank_property_image);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.portfolio_rowview, null);
	}

}

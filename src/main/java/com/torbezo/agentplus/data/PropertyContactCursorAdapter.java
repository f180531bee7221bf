/*
 * Binds contact rows to cards that show a photo, name, position, phone numbers, email and address.
 * Each card keeps a ViewHolder in its tag, so bindView skips the view lookups. Values come through
 * a ContactDataWrapper on the adapter's cursor, which swapCursor rebuilds. The clickable fields
 * carry the row's cursor position as their tag and share one click listener. That listener must be
 * set with setClickListener before cards are created, because newView attaches it.
 */
package com.torbezo.agentplus.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.webservice.ImageDownloader;

public class PropertyContactCursorAdapter extends CursorAdapter {
	
	private ImageDownloader mImageDownloader;

	private View.OnClickListener mClickListener;
	private ContactDataWrapper mDataWrapper;
	
	public PropertyContactCursorAdapter(Context context, Cursor c) {
		// autoRequery is true here, while GalleryCursorAdapter and PortfolioCursorAdapter pass
		// false.
		super(context, c, true);

        mImageDownloader = new ImageDownloader(R.drawable.blank_property_contact);
        mDataWrapper = new ContactDataWrapper(c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The photo is requested as a square with the contactphoto dimension on each side.
		int contactPhotoSize = context.getResources().getDimensionPixelOffset(R.dimen.contactphoto);
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		String imageId = mDataWrapper.getContactImageId();
		// Without an image id, the blank contact picture is set so a reused card does not keep an
		// earlier photo.
		if (imageId != null) {
			mImageDownloader.download(mDataWrapper.getContactImageId(), mDataWrapper.getContactImageLastModified(), contactPhotoSize, contactPhotoSize, viewHolder.photo);
		} else {
			viewHolder.photo.setImageResource(R.drawable.blank_property_contact);
		}

		viewHolder.name.setText(mDataWrapper.getFullName());
		viewHolder.title.setText(mDataWrapper.getPosition());
		
		String businessPhone = mDataWrapper.getBusinessNumber();
		String mobile = mDataWrapper.getMobileNumber();
		
		viewHolder.businessPhone.setPaintFlags(viewHolder.businessPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.mobile.setPaintFlags(viewHolder.businessPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// The position tag lets the shared click listener find the row. The business field is
		// tagged on every bind, but the mobile field only when both numbers exist.
		viewHolder.businessPhone.setTag(cursor.getPosition());
		// With both numbers, both are shown with the divider. With one number, only that number
		// appears, in the business field. With neither, the business field is given null and shows
		// empty.
		if (businessPhone != null && mobile != null) {
			// Recycled views may have these hidden from a previous bind
			viewHolder.numberDivider.setVisibility(View.VISIBLE);
			viewHolder.mobile.setVisibility(View.VISIBLE);

			viewHolder.businessPhone.setText(mDataWrapper.getBusinessNumber());
			
			viewHolder.mobile.setText(mDataWrapper.getMobileNumber());
			viewHolder.mobile.setTag(cursor.getPosition());
		} else {
			// INVISIBLE, unlike GONE, keeps the space these views take in the card layout.
			viewHolder.numberDivider.setVisibility(View.INVISIBLE);
			viewHolder.mobile.setVisibility(View.INVISIBLE);

			if (businessPhone != null) {
				viewHolder.businessPhone.setText(businessPhone);
			} else {
				viewHolder.businessPhone.setText(mobile);
			}
		}

		viewHolder.email.setPaintFlags(viewHolder.businessPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.email.setText(mDataWrapper.getEmailAddress());
		viewHolder.email.setTag(cursor.getPosition());
		
		viewHolder.address.setPaintFlags(viewHolder.businessPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.address.setText(mDataWrapper.getAddress());
		viewHolder.address.setTag(cursor.getPosition());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		View cardview = inflater.inflate(R.layout.contact_cardview, viewgroup, false);
		
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.photo = (ImageView) cardview.findViewById(R.id.imageViewContactPhoto);
		viewHolder.name = (TextView) cardview.findViewById(R.id.textViewContactName);
		viewHolder.title = (TextView) cardview.findViewById(R.id.textViewPosition);
		
		viewHolder.businessPhone = (TextView) cardview.findViewById(R.id.textViewPhone);
		// mClickListener is read here, when the card is created, so a listener set later reaches
		// only cards created after that.
		viewHolder.businessPhone.setOnClickListener(mClickListener);
		
		viewHolder.numberDivider = (TextView) cardview.findViewById(R.id.textViewPhoneDivider);

		viewHolder.mobile = (TextView) cardview.findViewById(R.id.textViewMobile);
		viewHolder.mobile.setOnClickListener(mClickListener);
		
		viewHolder.email = (TextView) cardview.findViewById(R.id.textViewEmail);
		viewHolder.email.setOnClickListener(mClickListener);
		
		viewHolder.address = (TextView) cardview.findViewById(R.id.textViewLocation);
		viewHolder.address.setOnClickListener(mClickListener);
		
		cardview.setTag(viewHolder);
		
		return cardview;
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The wrapper is built before super.swapCursor, so it already follows the new cursor when
		// the list rebinds its rows.
		mDataWrapper = new ContactDataWrapper(cursor);
		
		return super.swapCursor(cursor);
	}
	
	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	private static class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView title;
		public TextView businessPhone;
		private TextView numberDivider;
		public TextView mobile;
		public TextView email;
		public TextView address;
	}

}

/*
 * Shows one property's details, read from the content provider and then refreshed through the web
 * service. loadData, or onCreateView when no id is set yet, picks the property.
 * loadDataFromDatabase queries the property row and its notification settings, and hands them to
 * loaders that fill the address, image, rent, income and expenses, tenancy, services and
 * notification rows. Buttons, menu items and checkbox toggles either start activities or start
 * WebService with a requestid. onServiceResponse matches that requestid, dismisses the shared
 * progress dialog, reverts failed toggles, reloads after a refresh and shows any error message.
 * The contact, id and address fields are written by the loaders and read by the click handlers, so
 * the handlers always act on the last loaded property.
 */
package com.torbezo.agentplus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.PropertyContactActivity;
import com.torbezo.agentplus.PropertyDocumentsActivity;
import com.torbezo.agentplus.PropertyGalleryActivity;
import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.NotifySettingsDataWrapper;
import com.torbezo.agentplus.data.PropertyDataWrapper;
import com.torbezo.agentplus.data.webservice.ImageDownloader;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.library.WebServiceConnectFragment;
import com.torbezo.common.library.widgets.ExpandableLinearLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/*
 * Used to provide the user with a view of the selected property
 */

public class PropertyDetailsFragment extends WebServiceConnectFragment implements OnCheckedChangeListener, OnClickListener {
	/**
	 * Every progress dialog in this fragment is shown under this one tag, so onPause and
	 * onServiceResponse can find and dismiss it without keeping a reference.
	 */
	private static final String PROGRESSDIALOGTAG="progressdialogtag";
	/**
	 * mPropertyId stays null until loadData sets it or loadDataFromDatabase picks the first row.
	 * The contact fields are set by loadContactDetails and mPropertyAddress by
	 * loadPropertyAddress, so they hold the values of the last property loaded.
	 */
	private String mContactName,mContactMobileNumber,mContactBusinessNumber,mContactEmail,mPropertyId,mPropertyAddress;
	/**
	 * Created in onCreateView and used by every date loader and by the appraisal response, so none
	 * of these may run before onCreateView.
	 */
	private SimpleDateFormat mDateFormat;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.propertydetails_fragmentview, null);
		
		// Hide the view until data has loaded
		ViewGroup rootView=(ViewGroup) view.getRootView();
		// Before the view is attached, getRootView returns the inflated view itself, so this hides
		// its first child. loadDataFromDatabase shows it again only once a property id is known,
		// so with an empty table it stays hidden.
		rootView.getChildAt(0).setVisibility(View.INVISIBLE);
		
		// The locale is fixed to English, so month and day names in the pattern do not follow the
		// device language.
		mDateFormat=new SimpleDateFormat(getString(R.string.dateformat), Locale.ENGLISH);
		
		View salesAppraisalButton=view.findViewById(R.id.buttonViewRequestSalesAppraisal);
		salesAppraisalButton.setOnClickListener(this);
		View financialsButton=view.findViewById(R.id.buttonViewFinancials);
		financialsButton.setOnClickListener(this);
		View inspectionsButton=view.findViewById(R.id.buttonViewInspections);
		inspectionsButton.setOnClickListener(this);
		
		// Needed for onCreateOptionsMenu to be called, which adds the phone, email and contacts
		// items.
		this.setHasOptionsMenu(true);
		
		// When we are launched we generally pop data from the database so user does not feel kept waiting.
		loadDataFromDatabase(view, true);

		return view;
	}
	
	/*
	 * Method used to tell us what property is to be displayed
	 */
	public void loadData(String propertyid) {
		// Setting the id first makes loadDataFromDatabase skip its lookup of the first property.
		this.mPropertyId=propertyid;
		// Uses getView(), so this must only be called after onCreateView has returned. Cached rows
		// are shown at once, before the service replies.
		loadDataFromDatabase(getView(), true);
		// Refresh data with retrieval of property that has just been selected
		Intent serviceIntent=new Intent(getActivity().getApplicationContext(), WebService.class);
		serviceIntent.setAction("com.torbezo.agentplus.webservice.getpropertyrequest");
		serviceIntent.putExtra("propertyid", propertyid);
		// onServiceResponse matches this requestid and, on success, reloads from the database
		// without downloading the image again.
		serviceIntent.putExtra("requestid","propertyrefreshrequest");
		getActivity().startService(serviceIntent);
	}
	
	/**
	 * Each constant maps to one ExpandableLinearLayout in openSection.
	 */
	public static enum DetailSections {Rent,Income,Expenses,Tenancy,Services,Notifications};
	public void openSection(DetailSections sectionType) {
		// Acts as a marker for "no layout found". All six current constants replace it, so the log
		// branch runs only for a constant that has no case.
		int resourceId=-1;
		switch(sectionType) {
		case Rent:
			resourceId=R.id.linearLayoutPropertyRent;
			break;
		case Income:
			resourceId=R.id.linearLayoutPropertyIncome;
			break;
		case Expenses:
			resourceId=R.id.linearLayoutPropertyExpenses;
			break;
		case Tenancy:
			resourceId=R.id.linearLayoutPropertyTenancy;
			break;
		case Services:
			resourceId=R.id.linearLayoutPropertyServices;
			break;
		case Notifications:
			resourceId=R.id.linearLayoutPropertyNotifications;
			break;
		}
		if (resourceId!=-1) { 
			((ExpandableLinearLayout)getView().findViewById(resourceId)).setExpanded(true);
		} else {
			Log.e("RUN","Could not find required section");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {	
		inflater.inflate(R.menu.propertydetails_fragment, menu);
		super.onCreateOptionsMenu(menu,inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		if (item.getItemId()==R.id.menu_phonemanager) {
			
			// A label gets its "Phone: " or "Mobile: " prefix only when that number is non-null. A
			// null number is passed to the dialog as null rather than as a prefixed string.
			final PhoneNumberChoiceDialog choiceDialog=(PhoneNumberChoiceDialog) PhoneNumberChoiceDialog.newInstance(mContactName, mContactBusinessNumber==null?null:"Phone: "+mContactBusinessNumber, mContactMobileNumber==null?null:"Mobile: "+mContactMobileNumber);
			choiceDialog.setOnChoiceClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String callNumber;
					// buttonCallOptionOne dials the business number and any other choice button
					// dials the mobile. ACTION_DIAL opens the dialer with the number filled in but
					// does not place the call.
					if (v.getId()==R.id.buttonCallOptionOne) {
						callNumber=mContactBusinessNumber;
					} else {
						callNumber=mContactMobileNumber;
					}
					Intent callIntent=new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+callNumber));
					startActivity(callIntent);
					choiceDialog.dismiss();
				}
				
			});
			choiceDialog.show(getFragmentManager(), "phonechoicedialog");
			handled=true;
		} else if (item.getItemId()==R.id.menu_emailmanager) {
			// Sends to a one-element recipient array holding the manager's email, with the plain
			// address from loadPropertyAddress as the subject.
			Intent emailIntent=new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContactEmail});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mPropertyAddress);
			startActivity(emailIntent);
			handled=true;
		} else	if (item.getItemId()==R.id.menu_viewcontacts) {
			// Build the view contacts activity intent
			Intent viewContactsIntent=new Intent(getActivity(),PropertyContactActivity.class);
			// Add the required extras
			viewContactsIntent.putExtra(PropertyContactActivity.PROPERTYID_EXTRA, mPropertyId);
			// The address extra comes from the same load as the id, so the two always describe the
			// same property.
			viewContactsIntent.putExtra(PropertyContactActivity.PROPERTYADDRESS_EXTRA, mPropertyAddress);
			startActivity(viewContactsIntent);
			handled=true;
		} else {
			// Items not handled here go to the superclass, whose result is returned.
			handled=super.onOptionsItemSelected(item);
		}	
		return handled;
	}
	
	@Override
	public void onPause() {
		// Removes a progress dialog still showing for a pending request. A response that comes
		// later then finds nothing under the tag, and onServiceResponse allows for that with its
		// null check.
		DialogFragment progressDialog=(DialogFragment) getFragmentManager().findFragmentByTag(PROGRESSDIALOGTAG);
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	/*
	 *  Used to populate the view given the id of required property
	 */
	private void loadDataFromDatabase(View fragmentView,boolean bDoLoadImage) {
		
		// With no id chosen, the row with the lowest _id is used because of the ascending sort.
		// For example, ids 3, 7 and 12 give "3".
		if (mPropertyId==null) {
			// Being asked to query for first property in list
			Cursor cursor=getActivity().getContentResolver().query(AgentPlusDataContract.PROPERTIES_URI, new String[] {"_id"}, null, null, "_id asc");
			if (cursor.moveToFirst()) {
				mPropertyId=cursor.getString(0);
				cursor.close();
			} else {
				// No property data in database
				cursor.close();
				// An empty table leaves mPropertyId null and the view hidden, and no loader runs.
				return;
			}
		}
		
		// Make the view visible: the layout root's child 0, which holds the property image. getView()
		// wraps that root, and once attached its root view is the window's.
		((View) fragmentView.findViewById(R.id.imageViewPropertyImage).getParent()).setVisibility(View.VISIBLE);
		
		// The property and its notification settings are both keyed by the same id.
		Cursor propertyCursor=getActivity().getContentResolver().query(AgentPlusDataContract.PROPERTIES_URI, null, "_id=?", new String[] {mPropertyId} , null);
		Cursor notificationCursor=getActivity().getContentResolver().query(AgentPlusDataContract.NOTIFYSETTINGS_URI, null, "fk_propertyid=?", new String[] {mPropertyId} , null);
		// The wrapper reads from the cursor's current row, so moveToFirst below must run before
		// any loader calls it.
		PropertyDataWrapper data=new PropertyDataWrapper(propertyCursor);
		
		try {
			propertyCursor.moveToFirst();
				
			// If there are no properties then this should be true
			if (!propertyCursor.isAfterLast()) {
				// buildNotifications expects this cursor to be on its first row already.
				notificationCursor.moveToFirst();
				
				// Runs before the other loaders so the menu handlers have the contact details even
				// if a later loader fails.
				loadContactDetails(data);
			
				// This is false for refresh responses, so a refresh updates the text without
				// downloading the image again.
				if (bDoLoadImage) {
					loadPropertyImage(fragmentView,data);
				}
				loadPropertyAddress(fragmentView,data);
				loadRentDetails(fragmentView,data);
				loadIncomeExpenses(fragmentView,data);
				loadTenancyDetails(fragmentView,data);
				loadServicesDetails(fragmentView,data);
				
				buildNotifications(fragmentView,notificationCursor);
			} 
		} finally {
			// Both cursors are closed here even if a loader throws. When the property row is
			// missing, the notification cursor is still closed without being read.
			propertyCursor.close();
			notificationCursor.close();
		}
	}

	private void loadContactDetails(PropertyDataWrapper wrappedData) {
		// Kept for the menu handlers. The phone handler checks each number for null before
		// labelling it.
		mContactName=wrappedData.getManagerFullName();
		mContactMobileNumber=wrappedData.getManagerMobileNumber();
		mContactBusinessNumber=wrappedData.getManagerBusinessNumber();
		mContactEmail=wrappedData.getManagerEmailAddress();
	}

	private void buildNotifications(View fragmentView, Cursor notificationData) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout notificationsParent=(LinearLayout) fragmentView.findViewById(R.id.linearLayoutPropertyNotifications);
		int currentPosition=0;
		NotifySettingsDataWrapper wrappedData=new NotifySettingsDataWrapper(notificationData);
		// The default button is taken out before removeAllViews and added back. A reload therefore
		// clears the old notification rows and keeps the button.
		View buttonSetDefault=notificationsParent.findViewById(R.id.buttonSetNotifyDefault);
		// The button is registered here rather than in onCreateView because it lives inside this
		// rebuilt section.
		buttonSetDefault.setOnClickListener(this);
		notificationsParent.removeAllViews();
		notificationsParent.addView(buttonSetDefault);
		
		// The cursor must already be on its first row; the caller does this with
		// notificationCursor.moveToFirst().
		// An empty cursor is after-last at once and leaves only the default button.
		while (!notificationData.isAfterLast()) {
			
			View notificationView = inflater.inflate(R.layout.notifications_rowview, null);
			
			TextView titleView=(TextView) notificationView.findViewById(R.id.textViewNotifyTitle);
			titleView.setText(wrappedData.getNotificationTitle());
			
			CompoundButton valueCheckBox=(CompoundButton) notificationView.findViewById(R.id.compoundButtonNotifyValue);
			// The checked state is set before the listener is attached, so filling the rows does
			// not send notification-change requests.
			valueCheckBox.setChecked(wrappedData.isEnabled());
			// The notification id is stored as the tag. onCheckedChanged reads it back, and
			// onServiceResponse finds the box by it to undo a failed change.
			valueCheckBox.setTag(wrappedData.getNotificationId());
			valueCheckBox.setOnCheckedChangeListener(this);
	
			// Each row goes in at the next index ahead of the button, so the button stays last.
			// With three settings, the rows take positions 0, 1 and 2 and the button ends up at 3.
			notificationsParent.addView(notificationView,currentPosition++);
			
			notificationData.moveToNext();
		}
		
	}

	private void loadServicesDetails(View fragmentView, PropertyDataWrapper wrappedData) {
		TextView textView=(TextView) fragmentView.findViewById(R.id.textViewLastAppraisalRequestValue);
		
		// A null appraisal date shows the propertydetails_lastrentraisedefaultvalue string.
		Calendar cal=wrappedData.getLastSalesAppraisalDate();			
		if (cal!=null) { 
			textView.setText(mDateFormat.format(cal.getTime()));
		} else {
			textView.setText(R.string.propertydetails_lastrentraisedefaultvalue);
		}
	}

	private void loadTenancyDetails(View fragmentView, PropertyDataWrapper wrappedData) {
		TextView textView=(TextView) fragmentView.findViewById(R.id.textViewLeaseStartValue);
		// Each of the three lease and inspection dates falls back to portfolio_datenotapplicable
		// when it is null.
		Calendar cal=wrappedData.getLeaseStartDate();
		if (cal!=null) { 
			textView.setText(mDateFormat.format(cal.getTime()));
		} else {
			textView.setText(R.string.portfolio_datenotapplicable);
		}
		
		textView=(TextView) fragmentView.findViewById(R.id.textViewLeaseExpiryValue);
		cal=wrappedData.getLeaseExpiryDate();
		if (cal!=null) { 
			textView.setText(mDateFormat.format(cal.getTime()));
		} else {
			textView.setText(R.string.portfolio_datenotapplicable);
		}
			
		textView=(TextView) fragmentView.findViewById(R.id.textViewLastInspectionValue);
		cal=wrappedData.getLastInspectionDate();
		if (cal!=null) { 
			textView.setText(mDateFormat.format(cal.getTime()));
		} else {
			textView.setText(R.string.portfolio_datenotapplicable);
		}
		
		double rentIncreaseValue=wrappedData.getLastRentIncrease();
		// The stored value is in percentage points, and the percent format multiplies by 100, so
		// it is divided here first. For example, 3.5 becomes 0.035, which prints as "3.5%" with at
		// most one fraction digit.
		double rentIncreasePercentage=wrappedData.getLastRentIncreaseAsPercentage()/100.0;
		Calendar rentIncreaseDate=wrappedData.getLastRentIncreaseDate();
		
		NumberFormat percentFormat=NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(1);				
		// Currency is fixed to US formatting, while the percent format follows the device locale.
		NumberFormat currencyFormat=NumberFormat.getCurrencyInstance(Locale.US);
		textView=(TextView) fragmentView.findViewById(R.id.textViewRentIncreaseValue);
		// The whole line depends only on the date. When the date is null, the amount and
		// percentage are not shown even if they are set. The format string takes the date, the
		// amount and the percentage, in that order.
		if (rentIncreaseDate!=null) {
			textView.setText(String.format(getString(R.string.propertydetails_lastrentincreaseformat),mDateFormat.format(rentIncreaseDate.getTime()),currencyFormat.format(rentIncreaseValue),percentFormat.format(rentIncreasePercentage)));
		} else {
			textView.setText(R.string.propertydetails_lastrentraisedefaultvalue);
		}			
	}

	private void loadIncomeExpenses(View fragmentView, PropertyDataWrapper wrappedData) {		
		// US currency formatting is used whatever the device locale. For example, 1234.5 becomes
		// "$1,234.50".
		NumberFormat currencyFormat=NumberFormat.getCurrencyInstance(Locale.US);
			
		TextView textViewIncomeLastMonth=(TextView) fragmentView.findViewById(R.id.textViewIncomeLastMonthValue);
		TextView textViewIncomeLastYear=(TextView) fragmentView.findViewById(R.id.textViewIncomeLastYearValue);
		textViewIncomeLastMonth.setText(currencyFormat.format(wrappedData.getLastMonthsIncome()));
		textViewIncomeLastYear.setText(currencyFormat.format(wrappedData.getLastYearsIncome()));
			
		TextView textViewExpensesLastMonth=(TextView) fragmentView.findViewById(R.id.textViewExpenseLastMonthValue);
		TextView textViewExpensesLastYear=(TextView) fragmentView.findViewById(R.id.textViewExpenseLastYearValue);
		textViewExpensesLastMonth.setText(currencyFormat.format(wrappedData.getLastMonthsExpenses()));
		textViewExpensesLastYear.setText(currencyFormat.format(wrappedData.getLastYearsExpenses()));
		
	}

	private void loadRentDetails(View fragmentView, PropertyDataWrapper wrappedData) {
		NumberFormat currencyFormat=NumberFormat.getCurrencyInstance(Locale.US);
		
		TextView textPaidToValue=(TextView) fragmentView.findViewById(R.id.textViewPaidToValue);
		Calendar cal=wrappedData.getRentPaidToDate();
		Calendar now=new GregorianCalendar();
		if (cal!=null) { 
			textPaidToValue.setText(mDateFormat.format(cal.getTime()));
			// The paid-to date is compared with the current instant, including the time of day.
			// Any earlier moment shows the alert colour.
			if (cal.getTimeInMillis()<now.getTimeInMillis()) {
				textPaidToValue.setTextColor(getResources().getColor(R.color.alertText));
			} else {
				// The colour is reset on every load, since loadData reuses the same views for
				// another property.
				textPaidToValue.setTextColor(getResources().getColor(R.color.defaultText));
			}
		} else {
			// A null paid-to date is treated as vacant and shown in the alert colour.
			textPaidToValue.setText("Vacant");
			textPaidToValue.setTextColor(getResources().getColor(R.color.alertText));
		}
		
		double partialPayment=wrappedData.getAccountBalance();
		// Only a positive balance shows the part-payment row. Zero or a negative balance hides
		// both the row and its divider, and a later load with a positive balance shows them again.
		if (partialPayment>0) {
			TextView textPartPaymentValue=(TextView) fragmentView.findViewById(R.id.textViewPartPaymentValue);
			textPartPaymentValue.setText(currencyFormat.format(partialPayment));
			fragmentView.findViewById(R.id.linearLayoutPartPayment).setVisibility(View.VISIBLE);
			fragmentView.findViewById(R.id.imageViewPartPaymentDivider).setVisibility(View.VISIBLE);
		} else {
			fragmentView.findViewById(R.id.linearLayoutPartPayment).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.imageViewPartPaymentDivider).setVisibility(View.GONE);
		}
			
		TextView textPayPeriodTitleValue=(TextView) fragmentView.findViewById(R.id.textViewPayPeriodTitle);
		TextView textPayPeriodValue=(TextView) fragmentView.findViewById(R.id.textViewPayPeriodValue);
		textPayPeriodTitleValue.setText(wrappedData.getRentalFrequencyLong());
		textPayPeriodValue.setText(currencyFormat.format(wrappedData.getRentAmount()));
			
		TextView textAnnualAmountValue=(TextView) fragmentView.findViewById(R.id.textViewAnnualAmountValue);
		textAnnualAmountValue.setText(currencyFormat.format(wrappedData.getAnnualRentAmount()));
	}

	private void loadPropertyAddress(View fragmentView, PropertyDataWrapper wrappedData) {
		TextView textViewAddress=(TextView) fragmentView.findViewById(R.id.textViewAddress);
		SpannableStringBuilder addressSpan=wrappedData.getPropertyAddressSpannable();
		// The plain form is kept for the email subject and the contacts activity extra, while the
		// view shows the styled form.
		mPropertyAddress=wrappedData.getPlainAddress();
		textViewAddress.setText(addressSpan);
	}

	private void loadPropertyImage(View fragmentView,PropertyDataWrapper wrappedData) {
		ImageDownloader imageDownloader=new ImageDownloader(R.drawable.blank_property_image_large);
		
		ImageView propertyImageView=(ImageView) fragmentView.findViewById(R.id.imageViewPropertyImage);
		// Need a dummy BitmapDrawable to get hold of intrinsic size
		BitmapDrawable dummy=(BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.blank_property_image_large);
		// The listener reads mPropertyId when clicked, not when attached, so it opens the gallery
		// for the property loaded at that moment.
		propertyImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent launchIntent=new Intent(PropertyDetailsFragment.this.getActivity(),PropertyGalleryActivity.class);
				launchIntent.putExtra(PropertyGalleryActivity.PROPERTY_ID_INTENTEXTRA, mPropertyId);
				
				startActivity(launchIntent);
			}
			
		});
		
		int widthHint=dummy.getIntrinsicWidth();
		int heightHint=dummy.getIntrinsicHeight();
		
		String imageid=wrappedData.getImageId();
		if (imageid!=null) {
			// The image's last-modified value is passed along with its id and the size hints. When
			// there is no image id, the blank drawable is shown directly.
			imageDownloader.download(imageid, wrappedData.getImageLastModified(), widthHint, heightHint, propertyImageView);
		} else {
			// No primary image so display blank image
			propertyImageView.setImageResource(R.drawable.blank_property_image_large);
		}
	}
	
	/*
	 * Called when a button is clicked
	 * 
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The default-notification button is registered in buildNotifications. The other three
		// buttons are registered in onCreateView.
		if (v.getId()==R.id.buttonSetNotifyDefault) {
			// Build the required intent and then start the service
			Intent serviceIntent=new Intent(getActivity().getApplicationContext(), WebService.class);
			serviceIntent.setAction("com.torbezo.agentplus.webservice.setnotificationdefaultrequest");
			serviceIntent.putExtra("propertyid", mPropertyId);
			// onServiceResponse matches this requestid, and for it only dismisses the progress
			// dialog and shows any error.
			serviceIntent.putExtra("requestid", "setnotificationdefault");
			getActivity().startService(serviceIntent);
			DialogFragment progressDialog=ProgressDialogFragment.newInstance(getString(R.string.notificationdefault_processing));
			progressDialog.show(getFragmentManager(), PROGRESSDIALOGTAG);
		} else if (v.getId()==R.id.buttonViewRequestSalesAppraisal) {
			// Present a confirmation dialog
			VerificationDialogFragment dialogFragment=(VerificationDialogFragment) VerificationDialogFragment.newInstance(getString(R.string.requestappraisal_dialogtext), getString(R.string.requestappraisal_dialogtitle), getString(R.string.requestappraisal_dialogpositivetitle));
			// The appraisal request is started only from the confirmation dialog's listener. The
			// listener ignores which button was pressed.
			dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent serviceIntent=new Intent(getActivity().getApplicationContext(), WebService.class);
					serviceIntent.setAction("com.torbezo.agentplus.webservice.salesappraisalrequest");
					serviceIntent.putExtra("propertyid", mPropertyId);
					serviceIntent.putExtra("requestid", "requestsaleappraisal");
					getActivity().startService(serviceIntent);
					
					DialogFragment progressDialog=ProgressDialogFragment.newInstance("Requesting sales appraisal");
					// Uses the shared tag, so the response handler dismisses this dialog too.
					progressDialog.show(getFragmentManager(), PROGRESSDIALOGTAG);
				}
				
			});
			dialogFragment.show(getFragmentManager(), "salesappraisaldialog");
		} else if (v.getId()==R.id.buttonViewFinancials) {
			// Launch the financial documents activity
			launchFinancialDocumentActivity(null);
		} else if (v.getId()==R.id.buttonViewInspections) {
			launchInspectionDocumentActivity();
		}
	}

	public void launchInspectionDocumentActivity() { 
		// Start up the view documents activity and tell it to filter for Routine Inspections
		Intent launchIntent=new Intent(getActivity(),PropertyDocumentsActivity.class);
		launchIntent.putExtra(PropertyDocumentsActivity.PROPERTYID_EXTRA, mPropertyId);
		// Passing true here is what sets this launch apart from launchFinancialDocumentActivity.
		launchIntent.putExtra(PropertyDocumentsActivity.LOADINSPECTIONDOCUMENTS_EXTRA, true);
		startActivity(launchIntent);	
	}
	
	public void launchFinancialDocumentActivity(String section) {
		// Start up the view documents activity, optionally for a given section
		Intent launchIntent=new Intent(getActivity(),PropertyDocumentsActivity.class);
		launchIntent.putExtra(PropertyDocumentsActivity.PROPERTYID_EXTRA, mPropertyId);
		if (section!=null) {
			// The section extra is added only when it is non-null. The financials button passes
			// null, so it sends just the property id.
			launchIntent.putExtra("section", section);
		}
		startActivity(launchIntent);
	}

	/* (non-Javadoc)
	 * 
	 * Notification checkbox has been changed
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the notification id stored as the tag in buildNotifications.
		int value=(Integer) buttonView.getTag();
		// Build the required intent and then start the service
		Intent serviceIntent=new Intent(getActivity().getApplicationContext(), WebService.class);
		serviceIntent.setAction("com.torbezo.agentplus.webservice.setnotificationsettingrequest");
		serviceIntent.putExtra("propertyid", mPropertyId);
		// Sends the notification id as an int and the new checked state as a boolean.
		serviceIntent.putExtra("notificationid", value);
		serviceIntent.putExtra("enabled", isChecked);
		// If this request fails, onServiceResponse flips the box back.
		serviceIntent.putExtra("requestid", "notificationchange");
		getActivity().startService(serviceIntent);
		DialogFragment progressDialog=ProgressDialogFragment.newInstance(getString(R.string.notificationchange_processing));
		// Each toggle shows its own progress dialog under the shared tag.
		progressDialog.show(getFragmentManager(), PROGRESSDIALOGTAG);
	}
	
	
	@Override
	protected void onServiceResponse(String requestId, WebServiceResponseStatus status) {
		boolean displayErrorDialog=false;
		// Returns null when onPause has already dismissed the dialog.
		DialogFragment progressDialog=(DialogFragment) getFragmentManager().findFragmentByTag(PROGRESSDIALOGTAG);
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		
		// Each requestId string must match the one put in the intent that started the request. An
		// unknown id leaves displayErrorDialog false.
		if (requestId.equals("notificationchange")) {
			displayErrorDialog=true;
			if (!status.wasSuccessful()) {
				// Find the control by its tag so its setting can be reverted
				int notifyTagId=Integer.valueOf(status.getExtraData());
				// findViewWithTag compares tags with equals, so a boxed Integer matches the tag
				// set in buildNotifications.
				CompoundButton cb=(CompoundButton) getView().findViewWithTag(Integer.valueOf(notifyTagId));
				if (cb!=null) {
					// Temporarily disable listener so we can flip setting back - then re-enable
					cb.setOnCheckedChangeListener(null);
					cb.setChecked(!cb.isChecked());
					cb.setOnCheckedChangeListener(this);
				}
			}
		} else if (requestId.equals("propertyrefreshrequest")) {
			displayErrorDialog=true;
			if (status.wasSuccessful()) {
				// The image is not reloaded. Only the text, the contact fields and the rebuilt
				// notification rows change.
				loadDataFromDatabase(getView(),false);
			}
		} else if (requestId.equals("setnotificationdefault")) {
			displayErrorDialog=true;
		} else if (requestId.equals("requestsaleappraisal")) {
			displayErrorDialog=true;
			if (status.wasSuccessful()) {
				Date now=new Date();
				// Display sale appraisal date as now
				TextView tvAppraisalDate=(TextView) getView().findViewById(R.id.textViewLastAppraisalRequestValue);
				// On success, today's date is shown directly without reloading from the database.
				tvAppraisalDate.setText(mDateFormat.format(now));
			}
		}
		// The alert is shown only for the four known request ids, and only when the message is
		// non-empty.
		if (displayErrorDialog && !status.getErrorMsg().equals("")) {
			// A non-empty message indicates an error to show
			DialogFragment alertDialog=AlertDialogFragment.newInstance(status.getErrorMsg());
			alertDialog.show(getFragmentManager(), "notifychangeerror");
		}
		// The superclass is called after this fragment has handled the response.
		super.onServiceResponse(requestId, status);
	}
	
	
}

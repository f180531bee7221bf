package com.torbezo.agentplus;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.ContactDataWrapper;
import com.torbezo.agentplus.data.PropertyContactCursorAdapter;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.fragments.AlertDialogFragment;
import com.torbezo.agentplus.fragments.ProgressDialogFragment;
import com.torbezo.agentplus.library.WebServiceConnectFragmentActivity;

/**
 * Lists the contacts for one property. Stored contacts are shown first, then a web service request
 * refreshes them. Clicks on a row's location, email, mobile and phone views all come back to
 * onClick.
 */
public class PropertyContactActivity extends
		WebServiceConnectFragmentActivity implements View.OnClickListener  {
	/**
	 * Both extras are required; onCreate throws a RuntimeException when either is missing.
	 */
	public static final String PROPERTYID_EXTRA = "89d8603e-d2de-432e-9ac6-3f482ff2abab";
	/**
	 * The address is used as the subject of emails sent from this screen.
	 */
	public static final String PROPERTYADDRESS_EXTRA = "f13b0320-7620-4bc8-841c-f0cf0df2e9fb";	

	private PropertyContactCursorAdapter mAdapter;
	private String mPropertyId;
	private String mPropertyAddress;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise view
		setContentView(R.layout.contacts_view);
		
		// Get parameter values from intent
		mPropertyId = getIntent().getStringExtra(PROPERTYID_EXTRA);
		mPropertyAddress = getIntent().getStringExtra(PROPERTYADDRESS_EXTRA);
		
		// Enable the application icon as Up
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Property id and address must be provided
		if((mPropertyId == null) || (mPropertyAddress == null))
			throw new RuntimeException("A property id and address is required to show contacts");
		
		// Load the contact data
		loadData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		int menu_itemid = item.getItemId();
		
		// Closing activity
		if(menu_itemid == android.R.id.home)
			finish();
		else handled = super.onOptionsItemSelected(item);
			
		return(handled);
	}	
	
	@Override
	protected void onPause() {
		DialogFragment progressDialog;
		
		FragmentManager fm = getSupportFragmentManager();
		// The tag must match the one used in loadData. The dialog is dismissed on pause so it does
		// not stay up over a paused activity.
		progressDialog = (DialogFragment) fm.findFragmentByTag("contactsdownloadprogress");
		if(progressDialog != null)
			progressDialog.dismiss();		

		super.onPause();
	}
	
	/**
	 * Load the contact data
	 */
	private void loadData(){
		
		// try to load the data from the local database on the device
		if(loadDataFromDB() == false){
			
			// The data was not available on the device so show a progress message while the request
			// from the webservice is running
			DialogFragment progressDialog;
			
			progressDialog = ProgressDialogFragment.newInstance(
					this.getString(R.string.contacts_downloadprogress));
			// Shown only when no contacts are stored. The service request below starts either way,
			// so stored contacts stay visible while they are refreshed.
			progressDialog.show(getSupportFragmentManager(), "contactsdownloadprogress");
		}

		// Start service to refresh the data from the web
		Intent requestIntent = new Intent(this, WebService.class);
		requestIntent.setAction("com.torbezo.agentplus.webservice.propertycontactsrequest");
		// This id must match the one checked in onServiceResponse, or the response is ignored.
		requestIntent.putExtra("requestid", "loadcontactsrequest");
		requestIntent.putExtra("propertyid", mPropertyId);
		startService(requestIntent);		
	}
	
	/**
	 * Load the contact data from the local storage on the device
	 * @return true if any contacts were found
	 */
	private boolean loadDataFromDB(){
		// The first call hands the cursor to a new adapter; later calls swap it into the existing
		// one.
		Cursor dataCursor;

		// Query the local storage for the contacts for the property
		dataCursor = getContentResolver().query(AgentPlusDataContract.CONTACTS_URI, null, 
				"fk_propertyid=?", new String[]{mPropertyId}, null);
				
		// Create adapter if one does not already exist
		if(mAdapter == null){
			// Create an adapter for the data and assign to the list
			mAdapter = new PropertyContactCursorAdapter(this, dataCursor);
			// onClick reads the row position from the clicked view's tag.
			mAdapter.setClickListener(this);
			
			// Assign the adapter to the list view
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				// The same view id is cast to a ListView outside landscape and to a GridView in
				// landscape, so each layout must declare the matching type.
				ListView contactList = (ListView) findViewById(R.id.listViewContacts);

				// Insert a non visible header and footer
				TextView header = new TextView(this);
				// Zero-height views take no space. The footer is a view of its own, since one view
				// can hold only one place in the list.
				header.setHeight(0);
				contactList.addHeaderView(header);
				TextView footer = new TextView(this);
				footer.setHeight(0);
				contactList.addFooterView(footer);
				
				contactList.setAdapter(mAdapter);
			}
			else{
				GridView contactGrid = (GridView) findViewById(R.id.listViewContacts);
				contactGrid.setAdapter(mAdapter);
			}
		}
		else{
			// A re-load of the active adapter, which closes the previous cursor
			mAdapter.changeCursor(dataCursor);
		}
		
		// False when the property has no stored contacts, which makes loadData show the progress
		// dialog.
		return(dataCursor.getCount() > 0);
	}

	/**
	 * Only the contacts request is handled. The progress dialog is dismissed whatever the outcome.
	 */
	@Override
	protected void onServiceResponse(String requestId, WebServiceResponseStatus status){

		// Interested in only the load contacts request
		if(requestId.equals("loadcontactsrequest") == true){
			
			// Dismiss any progress message on display
			DialogFragment dialog;
			FragmentManager fm = getSupportFragmentManager();
			dialog = (DialogFragment) fm.findFragmentByTag("contactsdownloadprogress");
			if(dialog != null)
				dialog.dismiss();		
			
			if(status.wasSuccessful() == true){
				// Reload the contacts from the database
				loadDataFromDB();
			}
				
			// This check is independent of wasSuccessful. A non-empty message is shown even after
			// a successful reload.
			if(status.getErrorMsg().equals("") == false)
			{
				// An error occurred so display the error message to the user
				DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(status.getErrorMsg());
				alertDialogFragment.show(getSupportFragmentManager(), "contactsalert");
			}
		}
	}

	@Override
	public void onClick(View view) {
		
		// Create contact data wrapper for contact view
		Cursor contactCursor = (Cursor)mAdapter.getItem((Integer)view.getTag());
		ContactDataWrapper contactData = new ContactDataWrapper(contactCursor); 
		
		if(view.getId() == R.id.textViewLocation){
			
			// Plot location on a map
			Intent intent;
			
			// For example, -37.81 and 144.96 give "geo:0,0?q=-37.81,144.96". The 0,0 position
			// leaves the map to find the point from the query.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + 
						contactData.getLatitude() + "," + contactData.getLongitude()));
			startActivity(intent);
		}
		else if(view.getId() == R.id.textViewEmail){
			
			// Send an email
			String emailAddress = contactData.getEmailAddress();
			
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailAddress });
			// The property address becomes the email subject.
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mPropertyAddress);
			this.startActivity(emailIntent);			
			
		}
		else if(view.getId() == R.id.textViewMobile){
			
			// Dial the mobile number
			Intent intent;
			String mobileNumber = contactData.getMobileNumber(); 
			
			// For example, "tel:0412345678". ACTION_DIAL fills in the dialer without placing the
			// call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
			startActivity(intent);
			
		}
		else if(view.getId() == R.id.textViewPhone){
			// Dial the business number, or the mobile that a contact without one shows here
			Intent intent;
			String phoneNumber = contactData.getBusinessNumber() != null ? contactData.getBusinessNumber() : contactData.getMobileNumber(); 
			
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		}
	}	
	
}

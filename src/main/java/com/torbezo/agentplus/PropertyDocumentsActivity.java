package com.torbezo.agentplus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.FinancialDocumentPagerAdapter;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.fragments.AlertDialogFragment;
import com.torbezo.agentplus.fragments.ProgressDialogFragment;
import com.torbezo.agentplus.library.WebServiceConnectFragmentActivity;
import com.torbezo.common.library.widgets.ViewPagerHeaderView;

/**
 * Shows a page per document type for one property. It shows either every type except
 * "Inspections", or only "Inspections".
 */
public class PropertyDocumentsActivity extends
		WebServiceConnectFragmentActivity {
/**
 * Required; onCreate throws a RuntimeException when it is missing.
 */
public static final String PROPERTYID_EXTRA = "6400154c-b877-4cb4-9afc-a41ff31d1217";
/**
 * Defaults to false, which shows financial documents rather than inspections.
 */
public static final String LOADINSPECTIONDOCUMENTS_EXTRA = "6bcd6bbf-5334-4f96-af08-22589e4469e5";

private FinancialDocumentPagerAdapter mAdapter;
private boolean mLoadInspectionDocuments;
private boolean mIsDocumentsFound;
private String mPropertyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise view
		setContentView(R.layout.financialdocuments_view);
		
		mPropertyId = getIntent().getStringExtra(PROPERTYID_EXTRA);
		mLoadInspectionDocuments = getIntent().getBooleanExtra(LOADINSPECTIONDOCUMENTS_EXTRA, false);

		// Set the activity title
		if(mLoadInspectionDocuments == false)
			this.setTitle(R.string.property_documents_title);
		else this.setTitle(R.string.property_inspections_title);

		// Set the default visibility for the pager header
		ViewPagerHeaderView pagerHeader = (ViewPagerHeaderView)findViewById(R.id.viewPagerHeaderDocumentPages);
		// The header stays hidden until an adapter exists and the page count is known.
		pagerHeader.setVisibility(View.INVISIBLE);
		
		// Enable the application icon as Up
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Property id must be provided
		if(mPropertyId == null)
			throw new RuntimeException("A property id is expected to show financial documents");	
		
		// Must run before processIntent, which needs the adapter to map a section to a page.
		loadDocumentsPages();
		
		// Process intent for starting fragments
		processIntent(getIntent());
		
	}
	
	/**
	 * Process any instructions from the intent
	 * @param intent
	 */
	private void processIntent(Intent intent){
		// Look at using section for opening a section
		if(intent.hasExtra("section") && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)){
			String section = intent.getStringExtra("section");
			// The extra is removed before the adapter check. A section asked for while no pages
			// exist is dropped, not applied after the download.
			intent.removeExtra("section");
			
			// No pages exist yet when no documents are stored locally
			if(mAdapter == null)
				return;
			
			// Changing the view to point to the appropriate pager
			int pagerIndex = mAdapter.getIndexForSection(section);
			// -1 means the adapter has no page for this section, so the pager stays where it is.
			if(pagerIndex != -1){
				ViewPager docListPager = (ViewPager)findViewById(R.id.viewPagerDocumentsList);
				docListPager.setCurrentItem(pagerIndex);
			}
		}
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

	/**
	 * Load the financial document pages draws the pager tab with the contents
	 */
	private void loadDocumentsPages(){
		
		// Try to load the document pages from the DB
		if(loadDocumentPagesFromDB() == false){
			
			// No content available on the local storage so display a download progress
			// message
			DialogFragment progressDialog = ProgressDialogFragment.newInstance(this.getString(
					R.string.financialpages_progressmessage));
			// The tag must match the one dismissed in onServiceResponse.
			progressDialog.show(getSupportFragmentManager(), "downloadingProgress");
		}
		
		// Refresh or start the request to get document pages
		Intent intent = new Intent(getApplicationContext(), WebService.class);
		
		// Both actions use the same request id, so onServiceResponse handles them alike.
		if(mLoadInspectionDocuments == false)
			intent.setAction("com.torbezo.agentplus.webservice.getdocumentsrequest");
		else intent.setAction("com.torbezo.agentplus.webservice.inspectiondocumentsrequest");
		
		intent.putExtra("requestid", "documentdownloadrequest");
		intent.putExtra("propertyid", mPropertyId);
		startService(intent);
	}
	
	/**
	 * Load the financial pages information from local storage
	 * @return true if any documents were found
	 */
	private boolean loadDocumentPagesFromDB(){
		Cursor dataCursor;
		// The operator flips both queries. "!=" selects every type except "Inspections", and "="
		// selects only it. In inspection mode the filter becomes "fk_propertyid=? AND
		// fk_doctypeid=?" with the property id and "Inspections".
		String typeOperator = "!=";
		
		if(mLoadInspectionDocuments)
			typeOperator = "=";
		
		// Does a request on all the documents for the property
		dataCursor = getContentResolver().query(AgentPlusDataContract.DOCUMENT_URI, null,
				"fk_propertyid=? AND " +
				"fk_doctypeid" + typeOperator + "?",
				new String[]{mPropertyId, "Inspections"}, "_id asc");
		
		// This cursor is only counted, then closed; the adapter only takes the document type
		// cursor.
		mIsDocumentsFound = (dataCursor.getCount() > 0);
		dataCursor.close();
		
		// Get the data for the document pages pager adapter
		dataCursor = getContentResolver().query(AgentPlusDataContract.DOCTYPE_URI, null,
				"_id" + typeOperator + "?", 
				new String[]{"Inspections"}, "order_index asc");
			
		// Create the page adapter
		if(dataCursor.getCount() > 0){
			
			// Pages are created only when the property has documents and at least one document
			// type matches.
			ViewPagerHeaderView pagerHeader = (ViewPagerHeaderView)findViewById(R.id.viewPagerHeaderDocumentPages);
			
			if(mIsDocumentsFound == true){
				
				if(mAdapter == null){
				
					mAdapter = new FinancialDocumentPagerAdapter(this.getSupportFragmentManager(), 
									mPropertyId, dataCursor);
					
					ViewPager documentPagers = (ViewPager)findViewById(R.id.viewPagerDocumentsList);
					documentPagers.setAdapter(mAdapter);
					
					// Set Adapter into the pager tab
					pagerHeader.setViewPager(documentPagers);
					pagerHeader.setTitleProvider(mAdapter);
					
					// there is only one page so hide the pager header
					if(dataCursor.getCount() == 1)
						pagerHeader.setVisibility(View.GONE);
					else pagerHeader.setVisibility(View.VISIBLE);
				}
				else{
					// Later loads reuse the adapter. The header visibility set on the first load
					// is not recomputed.
					mAdapter.swapCursor(dataCursor);
					mAdapter.notifyDataSetChanged();
				}
			}
			else dataCursor.close();
		}
		else dataCursor.close();
		
		// Reports whether documents exist, not whether pages were built.
		return(mIsDocumentsFound);
	}
	
	/**
	 * Handle events from loading the document pages
	 */
	@Override
	protected void onServiceResponse(String requestId, WebServiceResponseStatus status){
				
		if(requestId.equals("documentdownloadrequest") == true){
			
			// Dismiss any progress message on display
			DialogFragment progressFragment;
			FragmentManager fm = getSupportFragmentManager();
			
			// Dismiss the progress message
			progressFragment = (DialogFragment) fm.findFragmentByTag("downloadingProgress");
			if(progressFragment != null)
				progressFragment.dismiss();			
						
			// A successful download with no documents shows the no-documents alert.
			if(status.wasSuccessful() == true){
				// Reload the document pages from the database
				if(loadDocumentPagesFromDB() == false){
					// Display a popup to indicate there was no data to show
					DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
							this.getString(R.string.nodocuments_message));
					alertDialogFragment.show(getSupportFragmentManager(), "documentpageerror");					
				}
			}
			
			// Checked separately from success, so an error alert can appear under the same tag as
			// the no-documents alert.
			if(status.getErrorMsg().equals("") == false)
			{
				// An error occurred so display the error message to the user
				DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(status.getErrorMsg());
				alertDialogFragment.show(getSupportFragmentManager(), "documentpageerror");
			}
		}
		
		// The parent receives every response, including ones not handled here.
		super.onServiceResponse(requestId, status);
	}		
}
